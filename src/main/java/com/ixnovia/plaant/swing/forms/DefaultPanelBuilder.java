/*
 * Builds forms from form definitions stored on database objects. build produces a Swing ScreenForm
 * through FormRenderer, buildWeb produces a WebForm through WebFormRenderer, and main renders one
 * fixed form as an HTML preview file and opens it. The build paths look up the DbObject by class
 * name, take its FormDescriptor by form name and then its Form, and fail if any of these is
 * missing. The shorter build overloads pass nulls to the four-argument one, which also records the
 * build on the environment's time meter.
 */
package com.ixnovia.plaant.swing.forms;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.PanelBuilder;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.FormDescriptor;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.www.forms.WebForm;
import com.ixnovia.plaant.www.forms.WebFormRenderer;
import com.ixnovia.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;

public class DefaultPanelBuilder implements PanelBuilder {

    /**
     * A stand-alone preview run: it renders the form named "default" of a fixed class in preview
     * mode, writes it as an HTML file to the temp directory, starts an external command on that
     * file, and then exits the JVM.
     */
    public static void main(String[] args) {
        String deskName = "com.ixnovia.relief.document.Document";
        String formName = "default";
        
        Environment env = Environment.get();
        try {
            DbObject obj = env.getBrowser().findObject(deskName);
            FormDescriptor descriptor = obj.getFormDescriptor(formName);

            String resUrl = "d:\\projekty\\plaant\\wwwDocroot\\";

            Form form = descriptor.getForm();
            // Preview mode is switched on for the renderer class before the renderer instance is
            // created.
            WebFormRenderer.setForPreview(true);
            WebFormRenderer xfrm = new WebFormRenderer(form, env);
            
            xfrm.setEnvironment(env);
            xfrm.setWebResourcesUrl(resUrl);
            WebForm wfrm = xfrm.produceForm();
            
            String frmSt = wfrm.getPreviewForm(resUrl);
            
            StringBuffer htmlForm = new StringBuffer();
            htmlForm.append("<html>");
            htmlForm.append("<head>");
            // nastavenie stylu formulara, stylSheet musi byt ten isty ako bol renderovany formular
            
            htmlForm.append("<link type=text/css href=")
            .append(resUrl)
            .append("plaantStyle.css")
            .append(" rel=StyleSheet>");
            htmlForm.append("</head>");
            htmlForm.append("<form name=frm>");
            htmlForm.append("<html>");
            htmlForm.append(frmSt);
            htmlForm.append("</html>");
            
            String dirName = System.getProperty("java.io.tmpdir");
            // The name is joined to the directory, so the file lands inside it whether or not
            // java.io.tmpdir ends with a separator.
            String fileName = new File(dirName, "PlaantForm.html").getPath();
            
        
            File theFile =  new File(fileName);
            // getBytes uses the platform default charset, so any non-ASCII text in the form is
            // written in that encoding.
            byte[] data = htmlForm.toString().getBytes();
        
            FileOutputStream os = new FileOutputStream(theFile);
            os.write(data);
            os.close();

            // Open the generated preview with the configured start command
            String cmdC = System.getProperty( "plaant.bindata.start.cmd", "c:\\windows\\start.exe" );
            // The command and the file path are passed as separate array elements, so a path
            // containing spaces reaches the command as one argument.
            String cmd[] = new String[2];
            cmd[0] = cmdC;
            cmd[1] = theFile.getAbsolutePath();
            Runtime.getRuntime().exec(cmd);
            
            // The JVM exits right after the command is launched, without waiting for it to finish.
            System.exit(0);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Failures also exit with status 0, after printing the stack trace.
            System.exit(0);
        }
    }

    /**
     * Each call creates a fresh renderer bound to the given resource URL and key. A
     * RemoteException is logged and wrapped in a RuntimeException; the missing-object and
     * missing-form errors reach the caller as they were thrown.
     */
    public static WebForm buildWeb(String className, String formName, String resourcesUrl, Environment environment, PlaantUniqueKey puk) {
        try {
            DbObject obj = environment.getBrowser().findObject(className);

            // A null lookup result becomes an unchecked error that names the requested class.
            if (obj == null)
                throw new RuntimeException("DbObject for " + className + " was not found in PanelBuilder");

            FormDescriptor descriptor = obj.getFormDescriptor(formName);
            if (descriptor == null) {
                throw new IllegalStateException("No form definition found");
            }

            Form form = descriptor.getForm();
            if (form == null) {
                throw new IllegalStateException("No form definition found");
            }

            WebFormRenderer frm = new WebFormRenderer(form, environment);
            frm.setWebResourcesUrl(resourcesUrl);
            frm.setPuk(puk);

            
            WebForm frmRet = frm.produceForm();

            frm = null;
            return frmRet;

        } catch (RemoteException ex) {
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds without a table model or key by passing nulls to the four-argument overload.
     */
    public ScreenForm build(String className, String formName) {
        return build(className, formName, null, null);
    }

    public ScreenForm build(String className, String formName, RecordTableModel rtm) {
        return build(className, formName, rtm, null);
    }

    public ScreenForm build(String className, String formName, RecordTableModel rtm, PlaantUniqueKey bindToPrimaryKey) {
        try {
            // The event id ties the start and end entries together. The end entry is added only
            // when the form is produced without an exception.
            int evtId = Environment.get().getTimeMeter().getEventId();
            Environment.get().getTimeMeter().addEventStart(evtId, "PanelBuilder.build:" + formName);

            DbObject obj = Environment.get().getBrowser().findObject(className);

            if (obj == null)
                throw new RuntimeException("DbObject for " + className + " was not found in PanelBuilder");

            FormDescriptor descriptor = obj.getFormDescriptor(formName);
            if (descriptor == null) {
                throw new IllegalStateException("No form definition found");
            }

            Form form = descriptor.getForm();
            if (form == null) {
                throw new IllegalStateException("No form definition found");
            }

            // The table model and the primary key, either of which may be null, are given to the
            // renderer before produce is called.
            FormRenderer frm = new FormRenderer(form, false, Environment.get());
            frm.setRecordTableModel(rtm);
            frm.bindMediatorToPrimaryKey(bindToPrimaryKey);
            frm.setEnvironment(Environment.get());

            ScreenForm sf = frm.produce();
            // The form name is set on the result after rendering.
            sf.setFormName(formName);

            Environment.get().getTimeMeter().addEventEnd(evtId, "");

            return sf;
        } catch (Exception ex) {
            Log.err(ex);
            throw new RuntimeException("Unable to create default screen form");
        }

    }

}
