/*
 * Edits one report-export parameter: a string link to an XML repository document that holds export
 * metadata (columns, filter, sort, groups, layout). Its Panel shows the current link read-only and
 * offers three buttons. Define opens a modal ExportDefinitionDialog that loads or creates the
 * document, edits the metadata and writes it back, and the returned path becomes the new value.
 * Generate DTD builds a DTD from the desk name and export parameters in the modifier's object.
 * Unset replaces the link with an empty string, and doChange passes each change to the modifier.
 */
package com.ixnovia.reports.devices;

import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.AnnotatedObjectFactory;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.marshalling.objects.Visitable;
import com.ixnovia.marshalling.objects.impl.FindObjectVisitor;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.metadata.objecteditor.AbstractObjectEditor;
import com.ixnovia.metadata.objecteditor.Modifier;
import com.ixnovia.metadata.objecteditor.ObjectEditorException;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbDefFormatException;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.export.FullPlaantExporter;
import com.ixnovia.plaant.export.PlaantExportConnector;
import com.ixnovia.plaant.export.PlaantExporterException;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Group;
import com.ixnovia.plaant.metadata.Layout;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.swing.dialogs.ColumnSelectDialog;
import com.ixnovia.plaant.swing.dialogs.ColumnSortDialog;
import com.ixnovia.plaant.swing.dialogs.ComplexFilter;
import com.ixnovia.plaant.swing.dialogs.SimpleFilter;
import com.ixnovia.plaant.swing.quickreports.PrintLayoutDialog;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentActivity;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/*
 * This ObjectEditor allows to define export parameters in a special format. This
 * editor has only one parameter: exportDocLink - a repository link to xml file
 * with export parameters (filter, sort, group, column defs). It opens a dialog
 * for editing without showing the underlying xml. If the link is null then the
 * user is asked where the xml document will be stored, a new empty document is
 * created and only then dialog is shown.
 */

public class ExportDocParamEditor extends AbstractObjectEditor {

	/**
	 * One panel is built with the editor and returned by every getPanel call.
	 */
	private final Panel panel = new Panel();
	
	public ExportDocParamEditor(Object object, Modifier modifier) throws ObjectEditorException {
		super(object, modifier);
	}

	protected JPanel getPanel() throws ObjectEditorException {
		return panel;
	}
	
	class Panel extends AbstractObjectEditor.ObjectEditorPanel implements FocusListener {

		/**
		 * Holds the link last chosen by Define or Unset; it stays null until then, and doChange
		 * does nothing while it is null.
		 */
		StringObject exportDocLink;
		
		/**
		 * Shows the editor's object, not exportDocLink, and is read-only, so the value changes
		 * only through the buttons.
		 */
		final JTextField pathInfo = new JTextField(30);

		public Panel() {
			super(ExportDocParamEditor.this);
			initUI();
		}

		void initUI()
		{
			// Grid: row 0 holds the path field across two columns, row 1 the three buttons in
			// columns 0 to 2, and row 2 an empty panel with all the spare weight, which keeps the
			// controls at the top left.
			setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();

			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 2;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(3, 5, 2, 5);

			add(pathInfo, constraints);
			pathInfo.setEditable(false);

			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(3, 5, 2, 5);

			JButton exportDefBtn = new JButton("Define");
			exportDefBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	try {
                		// Building the dialog throws ObjectEditorException when no desk is chosen;
                		// that and any I/O or format error from run is rethrown unchecked.
                		ExportDefinitionDialog edd = createExportDefinitionDialog(); 
                		StringObject link = edd.run();
                		// run returns null whenever the user cancels or the document is missing,
                		// so the old value stays; only a saved document's path is applied,
                		// submitted and shown.
                		if(link != null) {
                			exportDocLink = link;
                			doChange();
                			requestSubmit();
            				refresh();
                		}
					} catch (Exception e1) {
						throw new RuntimeException(e1);
					}
                }
            });

			add(exportDefBtn, constraints);
			
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(3, 5, 2, 5);
            
            
            JButton guessDefBtn = new JButton("Generate DTD");
            guessDefBtn.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		try {
            			// Anything thrown, errors included, is logged and reported with a short
            			// message instead of reaching the event thread.
            			generateDTD();
            		} catch (Throwable e1) {
            			Log.err(e1);
            			JOptionPane.showMessageDialog(Panel.this, "Errors, see log.");
            		}
            	}
            });
            add(guessDefBtn, constraints);
			
            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(3, 5, 2, 5);

			JButton clearDefBtn = new JButton("Unset");
			clearDefBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // An empty string is stored rather than null because doChange ignores null;
                    // run treats an empty link like no link and starts a new document. Unset
                    // applies the value but does not submit it.
                    exportDocLink = MarshallingUtils.newStringObject("");
                    doChange();
                    refresh();
                }
            });

			add(clearDefBtn, constraints);

			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.gridwidth = 2;
			constraints.gridwidth = 2;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			add(new JPanel(), constraints);

			// refresh shows an empty path while the editor's object is null.
			refresh();
			updateLabel();

	        makeComponentDefault(exportDefBtn);
		}

        void doChange() {
            try {
            	if(exportDocLink == null) return;
            	Object newObject = exportDocLink;
                // An annotated current object passes its annotation on to the new link, so
                // metadata attached to the parameter survives the change.
                if (object instanceof Annotated) {
                    Object annot = ((Annotated)object).getAnnotation();
                    newObject = AnnotatedObjectFactory.annotate(newObject, annot);
                }
                // The modifier is told first; if onChange throws, object is not replaced and the
                // editor keeps showing the old value.
                modifier.onChange(newObject);
                object = newObject;
            } catch (ObjectEditorException e1) {
                Log.err(e1);
	            JOptionPane.showMessageDialog(this, e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
	    }

		void doSubmit()
		{
			try {
				modifier.onSubmit();
			} catch (ObjectEditorException e1) {
				Log.err(e1);
	            JOptionPane.showMessageDialog(this, e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		public void focusGained(FocusEvent e) {}

		public void focusLost(FocusEvent e) {
			String editMode = getEditingMode();

			// In postponed editing mode a focus loss both applies and submits the value; in every
			// other mode it only applies it.
			if (editMode.equals("http://www.ixnovia.com/metadata/objecteditor/editingmode/postponed")) {
				doChange();
				doSubmit();
			}
			else {
				doChange();
			}
		}

		protected void refresh() {
            // Shows object rather than exportDocLink, so after doChange it displays the possibly
            // annotated new link.
            pathInfo.setText(object == null ? "" : object.toString());
        }
		
		ExportDefinitionDialog createExportDefinitionDialog() throws ObjectEditorException {
			// The dialog is owned by the panel's window so it stays modal above it; only Frame and
			// Dialog owners are handled, and any other case, including a panel in no window, ends
			// in a RuntimeException.
			Window w = SwingUtilities.windowForComponent(this);
			if(w instanceof Frame) {
				return new ExportDefinitionDialog((Frame)w);
			} 
			if(w instanceof Dialog) {
				return new ExportDefinitionDialog((Dialog)w);
			}
			throw new RuntimeException("Cannot get window for panel");
		}
		
		private void generateDTD() throws Throwable {
			// Cancelling the prompt stops here; otherwise the name is appended to the exports
			// folder, so "orders.dtd" becomes /defs/reports/exports/orders.dtd.
			final String docName = JOptionPane.showInputDialog("Enter the name of the DTD document.");
			if(docName == null) return;
			final String docPath = "/defs/reports/exports/" + docName;
			RepositoryDocument dtdDoc = RepositoryController.getCurrentSession().getDocument(docPath);
			if(dtdDoc != null) {
				// Only an explicit No aborts; closing the confirmation without choosing goes on to
				// overwrite.
				if(JOptionPane.showConfirmDialog(this, "Document already exists. Rewrite?", "Export DTD document",JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					return;
				}
			}
			dtdDoc = RepositoryController.getCurrentSession().createDocument(docPath);
			
			final DbBrowser browser = Environment.get().getBrowser();
			// The modifier's object is the whole parameter tree of the report device. The desk
			// name and export link are found in it by location URI, and only the first match of
			// each is used.
			Visitable mine = (Visitable)ExportDocParamEditor.this.modifier.getObject();
			
			Object[] res = FindObjectVisitor.findByLocation(mine, "http://www.ixnovia.com/reports/device/plaantBroker/params/deskName");
			// A DTD needs the desk name, so without it the method only logs and returns, leaving
			// the document created above as it is.
			if(res.length == 0) {
				Log.err("http://www.ixnovia.com/reports/device/plaantBroker/params/deskName paramter not set");
				return;
			}
			String deskName = res[0].toString();
			
			res = FindObjectVisitor.findByLocation(mine, "http://www.ixnovia.com/reports/device/plaantBroker/params/exportDoc");
			MetadataImpl mtd;
			// With no export parameter a blank MetadataImpl is used. Otherwise the linked document
			// must exist, and it is read as UTF-8, serialised again by dom4j and parsed into
			// metadata.
			if(res.length == 0) {
				Log.warn("http://www.ixnovia.com/reports/device/plaantBroker/params/exportDoc parameter not set, using default one.");
				mtd = new MetadataImpl();
			} else {
				RepositoryDocument exportRepositoryDoc = RepositoryController.getCurrentSession().getDocument(res[0].toString());
				if(exportRepositoryDoc == null) {
					throw new ObjectEditorException("No export file '" + res[0].toString() + "' found in the repository.");
				}
				SAXReader reader = new SAXReader();
				Document exportDoc = reader.read(new BufferedReader(new InputStreamReader(exportRepositoryDoc.getInputStream(), "UTF-8")));
				mtd = MetadataImpl.createFromXml(exportDoc.asXML(), browser);
			}
			

			
			
			// The connector resolves desk class names through the browser's object map and wraps a
			// RemoteException as PlaantExporterException; the DTD text is produced for the JVM's
			// default locale.
			final String dtd = new FullPlaantExporter(new PlaantExportConnector() {
                public DbObject getDbObject(String deskClassName) throws PlaantExporterException {
                    try {
                        return (DbObject) browser.getObjectsAsMap().get(deskClassName);
                    } catch (RemoteException e) {
                        throw new PlaantExporterException(e);
                    }
                 }
                public DbBrowser getDbBrowser() throws PlaantExporterException { return browser; }
                
            }, deskName,
            mtd,
            Locale.getDefault()
            ).generateDTD();

			// The DTD becomes the document's content, and then the repository's WRITE activity is
			// executed on it.
			RepositoryUtils.setContent(dtdDoc, dtd.toString());
			RepositoryUtils.executeActivity(dtdDoc, RepositoryDocumentActivity.WRITE, this);
		}
	}

	
	/**
	 * Modal dialog that edits one MetadataImpl through four sub-dialogs and, on OK, saves it to a
	 * repository document. run is its entry point and returns the saved path or null.
	 */
	private class ExportDefinitionDialog extends JDialog {
		private MetadataImpl metadata; 
		/**
		 * Set only by OK and Cancel; closing the window any other way leaves it false, since each
		 * Define builds a new dialog.
		 */
		boolean isOK = false;
		private String deskClassName;


		private ExportDefinitionDialog(Frame frame) throws HeadlessException, ObjectEditorException {
			super(frame,"Export definition", true);
			init();
		}
		
		private ExportDefinitionDialog(Dialog dialog) throws HeadlessException, ObjectEditorException {
			super(dialog,"Export definition", true);
			init();
		}

		private void init() throws ObjectEditorException {
			
			// The desk name is the first data element of the modifier's object; null or empty
			// means no desk is chosen, and the dialog refuses to build.
			final DataObject root = (DataObject)ExportDocParamEditor.this.modifier.getObject();
			Object deskNameProperty = root.getData()[0];
			if(deskNameProperty == null || "".equals(deskNameProperty)) {
				throw new ObjectEditorException("Select the desk first.");
			}
			deskClassName = deskNameProperty.toString();
			
			// This blank metadata only backs the controls until run, which replaces it with loaded
			// or newly built metadata before the dialog is shown.
			metadata = new MetadataImpl();
			metadata.setColumns(new Columns());
			metadata.setFilter(new Filter());
			metadata.setSort(new Sort());
	
			JPanel main = new JPanel(new BorderLayout());
			
			main.add(prepareMetadataControls(), BorderLayout.CENTER);
			
			main.add(prepareOKCancelControls(), BorderLayout.SOUTH);
			
			getContentPane().add(main);
			
			pack();
		}

		private JPanel prepareMetadataControls() {
			JPanel metadataPanel = new JPanel(new FlowLayout());
			
			JButton defineColumns = new JButton("Columns");
			defineColumns.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					runColumnsDefinition();
				}});
			metadataPanel.add(defineColumns);
			
			JButton defineFilter = new JButton("Filter");
			defineFilter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					runFilterDefinition();
				}});
			metadataPanel.add(defineFilter);
			
			JButton defineSort = new JButton("Sort");
			metadataPanel.add(defineSort);
			defineSort.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					runSortDefinition();
				}});
			
			JButton defineGroup = new JButton("Groups");
			metadataPanel.add(defineGroup);
			defineGroup.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					runGroupDefinition();
				}});
			
			return metadataPanel;
		}

		private JPanel prepareOKCancelControls() {
			JPanel okcancelPanel = new JPanel(new FlowLayout());
			JButton okBtn = new JButton("OK");
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hiding the modal dialog makes setVisible(true) in run return, and run then
					// saves only if isOK is true.
					isOK = true;
					setVisible(false);
				}});
			okcancelPanel.add(okBtn);
			JButton cancelBtn = new JButton("Cancel");
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isOK = false;
					setVisible(false);
				}});
			okcancelPanel.add(cancelBtn);

			return okcancelPanel;
		}

		private void runColumnsDefinition() {
			// Each sub-dialog works on the shared metadata with no owner, and its result is copied
			// in only when it closes with OK.
			ColumnSelectDialog columnsDlg = new ColumnSelectDialog(null, metadata, deskClassName);
			columnsDlg.show();
			if (columnsDlg.isOK) {
				metadata.setColumns(columnsDlg.getColumns());
			}
		}

		private void runGroupDefinition() {
			// Grouping needs a Group and a Layout, so missing ones are created first; the default
			// layout prints column titles and dividers.
			if(metadata.getGroup() == null) {
				metadata.setGroup(new Group());
			}
			if(metadata.getLayout() == null) {
				Layout layout = new Layout();			
				layout.setPrintColumnTitles(true);
				layout.setPrintColumnDividers(true);
				metadata.setLayout(layout);
			}
			// The layout dialog is owned by the nearest Frame above this dialog, or by the shared
			// frame when there is none.
			PrintLayoutDialog dlog = new PrintLayoutDialog(JOptionPane.getFrameForComponent(this), metadata);
			dlog.show();
			if(dlog.isOK) {	
				// The layout dialog can change columns as well, so columns, group and layout are
				// all taken from its result.
				metadata.setColumns(dlog.getMetadata().getColumns());
				metadata.setGroup(dlog.getMetadata().getGroup());
				metadata.setLayout(dlog.getMetadata().getLayout());
			}
		}
		private void runFilterDefinition()
		{
			ComplexFilter filterDlog = new ComplexFilter(null, metadata, deskClassName);
			filterDlog.show();

			if (filterDlog.isOK) {
				this.metadata.setFilter(filterDlog.getFilter());
				this.metadata.setResultSetMaxSize(filterDlog.getResultSetMaxSize());
			} else if (filterDlog.isLess) {
					// When the complex dialog closes with isLess set instead of OK, the simple
					// filter dialog opens on the same metadata, and its filter and size limit
					// apply only on OK.
					SimpleFilter simpleDlog = new SimpleFilter(null, metadata, deskClassName);
					simpleDlog.show();

					if (simpleDlog.isOK) {
						metadata.setFilter(simpleDlog.getFilter());
						metadata.setResultSetMaxSize(simpleDlog.getResultSetMaxSize());
					}
			}
		}

		private void runSortDefinition() {
			// The sort dialog starts from the current Sort alone, and its result replaces that
			// Sort on OK.
			ColumnSortDialog sortDlg = new ColumnSortDialog(null, this.metadata.getSort(), deskClassName);
			sortDlg.show();

			if (sortDlg.isOK) {
				this.metadata.setSort(sortDlg.getSort());
			}
		}
		
		/**
		 * A non-empty current object is a document path that must exist, and it is loaded.
		 * Otherwise new metadata is built for the desk and the user names a document under
		 * /defs/reports/exports/. For a name that exists, Yes deletes and recreates it empty, No
		 * loads it for editing, and Cancel returns null. After the modal dialog closes, OK writes
		 * the metadata as UTF-8 XML and returns the document's path.
		 */
		public StringObject run() throws IOException, DbDefFormatException, ObjectEditorException {

			RepositoryDocument exportDoc= null;
			if(ExportDocParamEditor.this.object!= null && !"".equals(ExportDocParamEditor.this.object.toString())) {
				exportDoc = RepositoryController.getDocument(ExportDocParamEditor.this.object.toString());
				if(exportDoc == null) {
					// The error is shown and null returned, so Define leaves the parameter
					// unchanged.
					JOptionPane.showMessageDialog(ExportDocParamEditor.this.getPanel(), "No export file '" + ExportDocParamEditor.this.object.toString() + "' found in the repository.", "Export document", JOptionPane.ERROR_MESSAGE);
					return null;
				}
				// Read as UTF-8.
				String input = RepositoryUtils.readString(exportDoc.getInputStream(), "UTF-8");
				this.metadata = MetadataImpl.createFromXml(input, Environment.get().getBrowser());
			} else {
				// create empty document
				metadata = new MetadataImpl();
				metadata.setDomain(new DomainImpl(deskClassName));
				metadata.setColumns(new Columns());
				metadata.setFilter(new Filter());
				metadata.setSort(new Sort());
				
				final String docName = JOptionPane.showInputDialog("Export definition document does not exist. Enter the name of the export document.");
				if(docName == null) return null;
				final String docPath = "/defs/reports/exports/" + docName;
				exportDoc = RepositoryController.getCurrentSession().getDocument(docPath);
				if(exportDoc != null) {
					// Closing this prompt returns CLOSED_OPTION, which is neither Cancel nor Yes,
					// so it loads the existing document just as No does.
					int decision = JOptionPane.showConfirmDialog(ExportDocParamEditor.this.getPanel(), "Export document already exists. Rewrite?", "Export document", JOptionPane.YES_NO_CANCEL_OPTION);
					if(decision == JOptionPane.CANCEL_OPTION){
						return null;
					}
					if(decision == JOptionPane.YES_OPTION) {
						exportDoc.getParentDocument().deleteDocument(exportDoc);
						exportDoc = RepositoryController.getCurrentSession().createDocument(docPath);
					} else {
						String input = RepositoryUtils.readString(exportDoc.getInputStream(), "UTF-8");
						this.metadata = MetadataImpl.createFromXml(input, Environment.get().getBrowser());
					}
				} else {
					exportDoc = RepositoryController.getCurrentSession().createDocument(docPath);
				}
			}
			// Blocks until OK or Cancel hides the dialog; any document created or deleted above
			// stays that way even if the user then cancels.
			setVisible(true);
			if(isOK) {
				String data= this.metadata.convertToXml(); 
				RepositoryUtils.setContent(exportDoc, data.getBytes("UTF-8"));
				// The path of the written document becomes the link that the panel applies and
				// submits.
				return MarshallingUtils.newStringObject(exportDoc.getPath());
			} else {
				return null;
			}
		}


	}
}
