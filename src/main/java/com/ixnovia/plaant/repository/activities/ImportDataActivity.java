/*
 * Imports XML records from a repository document into the desk. The input is in properties format
 * and holds the document paths and two flags. execute checks these values and passes them to
 * ImportDataSAXDivider, whose report lines are joined to form the output. The log document is
 * created when it does not exist, and no dialog tool is offered.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.plaant.dbdef.ImportDataSAXDivider;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

public class ImportDataActivity implements ExecutableActivity {  
    private static final String INPUT_DOCUMENT_PROPERTY = "input_document";
    private static final String LOG_DOCUMENT_PROPERTY = "log_document";
    private static final String APPEND_LOG_PROPERTY = "append_log";
    private static final String LOC_DATE_PROPERTY = "loc_date";
    /**
     * Properties text whose # lines are treated as comments by Properties.load. It leaves both
     * paths empty and both flags false, so a user must fill in input_document and log_document
     * before execute accepts it.
     */
    private static final String TEMPLATE = "#Path to the document where XML data are stored. Type it in the form 'nick:/Path/To/Document'" +
    										"\n#where 'nick' is the nick name of the registered repository handler (OBLIGATORY)." +
    										"\n" + INPUT_DOCUMENT_PROPERTY + "=" +
	"\n#Path to the document where XML data are stored. Type it in the form 'nick:/Path/To/Document'" +
	"\n#where 'nick' is the nick name of the registered repository handler (OBLIGATORY)." +
	"\n" + LOG_DOCUMENT_PROPERTY + "=" +
	"\n#Indicates whether an invalid XML records will be appended to the existing log document." +
	"\n" + APPEND_LOG_PROPERTY + "=false" +
	"\n#If true, dates will be parsed in current user locale."+
	"\n" + LOC_DATE_PROPERTY + "=false\n";	
		
    private String	    desk;
    private Properties	env;
    
 
    public ImportDataActivity(Properties env, String desk) {
	this.env = env;
	this.desk = desk;
    }

    public InputStream getInputTemplate(Active target) {
		// The description is added as another # line, so it does not affect loading.
		String templ = "#Description:" + getDescription() + "\n" + TEMPLATE;
		return new ByteArrayInputStream(templ.getBytes());
    }

    public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
	try {
	    Properties props = new Properties();	    
	    props.load(input);
	    
	    String path = props.getProperty(INPUT_DOCUMENT_PROPERTY);	    
	    // A missing key and an empty value are rejected alike, before any document is opened.
	    if ( path == null || "".equals(path))
		throw new ExecutableActivityException("Input document path has to be specified.");
	    
	    String logPath = props.getProperty(LOG_DOCUMENT_PROPERTY);
	    if ( logPath == null || "".equals(logPath))
		throw new ExecutableActivityException("Log document document path has to be specified.");
	    
	    String appendVal = props.getProperty(APPEND_LOG_PROPERTY);
	    // Missing flags default to false. Boolean.valueOf is true only for "true" ignoring case,
	    // so a value such as "yes" also yields false.
	    if (appendVal == null || "".equals(appendVal))
		appendVal = "false";
	    
	    String locDateVal = props.getProperty(LOC_DATE_PROPERTY);
	    if (locDateVal == null || "".equals(locDateVal))
	    	locDateVal = "false";
	    
	    String report = importXMLData(path, logPath, Boolean.valueOf(appendVal).booleanValue(), Boolean.valueOf(locDateVal).booleanValue());
	    return new ByteArrayInputStream(report.getBytes());
	} catch (ExecutableActivityException e) {
	    throw e;
	} catch (Exception e) {
	    throw new ExecutableActivityException(e);	    
	}	
    }
    
    public String importXMLData(String path, String logPath, boolean appendLog, boolean locDate) throws IOException, NamingException, CreateException, RemoveException {
	// The input document must already exist; the log document is created when absent.
	RepositoryDocument doc = RepositoryController.getDocument(path);
	if (doc == null)
	    throw new IOException("Document not found (" + path + ")");
	
	RepositoryDocument logDoc = RepositoryController.getDocument(logPath);
	if (logDoc == null)
	    logDoc = RepositoryController.createDocument(logPath, true);
	
	ImportDataSAXDivider divider = new ImportDataSAXDivider(env);	
	Collection reportCol = divider.divideFile(doc, logDoc, appendLog, locDate);
	
	// Each line ends with a newline: ["a","b"] gives "a\nb\n", and an empty collection gives "".
	String report = "";
	for (Iterator iterator = reportCol.iterator(); iterator.hasNext();) {
	    String line = (String) iterator.next();
	    report += line + "\n"; 
	}
	return report;
    }

    public String getName() {
	return "Import";
    }

    public String getDescription() {
	return "Imports data from XML document into the desk '" + desk + "'.";
    }

    public String getId() {
	return "com.ixnovia.repository.impl.plaant.activities.importData";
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

    /**
     * No dialog is offered for this activity.
     */
    public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
    	return null;
    }
}
