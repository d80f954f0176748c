/*
 * Provides the repository handler for the Plaant repository. It builds its administrator from the
 * EJB configuration and creates its root folder lazily from the desks that administrator collects.
 * Administrative tasks (consistency check, import DTD and XML templates, desk export) each create
 * a short-lived ApplAdmin session bean through JNDI and remove it in finally. Text results from
 * those beans arrive as collections of strings joined with newlines. Output is written into
 * repository documents through RepositoryController and RepositoryUtils.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.PrefsHome;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.dbdef.ApplAdmin;
import com.ixnovia.plaant.dbdef.ApplAdminHome;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.ImportDataSAXDivider;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.prefs.PrefsItem;
import com.ixnovia.plaant.repository.activities.ExportDataActivity;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.impl.AbstractRepositoryHandler;
import com.ixnovia.repository.impl.ejb.EJBRepositoryConfiguration;
import com.ixnovia.repository.impl.ejb.RepositoryHandlerStub;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PlaantRepositoryHandler extends AbstractRepositoryHandler
{
    /**
     * Built on the first call to getRootFolder and reused afterwards.
     */
    RootFolder root;
    
    public PlaantRepositoryHandler(RepositoryConfiguration config)
            throws SecuritySessionContainerAdministratorException,
            NoSuchUserException, NoSuchRoleException
    {
        // The configuration must be an EJBRepositoryConfiguration; any other type fails this cast
        // with a ClassCastException.
        super(config, new PlaantRepositoryAdministrator((EJBRepositoryConfiguration)config));
    }
    
    public RepositoryHandlerStub getHandlerStub()
    {
        return ((PlaantRepositoryAdministrator)getRepositoryAdministrator()).getPeer();
    }

    public RepositoryConfiguration getConfiguration()
    {
        return (EJBRepositoryConfiguration)config;
    }
    
    public DbBrowser getBrowser()
    {
        return ((PlaantRepositoryAdministrator)getRepositoryAdministrator()).getBrowser();
    }
    
    /**
     * Each call looks up the bean with a fresh default InitialContext and creates a new instance.
     * Callers own that instance and must call remove on it, which every caller here does in
     * finally.
     */
    private ApplAdmin getApplAdmin() throws RemoteException, CreateException, NamingException
    {
       	ApplAdminHome home = 
            (ApplAdminHome) new InitialContext().lookup("com.ixnovia.plaant.dbdef.ApplAdmin");
    	return home.create();
    }

    /**
     * The bean is removed even if the check throws. The report puts each message on its own line,
     * so messages "a" and "b" give "a\nb\n", and an empty result gives "".
     */
    public String consistencyCheck(boolean fixErrors) throws RemoteException, NamingException, CreateException, RemoveException
    {
    	ApplAdmin applAdmin = getApplAdmin();
    
    	Collection reportCol;
    	try
    	{
    		reportCol = applAdmin.checkDbRefIntegrity(fixErrors);
    	}
    	finally
    	{
    		applAdmin.remove();
    	}
    	
    	String report = "";
    	for (Iterator iterator = reportCol.iterator(); iterator.hasNext();)
    	{
    		String msg = (String) iterator.next();
    		report += msg + "\n";
		}
    		
    	return report;
    }
    
    /**
     * Copies each user's stored preferences into the repository. For every user principal it reads
     * each key's value from the database store and writes it back through setString. Problems are
     * reported in the returned text and never thrown, so the caller always gets a report.
     */
    public String convertPrefsToRepository() throws RemoteException, NamingException, CreateException, RemoveException
    {
        StringBuffer retval = new StringBuffer();
        PrefsI prefs = null;
        UserTree userTree = null;
        
        try
        {
            PrefsHome prefsHome = (PrefsHome) new InitialContext().lookup("PrefsBean");
            prefs = prefsHome.create();
            
            UserTreeHome userTreeHome = (UserTreeHome) new InitialContext().lookup("UserTreeBean");
            userTree = userTreeHome.create();


            List users = userTree.getAllUsersPrincipalsList();
            
            // Returning here still runs the finally block, so any bean already created is removed.
            if(users == null) return "No users found";

        	Iterator usersIt = users.iterator();
        	
            while (usersIt.hasNext())
            {
                String identity = (String)usersIt.next();
                retval.append("User: " + identity + "\n");
                
                // A null result means the user has nothing to convert, so the loop moves on to the
                // next user.
                Collection oldprefs = prefs.listObjectsDB(null, identity, false);
                
                if(oldprefs == null) continue;
                
                Iterator oldprefsIt = oldprefs.iterator();
                
                while(oldprefsIt.hasNext())
                {
                    PrefsItem prefsItem = null;
                    
                    try
                    {
	                    // The cast sits inside the try, so a bad element is reported as NULL and
	                    // the loop goes on with the next item.
	                    prefsItem = (PrefsItem)oldprefsIt.next();
	                    prefs.setString(prefsItem.keyName, prefs.getStringDB(prefsItem.keyName, identity), identity);
	                    retval.append("\t" + prefsItem.keyName + "\n");
                        
                    } catch (Throwable e1)
                    {
                        Log.err(e1);
                        retval.append("\t problem converting " + ((prefsItem!=null)?prefsItem.keyName:"NULL") + "\n" + e1 + "\n");
                    }
                }
            }
    
    		retval.append("Preferences conversion finished.");
    		
        } catch (Throwable e)
        {
            Log.err(e);
            retval.append("Preferences conversion failed:\n" + e);
        }
        finally
        {
            // Each removal has its own guard, so a failure removing prefs does not stop userTree
            // from being removed.
            try { if (prefs != null) prefs.remove(); } catch (Throwable e2) { Log.err(e2); }
            try { if (userTree != null) userTree.remove(); } catch (Throwable e2) { Log.err(e2); }
        }

        return retval.toString();
    }
    
    /**
     * The target document is created before the bean is obtained. The DTD lines from the bean are
     * joined with newlines and stored as the document's entire content.
     */
    public void createImportDTD(DbObject desk, String path, boolean includeReferences) throws IOException, NamingException, CreateException, RemoveException
    {
    	RepositoryDocument doc = RepositoryController.createDocument(path);
    	ApplAdmin applAdmin = getApplAdmin();
    	
    	Collection dtdCol;
    	try
    	{
    		dtdCol = applAdmin.createImportDataDeskDTD(desk.getClassName(), includeReferences);
    	}
    	finally
    	{
    		applAdmin.remove();
    	}
    	
    	String dtd = "";
    	for (Iterator iterator = dtdCol.iterator(); iterator.hasNext();)
    	{
    		String line = (String) iterator.next();
    		dtd += line + "\n";
		}
    	
    	RepositoryUtils.setContent(doc, dtd);
    }

    /**
     * Builds the import template the same way as createImportDTD, then pretty-prints it without an
     * XML declaration. The joined lines must form one well-formed document, or parsing throws
     * SAXException.
     */
    public void createImportXML(DbObject desk, String path, boolean includeReferences) throws IOException, NamingException, CreateException, RemoveException, TransformerException, SAXException, ParserConfigurationException
    {
    	RepositoryDocument doc = RepositoryController.createDocument(path);
    	ApplAdmin applAdmin = getApplAdmin();
    	
    	Collection xmlCol;
    	try
    	{
    		xmlCol = applAdmin.createImportDataDeskXML(desk.getClassName(), includeReferences);
    	}
    	finally
    	{
    		applAdmin.remove();
    	}
    	
    	String xml = "";
    	for (Iterator iterator = xmlCol.iterator(); iterator.hasNext();)
    	{
    		String line = (String) iterator.next();
    		xml += line + "\n";
		}
    	
    	RepositoryUtils.setContent(doc, prettyPrint(xml, true));
    }

    /**
     * The source document must exist, or an IOException naming the path is thrown. The log
     * document is created when it is missing. The divider does the import, using appendLog and
     * locDate, and its report lines are joined with newlines.
     */
    public String importXMLData(DbObject desk, String path, String logPath, boolean appendLog, boolean locDate) throws IOException, NamingException, CreateException, RemoveException
    {
    	RepositoryDocument doc = RepositoryController.getDocument(path);
    	
    	if (doc == null)
    		throw new IOException("Document not found (" + path + ")");
    	
    	RepositoryDocument logDoc = RepositoryController.getDocument(logPath);
    	
    	if (logDoc == null)
    		logDoc = RepositoryController.createDocument(logPath);
    	
    	ImportDataSAXDivider divider = new ImportDataSAXDivider();
    	Collection reportCol = divider.divideFile(doc, logDoc, appendLog, locDate);
    	
    	String report = "";
    	for (Iterator iterator = reportCol.iterator(); iterator.hasNext();)
    	{
    		String line = (String) iterator.next();
    		report += line + "\n";
		}
    	
    	return report;
    }

    /**
     * Parses the whole string as one DOM document, so the input needs a single root element. The
     * ommitXmlDecl flag only chooses whether the serialized output begins with an XML declaration.
     */
    private String prettyPrint(String xml, boolean ommitXmlDecl) throws ParserConfigurationException, SAXException, IOException, TransformerException
    {   
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // no external entities are resolved while parsing
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        
        // Indentation settings come from the shared transformer built by ExportDataActivity.
        javax.xml.transform.Transformer transformer = ExportDataActivity.newPrettyPrintTransformer();
        StringWriter writer = new StringWriter();
        StreamResult output = new StreamResult(writer);
        if (ommitXmlDecl)
        	transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
        else
        	transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"no");
        
        transformer.transform(new DOMSource(doc), output);
        
        return writer.toString();
    }

    /**
     * Streams one record per primary key into the document between <export> and </export>. A
     * record whose fetch raises a remote or query error is logged and skipped. For example, with
     * three keys where the second fails, the file holds records one and three.
     */
    public void exportDesk(DbObject desk, MetadataImpl metadata, String path) throws IOException, NamingException, CreateException, TransformerException, SAXException, ParserConfigurationException
    {
    	RepositoryDocument doc = RepositoryController.createDocument(path);
    	ApplAdmin applAdmin = getApplAdmin();
     	
    	String export = "<export>";
    	// The opening tag is written before any bean call, so it is present even if fetching the
    	// key list throws.
    	RepositoryUtils.appendContent(doc, export, "UTF-8");
    	
    	try
    	{
        	Collection col = applAdmin.getReportDataPKCol(desk.getClassName(), metadata);

        	for (Iterator iterator = col.iterator(); iterator.hasNext();)
        	{
	    		PlaantUniqueKey primary = (PlaantUniqueKey) iterator.next();
	    		
	    		try
		        {
	    			// The same variable is reused for each record and later for the closing tag,
	    			// which it overwrites in finally.
	    			export = applAdmin.getReportData(desk.getClassName(), primary, metadata);
	    			
				} catch (RemoteException e)
				{
					Log.err(e);
					continue;
				} catch (QueryException e)
				{
					Log.err(e);
					continue;
				}
	    			
	    			
			    // Every record sits inside <export>, so none may carry an XML declaration.
			    RepositoryUtils.appendContent(doc, prettyPrint(export, true), "UTF-8");
        	}
	
        }
        finally
        {
        	try
        	{
        		// Appended in finally, so the closing tag is written even when the loop throws.
        		// The nested finally still removes the bean if this append fails.
        		export = "</export>";
        		RepositoryUtils.appendContent(doc, export, "UTF-8");
        	}
        	finally
        	{
        		// Removal errors are logged only, so they never hide an exception from the export
        		// itself.
        		try { applAdmin.remove(); } catch (Exception e) { Log.err(e); }
        	}
        }
    }

    public RepositoryFolder getRootFolder()
    {
        // Lazy creation: the desks are collected through the administrator, which needs initialize
        // to have set its browser. Checked errors from building the folder are wrapped as
        // unchecked exceptions.
        if(root == null)
            try
            {
                root = new RootFolder(this, ((PlaantRepositoryAdministrator)getRepositoryAdministrator()).collectDesks(this));
            }
            catch (StateMachineException e)
            {
                throw new RuntimeException(e);
            }
            catch (NoSuchActivityException e)
            {
                throw new RuntimeException(e);
            }
        return root;
    }

    public RepositoryDocument createDocument(String path) throws IOException
    {
        // Documents cannot be created through this handler. Callers here create them through
        // RepositoryController instead.
        throw new UnsupportedOperationException("unsupported");
    }

    public RepositoryFolder createFolder(String path) throws IOException
    {
        throw new UnsupportedOperationException("unsupported");
    }

    public void deleteDocument(RepositoryDocument document) throws IOException
    {
        throw new UnsupportedOperationException("unsupported");
    }

    public RepositoryDocument[] getDocuments(String path)
            throws IOException
    {
        return super.getDocuments(path);
    }

    public RepositoryDocument getDocument(String path)
            throws IOException
    {
        return super.getDocument(path);
    }

	/**
	 * Asks the remote browser to set up its peer documents; a RemoteException from the call
	 * reaches the caller unchanged.
	 */
	public void createPeerDocuments() throws RemoteException
	{
		getBrowser().initializePeers();
	}
}
