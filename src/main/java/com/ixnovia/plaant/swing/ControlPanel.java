/*
 * Builds a desk panel that shows one named content panel in its center and a row of action buttons
 * below it, and listens to a RecordTableModel to switch between two states. In the browsing state
 * navigation, sort, filter, add, delete and the other buttons are enabled and submit/undo are
 * disabled; once a local change is reported the panel enters an editing state where only
 * submit/undo stay enabled, until a create, update, undo or delete event returns it to browsing.
 * The local-changes flag of the top layer's model, the guiFieldChange flag and a "SecuredDisable"
 * client property on the add, copy and delete buttons are the shared state that these transitions
 * read. setContentView and setControlView must be called before setRecordTableModel, because the
 * state switch calls into both views. The filter and refresh methods build new metadata, store it
 * under the desk's key and reload the model.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.actions.AddRowAction;
import com.ixnovia.plaant.swing.actions.CloseAction;
import com.ixnovia.plaant.swing.actions.ColumnsAction;
import com.ixnovia.plaant.swing.actions.ControlPanelAction;
import com.ixnovia.plaant.swing.actions.CopyRowAction;
import com.ixnovia.plaant.swing.actions.DeleteRowsAction;
import com.ixnovia.plaant.swing.actions.DesksAction;
import com.ixnovia.plaant.swing.actions.DoClickAction;
import com.ixnovia.plaant.swing.actions.FilterAction;
import com.ixnovia.plaant.swing.actions.FirstPageAction;
import com.ixnovia.plaant.swing.actions.FormsAction;
import com.ixnovia.plaant.swing.actions.FunctionsAction;
import com.ixnovia.plaant.swing.actions.HistoryAction;
import com.ixnovia.plaant.swing.actions.LastPageAction;
import com.ixnovia.plaant.swing.actions.NextPageAction;
import com.ixnovia.plaant.swing.actions.PrevPageAction;
import com.ixnovia.plaant.swing.actions.QuickReportLayoutAction;
import com.ixnovia.plaant.swing.actions.QuickViewAction;
import com.ixnovia.plaant.swing.actions.RefreshAction;
import com.ixnovia.plaant.swing.actions.ReportsAction;
import com.ixnovia.plaant.swing.actions.SelectAction;
import com.ixnovia.plaant.swing.actions.SortAction;
import com.ixnovia.plaant.swing.actions.SubmitAction;
import com.ixnovia.plaant.swing.actions.UndoAction;
import com.ixnovia.plaant.swing.actions.ViewsAction;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.swing.dialogs.SimpleFilter;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.RecordTableModelListener;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * ControlPanel holds the content views of a desk and the row of control buttons below them.
 *
 */
public class ControlPanel extends javax.swing.JPanel implements RecordTableModelListener {
	
    /**
     * Resolved once when the class is initialized, from the environment's client bundle name and
     * locale, so Environment.get() must already be set up before ControlPanel is first loaded.
     */
    public static ResourceBundle BUNDLE = ResourceBundle.getBundle( Environment.get().getClientBundleName(), Environment.get().getLocale() );
	
	/**
	 * Horizontal BoxLayout panel holding the buttons; added at SOUTH, below the content.
	 */
	private javax.swing.JPanel controls;
	/**
	 * Holds exactly one of the registered panels at a time; refreshView swaps it.
	 */
	private javax.swing.JPanel content;
	private java.awt.BorderLayout contentLayout;
	/**
	 * Maps a view name to its panel; refreshView casts the stored value to ContentView, so a panel
	 * must also be a ContentView to be shown.
	 */
	private java.util.HashMap contentPanels;
	/**
	 * Each button is created by createButton from the action field of the same meaning, so its
	 * text, icon and enabled state come from that action.
	 */
	private javax.swing.JButton btnFirst,btnPrev,btnNext,btnLast,btnSort,  btnFilter,
									btnForms, btnDesks, btnFunctions,btnCopy,btnColumns,btnRefresh,
									btnHistory;
	
	private javax.swing.JButton btnAdd, btnDelete, btnReports, btnQuickView, btnViews,btnQuickReportLayout,
									btnRowSubmit,btnUndoChanges, closeButton, selectButton;
	/**
	 * Null until setRecordTableModel is called; almost every other method dereferences it.
	 */
	private RecordTableModel rtm;
	
	/**
	 * Used by the state switch, tab selection and button sensitivity, so it must be set before any
	 * model event arrives.
	 */
	private ContentView contentView;
	private ControlView controlView;
	
    private static ImageIcon firstIcon;
    private static ImageIcon fastPrevIcon;
    private static ImageIcon prevIcon;
    private static ImageIcon nextIcon;
    private static ImageIcon fastNextIcon;
    private static ImageIcon lastIcon;

    /**
     * Per-instance bundle; used for the message shown when the current row was deleted.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle( Environment.get().getClientBundleName(), Environment.get().getLocale() );

    /**
     * Raw list of actions passed to registerAction; setRecordTableModel hands the model only to
     * the actions in this list at that moment.
     */
    private List allControlPanelActions = new ArrayList();

    /**
     * Field initializers run after the super call and before the rest of the constructor body, so
     * every action already exists when the constructor passes it to createButton.
     */
    private AddRowAction addRowAction = new AddRowAction(this);
    private ColumnsAction columnsAction = new ColumnsAction(this);
    private CopyRowAction copyRowAction = new CopyRowAction(this);
    private DeleteRowsAction deleteRowsAction = new DeleteRowsAction(this);
    private HistoryAction historyAction = new HistoryAction(this);
    private LastPageAction lastPageAction = new LastPageAction(this);
    private NextPageAction nextPageAction = new NextPageAction(this);
    private PrevPageAction prevPageAction = new PrevPageAction(this);
    private FirstPageAction firstPageAction = new FirstPageAction(this);
    private QuickReportLayoutAction quickReportLayoutAction = new QuickReportLayoutAction(this);
    private QuickViewAction quickViewAction = new QuickViewAction(this);
    private RefreshAction refreshAction = new RefreshAction(this);
    private ReportsAction reportsAction = new ReportsAction(this);
    private SortAction sortAction = new SortAction(this);
    private SubmitAction submitAction = new SubmitAction(this);
    private UndoAction undoAction = new UndoAction(this);
    private FilterAction filterAction = new FilterAction(this);
    private ViewsAction viewsAction = new ViewsAction(this);
    private FormsAction formsAction = new FormsAction(this);
    private DesksAction desksAction = new DesksAction(this);
    private FunctionsAction functionsAction = new FunctionsAction(this);
    private SelectAction selectAction = new SelectAction(this);
    private CloseAction closeAction = new CloseAction(this);
    
    /**
     * Default constructor.
     */
    public ControlPanel() {
    	// BorderLayout lets content fill the CENTER while controls sit at SOUTH.
    	super( new BorderLayout() );
        
    	content = new javax.swing.JPanel();
    	contentLayout = new BorderLayout();
    	contentPanels = new HashMap();
    	content.setLayout( contentLayout );
        
        add( content, BorderLayout.CENTER );
        
        // Create the button widgets.
        btnFirst = createButton(firstPageAction);
        btnPrev = createButton(prevPageAction);
        btnNext = createButton(nextPageAction);
        btnLast = createButton(lastPageAction);
        btnSort = createButton(sortAction);
    	btnColumns = createButton(columnsAction);
        btnRefresh = createButton(refreshAction);
    	btnHistory = createButton(historyAction);
        btnReports = createButton(reportsAction);
        btnQuickView = createButton(quickViewAction);
        btnQuickReportLayout = createButton(quickReportLayoutAction);
        
        btnFilter = createButton(filterAction);
        btnForms = createButton(formsAction);
        btnDesks = createButton(desksAction);
        btnFunctions = createButton(functionsAction);
        btnAdd = createButton(addRowAction);
        btnCopy = createButton(copyRowAction);
        btnDelete = createButton(deleteRowsAction);
        
        btnRowSubmit = createButton(submitAction);
        btnUndoChanges = createButton(undoAction);
         
        btnViews = createButton(viewsAction);
        
        selectButton = createButton(selectAction);
        closeButton = createButton(closeAction);
        // make the close button react on escape
        DoClickAction.registerEscapeKeyStroke(closeButton);

  		// Layouting the controlpanel
    	controls = new javax.swing.JPanel();
    	// X_AXIS places buttons left to right in the order they are added, so the add order below
    	// is the on-screen order.
    	BoxLayout layout = new BoxLayout(controls,javax.swing.BoxLayout.X_AXIS);
    	controls.setLayout( layout );
  		
  		// Rigid areas give fixed gaps of 5, 10 or 20 pixels that separate the button groups.
  		controls.add(Box.createRigidArea(new Dimension(5, 0)));
        
        controls.add(btnAdd);
        controls.add(btnCopy);
        controls.add(btnDelete);
        
  		controls.add(Box.createRigidArea(new Dimension(10, 0)));        

        controls.add(btnHistory);
        controls.add(btnReports);
        controls.add(btnQuickView);

  		controls.add(Box.createRigidArea(new Dimension(10, 0)));
  		
  		controls.add(btnColumns);
  		controls.add(btnSort);
  		controls.add(btnFilter);
        controls.add(btnQuickReportLayout);
        
		controls.add(btnForms);
		controls.add(btnDesks);        
		controls.add(btnFunctions);
		
		controls.add(btnViews);
		
		controls.add(Box.createRigidArea(new Dimension(10, 0)));
		
		controls.add(btnRefresh);
 
		controls.add(Box.createRigidArea(new Dimension(10, 0)));

        controls.add(btnFirst);
        controls.add(btnPrev);
        controls.add(btnNext);
        controls.add(btnLast);

		controls.add(Box.createRigidArea(new Dimension(20, 0)));

        controls.add(btnUndoChanges);
        controls.add(btnRowSubmit);
        
        // The glue takes all extra width, which pushes the select and close buttons to the right
        // edge.
        controls.add(Box.createHorizontalGlue());
        
        controls.add(selectButton);
        
        controls.add(Box.createRigidArea(new Dimension(5, 0)));
        controls.add(closeButton);
        
        controls.add(Box.createRigidArea(new Dimension(5, 0)));

        // 4-pixel empty border on every side of the button row.
        controls.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        add( controls, BorderLayout.SOUTH );
    }     
    
    /**
     * Creates a button for the given action. If the action has an accelerator key,
     * the key stroke is registered and shown in the tooltip.
     * @param action the action of the button
     * @return the button
     */
    protected JButton createButton(ControlPanelAction action) {
        // The JButton(Action) constructor takes text, icon, tooltip and enabled state from the
        // action and keeps following its later changes.
        JButton button = new JButton(action);
    	button.setMargin( new Insets(0,0,0,0) );
        
        // "AcceleratorKey" is the value of Action.ACCELERATOR_KEY; only actions that define one
        // get a key binding and a tooltip suffix.
        if (action.getValue("AcceleratorKey") != null) {
            KeyStroke keystroke = (KeyStroke) action.getValue("AcceleratorKey");
            DoClickAction.registerKeyStroke(button, keystroke);
            
            // Builds the key label, e.g. a Ctrl modifier with key N gives "Ctrl+N", and F5 with no
            // modifiers gives just "F5".
            String keystroketext = 
                (keystroke.getModifiers() > 0 ? KeyEvent.getKeyModifiersText(keystroke.getModifiers()) + "+" : "") +
                KeyEvent.getKeyText(keystroke.getKeyCode()); 
            // Wraps the existing tooltip in HTML and appends the key label as subscript, e.g.
            // "Refresh <sub>F5</sub>".
            button.setToolTipText("<html><body>" + button.getToolTipText() + " <sub>" + keystroketext + "</sub></body></html>");
        }
    	return button;
    }
    
    /**
     * Sets the record table model this panel listens to and passes it to all registered actions.
     * @param rtm the record table model
     */
    public void setRecordTableModel(RecordTableModel rtm) {
        // Detaching from the previous model first keeps this panel from receiving events from two
        // models at once.
        if (this.rtm != null)
            this.rtm.removeRecordTableModelListener(this);
        if (rtm != null)
            rtm.addRecordTableModelListener(this);
        this.rtm = rtm;
    	int size = allControlPanelActions.size();
        for (int i = 0; i < size; i++) {
            ControlPanelAction action = (ControlPanelAction) allControlPanelActions.get(i);
            action.setRtm(rtm);
        }

        // With nothing selected the model moves to its first row, so a current record exists
        // before the buttons are evaluated.
        if (rtm.getListSelectionModel().isSelectionEmpty()) {
            rtm.first();
        }
    	registerFormListener();
        // A pending local change on the top layer puts the panel straight into the editing state;
        // otherwise it browses and access rights are re-checked by applySecurity.
        if (LayerManagerController.get().peekLayer().getModel().isLocalChanges()) {
            setUpdateButtonsEnabled(true);
            setFormSurroundingsEnabled(false);
        }
        else {
            setUpdateButtonsEnabled(false);
            setFormSurroundingsEnabled(true);
            applySecurity();
        }
        // The select button stays disabled while local changes are pending.
        enableSelectButton(!LayerManagerController.get().peekLayer().getModel().isLocalChanges());
    }

    /**
     * Visibility follows only the RefSelector's isSelecting state, while enablement follows the
     * argument, so the button can be visible but disabled.
     */
    private void enableSelectButton(boolean canBeEnabled){
    	LayerManagerController layerManagerController = LayerManagerController.getLayerManagerController(null);
    	RefSelector rs = layerManagerController.getRefSelector();
    	Log.deb("rs : " + rs + " , sel : "+rs.isSelecting() );

    	if(rs.isSelecting()){
    	    selectButton.setVisible(true);
    	}else{
    		selectButton.setVisible(false);    		
    	}
    	if(canBeEnabled)
    	    selectButton.setEnabled(true);
    	else
    	    selectButton.setEnabled(false);
    }
    
	  /*
	   * Shows the submit and undo buttons only when a form panel is active
	   */
	private void registerFormListener(){
		// Panel index 0 hides submit and undo; any other index shows them.
		int pnIdx = rtm.getCurrentPanelIndex();
		btnRowSubmit.setVisible( pnIdx!=0 );
		btnUndoChanges.setVisible( pnIdx!=0 );
	}
    
    /**
     * Set on the first ROW_LOCAL_CHANGE or GUI_FIELD_CHANGE so later field edits skip the state
     * switch; cleared whenever the update buttons are disabled.
     */
    boolean guiFieldChange = false;
    
	/*
	 * Undo and Submit button
	 */
	private void setUpdateButtonsEnabled(boolean enabled){
		btnRowSubmit.setEnabled(enabled);
		btnUndoChanges.setEnabled(enabled);
        // Resetting here ties the flag to leaving the editing state, so the first edit after a
        // submit or undo enters it again.
        if (!enabled)
            guiFieldChange = false;
	}
	
    /**
     * Only adds to the list; an action registered after setRecordTableModel gets no model until
     * that method runs again.
     */
    public void registerAction(ControlPanelAction action) {
        allControlPanelActions.add(action);
    }
    
    /**
     * Removes the first matching occurrence from the list.
     */
    public void deregisterAction(ControlPanelAction action) {
        allControlPanelActions.remove(action);
    }

    /*
     * Manages the events of the record table model.
     */
    public void recordTableModelChanged(RecordTableModelEvent e) {
        switch (e.getEventType()) {
        	// After a create or update is stored, the flag is cleared before
        	// setFormSurroundingsEnabled(true), because applyButtonsSensitivity returns early
        	// while it is still set.
        	case RecordTableModelEvent.CREATE_AFTER :
        	case RecordTableModelEvent.UPDATE_AFTER :
        	    LayerManagerController.get().peekLayer().getModel().setLocalChanges(false);
    		    setUpdateButtonsEnabled(false);
    		    setFormSurroundingsEnabled(true);        		
                // Re-fires activation of the current record for the current panel index.
                rtm.fireRecordActivated(rtm.getCurrentPanelIndex());
        		break;
        	case RecordTableModelEvent.DELETE_AFTER :
    		    setUpdateButtonsEnabled(false);
    		    setFormSurroundingsEnabled(true);
                // On a form panel (index not 0) an empty table sends the view back to tab 0;
                // otherwise the user is told the current row was deleted.
                if(rtm.getCurrentPanelIndex() != 0 ) {
                    if (rtm.getRowCount() == 0)
                        contentView.setSelectedTab(0);
                    else
                        MessageDialog.info(ResourceBundleHelper.getString(bundle, "CurrentRowWasDeleted"), LayerManagerController.getLayerManagerController(null).getMainFrame());
                }
        		break;
            case RecordTableModelEvent.SELECTED_ROW_CHANGED :
            case RecordTableModelEvent.FOREIGN_CREATE :
            case RecordTableModelEvent.FOREIGN_DELETE :
        		// Selection and foreign create/delete events only recompute row-dependent buttons
        		// from the event's row and the model's row count.
        		applyButtonsSensitivity(e.getSelectedRow(), rtm.getRowCount());
        		break;
            case RecordTableModelEvent.SELECTED_TAB_CHANGED :
                registerFormListener();
                break;
        	case RecordTableModelEvent.ROW_LOCAL_CHANGE :
        	case RecordTableModelEvent.GUI_FIELD_CHANGE :
                // Only the first change event of an edit switches state; e.g. three field edits in
                // a row run this block once.
                if (!guiFieldChange){
                LayerManagerController.get().peekLayer().getModel().setLocalChanges(true);
    		    setUpdateButtonsEnabled(true);
    		    setFormSurroundingsEnabled(false);
                guiFieldChange = true;
                }
        		break;
        	case RecordTableModelEvent.CREATE_LOCAL_AFTER :
        		LayerManagerController.get().peekLayer().getModel().setLocalChanges(true);
        		// If the current panel index is not 1 the first form is opened; on panel 1 the
        		// record is re-activated instead. Both paths then enter the editing state.
        		if (rtm.getCurrentPanelIndex() != 1) {
        		    contentView.openFirstForm();
        		}
        		else
        		    rtm.fireRecordActivated(rtm.getCurrentPanelIndex());
    		    setUpdateButtonsEnabled(true);
   		        setFormSurroundingsEnabled(false);        		
        		break;
            // Undoing an update leaves the editing state the same way a stored update does.
            case RecordTableModelEvent.UNDO_UPDATE :
                LayerManagerController.get().peekLayer().getModel().setLocalChanges(false);
                setUpdateButtonsEnabled(false);
                setFormSurroundingsEnabled(true);        		
                rtm.fireRecordActivated(rtm.getCurrentPanelIndex());
                break;
            case RecordTableModelEvent.UNDO_CREATE :
                LayerManagerController.get().peekLayer().getModel().setLocalChanges(false);
                setUpdateButtonsEnabled(false);
                setFormSurroundingsEnabled(true);        		
                // After an undone create the view returns to tab 0.
                contentView.setSelectedTab(0);
                break;
            default :
                break;
        }
    }

    /**
     * Enables or disables everything around the form: tabs, every button except submit and undo,
     * the select button, the host panel's controls and the function buttons.
     */
    private void setFormSurroundingsEnabled(boolean enabled) {
        LayerManagerController lmc = LayerManagerController.get();
        
		contentView.setTabsEnabled(enabled);
		
        btnFirst.setEnabled(enabled);
        btnPrev.setEnabled(enabled);
        btnNext.setEnabled(enabled);
        btnLast.setEnabled(enabled);
        btnSort.setEnabled(enabled);
        btnFilter.setEnabled(enabled);

        btnForms.setEnabled(enabled);
        btnDesks.setEnabled(enabled);
        btnFunctions.setEnabled(enabled);
        
        btnAdd.setEnabled(enabled);
        btnDelete.setEnabled(enabled);
        btnCopy.setEnabled(enabled);
        btnColumns.setEnabled(enabled);
        btnRefresh.setEnabled(enabled);
        btnHistory.setEnabled(enabled);
        btnReports.setEnabled(enabled);
        
        btnQuickView.setEnabled(enabled);
        
        btnViews.setEnabled(enabled);
        
 		btnQuickReportLayout.setEnabled(enabled);
        
        closeButton.setEnabled(enabled);

    	enableSelectButton(enabled);
    	
        ((PlaantPanel)lmc.layerHost).setControlsEnabled(enabled);
        
        // Runs after the blanket enable so that row count, forms and security marks can disable
        // delete, copy, add or history again.
        if (enabled)
            applyButtonsSensitivity(rtm.getRowNumber(rtm.getCurrentPrimaryKey()), rtm.getRowCount());
        controlView.setFunctionsEnabled(enabled);
    }

    /**
     * Tries to submit or undo the edited row.
     * @param submit if <code>true</code> it submits the row, if <code>false</code> it undoes the changes.
     * @return if submit: <code>true</code>, if successful, otherwise <code>false</code> otherwise always <code>true</code>.
     */
    public boolean doUpdateAction(boolean submit) {
        // doClick runs the action's listener before returning, so isSubmitOk reflects this submit
        // attempt.
        if (submit) {
            btnRowSubmit.doClick();
            return submitAction.isSubmitOk();
        }
        else {
            btnUndoChanges.doClick();
            return true;
        }
    }
    
    /**
     * Adds a view to be managed by this panel.
     * @param contentPanel
     * @param name name of the view
     */
    public void addContent(final JPanel contentPanel, final String name) {
        // Registering a name a second time replaces the earlier panel.
        contentPanels.put(name, contentPanel);
    }    
    
    public void doRemoveFilter() {
        // Does nothing when the model has no filter.
        if (rtm.getMetadata().hasFilter()) {
            try {
                // Works on a clone so the model's metadata is unchanged until refreshDesk applies
                // the new copy.
                Metadata mtd = (Metadata) rtm.getMetadata().clone();
                Object incl = mtd.getFilter().getIncludes();

                // Keeps only the old filter's includes in a fresh filter; with no includes the
                // filter is dropped. refreshDesk then copies the old includes and excludes back if
                // the old filter has explicits.
                if (incl != null) {
                    Filter fFilter = new Filter();	
                    fFilter.setIncludes((List) incl);
                    mtd.setFilter(fFilter);	
                }
                else
                    mtd.setFilter(null);

                refreshDesk(mtd, false);
            }
            catch(CloneNotSupportedException e) {
                // On a clone failure the error is logged and the desk keeps its current filter.
                Log.err(e);
            }	
        }
    }

    public void doSimpleFilter() {
        try {
            // The desk's original name is resolved from the model's desk name and passed to the
            // dialog.
            String deskOrigName = PlaantUtilities.getDeskOriginalName(rtm.getDeskName());

    		MetadataImpl mtd = (MetadataImpl) rtm.getMetadata().clone();
    		SimpleFilter filterDlog = new SimpleFilter((Frame) SwingUtilities.windowForComponent(this), mtd, deskOrigName);
    		filterDlog.show();
    		// isOK is read right after show() returns; on OK the clone gets the dialog's filter
    		// and result-set size before the desk reloads.
    		if(filterDlog.isOK) {
    			Filter filterNow  = filterDlog.getFilter();				
   				mtd.setFilter(filterNow);
                // setting the maxSize of resultset
                mtd.setResultSetMaxSize( filterDlog.getResultSetMaxSize() );
   				refreshDesk(mtd, false);
    		}else if(filterDlog.isMore){
    		}
			
        }
        catch(CloneNotSupportedException e) {
            Log.err(e);
        }
	
    }
	
    /**
     * Shows the view registered under the given name and refreshes it.
     * @param inName
     */
    public void refreshView(String inName) {
        // Replaces whatever was shown; the name must have been registered with addContent.
        content.removeAll();
        content.add( (Component) contentPanels.get(inName), BorderLayout.CENTER );

        ((ContentView) contentPanels.get(inName)).stateChanged(null);
        // Components changed after layout, so revalidate and repaint are needed for the new panel
        // to appear.
        revalidate();
        repaint();
    }

    /**
     * Recomputes row-dependent buttons from the current primary key's row and the row count.
     */
    public void setButtonsEnabled() {
    	applyButtonsSensitivity(
        	rtm.getRowNumber(rtm.getCurrentPrimaryKey()), 
        	rtm.getRowCount()
        );
    }
    
    /*
     * Enables the navigation buttons and en/dis-ables the history, delete, copy
     * and add buttons according to the row count, the available forms and
     * the security settings. Does nothing while there are local changes.
     */
    private void applyButtonsSensitivity(int selectedRow, int rowCount) {
        // No changes are made while local changes are pending, so the editing state keeps its
        // disabled buttons.
        if (LayerManagerController.get().peekLayer().getModel().isLocalChanges())
            return;

        // With rowCount 0, history, delete and copy are disabled, while add depends only on the
        // content view having forms and on the security mark.
        btnHistory.setEnabled(rowCount > 0);
        
        btnFirst.setEnabled(true);
        btnPrev.setEnabled(true);
        btnNext.setEnabled(true);
        btnLast.setEnabled(true);
        
        // A non-null "SecuredDisable" property, set by applySecurity, keeps the button disabled
        // whatever the row count.
        btnDelete.setEnabled( (rowCount > 0) && btnDelete.getClientProperty("SecuredDisable") == null );
        btnCopy.setEnabled( (rowCount > 0) && btnCopy.getClientProperty("SecuredDisable") == null );
        btnAdd.setEnabled( contentView.hasForms() && btnAdd.getClientProperty("SecuredDisable") == null );
        
        // here it is checked if history desk is active and if yes the it is not possible
        // to do anything beside routing through records ...
        if (PlaantUtilities.getDeskOriginalName(rtm.getDeskName()).equals("com.ixnovia.plaant.history.HistoryAdmin")) {
            btnAdd.setEnabled(false);
            btnCopy.setEnabled(false);
            btnHistory.setEnabled(false);
        }
    }

    /**
     * Looks up the desk's database object and sets or clears the "SecuredDisable" mark on add and
     * copy (create access) and on delete (delete access).
     */
    private void applySecurity() {
        try{
            DbObject dbo = Environment.get().getBrowser().findObject( PlaantUtilities.getDeskOriginalName(rtm.getDeskName()));
            if(dbo.isCreateAccess()){
                // Re-enables and unmarks only a button that was marked before, so an unmarked
                // button keeps its current state.
                if (btnAdd.getClientProperty("SecuredDisable") != null) {
                    btnAdd.setEnabled(true);
                    btnAdd.putClientProperty("SecuredDisable", null);
                }
                if (btnCopy.getClientProperty("SecuredDisable") != null) {
                    btnCopy.setEnabled(true);
                    btnCopy.putClientProperty("SecuredDisable", null);
                }
            }else{
                btnAdd.setEnabled(false);
                btnAdd.putClientProperty("SecuredDisable", "true");
                btnCopy.setEnabled(false);
                btnCopy.putClientProperty("SecuredDisable", "true");
            }
            if(dbo.isDeleteAccess()){
                if (btnDelete.getClientProperty("SecuredDisable") != null) {
                    btnDelete.setEnabled(true);
                    btnDelete.putClientProperty("SecuredDisable", null);
                }                
            }else{
                btnDelete.setEnabled(false);
                btnDelete.putClientProperty("SecuredDisable", "true");
            }
            // Re-applies row-dependent sensitivity so the new marks take effect together with the
            // row count.
            setButtonsEnabled();
        }catch(Exception ex){
            // Any failure, including a failed lookup, is logged and leaves the buttons as they
            // were set up to that point.
            Log.err(ex);
        }
    }

    /**
     * Replaces current metadata with new one and reloads the content of the
     * table model and all data-dependent UI parts.
     * 
     * @param mtd
     * @param clearCache
     */
    public void refreshDesk(Metadata mtd, boolean clearCache) {
        // The wait dialog covers the cache clear, the metadata swap and the reload.
        Dialogs.showWaitPlease(getRootPane());
        try {
            Metadata oldMetadata = rtm.getMetadata();

            if ( clearCache ) {
                rtm.clearRecordConnectorCache();
            }

            // store & maintain filters
            storeMetadata(mtd);
            Filter oldFilter = oldMetadata.getFilter();
            // Only an old filter with explicits passes its includes and excludes on; an empty
            // filter is created if the new metadata has none.
            if (oldFilter != null && oldFilter.hasExplicits()) {
                Filter newFilter = mtd.getFilter();
                if (newFilter == null) {                    
                    newFilter = new Filter();
                    mtd.setFilter(newFilter);
                }
                newFilter.setIncludes(oldFilter.getIncludes());
                newFilter.setExcludes(oldFilter.getExcludes());
            }

            // After the model takes the new metadata it moves to its first row, and the buttons
            // are recomputed for that row.
            rtm.metadataChanged(mtd);
            rtm.first();
            
            applyButtonsSensitivity(
                rtm.getRowNumber(rtm.getCurrentPrimaryKey()), 
                rtm.getRowCount()
            );
        } catch (RuntimeException re) {
            Log.err(re);
            Environment.get().getCriticalExceptionHandler().handleException(re);
        } catch (Exception ex) {
            Log.err(ex);
            Environment.get().getCriticalExceptionHandler().handleException(ex);
        }
        Dialogs.hideWaitPlease(getRootPane());
    }
	
	/**
	 * Unlike refreshDesk, removes and re-adds all forms and updates functions, stores the model's
	 * metadata after the change, and does not merge filters.
	 */
	public void refreshDeskComplete(Metadata mtd) {
	    Dialogs.showWaitPlease(getRootPane());
	    LayerManagerController.getLayerManagerController(null).removeAllForms();
	    try {
	        // A failure here is only logged; the method still stores metadata, moves to the first
	        // row and rebuilds the forms.
	        rtm.metadataChanged(mtd);
        } catch (Exception ex) {
            Log.err(ex);
        }
	    storeMetadata(rtm.getMetadata());
	    rtm.first();	

	    LayerManagerController.getLayerManagerController(null).addAllForms();
	    
	    LayerManagerController.getLayerManagerController(null).updateFunctions();
	    Dialogs.hideWaitPlease(getRootPane());
	}

    private void storeMetadata(Metadata metadata) {
        // Key is the desk name followed by the default metadata name extension.
        String key = rtm.getDeskName() + MetadataImpl.getMetadataNameDefaultExtension();
        MetadataImpl.setMetadata(key, metadata, Environment.get());
    }

    /**
     * Must be set before setRecordTableModel.
     */
    public void setContentView(ContentView view) {
    	contentView = view;
    }
    
    public void setControlView(ControlView view) {
    	controlView = view;
    }
    
    /**
     * Delegates tab selection to the content view.
     */
    public void showContentTab(int index) {
    	contentView.setSelectedTab(index);
    }	
}
