/*
 * Turns rows of a Plaant desk into report blocks, one exported XML record per block. setup looks
 * up an ApplAdmin bean and reads the desk name and optional export document from the device
 * parameters. It builds the metadata either from the job's user data alone (table view) or from
 * the export document, overlaid with the job's columns, filter and sort. It then picks a table or
 * full exporter and a row iterator over either the selected primary keys or the desk's result
 * list. read delegates to a state object: RunningState exports the current record and advances,
 * and NoDataState makes read release the ApplAdmin bean and return null.
 */
package com.ixnovia.reports.devices;

import com.ixnovia.marshalling.AbstractObjectFactory;
import com.ixnovia.marshalling.InstanceTable;
import com.ixnovia.marshalling.Marshalled;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.editors.DefaultEditor;
import com.ixnovia.marshalling.objects.editors.OneLineEditor;
import com.ixnovia.marshalling.objects.impl.DataObjectImpl;
import com.ixnovia.marshalling.objects.impl.FindObjectVisitor;
import com.ixnovia.metadata.I18NMetadata;
import com.ixnovia.metadata.I18NMetadataBundle;
import com.ixnovia.metadata.objecteditor.DOMObjectModifier;
import com.ixnovia.metadata.objecteditor.ObjectEditorMetadata;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.ApplAdmin;
import com.ixnovia.plaant.dbdef.ApplAdminHome;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.DeskRowIterator;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.export.FullPlaantExporter;
import com.ixnovia.plaant.export.PlaantExportConnector;
import com.ixnovia.plaant.export.PlaantExporter;
import com.ixnovia.plaant.export.PlaantExporterException;
import com.ixnovia.plaant.export.PlaantTableExporter;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.reports.ReportException;
import com.ixnovia.reports.apimodel.DeviceRef;
import com.ixnovia.reports.apimodel.Params;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.ReportsModelFactoryException;
import com.ixnovia.reports.apimodel.ReportsModelVisitorException;
import com.ixnovia.reports.device.AbstractDevice;
import com.ixnovia.reports.job.Block;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**A device transforming data from rows in the Plaant database to block of the report. 
 * @remark The structure of result document is dependend on state of the job specification.
 * The job specifiction does two things:
 * <ul>
 * <li>defines the structure of result document</li>
 * <li>defines the item (rows) that are exported</li>
 * </ul>
 */
public class PlaantBroker extends AbstractDevice {

   
	/**
	 * Source of record connectors, set in setup; next() returning null marks the end of the rows.
	 */
	private RCIterator iterator;
    
	/**
	 * Time of the previous iteration, used only to log how long each block took; reset after every
	 * block.
	 */
	long timer = System.currentTimeMillis();

	private PlaantTableExporter tableExporter;
    
	/**
	 * ApplAdmin bean created in setup; ExportConnector.getDbObject calls through it, so it must
	 * stay alive until the last block is read. It is removed and nulled when setup fails or when
	 * the data runs out.
	 */
	private ApplAdmin appl;

	/**Defines state of the device (running or finished).*/
    private State state;
    /**If there is no data the job can finish unlike other state.*/
    private boolean noData;
    /**
     * When set, RunningState stops after previewedPages blocks even if more rows remain.
     */
    private boolean isPreview;
	private int previewedPages;

    /**
     * A state's read returns the next block, or null once nothing more should be produced.
     */
    abstract class State {
        protected abstract Block read() throws ReportException;
    }
    
    
    class RunningState extends State {
        /**
         * A one-element array, so the same mutable counter is handed to exportOneRecord for every
         * record of this run.
         */
        int[] instCounter = new int[] { 0 };
        protected Block read() throws ReportException {
            try {
                Block block = null;
                // Exports the record already fetched into next by setup or by the previous call;
                // RunningState is only entered with next non-null.
                Document reportData = exporter.exportOneRecord(next, instCounter);
                byte[] blockReport = asBytes(reportData);
                block = new Block(blockReport);
                counter++;
                // Fetching one record ahead lets the state switch right after the last block. For
                // example, with preview and previewedPages 3, the third block makes counter 3, 3
                // >= 3 holds, and the following read ends the data.
                next = iterator.next();
                if (next == null || (isPreview && counter >= previewedPages)) {
                    state = new NoDataState();
                }
                long cur = System.currentTimeMillis();
                Log.deb("PLAANTBROKER ITERATION:"+counter+" TIME:"+(cur-timer));
                timer = cur;
                return block;
            } catch (Exception e) {
                throw new ReportException(e);
            }
        }
    }
    
    
    /**
     * Serializes the record in compact form as UTF-8. When the system property pbr.deb is "true",
     * the same bytes are also appended to the repository document pbr.deb, which is created on
     * first use.
     */
    private byte[] asBytes(Document doc) throws IOException {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputFormat format = OutputFormat.createCompactFormat();
        // The compact format trims text by default; turning that off keeps the whitespace in
        // record values as it is.
        format.setTrimText(false);
        format.setEncoding("UTF-8");
		XMLWriter xwriter = new XMLWriter(bos, format);
		xwriter.write(doc);
	    xwriter.close();
	    if ("true".equals(System.getProperty("pbr.deb"))) {
	    	RepositoryDocument logDoc = RepositoryController.getDocument("pbr.deb");
	    	if (logDoc == null) {
	    		logDoc = initLogDoc();
	    	}
	    	RepositoryUtils.appendContent(logDoc, bos.toByteArray());
	    }
	    return bos.toByteArray();
    }
    
    private RepositoryDocument initLogDoc() throws IOException {
    	return RepositoryController.createDocument("pbr.deb");
	}


	/**
	 * Sets noData so that the outer read releases the ApplAdmin bean; every read after that also
	 * returns null.
	 */
	class NoDataState extends State {
        protected Block read() throws ReportException {
            noData = true;
            return null;
        }
        
    }
    
    /**How many records was exported.*/
    private int counter = 0;
    
   
    /**
     * Metadata that supplies the columns, filter and sort used by the exporter and by the desk
     * query.
     */
    private MetadataImpl mtd;
    private Locale locale;
    private PlaantExporter exporter;
    private Desk desk;
    /**
     * Lookahead record: the next one to export, or null when none is left.
     */
    private RecordConnector next;
    
    
    
    /**Reads the device parameters and prepares the exporter and the record iterator.*/
    public void setup(DeviceRef ref, JobSpecification js) throws ReportException {
		// The repository is attached for the whole setup and detached in finally, whether setup
		// succeeds or throws.
		RepositoryController.attach();
		try {
			super.setup(ref, js);
	        InitialContext namingCtx = new InitialContext();
	        ApplAdminHome home = (ApplAdminHome)namingCtx.lookup(ApplAdmin.class.getName());
	        appl = home.create();
	        appl.setLocale(js.getLocale());
	        
	        
			// The first value found at the deskName location is used; a missing value fails setup.
			// Only the full exporter receives it.
			Object[] res = FindObjectVisitor.findByLocation(ref.getParams().getData(), PlaantBroker.DESKMAME_PARAM_URI);
			if (res.length == 0) {
	            throw new ReportException("Desk name parameter not specified.");
	        }
			deskName = res[0].toString();
			
// column definition, filtering and sorting information are taken from the user metadata of the job specification.
			MetadataImpl userMetadataData = (MetadataImpl)js.getUserData();
			boolean tableView = false;
	        
			
			res = FindObjectVisitor.findByLocation(ref.getParams().getData(), PlaantBroker.EXPORTDOC_PARAM_URI);
			// A missing or empty export document selects table view. That is allowed only when the
			// job uses all three of columns, filter and sort, and then the user metadata is used
			// unchanged.
			if (res.length == 0 || "".equals(res[0].toString())) {// in the case of Table view, export document is not used, but if it was set up, use it
				if (!js.isUseColumns() || !js.isUseFilter() || !js.isUseSort()) {// if these settings are not use, then no export document was not specified (document name must have length >0)
					throw new ReportException("Export document parameter not specified.");
				}
				// the following are the minimal settings for the Table view
				locale = js.getLocale();
	
				mtd = userMetadataData;
		        tableView = true;
			} 
			else {
				
				String exportFile = res[0].toString();
				RepositoryDocument exportRepositoryDoc = RepositoryController.getDocument(exportFile);
				if (exportRepositoryDoc == null) {
					throw new ReportException("No export file '"+exportFile+"' found in the repository.");
				}				
				// Parsing a repository document with external entities and external DTD loading
				// turned off, so only its own content is read.
				SAXReader reader = new SAXReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		        InputStream exportStream = exportRepositoryDoc.getInputStream();
		        Document exportDoc;
		        try {
		        	// Decoded explicitly as UTF-8; the stream is closed in finally even when
		        	// parsing fails.
		        	exportDoc = reader.read(new BufferedReader(new InputStreamReader(exportStream, "UTF-8")));
		        } finally {
		        	exportStream.close();
		        }
				locale = js.getLocale();
		
				// The export document gives the base metadata. Each enabled job flag replaces one
				// section with the user's version: columns also switch to table view, and filter
				// also brings the result-set size limit.
				mtd = MetadataImpl.createFromXml(exportDoc.asXML());
		        
		        if(js.isUseColumns()){
		        	mtd.setColumns(userMetadataData.getColumns());
		        	tableView = true;
		        }
		        
		        if(js.isUseFilter()){
		        	mtd.setFilter(userMetadataData.getFilter());
		        	mtd.setResultSetMaxSize(userMetadataData.getResultSetMaxSize());
		        }
		
		        if(js.isUseSort()){
		        	mtd.setSort(userMetadataData.getSort());
		        }
				
			}
	     
	        isPreview = js.isPreview();
			if (isPreview) {
				previewedPages = js.getPreviewedPages();
			}
	
	        // Reset so the preview limit counts blocks from zero for this run.
	        counter = 0;
	        ExportConnector plaantConnector = new ExportConnector();
	        // tableView chooses the exporter. The table exporter works from the metadata alone,
	        // while the full exporter also gets the desk name and is always built with tableView
	        // false in this branch.
	        if (tableView) {
	        	exporter = new PlaantTableExporter(mtd, plaantConnector, locale, true, null);
	        } 
	        else {
	        	exporter = new FullPlaantExporter(plaantConnector, deskName, mtd, locale, tableView, false, true);
	        }
	        desk = PlaantUtilities.getDesk((Properties)null);
	        List metadataChangedResult = null;
	        // Selected rows are copied from the job's primary-key list; otherwise the desk
	        // computes the result list for the metadata in an in-memory container.
	        if(js.isUseSelectedRows()){
	        	metadataChangedResult = new ArrayList(js.getSelectedPKs());
	        }
	        else{
	        	metadataChangedResult = desk.metadataChanged(mtd, null, null, new PlaantMemoryContainer(), tableView, true);
	        }
	        // Both kinds of list go through DeskRowIterator, and PKIterator adapts it to
	        // RCIterator.
	        iterator = new PKIterator(new DeskRowIterator(metadataChangedResult, mtd, desk, tableView));
	        // Fetching the first record here lets an empty result start in NoDataState, so the
	        // first read already returns null.
	        next = iterator.next();
			if (next != null) {
	        	state = new RunningState();
	        } else {
	            state = new NoDataState();
	        }
		} catch (Exception e) {
			// On failure the bean is released before rethrowing; an error during removal is only
			// logged, so the original exception is the one reported.
			if (appl != null) {
				try {
					appl.remove();
				} catch (Exception re) {
					Log.deb("PLAANTBROKER appl remove failed: " + re);
				}
				appl = null;
			}
			throw new ReportException(e);
		} finally {
			RepositoryController.detach();
		}
	}
	
    
    
    /**
     * Gives the exporter database object definitions through the outer appl bean, plus a DbBrowser
     * bean looked up under the system property plaant.dbbrowser.ejbname (default DbBrowserBean).
     * getDbObject works only while appl is non-null.
     */
    class ExportConnector implements PlaantExportConnector {
    	
    	DbBrowser dbb;
    	
    	public ExportConnector() throws NamingException, RemoteException, CreateException {
       		DbBrowserHome home = (DbBrowserHome)new InitialContext().lookup(System.getProperty("plaant.dbbrowser.ejbname", "DbBrowserBean"));
    		dbb = home.create();
		}
    	
    	
        /**
         * @see com.ixnovia.plaant.export.PlaantExportConnector#getDbObject(java.lang.String)
         */
        public DbObject getDbObject(String deskClassName) throws PlaantExporterException {
            try {
				// Remote failures are rethrown as the exporter's own exception type.
				return appl.getCollectionsDbDsk(deskClassName);
			} catch (RemoteException e) {
				throw new PlaantExporterException(e);
			}
        }
        
        /**
         * @see com.ixnovia.plaant.export.PlaantExportConnector#getDbBrowser()
         */
        public DbBrowser getDbBrowser() throws PlaantExporterException {
            return dbb;
        }
        
    }
    
  
    
    /**
     * Returns false for every content type, so this device takes no input data.
     */
    public boolean acceptContentType(String contentType) {
        return false;
    }

    /**
     * Every block holds serialized XML.
     */
    public String getContentType() {
        return "text/xml";
    }

    /**
     * A cancelled job gets null without touching the state. Once the state has set noData, the
     * bean is removed and null returned; the null check on appl keeps later calls from removing it
     * twice. Only real blocks are passed to the data-leaving listeners.
     */
    public Block read() throws ReportException {
        if (isCancelled())
            return null;
        Block ret = state.read();
        if(noData){
        	try {
				if (appl != null) {
					appl.remove();
				}
				appl = null;
				return null;
			} catch (Exception e) {
				throw new ReportException(e);
			}
        }
        fireOnDataLeaving(ret);
        return ret;
            
    }

	/*
	 * The parameters' metadata purposes:
	 * The parameters metadata contain adjuster forms which adjust
	 * the parameters in the proper way at the properties editor page.
	 * The metadata definitions are I18N metadata.
	 */
	
	/**The property for deskName.*/
	private String deskName;

	/**
	 * Locations that identify each parameter inside the params object; setup finds values by these
	 * URIs.
	 */
	public static final String ROOT_PARAM_URI = "http://www.ixnovia.com/reports/device/plaantBroker/params/root";
	public static final String DESKMAME_PARAM_URI = "http://www.ixnovia.com/reports/device/plaantBroker/params/deskName";

	public static final String EXPORTDOC_PARAM_URI = "http://www.ixnovia.com/reports/device/plaantBroker/params/exportDoc";
	
	
	
	/**
	 * Builds the default parameters: a deskName string and an exportDoc string, each annotated
	 * with its metadata so the editor knows its location and editor class, wrapped in a root
	 * object with root metadata.
	 */
	public static DataObject getDefaultParams() throws ReportException {
		try {
			
			Object deskName = MarshallingUtils.newStringObject("desk");
			deskName = AnnotatedObjectFactory.annotate(deskName, new PlaantBroker.DeskParamsMetadata());

			Object exportDoc = MarshallingUtils.newStringObject("");
			exportDoc = AnnotatedObjectFactory.annotate(exportDoc, new PlaantBroker.ExportDocParamsMetadata());

			DataObject params = (DataObject)AnnotatedObjectFactory.annotate(
					new DataObjectImpl(new Object[] { deskName , exportDoc }),
					new PlaantBroker.RootParamsMetadata());
			
			return params;
		} catch (Exception e) {
			throw new ReportException(e);
		}
	}
	
	/**
	 * Wraps the defaults in the reports model's Params; model factory and visitor failures become
	 * ReportException.
	 */
	public static Params getDefaultParams(ReportsModel rm) throws ReportException {
		try {
			return rm.newParams(getDefaultParams());		
		} catch (ReportsModelFactoryException mfe) {
			throw new ReportException(mfe);
		} catch (ReportsModelVisitorException mve) {
			throw new ReportException(mve);
		}
	}
	
	/**
	 * next returns null rather than throwing when no record is left.
	 */
	interface RCIterator {
		public RecordConnector next();
	}
	
	/**
	 * Forwards directly to the desk row iterator.
	 */
	class PKIterator implements RCIterator {
		private final DeskRowIterator rowIter;

		public PKIterator(DeskRowIterator rowIter) {
			this.rowIter = rowIter;
		}

		public RecordConnector next() {
			return rowIter.next();
		}
	}
	
	/**
	 * Walks a fixed list of connectors and returns null once the list is exhausted.
	 */
	class TableIterator implements RCIterator {
		private final Iterator iter;

		public TableIterator(List recConns) {
			iter = recConns.iterator();
		}

		public RecordConnector next() {
			return iter.hasNext() ? (RecordConnector)iter.next() : null;
		}
	}
	
//root params
	
	public abstract static class ParamsMetadata extends I18NMetadata implements Marshalled, ObjectEditorMetadata {
		
		/**
		 * Shared by every instance and parsed once in the static initializer; a parse failure
		 * becomes an Error, so the class fails to load.
		 */
		private static final Date date;
		private final String editor;

		static {
			DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
			try {
				date = dateFormat.parse("2003.15.05");
			} catch (ParseException e) {
				throw new Error(e);
			}
		}
		
		public String getDivertHandlerClass() {
			return null;
		}
		
		/**
		 * Private, so only the nested subclasses can extend it; each passes the class name of the
		 * editor used for its parameter.
		 */
		private ParamsMetadata(String editor) {
			super("Jan Novak, vendor.example", "vendor.example", date,
					"http://www.ixnovia.com/reports/device/property", "", "");
			this.editor = editor;
		}
		
		/**
		 * Writes nothing.
		 */
		public void render(Writer writer) throws IOException {
		}
		
		public String getObjectEditorClassName() {
			return editor;
		}

		public String getModifierClassName() {
			return DOMObjectModifier.class.getName();
		}

		/**
		 * All parameters use the postponed editing mode.
		 */
		public String getDefaultEditingMode() {
			return "http://www.ixnovia.com/metadata/objecteditor/editingmode/postponed";
		}

		public String getSkin() {
			return null;
		}
		
		/**
		 * Marshals only the class and factory names, with no state, because each factory rebuilds
		 * a fresh instance. The node is registered in the instance table when one is given.
		 */
		public org.w3c.dom.Element marshall(org.w3c.dom.Document doc, InstanceTable table) throws MarshallingException {
			org.w3c.dom.Element e = doc.createElement("object");
			e.setAttribute("class", getClass().getName());
			e.setAttribute("factory", getObjectFactoryClass().getName());
			if (table != null) {
				table.putNode(this, e);
			}
			return e;
		}
		
	}
	
	/**
	 * Root metadata for the whole parameter object, edited with the default editor.
	 */
	public static class RootParamsMetadata extends ParamsMetadata {
		
		public RootParamsMetadata() {
			super(DefaultEditor.class.getName());
		}
		
		public String getLocation() {
			return ROOT_PARAM_URI;
		}

		public Class getObjectFactoryClass() {
			return RootParamsMetadata.Factory.class;
		}

		/**
		 * Ignores the class name and arguments and always returns a new root metadata.
		 */
		public static final class Factory extends AbstractObjectFactory {
			public Object newObject(String className, Object[] args) {
				return new RootParamsMetadata();
			}

			public String getDefaultClass() {
				return RootParamsMetadata.class.getName();
			}
		}

		/**
		 * Lite marshalling is always reported as off, and the setter ignores its argument.
		 */
		public boolean isLiteMarshallingSet() {
			return false;
		}

		public void setLiteMarshalling(boolean on) throws MarshallingException {
		}
		
	}

	
//deskName params
	
	public static class DeskParamsMetadata extends ParamsMetadata {
		
		/**
		 * The desk name is edited as a single line of text.
		 */
		public DeskParamsMetadata() {
			super(OneLineEditor.class.getName());
		}
		
		public String getLocation() {
			return DESKMAME_PARAM_URI;
		}

		public Class getObjectFactoryClass() {
			return DeskParamsMetadata.Factory.class;
		}

		/**
		 * Always returns a new DeskParamsMetadata, whatever arguments are given.
		 */
		public static final class Factory extends AbstractObjectFactory {
			public Object newObject(String className, Object[] args) {
				return new DeskParamsMetadata();
			}

			public String getDefaultClass() {
				return DeskParamsMetadata.class.getName();
			}
		}

		public boolean isLiteMarshallingSet() {
			return false;
		}

		public void setLiteMarshalling(boolean on) throws MarshallingException {
		}
		
	}
	
//exportDoc params	
	
	
	public static class ExportDocParamsMetadata extends ParamsMetadata {
		
		/**
		 * The export document parameter uses its own editor class.
		 */
		public ExportDocParamsMetadata() {
			super(ExportDocParamEditor.class.getName());
		}
		
		public String getLocation() {
			return EXPORTDOC_PARAM_URI;
		}

		public Class getObjectFactoryClass() {
			return ExportDocParamsMetadata.Factory.class;
		}

		/**
		 * Always returns a new ExportDocParamsMetadata, whatever arguments are given.
		 */
		public static final class Factory extends AbstractObjectFactory {
			public Object newObject(String className, Object[] args) {
				return new ExportDocParamsMetadata();
			}

			public String getDefaultClass() {
				return ExportDocParamsMetadata.class.getName();
			}
		}

		public boolean isLiteMarshallingSet() {
			return false;
		}

		public void setLiteMarshalling(boolean on) throws MarshallingException {
		}
		
	}

	
	/**
	 * Only logs when the broker is collected; no resources are released here.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.deb("!!!Finalizuji PlaantBroker:");
	}


//bundles	
	
	
	public static final class RootParamsMetadataBundle extends I18NMetadataBundle {
		
		/**
		 * Default-locale name, description and subject for the root parameters.
		 */
		public RootParamsMetadataBundle() {
			setName("PlaantBroker device parameters");
			setDescription("Defines the PlaantBroker parameters.");
			setSubject("com.ixnovia.reports.device.property.plaantBroker.params");
		}

		
	}	
	
	public static final class RootParamsMetadataBundle_cs_CZ extends I18NMetadataBundle {
		
		/**
		 * Czech-locale counterpart of the root bundle, with the same subject.
		 */
		public RootParamsMetadataBundle_cs_CZ() {
			setName("Parametry pro za\ufffd\ufffdzen\ufffd PlaantBroker");
			setDescription("Tyto parametry definuj\ufffd PlaantBroker za\ufffd\ufffdzen\ufffd.");
			setSubject("com.ixnovia.reports.device.property.plaantBroker.params");
		}
		
	}	


	public static final class DeskParamsMetadataBundle extends I18NMetadataBundle {
		
		/**
		 * Default-locale texts for the deskName parameter.
		 */
		public DeskParamsMetadataBundle() {
			setName("Desk name");
			setDescription("The name of the desk from which the data is exported.");
			setSubject("com.ixnovia.reports.device.property.plaantBroker.deskName");
		}
		
	}	
	
	public static final class DeskParamsMetadataBundle_cs_CZ extends I18NMetadataBundle {
		
		/**
		 * Czech-locale counterpart of the deskName bundle.
		 */
		public DeskParamsMetadataBundle_cs_CZ() {
			setName("Jm\ufffdno agendy");
			setDescription("Jm\ufffdno agendy, ze kter\ufffd se maj\ufffd exportovat data.");
			setSubject("com.ixnovia.reports.device.property.plaant.deskName");
		}
		
	}	
	
	

	public static final class ExportDocParamsMetadataBundle extends I18NMetadataBundle {
		
		/**
		 * Default-locale texts for the exportDoc parameter.
		 */
		public ExportDocParamsMetadataBundle() {
			setName("Export definition document");
			setDescription("The path to the document conataining an export definition.");
			setSubject("com.ixnovia.reports.device.property.plaantBroker.exportDoc");
		}
		
	}	
	
	public static final class ExportDocParamsMetadataBundle_cs_CZ extends I18NMetadataBundle {
		
		/**
		 * Czech-locale counterpart of the exportDoc bundle.
		 */
		public ExportDocParamsMetadataBundle_cs_CZ() {
			setName("Cesta k definici exportu");
			setDescription("Cesta k dokumentu obsahuj\ufffdc\ufffd definici exportu dat z agendy.");
			setSubject("com.ixnovia.reports.device.property.plaant.exportDoc");
		}
		
	}	

}
