/*
 * Backs a read-only Swing table with one page of records from a remote Desk and keeps an editable
 * in-memory container for the record shown in the current detail panel. Each entry in keyList is
 * one row, held as either a PlaantUniqueKey or a RecordConnector. getPage refills keyList from the
 * server, and metadataChanged first fetches the total row count and then loads the first page. The
 * inner Selection class turns table selection changes into selected keys and calls
 * fireRecordActivated, which uses createContainerForRecord to load the record into a
 * PlaantMemoryContainer and puts it on the layer model. update and remove send containers to the
 * server and hand the result messages to the record table model factory. News events arrive
 * through readMessage, run on the AWT event thread through the strategy, and come back through
 * rowUpdated to adjust keyList, the record connector cache and a master record's key collection.
 */
package com.ixnovia.plaant.ui.table.impl;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.dbdef.BusinessMethodDescriptor;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.forms.AbstractFormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.DeskOwnerInfo;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.ContainerCreator;
import com.ixnovia.plaant.desk.container.ContainerCreatorForNewRecord;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.msg.NewsEventModelStrategy;
import com.ixnovia.plaant.msg.NewsEventModelStrategyFactory;
import com.ixnovia.plaant.msg.NewsListener;
import com.ixnovia.plaant.msg.NewsNotifier;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.Table;
import com.ixnovia.plaant.swing.WizardControllerImpl;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.ui.table.FormDataChangedEvent;
import com.ixnovia.plaant.ui.table.LayerModel;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.RecordTableModelListener;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Rows can never be edited through the table: isCellEditable is always false and setValueAt
 * throws, so all edits go through the containers held by the layer models.
 */
public class AbstractRecordTableModel extends
		AbstractTableModel implements
		RecordTableModel, NewsListener {
	/**
	 * Panel index passed to fireRecordActivated on each selection change. Panel 0 is the table
	 * itself and loads no container; panel n (n >= 1) uses the n-th preferred form, counting from
	 * 1 in findFormNameForPanel.
	 */
	protected int currPanelIndex = 0;
	/**
	 * Set after each server update. While it is true, getFirstMatch reloads the metadata and first
	 * page before searching. getPage and metadataChangedForInnerTable clear it.
	 */
	protected boolean keysDirty = false;
	protected Desk server;
	/**
	 * Rows of the loaded page, each either a PlaantUniqueKey or a RecordConnector. Any other
	 * element makes getPrimaryKey, getRecordConnector and getPrimaryKeys throw
	 * IllegalStateException.
	 */
	protected List keyList = new ArrayList();
	/**
	 * Indexed by panel number, so the order of addRecordMediatorListener calls decides which
	 * mediator a given panel reaches. It stays null until the first add.
	 */
	protected ArrayList recordMediatorListeners;
	/**
	 * Stays null until the first listener is added; notifyRecordTableModelListeners does nothing
	 * while it is null.
	 */
	protected Collection recordTableModelListeners;
	protected ListSelectionModel selectionModel = new DefaultListSelectionModel();
	/**
	 * Registered as the listener of selectionModel only by the public constructor; the no-argument
	 * constructor leaves the two unconnected.
	 */
	protected Selection selection = new Selection();
	protected Table tbl;
	protected NewsNotifier ntf;
	protected Metadata mtd;
	/**
	 * Holds a clone of the metadata while the interactive filter wizard runs, and reads and writes
	 * go through getMetadataDirty and setMetadataDirty. It is null at all other times.
	 */
	protected Metadata metadataDirty;
	protected String deskName;
	/**
	 * Desk name as returned by PlaantUtilities.getDeskOriginalName. It names the domain of the
	 * metadata and of each new transient key.
	 */
	protected String originalDeskName;
	protected String ownerDeskName;
	protected String ownerFieldId;
	/**
	 * Non-null when this model lists the detail rows of one master record. HandleMessage then
	 * drops news for other masters, and afterCreateRow and updateKeyMap check each row's reference
	 * to this key.
	 */
	protected PlaantUniqueKey ownerPK;
	protected String referrerFieldId;
	/**
	 * Together with referrerFieldId it forms the DeskOwnerInfo that getReferrer passes on server
	 * calls.
	 */
	protected PlaantUniqueKey referrerPK;
	protected RecordTableModel ownerRecordTableModel;
	protected Environment environment;
	protected NewsEventModelStrategy strategy;
	protected LayerModel layerModel;
	/**
	 * Reads of the container being edited go through containerLayerModel, while
	 * fireRecordActivated, update, undoChanges, formDataChanged and handleRecordNotFound store or
	 * clear it through layerModel, and create stores it through containerLayerModel. Both must be
	 * set before a record is activated or edited.
	 */
	protected LayerModel containerLayerModel;
	/**
	 * Snapshot clone taken at the end of createContainerForRecord and passed to server.update as
	 * the previous state. It is reset to null before each activation and after each remove.
	 */
	protected Container oldContainer;
	/**
	 * Set from server.getTotalRowCount in metadataChanged, or to the include count for an inner
	 * table. Paging does not change it.
	 */
	protected int totalRowCount;
	public static final JComponent LOADING_COMPONENT;
	/**
	 * Rows per page when the metadata's result set max size is not positive.
	 */
	public static final int PAGE_SIZE = 30;
	

	/**
	 * Leaves environment, server, the notifier and the strategy null and does not connect the
	 * selection listener, so a subclass using it must set these up itself.
	 */
	protected AbstractRecordTableModel() {
	}

	public AbstractRecordTableModel(String deskName, Environment environment) {
		this.deskName = deskName;
		this.originalDeskName = PlaantUtilities.getDeskOriginalName(deskName);
		this.environment = environment;
		selectionModel.addListSelectionListener(selection);
		server = environment.getDesk();
		try {
			// A failure to get the notifier or build the strategy is logged and rethrown as
			// IllegalStateException, so construction never completes without them.
			ntf = NewsNotifier.get();
			strategy = NewsEventModelStrategyFactory.getInstance().newStrategy(
					this, this.environment);
		} catch (Exception ex) {
			Log.err("Unable to initialize NewsNotifier", ex);
			throw new IllegalStateException("Error when accesing NewsNotifier:"
					+ ex.toString());
		}
	}

	public int getTotalRowCount() {
		return totalRowCount;
	}

	public void setOwnerDeskName(String deskName) {
		ownerDeskName = deskName;
	}

	public void setOwnerFieldId(String fieldId) {
		ownerFieldId = fieldId;
	}

	public Collection getRecordMediatorListeners() {
		return recordMediatorListeners;
	}

	public void setCurrentPanelIndex(int panelIndex) {
		currPanelIndex = panelIndex;
	}

	public void setTable(Table tbl) {
		this.tbl = tbl;
	} //end setTable	
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		throw new java.lang.UnsupportedOperationException("Unsupported!");
	}

	public String getOwnerDeskName() {
		return ownerDeskName;
	}

	public String getOwnerFieldId() {
		return ownerFieldId;
	}

	public PlaantUniqueKey getOwnerPK() {
		return ownerPK;
	}

	public String getReferrerFieldId() {
		return referrerFieldId;
	}

	public PlaantUniqueKey getReferrerPK() {
		return referrerPK;
	}

	public int getCurrentPanelIndex() {
		return currPanelIndex;
	}

	public Desk getDesk() {
		return server;
	}

	public String getDeskName() {
		return deskName;
	}

	public Metadata getMetadata() {
		return mtd;
	}

	/**
	 * Returns null for a negative or too large index; for example, index 5 with 5 rows gives null.
	 */
	public PlaantUniqueKey getPrimaryKey(int rowIndex) {
		if (rowIndex < 0 || keyList == null
				|| !(rowIndex < keyList.size()))
			return null;
		Object row = keyList.get(rowIndex);
		if (row instanceof RecordConnector)
			return ((RecordConnector) row).getPrimaryKey();
		else if (row instanceof PlaantUniqueKey) {
			return (PlaantUniqueKey) row;
		} else {
			throw new IllegalStateException("Invalid unique key class:" + row);
		}
	} //end getPrimaryKey

	/**
	 * When keysDirty is set, metadataChanged reloads the count and first page, and may open the
	 * interactive filter wizard, before the server searches. The found key is then looked up in
	 * the refreshed keyList, so a match outside the loaded page gives -1.
	 */
	public int getFirstMatch(int column, Object value) {
		try {
			if (keysDirty)
				metadataChanged(mtd);
			PlaantUniqueKey puk = server.getFirstMatch(column, value, mtd);
			return getRowNumber(puk);
		} catch (Exception ex) {
			Log.err("Error in Desk.getFirstMatch: ", ex);
			throw new java.lang.RuntimeException(ex);
		}
	} //end getFirstMatch

	/**
	 * Unlike getFirstMatch, it does not reload and returns the key itself, so it also finds rows
	 * that are not on the loaded page.
	 */
	public PlaantUniqueKey getFirstMatchPK(int column, Object value) {
		try {
			return server.getFirstMatch(column, value, mtd);
		} catch (Exception ex) {
			Log.err("Error in Desk.getFirstMatch: ", ex);
			throw new java.lang.RuntimeException(ex);
		}
	} //end getFirstMatchPK

	/**
	 * Linear scan that returns the index of the first row whose key equals primaryKey. Connector
	 * rows are compared by their own key; for example, with keyList [A, connector of B, C] a
	 * search for B gives 1. A null or absent key gives -1.
	 */
	public int getRowNumber(PlaantUniqueKey primaryKey) {
		int rowNumber = -1;
		if (primaryKey == null)
			return rowNumber;
		Iterator it = keyList.iterator();
		int counter = -1;
		while (it.hasNext()) {
			counter++;
			Object element = it.next();
			PlaantUniqueKey puk = null;
			if (element instanceof RecordConnector) {
				RecordConnector rc = (RecordConnector) element;
				puk = rc.getPrimaryKey();
			} else {
				puk = (PlaantUniqueKey) element;
			}
			if (primaryKey.equals(puk)) {
				rowNumber = counter;
				break;
			}
		}
		return rowNumber;
	}

	public Table getTable() {
		return tbl;
	} //end getTable

	public int getRowCount() {
		if (keyList == null)
			return 0;
		return keyList.size();
	}

	/**
	 * Column methods read mtd, so metadataChanged or metadataChangedForInnerTable must have set it
	 * first.
	 */
	public int getColumnCount() {
		return mtd.getColumns().getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		String cn = mtd.getColumns().getColumnHumanNames()[columnIndex];
		return cn != null ? cn : "";
	}

	/**
	 * The DbField's table renderer class is reported as the column class, so the JTable picks its
	 * renderer from it.
	 */
	public Class getColumnClass(int columnIndex) {
		return mtd.getColumns().getColumn(columnIndex).getDbField()
				.getTableValueRendererClass();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * A connector stored in keyList is returned as it is. A plain key is resolved through
	 * environment.getRecordConnector, which may throw RecordNotFoundException.
	 */
	public RecordConnector
	        getRecordConnector(int rowIndex) throws RecordNotFoundException {
		if (rowIndex < 0 || keyList == null || !(rowIndex < keyList.size()))
			return null;
		Object row = keyList.get(rowIndex);
		if (row instanceof RecordConnector)
			return (RecordConnector) row;
		else if (row instanceof PlaantUniqueKey) {
			return environment.getRecordConnector((PlaantUniqueKey) row);
		} else {
			throw new IllegalStateException("Invalid unique key class:" + row);
		}
	} //end getRecordConnector

	/**
	 * A record that cannot be found is logged and gives null, so getValueAt shows an empty cell
	 * instead of failing. The field is chosen by the column's internal name at columnIndex.
	 */
	public FieldConnector getFieldConnectorAt(int rowIndex, int columnIndex) {
		RecordConnector rc = null;
		try {
			rc = getRecordConnector(rowIndex);
		} catch (RecordNotFoundException e) {
			Log.warn(e);
		}
		if (rc == null)
			return null;
		String cn = mtd.getColumns().getColumnNames()[columnIndex];
		return rc.getFieldConnector(cn);
	} //end getFieldConnectorAt	

	/**
	 * Uses the connector's own representative when it has one. Only a null representative falls
	 * back to the formatted value of column 0. When the record is not found, retval stays the
	 * empty string, so no fallback happens.
	 */
	public String getRowRepresentative(int rowIndex) {
		String retval = "";
		if (rowIndex < 0)
			return retval;
		try {
			retval = getRecordConnector(rowIndex).getRowRepresentative();
		} catch (RecordNotFoundException e) {
			Log.warn(e);
		}
		if (retval == null) {
			Columns columns = getMetadata().getColumns();
			if (columns.getColumnCount() == 0)
				return "";
			Column mtdColumn = columns.getColumn(0);
			if (mtdColumn == null || mtdColumn.getDbField() == null)
				return "";
			Object oo = PlaantTableFieldRenderer.getFormattedColumnValue(mtdColumn
					.getDbField(), getFieldConnectorAt(rowIndex, 0), environment,
					null);
			retval = oo == null ? "" : oo.toString();
			retval = PlaantTableFieldRenderer.adjustStringField(retval);
		}
		return retval;
	}	
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		FieldConnector fc = getFieldConnectorAt(rowIndex, columnIndex);
		return fc != null ? fc.getValue() : null;
	} //end getValueAt

	public ListSelectionModel getListSelectionModel() {
		return selectionModel;
	}

	/**
	 * While the layer holds a container whose master key is transient (a record being created),
	 * that transient key is the current one. Otherwise the current key is the one from the table
	 * selection. A container with no master key throws IllegalStateException.
	 */
	public PlaantUniqueKey getCurrentPrimaryKey() {
		PlaantMemoryContainer container;
		if (layerModel != null
				&& (container = containerLayerModel.getPlaantMemoryContainer()) != null) {
			PlaantUniqueKey key = container.getMasterKey();
			if (key == null)
				throw new IllegalStateException(
						"getCurrentPrimaryKey: desk=" + originalDeskName + ",but container is " + container);
			else if (key.isTransient())
				return key;
		}
		return selection.getCurrentPrimaryKey();
	}

	public Collection getSelectedPrimaryKeys() {
		return selection.getSelectedPrimaryKeys();
	}

	/**
	 * Queues the event on the AWT event queue, so the strategy and every table update it triggers
	 * run on the event dispatch thread.
	 */
	public void readMessage(Serializable s) {
		NewsEvent ne = (NewsEvent) s;
		EventQueue.invokeLater(new HandleMessage(ne));
	} //end readMessage	

	/**
	 * Stops listening to news and releases the remote desk. An exception in either step is logged
	 * at debug level and skips the rest, and server then stays set.
	 */
	public void removeRemoteDesk() {
		try {
			Log.deb("removing Desk:" + server.hashCode() + ":" + deskName);
			ntf.removeListener(this);
			server.remove();
			server = null;
		} catch (Exception ex) {
			Log.deb("This exc in remove desk doesnt matter:" + ex.toString());
		}
	} //end removeRemoteDesk

	/**
	 * Delivers the event synchronously to each registered listener in registration order.
	 */
	public void fireRecordTableModelChanged(int eventType, int selectedRow,
			int selectedColumn, String commonInfo) {
		RecordTableModelEvent rtme = new RecordTableModelEvent(this);
		rtme.setEventType(eventType);
		rtme.setSelectedRow(selectedRow);
		rtme.setSelectedColumn(selectedColumn);
		rtme.setCommonInfo(commonInfo);
		notifyRecordTableModelListeners(rtme);
	} //end fireRecordTableModelChanged

	public void fireRecordActivated() {
		throw new java.lang.UnsupportedOperationException("Unsupported");
	} //end fireRecordActivated

	/**
	 * Maps a panel to a preferred form node name by 1-based position: panel 1 gives the first node
	 * and panel 2 the second. Panel 0, a panel past the list, or a null list gives null.
	 */
	protected String findFormNameForPanel(int panelIndex) {
		int counter = 0;
		String formName = null;
		List forms = mtd.getPreferredFormsCatalogNodes();
		if (forms == null)
			return null;
		Iterator it = forms.iterator();
		while (it.hasNext()) {
			CatalogNode cn = (CatalogNode) it.next();
			if (++counter == panelIndex) {
				formName = cn.getName();
				break;
			}
		}
		return formName;
	}

	public void fireRecordActivated(int panel) {
		if (panel == 0) {
			//singlerow
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_TAB_CHANGED, panel, -1, null);
			return;
		}
		// A container with a transient master key means a new record is being created, so that
		// container is kept and no stored record is loaded.
		PlaantMemoryContainer container = containerLayerModel
				.getPlaantMemoryContainer();
		boolean localCreateMode = false;
		if (container != null) {
			PlaantUniqueKey key = container.getMasterKey();
			if (key.isTransient())
				localCreateMode = true;
		}
		// Cleared before createContainerForRecord takes a fresh snapshot, so an activation in
		// create mode leaves no old snapshot behind.
		oldContainer = null;
		if (!localCreateMode) {
			String formName = findFormNameForPanel(panel);
			try {
				// With no selected row, it only logs a warning and returns; neither mediators nor
				// listeners are told.
				if (selection.getCurrentPrimaryKey() == null) {
					Log.warn("neni vybran zaznam, ");
					return;
				}
				// Loads the selected stored record into a new container built for this panel's
				// form and puts it on the layer for the mediators to show.
				container = createContainerForRecord(selection
						.getCurrentPrimaryKey(), formName);
				layerModel.setPlaantMemoryContainer(container);
			} catch (RecordNotFoundException e) {
				handleRecordNotFound(e);
				return;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		//---- SHOW DETAIL tabbed panel
		if (recordMediatorListeners != null && panel >= 0 && panel < recordMediatorListeners.size()
				&& recordMediatorListeners.get(panel) != null) {
			RecordMediator rm = (RecordMediator) recordMediatorListeners.get(panel);
			rm.fireRecordActivated();
		}
		fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_TAB_CHANGED, panel, -1, null);
	} //end fireRecordActivated

	public void fireRecordModified(PlaantUniqueKey recordPK) {
		throw new java.lang.UnsupportedOperationException("Unsupported");
	} //end fireRecordModified

	/**
	 * The mediator is found by panel index, as in fireRecordActivated, and only mediators are
	 * told, not table model listeners.
	 */
	public void fireRecordModified(int panel, PlaantUniqueKey recordPK) {
		if (recordMediatorListeners == null
				|| recordMediatorListeners.get(panel) == null)
			return;
		RecordMediator rm = (RecordMediator) recordMediatorListeners.get(panel);
		rm.fireRecordModified();
	} //end fireRecordModified

	/**
	 * Empties the environment's record connector cache, then tells listeners to refresh the table.
	 */
	public void clearRecordConnectorCache() {
		environment.getRecordConnectorCache().clear();
		fireRecordTableModelChanged(RecordTableModelEvent.TABLE_REFRESH, -1, -1, null);
	}

	/**
	 * For an interactive filter, a clone goes into metadataDirty and WizardControllerImpl is built
	 * with this model. Whatever metadataDirty holds once the constructor returns becomes the new
	 * metadata. If cloning fails, the error is logged and the original metadata is kept.
	 */
	public void metadataChanged(Metadata metadata) {
		if (metadata.hasFilter() && metadata.getFilter().isInteractive()) {
			ResourceBundle bundle = ResourceBundle.getBundle(Environment.get()
					.getClientBundleName(), Environment.get().getLocale());
			BusinessMethodDescriptor bm = new BusinessMethodDescriptor(
					"com.ixnovia.plaant.metadata.FilterParametersInteractive",
					ResourceBundleHelper.getString(bundle,
							"InteractiveFilterParameters"), null, null);
			bm.setSystemFunction(true);
			try {
				metadataDirty = (MetadataImpl) metadata.clone();
				new WizardControllerImpl(this, bm);
				metadata = metadataDirty;
				metadataDirty = null;
			} catch (CloneNotSupportedException e) {
				Log.err(e);
			}
		}
		// The domain is reset to this desk's original name on each call, whatever the metadata
		// carried before.
		metadata.setDomain(new DomainImpl(originalDeskName));
		mtd = metadata;
		try {
			// A QueryException shows an error dialog and keeps the old total; a RemoteException
			// becomes unchecked. The first page is loaded after a query error as well.
			totalRowCount = server.getTotalRowCount(mtd, getCallSequence(),
					getReferrer());
		} catch (QueryException ex) {
			MessageDialog.error(ex, LayerManagerController.get()
					.getMainFrame());
		} catch (RemoteException ex1) {
			throw new RuntimeException(ex1);
		}
		getPage(mtd, null, true, false);
	} //end metadataChanged


	/**
	 * Builds an inner table without a server call: the rows are the filter's include list, an
	 * empty list if it has none, and the total is their count.
	 */
	public void metadataChangedForInnerTable(Metadata metadata) {
		metadata.setDomain(new DomainImpl(originalDeskName));
		keyList = metadata.getFilter().getIncludes();
		if(keyList==null) keyList = new ArrayList();
		mtd = metadata;
		totalRowCount = getRowCount();
		keysDirty = false;
		// HEADER_ROW tells the JTable that the structure changed, so columns are rebuilt from the
		// new metadata.
		TableModelEvent evt = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
		fireTableChanged(evt);
	} //end metadataChangedForInnerTable
	
	protected int pageSize = PAGE_SIZE;

	/**
	 * Runs when the class loads and needs Environment.get() to supply the client bundle name and
	 * locale by then. It builds the shared orange placeholder field from the bundle's LoadingData
	 * text.
	 */
	static 
	{
		 ResourceBundle bundle = ResourceBundle.getBundle(
				    Environment.get().getClientBundleName(),
		    	    Environment.get().getLocale()
		);
		LOADING_COMPONENT = new JTextField(ResourceBundleHelper.getString(bundle,"LoadingData"));
		LOADING_COMPONENT.setForeground(Color.ORANGE);
    }
	
	/**
	 * Replaces keyList with the page next to lastRC in the given direction, and includeLast says
	 * whether lastRC's own row belongs to it. A null anchor going forward gives the first page and
	 * going backward the last page. The size comes from mtd's result set max size when above zero,
	 * otherwise pageSize; for example, a max size of 0 asks for 30 rows.
	 */
	protected void getPage(Metadata metadata, RecordConnector lastRC, boolean forward, boolean includeLast) {
		long start = System.currentTimeMillis();
		try{
		try {
			keyList = server.getPage(metadata, lastRC, forward,
					((mtd.getResultSetMaxSize() > 0) ? mtd.getResultSetMaxSize() : pageSize), includeLast, getCallSequence(),
					getReferrer(),new PlaantMemoryContainer());
			// Keeps the row count at zero instead of failing on a null page.
			if (keyList == null)
				keyList = new ArrayList();
		} catch (QueryException ex) {
			MessageDialog.error(ex, LayerManagerController.get()
					.getMainFrame());
		}//end catch
		// Cleared even after a query error, so getFirstMatch does not reload again until the next
		// update.
		keysDirty = false;
		TableModelEvent evt = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
		fireTableChanged(evt);
		fireRecordTableModelChanged(RecordTableModelEvent.METADATA_CHANGED, -1, -1, null);
		}catch(RemoteException ex){
			throw new java.lang.RuntimeException(ex);	
		}
		Log.deb("XXXXXGETPAGE:"+(System.currentTimeMillis()-start)+"ms");
	} //end getPage

	/**
	 * Loads the page that starts at pk, including it, and selects its first row. A null key or an
	 * unresolvable one falls back to the first page.
	 */
	public void showPage(PlaantUniqueKey pk) {
		if (pk == null) {
			firstPage();
			return;
		}
		RecordConnector rc;
		try {
			rc = environment.getRecordConnector(pk);
		} catch (RecordNotFoundException e) {
			Log.err(e);
			firstPage();
			return;
		}
		getPage(mtd, rc, true, true);
		first();
	}

	/**
	 * Pushes the record stored under this key in the current container back into that container.
	 * It then tells the current panel's mediator and the listeners (ROW_LOCAL_CHANGE); nothing is
	 * sent to the server.
	 */
	public void update(RecordConnector recordConnector) {
		PlaantUniqueKey puk = recordConnector.getPrimaryKey();
		try {
			Container container = containerLayerModel
					.getPlaantMemoryContainer();
			PlaantRecord record = (PlaantRecord) container.get(puk);
			container.update(record);
			fireRecordModified(getCurrentPanelIndex(), puk);
			fireRecordTableModelChanged(RecordTableModelEvent.ROW_LOCAL_CHANGE, -1, -1, null);
		} catch (ContainerException e) {
			Log.err(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes the edited container from the layer and reports UNDO_CREATE when its master key is
	 * transient, otherwise UNDO_UPDATE. With no container it reports UNDO_UPDATE.
	 */
	public void undoChanges(PlaantUniqueKey rowPK) {
		PlaantMemoryContainer container = containerLayerModel.getPlaantMemoryContainer();
		boolean localCreateMode = false;
		if (container != null) {
			PlaantUniqueKey key = container.getMasterKey();
			if (key.isTransient())
				localCreateMode = true;
			else
				// the edited clone that createContainerForRecord put into keyList (and a form field
				// into the connector cache) gives way to the stored record
				updateKeyMap(key);
		}
		layerModel.setPlaantMemoryContainer(null);
		if (!localCreateMode) {
			fireRecordTableModelChanged(RecordTableModelEvent.UNDO_UPDATE, -1, -1, null);
		} else {
			fireRecordTableModelChanged(RecordTableModelEvent.UNDO_CREATE, -1, -1, null);
		}
	} //end undoChanges

	/**
	 * Creates a transient key in this desk's domain and puts a container built with the panel-1
	 * form on containerLayerModel. Nothing is stored on the server until update is called.
	 */
	public PlaantUniqueKey create() throws AddException,
			ApplicationErrorException {
		PlaantTransientKeyImpl key = new PlaantTransientKeyImpl(new DomainImpl(originalDeskName));
		try {
			String formName = findFormNameForPanel(1);
			PlaantMemoryContainer container = createContainerForRecord(key, formName);
			containerLayerModel.setPlaantMemoryContainer(container);
			fireRecordTableModelChanged(RecordTableModelEvent.CREATE_LOCAL_AFTER, -1, -1, null);
		} catch (AddException ex) {
			throw ex;
		} catch (ApplicationErrorException er) {
			throw er;
		} catch (RecordNotFoundException e) {
			throw new RuntimeException(e);
		}
		return key;
	} //end create

	/**
	 * In a detail table, a stored new row is appended only if its reference field points at
	 * ownerPK, and rows for other masters are ignored. Transient keys and tables without an owner
	 * are always appended.
	 */
	protected void afterCreateRow(PlaantUniqueKey newPK) {
		if (ownerPK != null && !newPK.isTransient()) {
			RecordConnector newRow;
			try {
				newRow = server.getRecordConnector(newPK);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			findRefFieldToMaster();
			if (refFieldToMaster != null) {
				PlaantUniqueKey refPukToMaster = (PlaantUniqueKey) newRow
				.getFieldConnector(refFieldToMaster).getValue();
				if (refPukToMaster == null || !refPukToMaster.equals(ownerPK))
					return;
			}
		}
		keyList.add(newPK);
		// Adds the key to the filter's include list when that list exists and lacks it, so later
		// reloads filtered by includes keep the row.
		if (getMetadata() != null && getMetadata().hasFilter()) {
			Filter flt = getMetadata().getFilter();
			if (flt.getIncludes() != null
					&& !flt.getIncludes().contains(newPK)) {
				flt.getIncludes().add(newPK);
			}
		}
		fireRecordTableModelChanged(RecordTableModelEvent.CREATE_AFTER, -1, -1, null);
	} //end afterCreateRow

	public PlaantUniqueKey copy() throws AddException, RecordNotFoundException, ApplicationErrorException {
		return copy(selection.getCurrentPrimaryKey());
	} //end copy

	/**
	 * The server copies the row and returns the new key, and its messages go to every model
	 * through the factory. A null key throws RecordNotFoundException. A remote error that wraps
	 * record-not-found shows the dialog and returns null.
	 */
	public PlaantUniqueKey copy(PlaantUniqueKey rowPK) throws AddException,
			RecordNotFoundException, ApplicationErrorException {
		try {
			if (rowPK != null) {
				UpdateResult ur = server.copyRow(rowPK, getCallSequence(), getReferrer(),environment.getUserUniqueIdentifier());
				PlaantUniqueKey newPK = (PlaantUniqueKey) ur.getResult();
				environment.getRecordTableModelFactory()
						.propagateUpdateChanges(ur.getMessages());
				return newPK;
			} else {
				throw new RecordNotFoundException(rowPK);
			}
		} catch (RemoteException ex) {
			RecordNotFoundException exc = PlaantUtilities
					.getRecordNotFoundException(ex);
			if (exc != null) {
				handleRecordNotFound(exc);
				return null;
			}
			Log.err(ex);
			throw new RuntimeException(ex);
		}
	} //end copy

	/**
	 * Iterates over an array copy of the selected keys, so selection changes made while rows are
	 * removed do not alter which keys are processed.
	 */
	public void remove() throws DeleteException, ApplicationErrorException {
		Collection c = getSelectedPrimaryKeys();
		Object[] selRows = c.toArray();
		for (int i = 0; i < selRows.length; i++) {
			remove((PlaantUniqueKey) selRows[i]);
		}
	} //end remove

	/**
	 * Loads the record into a container (which also replaces its keyList entry with a cloned
	 * connector), deletes the master record in a clone of it and sends that clone to the server
	 * with no previous container. The resulting messages then go to all models.
	 */
	public void remove(PlaantUniqueKey rowPK) throws DeleteException,
			ApplicationErrorException {
		try {
			PlaantMemoryContainer container = (PlaantMemoryContainer) createContainerForRecord(rowPK, null)
					.clone();
			PlaantUniqueKey uk = container.getMasterKey();
			Record rec = container.get(uk);
			container.remove(rec);
			UpdateResult ur = server.update(container, rowPK.getDomain(), null, getCallSequence(),
					getReferrer(),environment.getUserUniqueIdentifier());
			oldContainer = null;
			environment.getRecordTableModelFactory().propagateUpdateChanges(
					ur.getMessages());
		} catch (PlaantContainerException ex) {
			// A container failure that holds exactly one DeleteException rethrows it as it is; any
			// other failure becomes a new DeleteException carrying the container message.
			Exception[] excps = ex.getErrorsMap().getErrors();
			if (excps.length == 1 && excps[0] instanceof DeleteException) {
				throw (DeleteException) excps[0];
			}
			throw new DeleteException(ex.getMessage());
		} catch (AddException ex) {
			throw new RuntimeException(ex);
		} catch (UpdateException ex) {
			throw new RuntimeException(ex);
		} catch (ApplicationErrorException er) {
			RecordNotFoundException exc = PlaantUtilities
					.getRecordNotFoundException(er);
			if (exc == null) {
				throw er;
			}
			handleRecordNotFound(exc);
		} catch (ContainerConcurrentModificationException ex) {
			throw new RuntimeException(ex);
		} catch (ContainerException ex) {
			throw new RuntimeException(ex);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (RecordNotFoundException e) {
			handleRecordNotFound(e);
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	} //end remove

	/**
	 * Removes the row (an index out of range is ignored) and its cache entry, reports DELETE_AFTER
	 * with the index, then reselects. With rows 0 to 4, deleting row 4 leaves 4 rows, so 4 >= 4
	 * and last() selects row 3. Deleting row 2 selects index 2, now the former row 3.
	 */
	protected void afterDeleteRow(PlaantUniqueKey rowPK, int rowIdx) {
		if (rowIdx >= 0 && keyList != null
				&& rowIdx < keyList.size())
			keyList.remove(rowIdx);
		environment.getRecordConnectorCache().remove(rowPK);
		if (getRowCount() == 0) {
			getListSelectionModel().clearSelection();
		}
		fireRecordTableModelChanged(RecordTableModelEvent.DELETE_AFTER, rowIdx, -1, null);
		if (getRowCount() != 0) {
			if (rowIdx >= getRowCount()) {
				last();
			} else {
				selectionModel.clearSelection();
				goToRow(rowIdx);
			}
		}
		// Also drops the key from the filter's include list, so the row does not come back on
		// reload.
		removeKeyFromIncludes(rowPK);
	} //end afterDeleteRow

	private void removeKeyFromIncludes(PlaantUniqueKey pukToRemove) {
		if (getMetadata() != null && getMetadata().hasFilter()) {
			Filter flt = getMetadata().getFilter();
			if (flt.getIncludes() != null
					&& flt.getIncludes().contains(pukToRemove)) {
				flt.getIncludes().remove(pukToRemove);
			}
		}
	}

	public void addRecordMediatorListener(RecordMediator rm) {
		if (recordMediatorListeners == null)
			recordMediatorListeners = new ArrayList();
		recordMediatorListeners.add(rm);
	} //end addRecordMediatorListener

	public void removeRecordMediatorListener(RecordMediator rm) {
		if (recordMediatorListeners == null)
			return;
		recordMediatorListeners.remove(rm);
	} //end removeRecordMediatorListener

	public void removeRecordTableModelListener(RecordTableModelListener rtml) {
		if (recordTableModelListeners == null)
			return;
		recordTableModelListeners.remove(rtml);
	} //end removeRecordTableModelListener

	public void addRecordTableModelListener(RecordTableModelListener rtml) {
		if (recordTableModelListeners == null)
			recordTableModelListeners = new ArrayList();
		recordTableModelListeners.add(rtml);
	} //end addRecordTableModelListener

	/**
	 * Each navigation method delegates to Selection when rows exist. With an empty table it only
	 * reports SELECTED_ROW_CHANGED with row -1.
	 */
	public void goToRow(int rowIndex) {
		if (getRowCount() > 0)
			selection.goToRow(rowIndex);
		else
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, -1, -1, null);
	} //end goToRow

	public void first() {
		if (getRowCount() > 0)
			selection.first();
		else
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, -1, -1, null);
	} //end first

	protected void getFirstPage() {
		getPage(mtd, null, true, false);
	}

	public void firstPage() {
		if (getCurrentPanelIndex() == 0) {
			getFirstPage();
			first();
		} else {
			getFirstPage();
			first();
		}
	} //end firstPage

	/**
	 * Loads the rows before the first row, without it. The current key is saved first because
	 * getPage replaces keyList. If the first row cannot be resolved, the anchor stays null and a
	 * backward request with a null anchor is the same one getLastPage makes.
	 */
	protected void getPreviousPage() {
		if (getRowCount() == 0)
			return;
		PlaantUniqueKey lastPK = getCurrentPrimaryKey();
		RecordConnector lastRC = null;
		try {
			lastRC = getRecordConnector(0);
		} catch (RecordNotFoundException e) {
			Log.err(e);
		}
		getPage(mtd, lastRC, false, false);
		// Fewer rows than a full page means the start was reached, so the first page is loaded and
		// its first row selected. For example, with size 30 and only 12 earlier rows, the first
		// page is loaded in full.
		if (getRowCount() < (mtd.getResultSetMaxSize() > 0 ? mtd.getResultSetMaxSize() : pageSize)) {
			getFirstPage();
			first();
			return;
		}
		int lastInd;
		// Keeps the previously current record selected if it is on the new page, otherwise selects
		// the last row.
		if ((lastInd = getRowNumber(lastPK)) > -1) {
			goToRow(lastInd);
		} else {
			last();
		}
	}

	/**
	 * On the table panel each call loads a page. On detail panels it steps one record back and
	 * loads the previous page only from the first row.
	 */
	public void previousPage() {
		if (getCurrentPanelIndex() == 0) {
			getPreviousPage();
		} else if (selection.getCurrentRowIndex() == 0) {
			getPreviousPage();
		} else {
			previous();
		}
	} //end previousPage

	/**
	 * Loads the rows after the last row, without it. If the last row cannot be resolved, nothing
	 * is loaded. A short result means the end was reached, so the last page is loaded and its last
	 * row selected.
	 */
	protected void getNextPage() {
		if (getRowCount() == 0)
			return;
		PlaantUniqueKey lastPK = getCurrentPrimaryKey();
		RecordConnector lastRC = null;
		try {
			lastRC = getRecordConnector(getRowCount() - 1);
		} catch (RecordNotFoundException e) {
			Log.err(e);
			return;
		}

		getPage(mtd, lastRC, true, false);
		if (getRowCount() < (mtd.getResultSetMaxSize() > 0 ? mtd.getResultSetMaxSize() : pageSize)) {
			getLastPage();
			last();
			return;
		}
		int lastInd;
		if ((lastInd = getRowNumber(lastPK)) > -1) {
			goToRow(lastInd);
		} else {
			first();
		}
	}

	/**
	 * On the table panel each call loads a page. On detail panels it steps one record forward and
	 * loads the next page only from the last row.
	 */
	public void nextPage() {
		if (getCurrentPanelIndex() == 0) {
			getNextPage();
		} else if (selection.getCurrentRowIndex() == getRowCount() - 1) {
			getNextPage();
		} else {
			next();
		}
	} //end nextPage

	protected void getLastPage() {
		getPage(mtd, null, false, false);
	} //end getLastPage

	public void lastPage() {
		if (getCurrentPanelIndex() == 0) {
			getLastPage();
			last();
		} else {
			getLastPage();
			last();
		}
	} //end lastPage

	public void previousFast() {
		if (getRowCount() > 0)
			selection.previousFast();
		else
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, -1, -1, null);
	} //end previousFast

	public void previous() {
		if (getRowCount() > 0)
			selection.previous();
		else
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, -1, -1, null);
	} //end previous

	public void next() {
		if (getRowCount() > 0)
			selection.next();
		else
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, -1, -1, null);
	} //end next

	public void current() {
		if (getRowCount() > 0)
			selection.current();
		else
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, -1, -1, null);
	}

	public void nextFast() {
		if (getRowCount() > 0)
			selection.nextFast();
		else
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, -1, -1, null);
	} //end nextFast

	public void last() {
		if (getRowCount() > 0)
			selection.last();
		else
			fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, -1, -1, null);
	} //end last

	private void notifyRecordTableModelListeners(RecordTableModelEvent e) {
		if (recordTableModelListeners != null) {
			Iterator it = recordTableModelListeners.iterator();
			while (it.hasNext()) {
				RecordTableModelListener rtml = (RecordTableModelListener) it.next();
				rtml.recordTableModelChanged(e);
			} //end while
		} //end if
	} //end notifyRecordTableModelListeners

	//tabulkova disciplina vybrani zaznamu
	protected class Selection implements ListSelectionListener {
		/**
		 * Keys of the selected rows in ascending row order, rebuilt on each final selection event.
		 * currentPrimaryKeyIndex points at the current row's key in this list, or is -1 when
		 * nothing is selected.
		 */
		private List selectedKeys = new ArrayList();
		private int currentPrimaryKeyIndex = -1;
		private int currentRowIndex = -1;

		public Collection getSelectedPrimaryKeys() {
			return selectedKeys;
		} //end getSelectedPrimaryKeys

		/**
		 * With index -1 or a stale index, the list access throws, and that is caught and turned
		 * into null.
		 */
		public PlaantUniqueKey getCurrentPrimaryKey() {
			try {
				return (PlaantUniqueKey) selectedKeys.get(currentPrimaryKeyIndex);
			} catch (Exception ex) {
				Log.deb("Ignoring error in TableSelectionModel.getCurrentPrimaryKey:"
						+ ex);
				return null;
			}
		} //end getCurrentPrimaryKey

		public int getCurrentRowIndex() {
			return currentRowIndex;
		}

		/**
		 * Clamps the row into range; for example, with 7 rows a request for 10 selects 6 and -3
		 * selects 0.
		 */
		public void goToRow(int row) {
			if (row < 0)
				row = 0;
			if (row > getRowCount() - 1)
				row = getRowCount() - 1;
			currentRowIndex = row;
			changeSelection(row);
		} //end goToRow

		public void first() {
			int row = 0;
			changeSelection(row);
		} //end first

		/**
		 * Clearing fires a valueChanged with an empty selection, which resets both indexes and
		 * activates nothing. Adding the one-row interval then fires the valueChanged that
		 * activates the record.
		 */
		private void changeSelection(int selectedRow) {
			selectionModel.clearSelection();
			//intervalika musi byt ze selectedRow na selectedRow
			selectionModel.addSelectionInterval(selectedRow, selectedRow);
			selectionModel.setValueIsAdjusting(false);
		} //end changeSelection

		/**
		 * Steps back a tenth of the row count, using integer division. With 30 rows at row 20 it
		 * moves to 17; with fewer than 10 rows the step is 0 and the row stays.
		 */
		public void previousFast() {
			int row = getCurrentRowIndex() - (int) (getRowCount() / 10);
			if (row < 0)
				row = 0;
			changeSelection(row);
		} //end previousFast

		public void previous() {
			int row = getCurrentRowIndex() - 1;
			if (row < 0)
				row = 0;
			changeSelection(row);
		} //end previous

		public void next() {
			int row = getCurrentRowIndex() + 1;
			if (row > getRowCount() - 1)
				row = getRowCount() - 1;
			changeSelection(row);
		} //end next

		public void current() {
			changeSelection(getCurrentRowIndex());
		}

		/**
		 * Steps forward a tenth of the row count, clamped to the last row. With 30 rows at row 25
		 * it asks for 28; at row 28 it asks for 31 and stops at 29.
		 */
		public void nextFast() {
			int row = getCurrentRowIndex() + (int) (getRowCount() / 10);
			if (row > getRowCount() - 1)
				row = getRowCount() - 1;
			changeSelection(row);
		} //end nextFast

		public void last() {
			int row = getRowCount() - 1;
			changeSelection(row);
			currentRowIndex = row;
		} //end last

		//velmi uzitecne = metoda se spusti zkazde, kdyz dojde ke zmene
		//selekce tabulky
		public void valueChanged(ListSelectionEvent event) {
			// Intermediate events while the selection is still adjusting, such as during a mouse
			// drag, are skipped, so only the final selection is processed.
			if (selectionModel.getValueIsAdjusting())
				return;
			selectedKeys.clear();
			int minSelRow = selectionModel.getMinSelectionIndex();
			if (minSelRow == -1) {
				currentRowIndex = -1;
				currentPrimaryKeyIndex = -1;
			} else {
				// The current row is the lead index when that row is selected, otherwise the
				// lowest selected row. For example, rows 2 to 4 selected with an unselected lead
				// of 5 gives row 2.
				int leadIndex = selectionModel.getLeadSelectionIndex();
				if (selectionModel.isSelectedIndex(leadIndex)) {
					currentRowIndex = leadIndex;
				} else {
					currentRowIndex = minSelRow;
				}

				// Walks from the lowest to the highest selected index and skips unselected gaps,
				// so selectedKeys has one key per selected row.
				for (int i = minSelRow; i <= selectionModel
						.getMaxSelectionIndex(); i++) {
					if (selectionModel.isSelectedIndex(i)) {
						selectedKeys.add(getPrimaryKey(i));
						if (i == currentRowIndex)
							currentPrimaryKeyIndex = selectedKeys.size() - 1;
					}
				}
			}
			// Every non-empty selection activates the record on the current panel, which may load
			// a container from the server, and then reports the new row.
			if (!getListSelectionModel().isSelectionEmpty()) {
				fireRecordActivated(currPanelIndex);
				fireRecordTableModelChanged(RecordTableModelEvent.SELECTED_ROW_CHANGED, getCurrentRowIndex(), -1, null);
			}
		} //end valueChanged
	} //end Selection

	public class HandleMessage implements Runnable {
		private NewsEvent ne;

		public HandleMessage(NewsEvent ne) {
			this.ne = ne;
		}

		public void run() {
			ne.getEventType();
			ne.getSource();
			Log.deb("---Messaging:readMessage START");
			// A detail model drops events for other master records; a model without ownerPK passes
			// every event on.
			if (ownerPK != null && !ownerPK.equals(ne.getOwnerPK())) {
				Log.deb("masaz z meho, ale z jineho pk - ignoruji:"
						+ ne.getEventType() + "," + ne.getSource()
						+ ",ownerPK=" + ne.getOwnerPK());
				return;
			}
			Log.deb("NewsEvent z meho desku:" + ne);
			strategy.newMessage(ne);
			Log.deb("---Messaging:readMessage END");
		} //end run
	} //end HandleMessage

	public Metadata getMetadataDirty() {
		return metadataDirty;
	}

	/**
	 * Each change is reported as GUI_FIELD_CHANGE. Only a plain field id marked submit-on-change,
	 * with a container on the layer, runs the server field trigger. The container the trigger
	 * returns replaces the layer's one, and the current mediator is told.
	 */
	public void formDataChanged(FormDataChangedEvent event)
			throws ApplicationErrorException {
		String fieldId = event.getFieldId();
		if (fieldId == null)
			throw new IllegalArgumentException("FieldID cannot be null.");
		fireRecordTableModelChanged(RecordTableModelEvent.GUI_FIELD_CHANGE, -1, -1, null);
		// A field id containing a dot stops here, after the GUI_FIELD_CHANGE event.
		if (fieldId.indexOf(".") != -1)
			return;
		if (event.getState() == FormDataChangedEvent.CHANGE_FIELD) {
			RecordConnector rc = event.getConnector();
			try {
				PlaantUniqueKey puk = rc.getPrimaryKey();
				DbBrowser browser = environment.getBrowser();
				// The field definition is looked up in the desk of the edited record's own key,
				// which can differ from this model's desk.
				DbObject object = browser.findObject(PlaantUtilities
						.getDeskOriginalName(puk.getDomain().getQName()));
				DbField dbField = object.getMember(fieldId);
				if (dbField.isSubmitOnChange()) {
					Container container;
					if ((container = containerLayerModel
							.getPlaantMemoryContainer()) != null) {
						container.get(puk);
						Container newContainer = getDesk()
								.fireFieldChangedTrigger(fieldId, puk,
										container, getCallSequence(),
										getReferrer());
						layerModel
								.setPlaantMemoryContainer((PlaantMemoryContainer) newContainer);
						fireRecordModified(getCurrentPanelIndex(), puk);
						return;
					}
				}
			} catch (RemoteException e) {
				Log.err(e);
			} catch (ContainerException e) {
				Log.err(e);
			}
		}
	} //end formDataChanged

	/**
	 * Name of the detail field that references the master record, found once by
	 * findRefFieldToMaster. It stays null when no field matches, and the search then runs again on
	 * the next call.
	 */
	private String refFieldToMaster;

	public void setOwnerPK(PlaantUniqueKey pk) {
		ownerPK = pk;
	}

	public void setReferrerPK(PlaantUniqueKey pk) {
		referrerPK = pk;
	}

	public void setReferrerFieldId(String fieldId) {
		referrerFieldId = fieldId;
	}

	/**
	 * Picks the first detail field whose reference class is the master's original desk name, whose
	 * type is REFKEY and whose database name equals that of the master's ownerFieldId member.
	 */
	private void findRefFieldToMaster() {
		try {
			if (ownerPK != null && refFieldToMaster == null) {
				DbObject detailObj = environment.getBrowser().findObject(
						PlaantUtilities.getDeskOriginalName(deskName));
				DbObject masterObj = environment.getBrowser().findObject(
						PlaantUtilities.getDeskOriginalName(ownerDeskName));
				String rTableName = masterObj.getMember(ownerFieldId)
						.getDbName();
				Iterator itMembers = detailObj.getMembers().iterator();
				while (itMembers.hasNext()) {
					DbField dbField = (DbField) itMembers.next();
					if (dbField.getRefClass() != null
							&& dbField.getRefClass().equals(
									PlaantUtilities
											.getDeskOriginalName(ownerDeskName))) {
						if (dbField.getType()
								.equals(DbFieldType.REFKEY_TYPE)
								&& dbField.getDbName().equals(rTableName)) {
							refFieldToMaster = dbField.getName();
							break;
						}
					}
				}
			}
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Refetches the row from the server. In a detail table, a row whose master reference no longer
	 * equals ownerPK is handled as deleted. Otherwise the cache gets the fresh connector and its
	 * connector row in keyList is replaced. Any failure is logged as a warning and removes the row
	 * from the cache and keyList.
	 */
	protected void updateKeyMap(PlaantUniqueKey rowPK) {
		try {
			RecordConnector newRow = server.getRecordConnector(rowPK);
			if (ownerPK != null) {
				findRefFieldToMaster();
				if (refFieldToMaster != null) {
					PlaantUniqueKey refPukToMaster = (PlaantUniqueKey) newRow
							.getFieldConnector(refFieldToMaster).getValue();
					if (refPukToMaster == null
							|| !refPukToMaster.equals(ownerPK)) {
						int rowNum = getRowNumber(rowPK);
						afterDeleteRow(rowPK, rowNum);
						return;
					}
				}
			}
			environment.getRecordConnectorCache().put(rowPK, newRow);
			replaceRecordConnector(rowPK, newRow);
		} catch (Throwable e) {
			Log.warn(e);
			removeFromKeyMap(rowPK);
		}
	}

	/**
	 * Only connector rows equal to rowPK are replaced, and plain key rows stay as they are.
	 * Inserting at i and then removing i+1 keeps the row at the same position.
	 */
	private void replaceRecordConnector(PlaantUniqueKey rowPK, RecordConnector newRow) {
		int i = -1;
		boolean found = false;
		Iterator it = keyList.iterator();
		while (it.hasNext()) {
			Object key = it.next();
			i++;
			if (key instanceof RecordConnector && key.equals(rowPK)) {
				found = true;
				break;
			}
		}
		if (found) {
			keyList.add(i, newRow);
			keyList.remove(i + 1);
		}
	}

	/**
	 * Drops the row from the cache and, if it is on the loaded page, from keyList. A runtime error
	 * is only logged.
	 */
	protected void removeFromKeyMap(PlaantUniqueKey rowPK) {
		try {
			environment.getRecordConnectorCache().remove(rowPK);
			int rowNum = getRowNumber(rowPK);
			if (rowNum >= 0 && keyList != null && rowNum < keyList.size())
				keyList.remove(rowNum);
		} catch (RuntimeException e) {
			Log.err(e);
		}
	}

	public void update(PlaantMemoryContainer container)
			throws PlaantContainerException, UpdateException,
			ApplicationErrorException, ContainerConcurrentModificationException {
		if (container == null)
			throw new IllegalArgumentException("container is null!");
		// Taken before the server call. For a new record this is the container's transient key,
		// since getCurrentPrimaryKey prefers it, and its domain is what the server receives.
		PlaantUniqueKey rowPK = getCurrentPrimaryKey();
		try {
			UpdateResult ur = null;
			PlaantUniqueKey key = null;
			try {
				ur = server.update(container, rowPK.getDomain(), oldContainer,
						getCallSequence(), getReferrer(),environment.getUserUniqueIdentifier());
				key = (PlaantUniqueKey) ur.getResult();
			} catch (PlaantContainerException e) {
				// Critical errors are rethrown at once and the container stays on the layer for
				// correction. Non-critical ones get the same follow-up as success and are then
				// rethrown.
				if (e.hasCriticalErrors())
					throw e;
				PlaantUniqueKey uk = container.getMasterKey();
				layerModel.setPlaantMemoryContainer(null);
				// A saved new record has no selected row to keep, so the selection is cleared.
				if (uk.isTransient()) {
					getListSelectionModel().clearSelection();
				}
				// Marks the page as stale, so the next getFirstMatch reloads it.
				keysDirty = true;
				// When the result has messages for this domain, the factory spreads them to the
				// models. Otherwise only UPDATE_AFTER is fired here.
				if (!e.getUpdateResult().getMessages().getMessages(
						uk.getDomain()).isEmpty()) {
					environment.getRecordTableModelFactory()
					.propagateUpdateChanges(e.getUpdateResult().getMessages());
				} else {
					fireRecordTableModelChanged(RecordTableModelEvent.UPDATE_AFTER, -1, -1, null);
				}
				throw e;
			}
			PlaantUniqueKey uk = container.getMasterKey();
			layerModel.setPlaantMemoryContainer(null);
			if (uk.isTransient()) {
				getListSelectionModel().clearSelection();
			}
			keysDirty = true;
			if (!ur.getMessages().getMessages(uk.getDomain()).isEmpty()) {
				environment.getRecordTableModelFactory().propagateUpdateChanges(
						ur.getMessages());
			} else {
				fireRecordTableModelChanged(RecordTableModelEvent.UPDATE_AFTER, -1, -1, null);
			}
		} catch (ApplicationErrorException er) {
			RecordNotFoundException exc = PlaantUtilities
					.getRecordNotFoundException(er);
			if (exc == null) {
				Log.err(er);
				throw er;
			}
			handleRecordNotFound(exc);
		} catch (RecordNotFoundException er) {
			handleRecordNotFound(er);
		} catch (ContainerConcurrentModificationException e) {
			// A concurrent modification shows a warning from the client bundle and then discards
			// the local edits through undoChanges.
			ResourceBundle bundle = ResourceBundle.getBundle(environment.getClientBundleName(), environment.getLocale());
			MessageDialog.warning(ResourceBundleHelper.getString(bundle, "Msg0057"),LayerManagerController.getLayerManagerController(null).getMainFrame());			
			undoChanges(rowPK);
		} catch (RemoteException er) {
			RecordNotFoundException exc = PlaantUtilities
					.getRecordNotFoundException(er);
			if (exc == null) {
				Log.err(er);
				throw new RuntimeException(er);
			}
			handleRecordNotFound(exc);
		}
	}

	/**
	 * Shows the missing key in an error dialog and drops the edited container. updateKeyMap then
	 * tries to refetch the key, which removes the row when the fetch fails. Listeners get
	 * UNDO_CREATE followed by TABLE_REFRESH.
	 */
	public void handleRecordNotFound(RecordNotFoundException recordNotFoundException) {
		ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
		MessageDialog.error(ResourceBundleHelper.getString(bundle, "Msg0066") + "("
				+ recordNotFoundException.getPrimaryKey() + ")",
				LayerManagerController.getLayerManagerController(null)
						.getMainFrame());
		layerModel.setPlaantMemoryContainer(null);
		updateKeyMap(recordNotFoundException.getPrimaryKey());
		fireRecordTableModelChanged(RecordTableModelEvent.UNDO_CREATE, -1, -1, null);
		fireRecordTableModelChanged(RecordTableModelEvent.TABLE_REFRESH, -1, -1, null);
	}	
	
	/**
	 * Resolves the master key of the container on the layer, so a container must be present.
	 */
	public RecordConnector getRecordConnector() throws RecordNotFoundException {
		PlaantMemoryContainer container = containerLayerModel
				.getPlaantMemoryContainer();
		PlaantUniqueKey puk = container.getMasterKey();
		return getRecordConnector(puk);
	}

	/**
	 * Looks only in the container on the layer, not in keyList or on the server. A key that is
	 * missing or has no connector throws RecordNotFoundException, and a ContainerException is
	 * logged and ends the same way.
	 */
	public RecordConnector
	        getRecordConnector(PlaantUniqueKey primaryKey) throws RecordNotFoundException {
		Container container = containerLayerModel.getPlaantMemoryContainer();
		if (container.exists(primaryKey)) {
			try {
				PlaantRecord prec = (PlaantRecord) container.get(primaryKey);
				RecordConnector trc = prec.getConnector();
				if (trc != null)
					return trc;
			} catch (ContainerException e) {
				Log.err(e);
			}
		}
		throw new RecordNotFoundException("RecordConnector for "
				+ primaryKey + " not found", primaryKey);
	}	
	
	public NewsEventModelStrategy getNewsEventModelStrategy() {
		return strategy;
	}

	public LayerModel getLayerModel() {
		return layerModel;
	}

	public void setLayerModel(LayerModel model) {
		layerModel = model;
	}
	
	/**
	 * Returns a new list with one key per row in row order, with connector rows reduced to their
	 * keys.
	 */
	public List getPrimaryKeys() {
		List retval = new ArrayList(keyList.size());
		Iterator it = keyList.iterator();
		while(it.hasNext()) {
			Object nxt = it.next();
			if (nxt instanceof RecordConnector)
				retval.add(((RecordConnector) nxt).getPrimaryKey());
			else if(nxt instanceof PlaantUniqueKey)
				retval.add(nxt);
			else 
				throw new IllegalStateException("Invalid Uniquekey class:" + nxt
				);
		}
		return retval;
	}

	public void setOwnerRecordTableModel(RecordTableModel ownerRecordTableModel) {
		this.ownerRecordTableModel = ownerRecordTableModel;
	}

	public RecordTableModel getOwnerRecordTableModel() {
		return ownerRecordTableModel;
	}

	/**
	 * Walks up the owner chain and adds one entry for each model that has an owner model, starting
	 * with this one. A detail of a detail gives [this model's owner key and field, the parent's
	 * owner key and field]. A top-level model gives an empty array.
	 */
	public DeskOwnerInfo[] getCallSequence() {
		List buf = new ArrayList();
		for (RecordTableModel currOwner = this; currOwner.getOwnerRecordTableModel() != null; currOwner = currOwner
				.getOwnerRecordTableModel()) {
			buf.add(new DeskOwnerInfo(currOwner.getOwnerPK(), currOwner
					.getOwnerFieldId()));
		}
		return (DeskOwnerInfo[]) buf.toArray(new DeskOwnerInfo[buf.size()]);
	}

	public DeskOwnerInfo getReferrer() {
		if (getReferrerPK() != null)
			return new DeskOwnerInfo(getReferrerPK(), getReferrerFieldId());
		else
			return null;
	}

	/**
	 * Clears the key's metastate, then applies the event to keyList: a create appends, an update
	 * refetches, a delete removes. When the event names an owner key and field and the master's
	 * connector is cached, the master's key collection is updated too.
	 */
	public void rowUpdated(NewsEvent newsEvent) {
		PlaantUniqueKeyImpl puk = (PlaantUniqueKeyImpl) newsEvent.getSource();
		puk.setMetastate(null);
		if (newsEvent.getEventType() == NewsEvent.ROW_CREATE) {
			afterCreateRow(puk);
		} else if (newsEvent.getEventType() == NewsEvent.ROW_UPDATE) {
			updateKeyMap(puk);
			fireRecordTableModelChanged(RecordTableModelEvent.UPDATE_AFTER, -1, -1, null);
		} else if (newsEvent.getEventType() == NewsEvent.ROW_DELETE) {
			int rowNum = getRowNumber(puk);
			afterDeleteRow(puk, rowNum);
		}
		if (newsEvent.getOwnerPK() == null)
			return;
		RecordConnector rcMaster = environment.getRecordConnectorCache().get(newsEvent.getOwnerPK());
		if (rcMaster == null)
			return;
		if (newsEvent.getOwnerField() == null)
			return;
		PrimaryKeyCollection pkc = (PrimaryKeyCollection) rcMaster.getFieldConnector(newsEvent.getOwnerField()).getValue();
		if (pkc == null)
			return;
		// A create adds the key only if it is absent, so repeated events do not duplicate it. A
		// delete removes it. The connector is then put back in the cache under the owner key.
		if (newsEvent.getEventType() == NewsEvent.ROW_CREATE) {
			if (!pkc.getPrimaryKeys().contains(puk))
				pkc.addPrimaryKey(puk);
		} else if (newsEvent.getEventType() == NewsEvent.ROW_UPDATE) {
			// an update leaves the owner's key collection as it is
		} else if (newsEvent.getEventType() == NewsEvent.ROW_DELETE) {
			pkc.removePrimaryKey(puk);
		}
		environment.getRecordConnectorCache().put(newsEvent.getOwnerPK(), rcMaster);
	}

	/**
	 * Builds an edit container whose master record is pk. A transient key gets a new connector
	 * with basic records and, when an owner desk is set, a record tied to the owner. A stored key
	 * gets a clone of its connector, which also replaces its keyList entry. Child records are
	 * added only when formName is non-null, so remove's call loads just the master.
	 */
	public PlaantMemoryContainer
	        createContainerForRecord(PlaantUniqueKey pk, String formName)
			throws AddException, ApplicationErrorException,
			RecordNotFoundException {
		try {
			// Shadows the deskName field with the qualified name of the key's own domain.
			String deskName = pk.getDomain().getQName();
			PlaantMemoryContainer plaantMemoryContainer = new PlaantMemoryContainer();
			plaantMemoryContainer.setFormName(formName);
			plaantMemoryContainer.setMasterKey(pk);
			DbObject dbObject = environment.getBrowser().findObject(
					pk.getDomain().getQName());
			AbstractFormModelVisitor creator;
			boolean clearChanges = false;
			if (pk.isTransient()) {
				RecordConnector rc = new RecordConnectorImpl();
				rc.setPrimaryKey(pk);
				PlaantRecord record = null;
				if (ownerDeskName != null)
					record = PlaantRecordFactory.createRecord(ownerPK,
							ownerFieldId, deskName, rc, dbObject,
							plaantMemoryContainer, environment.getBrowser());
				else
					record = PlaantRecordFactory.createPlainRecord(deskName,
							rc, dbObject, plaantMemoryContainer);
				plaantMemoryContainer.insert(record);
				creator = new ContainerCreatorForNewRecord(originalDeskName,environment.getBrowser(),
						server, rc, getCallSequence(), getReferrer(),plaantMemoryContainer);
				((ContainerCreatorForNewRecord) creator).createBasicRecords();
			} else {
				RecordConnector rc = (RecordConnector) environment.getRecordConnector(pk).clone();
				replaceRecordConnector(pk, rc);
				PlaantRecord record = PlaantRecordFactory.createPlainRecord(
						deskName, rc, dbObject, plaantMemoryContainer);
				plaantMemoryContainer.insert(record);
				creator = new ContainerCreator(environment.getBrowser(),server,rc,environment);
				clearChanges = true;
			}
			if(formName!=null) {
				Form form = PlaantUtilities.lookUpForm(environment.getBrowser(),deskName,formName);
				form.acceptChildren(creator, plaantMemoryContainer);
			}
			// For a new record, the server's create-local trigger may return a different
			// container, which replaces the local one.
			if (pk.isTransient())
				plaantMemoryContainer = (PlaantMemoryContainer)server.fireCreateLocalTrigger(plaantMemoryContainer, pk, getCallSequence(),getReferrer());
			// For a stored record, the change marks left by loading are cleared, so only later
			// user edits count as changes.
			if (clearChanges) {
				plaantMemoryContainer.clearChangedKeys();
				plaantMemoryContainer.clearAggregatedChangedKeys();
			}
			// The snapshot is taken after the trigger and the clearing, so it matches the
			// container as returned.
			oldContainer = (Container) plaantMemoryContainer.clone();
			return plaantMemoryContainer;
		} catch (ApplicationErrorException er) {
			throw er;
		} catch (AddException e) {
			throw e;
		} catch (RecordNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public LayerModel getContainerLayerModel() {
		return containerLayerModel;
	}

	public void setContainerLayerModel(LayerModel containerLayerModel) {
		this.containerLayerModel = containerLayerModel;
	}	
	
	public void setMetadataDirty(Metadata metadataDirty) {
		this.metadataDirty = metadataDirty;
	}	
	
	
}
