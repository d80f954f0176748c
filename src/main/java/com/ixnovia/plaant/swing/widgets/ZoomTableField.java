/*
 * Shows, inside a record form, a scrollable table of the subordinate records that belong to the
 * current owner record, topped by a zoom button and a record-count label. The panel registers with
 * its screen form, and once the form's record mediator is plugged, an inner listener reacts to
 * each record activation. On activation it finds or creates the inner RecordTableModel, links it
 * to the owner model and owner primary key, and fills its metadata filter from the key collection
 * stored in the owner record's field. It then binds that model to the JTable. The panel also
 * listens to the inner model: a metadata change resizes columns, updates the status and writes the
 * table's key order back into the owner record. The JTable exists only after setDeskName has run,
 * and record activation relies on it.
 */
package com.ixnovia.plaant.swing.widgets;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.PrimaryKeysCollectionState;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.ContentView;
import com.ixnovia.plaant.swing.FieldConnectorModel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerController;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.PlaantTableCellRenderer;
import com.ixnovia.plaant.swing.RefSelector;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.swing.Table;
import com.ixnovia.plaant.ui.table.BooleanField;
import com.ixnovia.plaant.ui.table.DateField;
import com.ixnovia.plaant.ui.table.IntField;
import com.ixnovia.plaant.ui.table.NumField;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.RecordTableModelListener;
import com.ixnovia.plaant.ui.table.StringAreaField;
import com.ixnovia.plaant.ui.table.StringComboEditableField;
import com.ixnovia.plaant.ui.table.StringField;
import com.ixnovia.plaant.ui.table.StringListField;
import com.ixnovia.plaant.ui.table.StringMultiListField;
import com.ixnovia.plaant.ui.table.TimeField;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/** метка с информацией о подчиненной (внутренней) таблице - т.е. количество записей 
 * Кроме того, реализует кнопку "zoom", переход с карточки на таблицу.
 * 
 * Деск таблице может быть уже в РТМ - тогда не делаем метадату!
 * */

public class ZoomTableField extends JPanel implements FieldConnectorModel, RecordTableModelListener {
	/** full control name of the holder */
	private String fullDeskName;
	/** for linked forms */ 
	private LayerController layerController;
	/**
	 * controls is built in the constructor, while mainView is created lazily by the first
	 * setDeskName call.
	 */
	private JPanel controls, mainView;
	private JTable table;
	private JButton zoomButton;
	private JLabel statusLabel;

	/**
	 * Registered with the form's record mediator in mediatorPlugged and removed in
	 * mediatorUnplugged.
	 */
	private transient RefreshListener ctrlListener;
	/** peer screen form */
	private ScreenForm form;
	/** control field (represented by form) */
	private String fieldId;
	/** peer component */
	private DbFieldComponent component;
	
	/** record-table manager */
	private RecordTableModel rtm;

	/** the last record connector */
	private RecordConnector rc;
	
	/** bundle for client resources (tooltips, status text) */
	private ResourceBundle bundle = ResourceBundle.getBundle(
			Environment.get().getClientBundleName(), Environment.get().getLocale()); 
	
	/**
	 * Static, so the icon is loaded once and shared by every instance.
	 */
	private static ImageIcon zoomIcon; 
	

	/** record table model of the owner form */
	private RecordTableModel ownerModel;
	
	/**
	 * A constructor. Builds the zoom controls; the table view is built once the desk name is set.
	 */
	public ZoomTableField(ScreenForm frm, String fieldId) {		
		super(new BorderLayout());
		// The icon must be loaded before buildControls, because the zoom button is created with
		// it.
		if ( zoomIcon == null ) zoomIcon = ImageLoader.get("immerse.gif");
		// Created before setScreenForm so that it already exists when the form reports a plugged
		// mediator.
		this.ctrlListener = new RefreshListener();
		controls = buildControls();
		if (controls != null) this.add(controls, BorderLayout.NORTH);
		// A null field id throws IllegalArgumentException here, so construction fails without a
		// field.
		this.setFieldId(fieldId);
		this.setScreenForm(frm);
	}
	
	public void setScreenForm(ScreenForm frm) {
		this.form = frm;
		// Registers this panel so the form calls mediatorPlugged and mediatorUnplugged.
		if ( frm != null ) frm.addPlugListener(this);
	}

	/** collects desk name and fields names to unique identify all needed here   */
	public void setDeskName(String inName) {
		// Only a suffix is stored here: fieldId "items" and name "Orders" give "_items_Orders",
		// and getFullDeskName prefixes the owner's desk name. The table view is built on the first
		// call only, so later calls rename the desk but keep the same table.
		this.fullDeskName = '_' + fieldId + '_' + inName;
		if ( mainView == null ) {
			mainView = buildMainView();
			this.add(mainView, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Metadata is looked up under the name plus the default metadata extension. When nothing is
	 * found, a new MetadataImpl is built for the name, but it is not stored under the key here.
	 */
	public Metadata getMetadata(String fullDeskName, RecordTableModel rtm) {
		String key = fullDeskName + MetadataImpl.getMetadataNameDefaultExtension();
		Metadata metadata = MetadataImpl.getMetadata( key, Environment.get());
		
		if (metadata == null) {
			metadata = new MetadataImpl( fullDeskName, Environment.get() );
			if ( metadata != null ) {
				Log.deb("Creating metadata anew in DeskView");
			}
			else {
				Log.deb("Metadata null in DeskView.getMetadata, key is : " +key);
			}	
		}
		return metadata;
	}

	private void storeMetadata(Metadata metadata) {
		// Uses the same key pattern as getMetadata, but takes the name from getFullDeskName.
		String key = this.getFullDeskName() + MetadataImpl.getMetadataNameDefaultExtension();
		MetadataImpl.setMetadata( key, metadata, Environment.get());
	}

	/** collects desk name and fields names to unique identify all needed here   */
	public String getFullDeskName() {
		// Returns null until a form with a mediator is attached. Otherwise owner desk "Customer"
		// plus suffix "_items_Orders" gives "Customer_items_Orders", the name that keys the layer
		// controller, metadata and model factory.
		if ( form == null || form.getRecordMediator() == null ) return null;
		return form.getRecordMediator().getRecordTableModel().getDeskName()+fullDeskName; 
	}

	public String getDeskName() {
		return this.getFullDeskName();
	}
	
	private void setTableStatus(RecordTableModel rtm) {		
		// The text is derived from the model by Table.getStatusText, and the revalidate lays out
		// the label at its new width.
		statusLabel.setText(Table.getStatusText(rtm, bundle)); 
		controls.revalidate();	
	}
	

	public void recordTableModelChanged(RecordTableModelEvent e) {
		switch (e.getEventType()) {
			// A metadata change reapplies column widths, refreshes the count and then writes the
			// table's current key order back to the owner record.
			case RecordTableModelEvent.METADATA_CHANGED:
				setTableGridSize();
				setTableStatus((RecordTableModel)e.getSource());				
				reorderPrimaryKeyCollection();
				
				break;
				
			// Creates and deletes only change the record count, so only the status is refreshed.
			case RecordTableModelEvent.CREATE_AFTER:	
			case RecordTableModelEvent.DELETE_AFTER:
				setTableStatus((RecordTableModel)e.getSource());
				break;
		}
	}
		
	public void mediatorPlugged() {
		// Relies on the form having a record mediator when it reports the plug.
		form.getRecordMediator().addRecordMediatorListener( ctrlListener );
	}

	public void mediatorUnplugged() {
		form.getRecordMediator().removeRecordMediatorListener( ctrlListener );
	}


	
	
	// zoom button on the left, record status on the right
	
	protected JPanel buildControls() {
		// Runs from the constructor before fieldId is set. It can still use bundle, because field
		// initializers run before the constructor body.
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout(panel,  BoxLayout.X_AXIS));
		
		zoomButton = new JButton(zoomIcon);
		zoomButton.setMargin(new Insets(0,0,0,0));
		zoomButton.setToolTipText( ResourceBundleHelper.getString( bundle, "ButtonDescZoom") );
		zoomButton.addActionListener ( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doZoom();
			}
		});
		panel.add(zoomButton);
		
		statusLabel = new JLabel();
		
		// The glue pushes the status label to the right edge, leaving the button on the left.
		panel.add(Box.createHorizontalGlue());
		panel.add(statusLabel);
		
		return panel;
	}
	
	/** scrollable table of the inner records */
	protected JPanel buildMainView() {
		JPanel panel = new JPanel(new BorderLayout());
		// Passing null makes JTable create its own default model, so getModel is never null.
		// recordActivated compares against that model.
		table = new JTable(null);
		// Auto-resize is off so the metadata column widths are kept and a horizontal scrollbar
		// appears instead.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setColumnSelectionAllowed(false);
		
		// this's only used to zoom
		table.addMouseListener(new MouseAdapter() { // Handle mouse double-click
		  public void mouseClicked(MouseEvent e) {
		    // A double click zooms like the button does, then selects tab 1 of the layer's content
		    // view. Runtime failures go to the critical exception handler.
		    if (e.getClickCount()==2) {
		    	try {
		    		doZoom();
		    		// force forms selection
		    		ContentView cv = getLayerController().getContentController().getView();		    		
		    		cv.setSelectedTab(1);		    		
		    	}
				catch (RuntimeException evt) {
					Environment.get().getCriticalExceptionHandler().handleException(evt);
				}	    	
		    }
		  }
		});
		
		JScrollPane tableScrollPane = new JScrollPane(table);
		panel.add(tableScrollPane,BorderLayout.CENTER);
		
		return panel;
	}
	
	
	/** pressed the "zoom icon": submits pending local changes of the current layer, 
	 * then pushes the layer of the inner table.
	 */
	protected void doZoom() {
		try {
			// If the top layer has unsaved local changes, they are submitted first, and the zoom
			// stops when the submit reports failure.
			if ( LayerManagerController.get().peekLayer().getModel().isLocalChanges() ) {
				// editing session opened - force submit
				boolean ok = form.doSubmit(); 

				// note, if exception - method handles
				if ( ! ok ) return;
			}
			
			// Refreshes the owner key from the owner model's current record so that the pushed
			// layer shows that record's rows. This needs rtm and ownerModel, which are set by an
			// earlier record activation.
			rtm.setOwnerPK( ownerModel.getCurrentPrimaryKey() );

			LayerManagerController lmc = LayerManagerController.getLayerManagerController(null);
			RefSelector rs = lmc.getRefSelector();
			// Clears the selecting flag of the shared RefSelector before the inner table's layer
			// is pushed.
			rs.setSelecting(false);
			getLayerController().pushSelf();
		}
		catch (RuntimeException evt) {
			Environment.get().getCriticalExceptionHandler().handleException(evt);
		}		
	}
	
	private LayerController getLayerController() {
		// Resolved once and cached. recordActivated may already have filled it through
		// findLayerController.
		if ( layerController == null ) {
			LayerManagerController lmc = LayerManagerController.getLayerManagerController(null);			
			layerController = lmc.getLayerController(getFullDeskName(), rtm);
		}
		return layerController;
	}

	private void setFieldId(String fieldId) {
		if(fieldId == null) {
			throw new IllegalArgumentException("field must be specified here");
		}
		else this.fieldId = fieldId;
	}

	public String getFieldId() {
		return this.fieldId;
	}

	
	/** applies column widths from metadata to the table */
	private void setTableGridSize() {		
		// Process meta according to table
		TableColumn tableColumn = null;
		Column mtdColumn = null;
	
		// Metadata columns are matched to table columns by position, so the i-th table column
		// takes the i-th metadata column's width.
		Columns mtdColumns = rtm.getMetadata().getColumns();

		Log.deb( "Column model : " + table.getColumnModel().getClass());
		
		int compHeight = 18;
		for ( int i = 0; i < table.getColumnCount(); i++) {
			tableColumn = table.getColumnModel().getColumn(i);
			mtdColumn = mtdColumns.getColumn(i);
			
			mtdColumn.getDbField().getName();

			// A width of -1 means no stored width, and the table's default is kept.
			if ( mtdColumn.getWidth() != -1 ) {
				tableColumn.setWidth( mtdColumn.getWidth() );				
				tableColumn.setPreferredWidth( mtdColumn.getWidth() );
			}
		}			
	}


	private final class RefreshListener implements RecordMediatorListener {
		/**
		 * While false, recordActivated skips all refreshing; start and stop toggle it.
		 */
		private boolean active = true;
		
		public RefreshListener() {
			super();
		}
		
		public void recordDeleted(RecordMediatorEvent evt) {
		}

		public JComponent getYourGuiComponent(String fieldName) {
			// Answers only for this panel's own field id and returns null for any other name.
			if (( fieldName!=null ) && ( fieldName.equals (fieldId) ))
				return ZoomTableField.this;
			else return null;
		}

		public void setActive(boolean flag){
			active = flag;
		}
	   
		public boolean isActive(){
			return active;
		}
	   
		public void start(){
			active=true;
		}
	   
		public void stop(){
			active=false;
		}	    


	    public void recordModified(RecordMediatorEvent evt) {
			// Delegates to handleRecordDependentProperties, which in this class only returns true.
			handleRecordDependentProperties(evt.getRecordConnector().getFieldConnector( getFieldId()));
	    }
	    
	    public void recordActivated(RecordMediatorEvent evt) {
	    	try {
	    		// the inner table already has its own layer - nothing to refresh here
				if ( LayerManagerController.get().layerControllerExist(getFullDeskName()) ) {
					return;
				}
				
				boolean firstTime = false;
				if(active) {
					// The time meter brackets the whole refresh under one event id, and it is
					// closed after the properties step.
					int evtId  = Environment.get().getTimeMeter().getEventId();
					Environment.get().getTimeMeter().addEventStart(evtId, "DeskView.recordActivated:"+fieldId);
					
					rc = evt.getRecordConnector();
					
					Environment env = Environment.get();

					// The model is resolved once, in order: the cached layer controller's model,
					// then an existing layer found by name, then a new model from the factory. The
					// panel subscribes to it only at that point, which avoids duplicate listeners.
					if ( rtm == null ) {
						if ( layerController != null ) {
							rtm = layerController.getModel().getRecordTableModel();
						}
						else {
							layerController = LayerManagerController.get().findLayerController(getFullDeskName());
							if ( layerController != null ) {
								rtm = layerController.getModel().getRecordTableModel();
							}
						}
						
						// init if we've not constructed yet
						if ( rtm == null ) {
							rtm = Environment.get().getRecordTableModelFactory().getRecordTableModel(getFullDeskName(), env, ZoomTableField.this); 
						}
						
						rtm.addRecordTableModelListener( ZoomTableField.this );						
					}

					// The owner link is set once, from the mediator that fired the first
					// activation.
					if ( ownerModel == null ) {
						ownerModel = ((RecordMediator)evt.getSource()).getRecordTableModel();
						rtm.setOwnerRecordTableModel(ownerModel);
						rtm.setOwnerDeskName(ownerModel.getDeskName());
						rtm.setOwnerFieldId(fieldId);
					}
					
					PlaantUniqueKey ownerPrimaryKey = evt.getPrimaryKey();
					// The event's key takes precedence, and the owner's current key is used only
					// when the event carries none.
					if (ownerPrimaryKey == null) ownerPrimaryKey = ownerModel.getCurrentPrimaryKey(); 
					rtm.setOwnerPK( ownerPrimaryKey );
					
					Metadata md = rtm.getMetadata();
					// Falls back to cached or newly created metadata when the model has none yet.
					if (md == null) md = getMetadata(getFullDeskName(), rtm);

					Filter filter = md.getFilter();
					if(filter==null) { 
						filter = new Filter();
						md.setFilter(filter);
					}
					// Explicit exclusions from a previous owner record are cleared on every
					// activation.
					filter.clearExplicits(); // clear explicitly excluded records..
					
					FieldConnector fc = rc.getFieldConnector(fieldId);
					// The owner record's field value holds the collection of inner-record keys.
					PrimaryKeyCollection pkcol = (PrimaryKeyCollection)fc.getValue();

					
					if (pkcol != null) {
						// adjust filter for subsequent retrieval of records..
						if(!pkcol.getState().equals(PrimaryKeysCollectionState.GUI_FINISHED)) {
							handleKeysLoading(md);
						}
						else {
							ArrayList includes = new ArrayList();
							pkcol = (PrimaryKeyCollection)fc.getValue();
							for (Iterator it=pkcol.getPrimaryKeys().iterator(); it.hasNext();) {
								PlaantUniqueKey puk = (PlaantUniqueKey)it.next();
								includes.add(puk);
							}							
							filter.setIncludes(includes);
							
							rtm.metadataChangedForInnerTable(md);
						}
					}
					else {
						// no keys - empty includes, so no records are shown
						filter.setIncludes( new ArrayList() );							
						rtm.metadataChangedForInnerTable(md);
					}
					
					// The model is rebound only when it differs, which includes the first
					// activation when the JTable still holds its default model.
					if( ! table.getModel().equals(rtm) ) {
						table.setModel(rtm);
						firstTime = true;
	
						// Each field class gets a renderer bound to the same model, so cells are
						// drawn through rtm.
						table.setDefaultRenderer(StringMultiListField.class, new PlaantTableCellRenderer( rtm, new StringMultiListField(env)));
						table.setDefaultRenderer(StringListField.class, new PlaantTableCellRenderer( rtm, new StringListField(env)));
						table.setDefaultRenderer(StringComboEditableField.class, new PlaantTableCellRenderer( rtm, new StringComboEditableField(env)));
						table.setDefaultRenderer(StringField.class, new PlaantTableCellRenderer( rtm, new StringField(env)));
						table.setDefaultRenderer(StringAreaField.class, new PlaantTableCellRenderer( rtm, new StringAreaField(env)));
						table.setDefaultRenderer(IntField.class, new PlaantTableCellRenderer( rtm, new IntField(env)));
						table.setDefaultRenderer(NumField.class, new PlaantTableCellRenderer( rtm, new NumField(env)));
						table.setDefaultRenderer(BooleanField.class, new PlaantTableCellRenderer( rtm, new BooleanField(env)));
						table.setDefaultRenderer(DateField.class, new PlaantTableCellRenderer( rtm, new DateField(env)));
						table.setDefaultRenderer(TimeField.class, new PlaantTableCellRenderer( rtm, new TimeField(env)));
										
						// Sharing the model's selection model keeps row selection in the table and
						// in rtm identical.
						ListSelectionModel lsm = rtm.getListSelectionModel();
						table.setSelectionModel(lsm);						
					}
					
					// new model - column widths need to be applied
					if ( firstTime ) {
						setTableGridSize();
						firstTime = false;
					}						
					
					handleRecordDependentProperties(evt.getRecordConnector().getFieldConnector( getFieldId()));

					Environment.get().getTimeMeter().addEventEnd(evtId, "");
				}
				
			}
			catch (RuntimeException ex) {
				Environment.get().getCriticalExceptionHandler().handleException(ex);
			}
		}
	
	}
	
	/**
	 * Depends on rc having been set by recordActivated. It loads keys for the owner desk, owner
	 * key and field, then makes them the filter includes and signals metadataChanged.
	 */
	private void handleKeysLoading(Metadata md) {
		try {
			PrimaryKeyCollection pkcol = (PrimaryKeyCollection)rc.getFieldConnector( fieldId ).getValue();
			pkcol.getPrimaryKeys(ownerModel.getDesk(), rtm.getOwnerPK(), fieldId, null);

			md.getFilter().setIncludes(pkcol.getPrimaryKeys());
			rtm.metadataChanged(md);
		}
		catch (RuntimeException ex) {
			Environment.get().getCriticalExceptionHandler().handleException(ex);
		}				
	}
	
	/** we're will reorder ctrl primary keys according to the table's current order,
	 * keeping the main key marked.
	 */
	private void reorderPrimaryKeyCollection() {
		// only for the record the inner table currently belongs to
		if ( ! rc.getPrimaryKey().equals(rtm.getOwnerPK()) )  return;
		
		PrimaryKeyCollection pkcol = (PrimaryKeyCollection)rc.getFieldConnector( fieldId ).getValue();
		PlaantUniqueKey lastMainPuk = null;
		
		// The old main key is remembered so that its mark survives reordering.
		if ( pkcol != null ) lastMainPuk = pkcol.getMainPrimaryKey();

		int mf = -1;
		PrimaryKeyCollection pkc = new PrimaryKeyCollection();
		
		int i = -1;
		// Keys are copied in the model's current order. With keys [A, B, C] and B as the old main
		// key, mf ends as 1; if no key matches, mf stays -1.
		for ( Iterator it = rtm.getPrimaryKeys().iterator(); it.hasNext();) {
			i++;
			PlaantUniqueKey puk = (PlaantUniqueKey)it.next();
			if ( puk.equals(lastMainPuk) ) mf = i;
			pkc.addPrimaryKey(puk);
		}
								
		pkc.setMainIndex(mf);
		// Marked GUI_FINISHED so the next activation takes these keys directly instead of
		// reloading them.
		pkc.setState( PrimaryKeysCollectionState.GUI_FINISHED);
		
		rc.getFieldConnector( getFieldId() ).setValue(pkc);
		
		// The updated connector is cached under its record key.
		Environment.get().getRecordConnectorCache().put(rc.getPrimaryKey(), rc);
	}

	public ScreenForm getScreenForm() {
		return form;
	}

	/**
	 * The field's data is read and written through the record connector's field connector, not
	 * through getValue and setValue.
	 */
	public Object getValue() {
		return null;
	}

	public void setReferece(boolean referece) {
	}
	
	public void setValue(Object value) {
	}

	public boolean handleRecordDependentProperties(FieldConnector fc) {
		return true;
	}

	public DbFieldComponent getComponent() {
		return this.component;
	}

	public void setComponent(DbFieldComponent component) {
		this.component = component;		
	}

}
