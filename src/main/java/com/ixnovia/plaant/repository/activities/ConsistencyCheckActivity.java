/*
 * Runs the application's database referential-integrity check as an executable activity and
 * returns the messages it produces. getInputTemplate offers a single marshalled "Fix errors"
 * boolean, preset to true. execute reads that boolean back, passes it to consistencyCheck and
 * returns the report as a marshalled, titled text area. consistencyCheck creates an ApplAdmin bean
 * through JNDI using the constructor's environment, runs checkDbRefIntegrity and joins the
 * returned messages into one string. Callers must send the template's shape back, since execute
 * expects its input to be a marshalled BooleanObject.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.marshalling.objects.StringObjectEditStyles;
import com.ixnovia.marshalling.objects.Style;
import com.ixnovia.plaant.dbdef.ApplAdmin;
import com.ixnovia.plaant.dbdef.ApplAdminHome;

import java.awt.Component;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ConsistencyCheckActivity implements ExecutableActivity {
    /**
     * JNDI environment for every ApplAdmin lookup; the reference is kept as passed in, so each run
     * uses whatever the caller's Properties hold at that time.
     */
    private final Properties environment;

    public ConsistencyCheckActivity(Properties environment) {
        this.environment = environment;
    }

    public InputStream getInputTemplate(Active target) throws MarshallingException {
        // The toggle starts as true, so a run that keeps the default repairs what it finds; the
        // Style only attaches the title shown next to the toggle.
        BooleanObject fix = MarshallingUtils.getTrue();
        Style st = new Style();
        st.setTitle("Fix errors");
        fix = (BooleanObject) st.annotate(fix);
        return MarshallingUtils.createMarshallStream(fix);
    }

    public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
        try {
            // Input that does not unmarshall to a BooleanObject fails this cast, and that
            // exception, like any other here, is wrapped in ExecutableActivityException by the
            // catch below.
            final BooleanObject fix = (com.ixnovia.marshalling.objects.BooleanObject) UnmarshallFactory.newInstance().unmarshall(input);
            String report = consistencyCheck(fix.getBoolean());
            StringObject reportObj = MarshallingUtils.newStringObject(report);
            // The area style lets the client show the newline-separated report as one titled block
            // of text rather than a single-line field.
            StringObjectEditStyles.AreaStyle style = StringObjectEditStyles.newAreaStyle(80, 60);
            style.setTitle("Consistency check report");
            reportObj = (StringObject) style.annotate(reportObj);
            return MarshallingUtils.createMarshallStream(reportObj);
        } catch (Exception e) {
            throw new ExecutableActivityException(e);
        }
    }

    public String consistencyCheck(boolean fixErrors)
            throws RemoteException, NamingException, CreateException, RemoveException {
        ApplAdmin applAdmin = getApplAdmin();
        Collection reportCol;
        try {
            reportCol = applAdmin.checkDbRefIntegrity(fixErrors);
        } finally {
            // The bean is released as soon as the check ends, because the loop below needs
            // only the collection.
            applAdmin.remove();
        }
        String report = "";
        // Each message gets a trailing newline, so messages "a" and "b" give "a\nb\n"; an empty
        // collection gives an empty report.
        for (Iterator iterator = reportCol.iterator(); iterator.hasNext();) {
            String msg = (String) iterator.next();
            report = report + msg + "\n";
        }
        return report;
    }

    private ApplAdmin getApplAdmin() throws RemoteException, CreateException, NamingException {
        // The home is looked up under the literal ApplAdmin interface name and cast to
        // ApplAdminHome; every call creates a new bean, which consistencyCheck removes in its
        // finally block.
        Object object =
                new InitialContext(environment).lookup("com.ixnovia.plaant.dbdef.ApplAdmin");
        ApplAdminHome home = (ApplAdminHome) object;
        return home.create();
    }

    public String getName() {
        return "ConsistencyCheck";
    }

    public String getDescription() {
        return "Checks consistency of the application";
    }

    public String getId() {
        return "com.ixnovia.repository.impl.plaant.activities.consistencyCheck";
    }

    public boolean requiresInput(Active target) {
        return true;
    }

    public boolean producesOutput(Active target) {
        return true;
    }

    public boolean requiresMarshalling() {
        return true;
    }

    public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
        return null;
    }

}
