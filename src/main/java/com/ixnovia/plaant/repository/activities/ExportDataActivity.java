/*
 * Exports the records of one desk into a repository document as XML. getInputTemplate and the
 * dialog tool both produce the same input: the desk's metadata as XML, with the target path in an
 * output_path attribute on the root element. execute parses that input, rebuilds the metadata and
 * reads the path. exportDesk then asks an ApplAdmin bean for the matching primary keys, fetches
 * each record's XML, and writes it between <export> and </export>. The env properties and desk
 * name given to the constructor are used for every JNDI lookup and bean call.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.dbdef.ApplAdmin;
import com.ixnovia.plaant.dbdef.ApplAdminHome;
import com.ixnovia.plaant.dbdef.DbDefFormatException;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.swing.dialogs.ColumnSelectDialog;
import com.ixnovia.plaant.swing.dialogs.ColumnSortDialog;
import com.ixnovia.plaant.swing.dialogs.ComplexFilter;
import com.ixnovia.plaant.swing.dialogs.SimpleFilter;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ExportDataActivity implements ExecutableActivity {  
    /**
     * Name of the root-element attribute that carries the target document path; getInputTemplate,
     * the tool's run and executeInternal must all use this same name.
     */
    private static final String OUTPUT_PATH_ATTRIBUTE = "output_path";  
      
    private String	    desk;
    private Properties	env;
    
    public ExportDataActivity(Properties env, String desk) {
	this.env = env;
	this.desk = desk;
    }
    
    /**
     * Creates a new DbBrowser bean on every call, through a JNDI lookup made with env. Naming,
     * remote and create failures are rethrown unchecked, so the tool's fallback in run can end in
     * a RuntimeException.
     */
    private DbBrowser getDbBrowser(){
    	try {
    	    InitialContext initialCtx = new InitialContext(env);
    	    Object objref = initialCtx.lookup("DbBrowserBean");				    
    	    DbBrowserHome browserHome = (DbBrowserHome) PortableRemoteObject.narrow(objref, DbBrowserHome.class);
    	    return browserHome.create();
    	} catch (NamingException e) {
    	    throw new RuntimeException(e);
    	} catch (RemoteException e) {
    		throw new RuntimeException(e);
    	} catch (CreateException e) {
    		throw new RuntimeException(e);
    	}
    }

    public InputStream getInputTemplate(Active target) throws ExecutableActivityException {
	try {	    
	    // The desk's metadata is read through a new DbBrowser and turned into XML. It is then
	    // parsed back into a DOM only so that the path attribute can be added to the root.
	    MetadataImpl metadata = new MetadataImpl(desk, getDbBrowser());
	    String metadataXML = metadata.convertToXml();
	    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(metadataXML)));
	 	    
	    // include output attribute into result document 
	    doc.getDocumentElement().setAttribute(OUTPUT_PATH_ATTRIBUTE, "FILLED_BY_PATH_TO_OUTPUT_DOCUMENT");
	    
	    String templ = convertDOM2String(doc);
	    // getBytes uses the platform default charset, which matches the file.encoding that the
	    // tool's run uses to read this text back.
	    return new ByteArrayInputStream(templ.getBytes());
	} catch (Exception e) {
	    throw new ExecutableActivityException(e);	    
	} 
    }
    
    /**
     * Serializes through the pretty-print stylesheet. Any failure is logged and reported as an
     * ExecutableActivityException with a fixed message.
     */
    private String convertDOM2String(Document doc) throws ExecutableActivityException {
	try {
	    Transformer transformer = newPrettyPrintTransformer();
	    StringWriter writer = new StringWriter();
	    StreamResult output = new StreamResult(writer);
	    transformer.transform(new DOMSource(doc), output);
	    return writer.toString();
	} catch (Exception e) {
	    Log.err(e);
	    throw new ExecutableActivityException("Output document path has to be specified."); 
	}	
    }
    
    /**
     * Parses the XML made by getInputTemplate or the tool and passes the DOM on. Any failure,
     * including a parse error, is wrapped as an ExecutableActivityException.
     */
    public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
	try {	    
	    // the input comes from the user, so external entities are not resolved
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    Document doc = factory.newDocumentBuilder().parse(input);
	    return executeInternal(doc);
	} catch (Exception e) {
	    throw new ExecutableActivityException(e);
	}
    }
    
    private InputStream executeInternal(Document doc) throws DbDefFormatException, ParserConfigurationException, CreateException, NamingException, SAXException, TransformerException, IOException, RemoveException {	
	// The metadata and the path come from the same DOM. If the attribute is absent, getAttribute
	// returns an empty string, and that string is passed to exportDesk unchanged.
	MetadataImpl metadata = MetadataImpl.createFromXml(doc, true);	
	String path = doc.getDocumentElement().getAttribute(OUTPUT_PATH_ATTRIBUTE);
	
	exportDesk(metadata, path);
	
	// This result only signals completion; the exported data is in the document at path.
	return new ByteArrayInputStream("OK".getBytes());	
    }
        
    /**
     * Writes "<export>" in place of the document's content, then appends one pretty-printed
     * fragment per primary key returned for the metadata, then "</export>", all as UTF-8.
     */
    public void exportDesk(MetadataImpl metadata, String path) throws IOException, NamingException, CreateException, TransformerException, SAXException, ParserConfigurationException, RemoveException {
	RepositoryDocument doc = RepositoryController.createDocument(path);
		
	// get proxy for ApplAdmin bean
	ApplAdmin applAdmin = getApplAdmin();
	
    	// export serves as a buffer: first the opening tag, then each record's XML, then the
    	// closing tag. With two keys, the content becomes "<export>" + fragment1 + fragment2 +
    	// "</export>".
    	String export = "<export>";
	// an export into an existing document replaces its content
	RepositoryUtils.setContent(doc, export.getBytes("UTF-8"));
	try {
	    // This call sits inside the try, so the closing tag and the bean removal still run if
	    // fetching the keys fails.
	    Collection col = applAdmin.getReportDataPKCol(desk, metadata);		
	    
	    for (Iterator iterator = col.iterator(); iterator.hasNext();) {		
		PlaantUniqueKey primary = (PlaantUniqueKey) iterator.next();
		// A record whose fetch fails with a RemoteException or QueryException is logged and
		// skipped, and the loop goes on with the next key. Any other exception, for example a
		// SAXException from prettyPrint on XML that is not well formed, leaves the loop.
		try {		   
		    export = applAdmin.getReportData(desk, primary, metadata);
		} catch (RemoteException e) {
		    Log.err(e);
		    continue;
		} catch (QueryException e) {
		    Log.err(e);
		    continue;
		}		
		// Every fragment sits inside <export>, so none may carry an XML declaration.
		RepositoryUtils.appendContent(doc, prettyPrint(export, true), "UTF-8");
	    } 
	} finally {
	    // The finally block always appends the closing tag, so even an export cut short ends with
	    // </export> after the fragments written so far.
	    export = "</export>";
	    
    	    RepositoryUtils.appendContent(doc, export, "UTF-8");
	    
    	    // Removal comes after the closing tag is appended, within the same finally block.
    	    applAdmin.remove();    	            
	}
    }
    
    /**
     * A transformer over the classpath stylesheet prettyXmlPrint.xsl, read anew on each call; the
     * stylesheet's stream is closed once it is read.
     */
    public static Transformer newPrettyPrintTransformer() throws TransformerException, IOException {
	// The resource is looked up by its full classpath name. The null check only protects close
	// when the stylesheet is not found.
	InputStream xsl = ExportDataActivity.class.getClassLoader().getResourceAsStream("com/ixnovia/plaant/repository/activities/prettyXmlPrint.xsl");
	try {
	    return TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
	} finally {
	    if (xsl != null) xsl.close();
	}
    }
    
    /**
     * Parses the fragment and serializes it again through a new pretty-print transformer. The flag
     * sets OMIT_XML_DECLARATION to "yes" or "no", and exportDesk always passes true.
     */
    private String prettyPrint(String xml, boolean ommitXmlDecl) throws ParserConfigurationException, SAXException, IOException, TransformerException {
	Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	
	Transformer transformer = newPrettyPrintTransformer();
	
	StringWriter writer = new StringWriter();
	
	StreamResult output = new StreamResult(writer);	

	if (ommitXmlDecl){
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
	} else {
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	}
	
	transformer.transform(new DOMSource(doc), output);
	
	return writer.toString();
    }
    
    /**
     * The home is cast directly after the lookup, without the PortableRemoteObject.narrow step
     * that getDbBrowser uses.
     */
    private ApplAdmin getApplAdmin() throws RemoteException, CreateException, NamingException {
	// get proxy for ApplAdmin bean
	ApplAdminHome home = (ApplAdminHome) new InitialContext(env).lookup("com.ixnovia.plaant.dbdef.ApplAdmin");
	return home.create();
    }

    public String getName() {
	return "Export";
    }

    public String getDescription() {
	return "Exports data of the desk '" + desk + "'.";
    }

    public String getId() {
	return "com.ixnovia.repository.impl.plaant.activities.export";
    }

    /**
     * execute always reads the metadata XML, so input is required.
     */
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
     * Chooses the JDialog owner constructor by the type of the parent's window. Any window that is
     * not a Frame is cast to Dialog, and a null parent gives a dialog with no owner frame.
     */
    public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
	if (parentComponent == null)
	    return new ExportActivityTool((Frame) null);
	// The following is a hack, since the easiest way to find out whether the
	// component
	// has a frame or dialog as the parent is to ask for the window
	Window w = SwingUtilities.windowForComponent(parentComponent);
	if (w instanceof Frame)
	    return new ExportActivityTool((Frame) w);
	else
	    return new ExportActivityTool((Dialog) w);
    }
    
    /**
     * A modal dialog that holds the path field and a working MetadataImpl, which the Columns,
     * Filter and Sort buttons change. isOK records which button closed it; run reads it after
     * setVisible(true) returns, because modality blocks until the dialog is hidden.
     */
    private class ExportActivityTool extends JDialog implements ActivityTool {
	private JTextField pathField;
	private MetadataImpl metadata;	    	    
	private boolean isOK = false;
	
	public ExportActivityTool(Frame frame) throws HeadlessException {
	    super(frame, "Export Activity Tool", true);

	    init();
	}

	public ExportActivityTool(Dialog dialog) throws HeadlessException {
	    super(dialog, "Export Activity Tool", true);

	    init();
	}
	
	private void init(){
	    // Empty columns, filter and sort let the sub-dialogs work before run replaces metadata.
	    metadata = new MetadataImpl();
	    metadata.setColumns(new Columns());	
	    metadata.setFilter(new Filter());	    
	    metadata.setSort(new Sort());
	    
	    JPanel main = new JPanel(new BorderLayout());
	    main.add(preparePathControls(), BorderLayout.NORTH);
	    main.add(prepareMetadataControls(), BorderLayout.CENTER);
	    main.add(prepareOKCancelControls(), BorderLayout.SOUTH);
	    
	    getContentPane().add(main);	    
	    pack();
	}
	
	private JPanel preparePathControls(){
	    JPanel pathPanel = new JPanel(new FlowLayout());
	    
	    JLabel label = new JLabel("Document path");
	    pathPanel.add(label);
	    
	    pathField = new JTextField(40);
	    pathPanel.add(pathField);
	    
	    return pathPanel;
	}
	
	private JPanel prepareMetadataControls(){
	    JPanel metadataPanel = new JPanel(new FlowLayout());
	    
	    JButton defineColumns = new JButton("Columns");
	    defineColumns.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    runColumnsDefinition();
		}
	    });
	    metadataPanel.add(defineColumns);
	    
	    JButton defineFilter = new JButton("Filter");	    
	    defineFilter.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    runFilterDefinition();
		}
	    });
	    metadataPanel.add(defineFilter);
	    
	    JButton defineSort = new JButton("Sort");
	    metadataPanel.add(defineSort);
	    defineSort.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    runSortDefinition();
		}
	    });
	    
	    return metadataPanel;
	}
	
	private JPanel prepareOKCancelControls(){
	    JPanel okcancelPanel = new JPanel(new FlowLayout());
	    
	    JButton okBtn = new JButton("OK");
	    okBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){		   
		    // isOK is set before hiding, because hiding lets run continue and read it.
		    isOK = true;
		    setVisible(false);
		}
	    });
	    okcancelPanel.add(okBtn);
	    
	    JButton cancelBtn = new JButton("Cancel");
	    cancelBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    isOK = false;
		    setVisible(false);
		}
	    });
	    okcancelPanel.add(cancelBtn);
	    
	    return okcancelPanel;
	}
	
	/**
	 * Each sub-dialog is modal and has no owner. Its result is copied into metadata only when it
	 * reports isOK, so Cancel leaves the current value in place.
	 */
	private void runColumnsDefinition(){ 
	    ColumnSelectDialog columnsDlg = new ColumnSelectDialog ((Frame)null, metadata, desk);
	    columnsDlg.show();	    
	    if (columnsDlg.isOK){
		metadata.setColumns(columnsDlg.getColumns());
	    } 
	}
	
	private void runFilterDefinition(){
	    ComplexFilter filterDlog = new ComplexFilter((Frame)null, metadata, desk);
	    filterDlog.show();	    
	    if (filterDlog.isOK){
		metadata.setFilter(filterDlog.getFilter());
		metadata.setResultSetMaxSize(filterDlog.getResultSetMaxSize());
	    } else if (filterDlog.isLess){
		SimpleFilter simpleDlog = new SimpleFilter((Frame)null, metadata, desk);
		simpleDlog.show();
		if (simpleDlog.isOK){
		    metadata.setFilter(simpleDlog.getFilter());
		    metadata.setResultSetMaxSize(simpleDlog.getResultSetMaxSize());
		}
	    }
	}
	
	private void runSortDefinition(){	    
	    // The dialog starts from the current sort, so earlier choices are shown for editing.
	    ColumnSortDialog sortDlg = new ColumnSortDialog((Frame)null, metadata.getSort(), desk);
	    sortDlg.show();	    
	    if (sortDlg.isOK){
		metadata.setSort(sortDlg.getSort());
	    }
	}
	
	public void run(ActivityEditor editor) {	
	    try {   
		// First tries to restore the metadata and the path from the editor's current input. The
		// input is parsed twice: once into metadata and once only to read the path attribute.
		String input = RepositoryUtils.readString(editor.getInputData(), System.getProperty("file.encoding"));
		metadata = MetadataImpl.createFromXml(input);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(input)));
		pathField.setText(doc.getDocumentElement().getAttribute(OUTPUT_PATH_ATTRIBUTE));
	    } catch (Exception exc) {
		// Any failure, such as no input or input that is not metadata XML, falls back to fresh
		// desk metadata and leaves the path field as it was.
		metadata = new MetadataImpl(desk, getDbBrowser());      
	    }
	    setVisible(true);

	    // On OK, the edited metadata and the typed path become the editor's input, in the same
	    // form that getInputTemplate produces and execute expects.
	    if (isOK) {
		try {					    				
		    String data = metadata.convertToXml();
		    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		    Document doc = builder.parse(new InputSource(new StringReader(data)));		   
		    
		    Element metadataRoot = doc.getDocumentElement();
		    metadataRoot.setAttribute(OUTPUT_PATH_ATTRIBUTE, pathField.getText());
		    
		    editor.setInputData(new ByteArrayInputStream(convertDOM2String(doc).getBytes()));
		} catch (TransformerFactoryConfigurationError transformerFactoryConfigurationError) {
		    Log.err(transformerFactoryConfigurationError);
		    throw new IllegalStateException(transformerFactoryConfigurationError.getMessage());
	    	} catch (Exception e) {
	    	    Log.err(e);
	    	    throw new IllegalStateException(e.getMessage());
	    	}
	    }
	}
    }
}
