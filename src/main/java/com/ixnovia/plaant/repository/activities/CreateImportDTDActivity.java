/*
 * Generates the import DTD for the desk given at construction and stores it as a repository
 * document. getInputTemplate hands out a properties template. execute parses the filled-in
 * properties, checks that an output path is present and calls createImportDTD. createImportDTD
 * creates the document, asks an ApplAdmin bean for the DTD lines and writes their newline-joined
 * text as the document content. The bean is removed in a finally block, whether the content was
 * set or an error occurred.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.plaant.dbdef.ApplAdmin;
import com.ixnovia.plaant.dbdef.ApplAdminHome;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryUtils;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class CreateImportDTDActivity implements ExecutableActivity {
    private Properties env;
    /**
     * Desk name passed to createImportDataDeskDTD and shown in the description.
     */
    private String desk;

    private static final String INCLUDE_REFERENCES_PROPERTY = "include_references";
    private static final String OUTPUT_DOCUMENT_PROPERTY = "output_document";
    /**
     * The template pre-fills include_references with true and leaves output_document empty, so the
     * user must supply a path before execute will run.
     */
    private static final String TEMPLATE =
            "#if 'true' then generated DTD will contain referenced fields too. Default is 'true'.\n" +
                    INCLUDE_REFERENCES_PROPERTY + "=true\n" +
                    "#Path to the document where DTD will be stored. Type it in the form 'nick:/Path/To/Document'\n" +
                    "#where 'nick' is the nick name of the registered repository handler.\n" +
                    OUTPUT_DOCUMENT_PROPERTY + "=\n";

    public CreateImportDTDActivity(Properties env, String desk) {
        this.env = env;
        this.desk = desk;
    }

    public InputStream getInputTemplate(Active target) {
        String templ = "#Description:"+getDescription()+"\n"+TEMPLATE;
        return new ByteArrayInputStream(templ.getBytes());
    }

    public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
        try {
            Properties props = new Properties();
            props.load(input);
            // The template always contains an include_references line, so a blanked value arrives
            // as an empty string rather than null and is reset to true here.
            String includeRefs = props.getProperty(INCLUDE_REFERENCES_PROPERTY, "true");
            if (includeRefs == null || "".equals(includeRefs)) {
                includeRefs = "true";
            }
            // A missing or empty path is rejected before any document or bean is created.
            String path = props.getProperty(OUTPUT_DOCUMENT_PROPERTY);
            if (path == null || "".equals(path)) {
                throw new ExecutableActivityException("Output document path has to be specified.");
            }
            // Boolean.valueOf ignores case, so "True" gives true, while "yes" or "1" gives false.
            createImportDTD(path, Boolean.valueOf(includeRefs).booleanValue());
            return new ByteArrayInputStream("OK".getBytes());
        } catch (ExecutableActivityException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutableActivityException(e);
        }
    }

    /**
     * Creates the import DTD document in the repository.
     *
     * @param path            the path to the output document.
     * @param includeReferences true if DTD should contain referenced fields too.
     */
    public void createImportDTD(String path, boolean includeReferences)
            throws IOException, NamingException, CreateException, RemoveException {
        RepositoryDocument doc = RepositoryController.createDocument(path);
        ApplAdmin applAdmin = getApplAdmin();
        try {
            Collection dtdCol = applAdmin.createImportDataDeskDTD(desk, includeReferences);
            String dtd = "";
            // Each line gets a trailing newline, so lines "x" and "y" become "x\ny\n"; an empty
            // collection stores empty content.
            for (Iterator iterator = dtdCol.iterator(); iterator.hasNext();) {
                String line = (String) iterator.next();
                dtd = dtd + line + "\n";
            }
            RepositoryUtils.setContent(doc, dtd);
        } finally {
            applAdmin.remove();
        }
    }

    private ApplAdmin getApplAdmin() throws RemoteException, CreateException, NamingException {
        // The JNDI name is the fully qualified ApplAdmin interface name; each call creates a new
        // bean that createImportDTD removes in its finally block.
        Object object = new InitialContext(env).lookup(com.ixnovia.plaant.dbdef.ApplAdmin.class.getName());
        ApplAdminHome home = (ApplAdminHome) object;
        return home.create();
    }

    public String getName() {
        return "CreateImportDTD";
    }

    public String getDescription() {
        return "Creates the import DTD document for the desk '" + desk + "'.";
    }

    public String getId() {
        return "com.ixnovia.repository.impl.plaant.activities.createImportDTD";
    }

    public boolean requiresInput(Active target) {
        return true;
    }

    public boolean producesOutput(Active target) {
        return true;
    }

    public boolean requiresMarshalling() {
        return false;
    }

    public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
        return null;
    }

}
