/*
 * Holds the web-side state of one desk and turns desk request events into changes on its record
 * table model. performUpdate dispatches on the event's action string and keeps viewType,
 * currentPanelName and the model's panel index in step. Every request then ends by loading or
 * keeping the memory container that backs the current form. Form submissions go through updateRow,
 * which first walks the current panel's form as a visitor to collect checkboxes and checkbox
 * lists. It then normalises those posted values, parses every other field into cloned record
 * connectors and writes the clones back. Panels, business methods and the helper models are built
 * in the constructors, and other desk models are reached through the ModelManager for references,
 * zooms and repeated rows.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.NoRowSelectedException;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.forms.AbstractFormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CheckboxList;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.CompositeForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.InputUrl;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.PasswordBox;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedForm;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.RepeatedTable;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.ReferenceValue;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.forms.DefaultPanelBuilder;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.ui.table.FormDataChangedEvent;
import com.ixnovia.plaant.ui.table.LayerModel;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.RecordTableModelListener;
import com.ixnovia.plaant.ui.table.impl.AbstractRecordTableModel;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.HtmlFormField;
import com.ixnovia.plaant.www.LayerRecordTableModelWebImpl;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.SubRecordTableModelWebImpl;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.DeskRequestEvent;
import com.ixnovia.plaant.www.forms.WebForm;
import com.ixnovia.plaant.www.model.view.DeskView;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

/**
 * Acts as a form visitor only inside updateRow, where the walk collects checkbox and checkbox list
 * fields. As a RecordTableModelListener it receives events but does nothing with them.
 */
public class DeskModel extends AbstractFormModelVisitor implements Model,
        RecordTableModelListener {

    /**
     * Holds "table" or a form view such as "form" or "previewForm" taken from the request. doInit
     * starts it at "table", and setCurrentViewMode maps "table" to panel index 0 and anything else
     * to 1.
     */
    private String viewType;

    /**
     * Logs the milliseconds spent building a form in getCurrentWebPanelForCurrentRow, together
     * with the desk name and the current principal.
     */
    static Logger TIMELOGGER = Logger.getLogger("time.com.ixnovia.plaant.desk.DeskEJB");

    /**
     * Supplies the record table model, the panel and function names and the memory container used
     * by forms. Every record operation in this class goes through it.
     */
    private LayerModel layerModel;

    // panel name or record key -> WebForm
    private HashMap forms = new HashMap();

    /**
     * Holds the business methods open to web access, keyed by their ID. buildDeskBusinessMethods
     * replaces the whole map each time it runs.
     */
    private HashMap wizards = new HashMap();

    /**
     * Names the shown form panel, or holds "table" while the table view is shown.
     * loadContainerForCurrentRow loads nothing while it is "table".
     */
    private String currentPanelName;

    /**
     * Paging and selection helper. Copying, deleting, refreshing and saving new rows use it to
     * clear the selection or change the page.
     */
    private DeskTableModel tableModel;

    /**
     * Set and read from outside; nothing in this class acts on it.
     */
    private boolean removed;

    private boolean referencedDesk;

    /**
     * Set by doReference on the referenced desk: true while the referring record is being edited.
     */
    private boolean selectable;
    
    /**
     * When true, doUpdate and doSubmitByField use the record under repeatedTableKey instead of the
     * current row.
     */
    private boolean repeatedTableMode;

    /**
     * Desk whose referrer record receives the key picked in doReferenceSelection; set from
     * outside.
     */
    private DeskModel ownerDeskModel;

    private ModelManager modelManager;

    protected ResourceBundle bundle;

    /**
     * This and the helper models below are created in doInit. Each gets this desk model, and most
     * also get the bundle and the ModelManager.
     */
    private FilterModel filterModel;

    private GroupsModel groupsModel;

    private ColumnsModel columnsModel;

    private SortModel sortModel;

    private ViewsModel viewsModel;

    /**
     * Stays null until createMetadataModel runs, which doStartMetadata calls, so getMetadataModel
     * returns null before that.
     */
    private MetadataModel metadataModel;

    private ReportsModel reportsModel;

    private QuickPreviewModel quickPreviewModel;

    private BindataModel bindataModel;

    private DeskView deskModelView;

    /**
     * Panel used by buildWebFormPanel to build per-record forms. It stays null for a normal desk
     * and for the "__zoomTable__" case.
     */
    private String repeatedForm;

    /**
     * Key of the repeated row edited in repeated-table mode. doRepeatedTableCreate and
     * doRepeatedTableEdit set it on the inner desk.
     */
    private PlaantUniqueKey repeatedTableKey;

    private CatalogNodesModel catalogNodesModel;

    private DbBrowser dbBrowser;

    /**
     * Each entry is a two-element list: the desk id the checkbox belongs to (null on the main
     * form) and its field id. It is recreated at the start of every updateRow and filled by
     * visit(CheckBox).
     */
    private ArrayList checkBoxes;

    /**
     * Uses the same two-element layout as checkBoxes and is filled by visit(CheckboxList).
     */
    private ArrayList checkboxLists;

    /**
     * Create DeskModel for normal desk.
     * 
     * @param deskName
     *            name of desk
     */
    public DeskModel(ModelManager parent, String deskName) {
        Log.deb("INSTANCiace:" + deskName);
        deskModelView = new DeskView();
        deskModelView.setDeskManModel(this);
        this.modelManager = parent;
        // The client bundle must be loaded before the view receives it and before doInit hands it
        // to the helper models.
        bundle = ResourceBundle.getBundle(modelManager.getEnvironment()
                .getClientBundleName(), modelManager.getEnvironment()
                .getLocale());
        deskModelView.setBundle(bundle);
        dbBrowser = this.modelManager.getEnvironment()
                .getBrowser();
        // With null passed, the record table model comes from the LayerModel itself. Only this
        // constructor registers this desk as its listener.
        layerModel = new LayerModel(deskName, modelManager.getEnvironment(),
                null);
        layerModel.getRecordTableModel().addRecordTableModelListener(this);
        // tableModel must exist before buildWebFormPanels and doInit run, and it is tied back to
        // this desk model.
        tableModel = new DeskTableModel(parent, deskName);
        getTableModel().setDeskModel(this);
        // Forms and business methods are built from the layer model's catalog, then doInit resets
        // the view to the table.
        buildWebFormPanels();
        buildDeskBusinessMethods();
        doInit(parent);
    }

    /**
     * Create DeskModel for repeated desk.
     * 
     * @param deskName
     *            name of desk
     * @param repeatedForm
     *            name of panel
     */
    public DeskModel(ModelManager parent, String deskName, String repeatedForm) {
        Log.deb("INSTANCiace:" + deskName + ",repForm=" + repeatedForm);
        deskModelView = new DeskView();
        deskModelView.setDeskManModel(this);
        this.modelManager = parent;
        bundle = ResourceBundle.getBundle(modelManager.getEnvironment()
                .getClientBundleName(), modelManager.getEnvironment()
                .getLocale());
        deskModelView.setBundle(bundle);
        dbBrowser = this.modelManager.getEnvironment()
                .getBrowser();
        RecordTableModel recordTableModel; 
        // The "__zoomTable__" name builds the record table model without this desk as its third
        // argument and leaves repeatedForm null. Any other name passes this desk to the factory
        // and is kept for buildWebFormPanel.
        if ((repeatedForm != null) && repeatedForm.equals("__zoomTable__")) {
        	recordTableModel = parent.getEnvironment().getRecordTableModelFactory().getRecordTableModel(deskName, modelManager.getEnvironment(), null);
        } else {
            recordTableModel = parent.getEnvironment().getRecordTableModelFactory().getRecordTableModel(deskName, modelManager.getEnvironment(), this);
            this.repeatedForm = repeatedForm;
        }
        layerModel = new LayerModel(deskName, modelManager.getEnvironment(), recordTableModel);
        tableModel = new DeskTableModel(parent, deskName);
        getTableModel().setDeskModel(this);
        buildWebFormPanels();
        buildDeskBusinessMethods();
        doInit(parent);
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * @return Returns the manager.
     */
    public ModelManager getModelManager() {
        return modelManager;
    }

    /**
     * Checks create access on the desk, looked up under its original name, before the record table
     * model creates a row; returns the new row's key. A RemoteException from the lookup is wrapped
     * in a RuntimeException. Missing create access raises AddException with bundle key Msg0035.
     */
    public PlaantUniqueKey createRow() throws AddException,
            ApplicationErrorException {
        String deskName = PlaantUtilities
                .getDeskOriginalName(getRecordTableModel().getDeskName());
        DbBrowser dbb = modelManager.getEnvironment().getBrowser();

        DbObject dbo = null;
        try {
            dbo = dbb.findObject(deskName);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        if (!dbo.isCreateAccess()) {
            throw new AddException(ResourceBundleHelper.getString(bundle,
                    "Msg0035"));
        }

        return getRecordTableModel().create();
    }

    /**
     * Applies the same create-access check as createRow, then copies the selected row. Clearing
     * the container makes loadContainerForCurrentRow build a new one, and the table then moves to
     * its last row. A RecordNotFoundException becomes NoRowSelectedException with key Msg0033.
     */
    protected void copyRow(boolean cr) throws AddException,
            NoRowSelectedException, ApplicationErrorException {
        String deskName = PlaantUtilities
                .getDeskOriginalName(getRecordTableModel().getDeskName());
        DbBrowser dbb = modelManager.getEnvironment().getBrowser();
        DbObject dbo = null;
        try {
            dbo = dbb.findObject(deskName);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        if (!dbo.isCreateAccess()) {
            throw new AddException(ResourceBundleHelper.getString(bundle,
                    "Msg0035"));
        }

        try {
            getRecordTableModel().copy();
            getRecordTableModel().getContainerLayerModel()
                    .setPlaantMemoryContainer(null);

            // unselect all rows and move to the last one
            tableModel.unselectAll();
            getRecordTableModel().last();

        } catch (RecordNotFoundException ex) {
            throw new NoRowSelectedException(ResourceBundleHelper.getString(
                    bundle, "Msg0033"));
        }
    }

    public void setReferencedDesk(boolean referencedDesk) {
        this.referencedDesk = referencedDesk;
    }

    /**
     * Returns a text for the current row, or an empty string when the key is transient, the row is
     * missing or anything fails. A null key fails the instanceof test and reaches getRowNumber,
     * and any exception there is swallowed, leaving the empty string. The result always passes
     * through Messages.filter and Messages.filterSpace.
     */
    public String getCurrentRowRepresentative() {
        String retVal = "";

        PlaantUniqueKey currKey = getRecordTableModel().getCurrentPrimaryKey();

        if (currKey instanceof PlaantUniqueKey) {
            PlaantUniqueKey key = currKey;

            if (key.isTransient())
                return retVal;
        }

        try {
            int row = getRecordTableModel().getRowNumber(currKey);
            if (row > -1) {
                retVal = getRecordTableModel().getRowRepresentative(row);
            }
        } catch (Exception ex) {

        }

        retVal = Messages.filter(retVal);
        retVal = Messages.filterSpace(retVal);

        return retVal;
    }

    public String getOwnerFieldId() {
        return getRecordTableModel().getOwnerFieldId();
    }

    /**
     * Only the layered web implementation undoes; other record table models are left as they are.
     */
    public void undoChanges() {
        if (getRecordTableModel() instanceof LayerRecordTableModelWebImpl) {
            getRecordTableModel().undoChanges(null);
        }
    }

    /**
     * Raises UpdateException with key Msg0035 when the current row's record connector is hidden in
     * its state. A missing row becomes UpdateException carrying the exception text. The deskEdit
     * action calls it before edit mode is confirmed.
     */
    private void handleStateDependentHidden() throws UpdateException {
        try {
            if (SecurityApplication
                    .isStateDependentHidden(((AbstractRecordTableModel) getRecordTableModel())
                            .getRecordConnector(getRecordTableModel()
                                    .getRowNumber(
                                            getRecordTableModel()
                                                    .getCurrentPrimaryKey())))) {

                throw new UpdateException(ResourceBundleHelper.getString(
                        bundle, "Msg0035"));
            }

        } catch (RecordNotFoundException e) {
            throw new UpdateException(e.toString());
        }
    }

    /**
     * Tests every selected key and throws DeleteException (key Msg0035) on the first record whose
     * state forbids removal. Because deskRemove calls this before deleteRows, no row is removed
     * when any one of them is forbidden.
     */
    private void handleStateDependentRemove() throws DeleteException {
        try {
            Collection c = getRecordTableModel().getSelectedPrimaryKeys();
            Object[] selRows = c.toArray();
            for (int i = 0; i < selRows.length; i++) {
                if (SecurityApplication
                        .isStateDependentRemoveForbidden(((AbstractRecordTableModel) getRecordTableModel())
                                .getRecordConnector(getRecordTableModel()
                                        .getRowNumber(
                                                (PlaantUniqueKey) selRows[i])))) {

                    throw new DeleteException(ResourceBundleHelper.getString(
                            bundle, "Msg0035"));
                }
            }

        } catch (RecordNotFoundException e) {
            throw new DeleteException(e.toString());
        }
    }

    /**
     * Has the same shape as handleStateDependentHidden but tests the current row's read-only
     * state.
     */
    private void handleStateDependentReadOnly() throws UpdateException {
        try {
            if (SecurityApplication
                    .isStateDependentReadOnly(((AbstractRecordTableModel) getRecordTableModel())
                            .getRecordConnector(getRecordTableModel()
                                    .getRowNumber(
                                            getRecordTableModel()
                                                    .getCurrentPrimaryKey())))) {

                throw new UpdateException(ResourceBundleHelper.getString(
                        bundle, "Msg0035"));
            }
        } catch (RecordNotFoundException e) {
            throw new UpdateException(e.toString());
        }
    }

    /**
     * Handles a field whose name ends in "_refAnnotation". Its posted value names the focused
     * sub-field of a reference, such as "customer.name". The value posted under that name, for the
     * same record key, is parsed and stored as a ReferenceValue in the "ref" property of the base
     * reference field. Returns true only when parsing fails, after adding the error to vex, and
     * false when the annotation is blank or the value was stored. Any other exception is wrapped
     * in a RuntimeException.
     */
    private boolean handleReferenceAnnotation(HtmlForm htmlForm,
            HtmlFormField htmlFormField, HashMap recordConnectors,
            PlaantUniqueKey masterPuk, GenericFormatter gf,
            ValidationException vex) {
        try {
            String focusedRefFldName = htmlFormField.value;

            if ((focusedRefFldName == null)
                    || (focusedRefFldName.trim().length() <= 0)) {
                return false;
            } else {
                String focusedRefFldValueString = htmlForm.get(
                        focusedRefFldName, htmlFormField.puk).value;

                DbObject dboForRef = null;
                DbField dbfForRef = null;
                try {

                    // The base reference field is the part before the first dot: "customer.name"
                    // gives "customer".
                    String baseRefName = focusedRefFldName.substring(0,
                            focusedRefFldName.indexOf("."));

                    FieldConnector fcRef;

                    // A null key means the master record. For any other key the repeated record's
                    // connector is cloned once into recordConnectors, so later fields of that
                    // record change the same clone, which updateRow writes back.
                    if (htmlFormField.puk == null) {
                        fcRef = ((RecordConnector) recordConnectors
                                .get(masterPuk)).getFieldConnector(baseRefName);
                        dboForRef = dbBrowser.findObject(masterPuk
                                .getDomain().getQName());
                    } else {
                        if (recordConnectors.get(htmlFormField.puk) == null) {
                            RecordConnector repRc = getRecordTableModel()
                                    .getRecordConnector(htmlFormField.puk);
                            recordConnectors
                                    .put(htmlFormField.puk, repRc.clone());
                        }
                        fcRef = ((RecordConnector) recordConnectors
                                .get(htmlFormField.puk))
                                .getFieldConnector(baseRefName);
                        dboForRef = dbBrowser.findObject(htmlFormField.puk
                                .getDomain().getQName());
                    }
                    // The real field behind the dotted path supplies the type used to parse the
                    // posted text.
                    dbfForRef = PlaantUtilities.getRealField(dbBrowser,
                            dboForRef, focusedRefFldName);

                    Object fldVal = gf.parse(focusedRefFldValueString,
                            dbfForRef, modelManager.getEnvironment()
                                    .getLocale(), bundle);

                    ReferenceValue refVal = new ReferenceValue(
                            focusedRefFldName, fldVal);

                    fcRef.putProperty("ref", refVal);
                } catch (FormattingException fex) {
                    vex.addField(dbfForRef.getName(), dbfForRef.getHumanName(),
                            fex.getMessage(), false);
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies a posted form to cloned record connectors and writes them to the record table model;
     * a null rconn means the current record. Every clone is updated even when parse errors were
     * collected, and only after that is the collected ValidationException thrown. When
     * containerOnly is false and the model is the layered web one, the whole memory container is
     * then saved through the layer model.
     */
    public void updateRow(HtmlForm htmlForm, RecordConnector rconn,
            boolean containerOnly) throws ValidationException, UpdateException,
            PlaantContainerException, ApplicationErrorException,
            ContainerConcurrentModificationException {
        
        Object fldVal = null;
        boolean errors = false;
        
        // Collects every field error of this submission so they are reported together under key
        // Msg0024.
        ValidationException vex = new ValidationException(ResourceBundleHelper
                .getString(bundle, "Msg0024"));
        
        GenericFormatter gf = new GenericFormatter(modelManager.getEnvironment()
                .getBrowser());

        // Maps each record key to the clone being edited. The master key goes in first, and
        // repeated records are added on demand.
        HashMap recordConnectors = new HashMap();
        try {
            String deskName = PlaantUtilities
                    .getDeskOriginalName(getRecordTableModel().getDeskName());
            
            // The visitor walk below refills these lists. It must run before handleCheckBoxes and
            // handleCheckboxLists, which read them.
            checkBoxes = new ArrayList();
            checkboxLists = new ArrayList();
            DbObject dbo;
            try {
                dbo = dbBrowser.findObject(deskName);
                Form form = dbo.getFormDescriptor(currentPanelName)
                        .getForm();

                // Top-level fields are visited with null data, which marks them as belonging to
                // the master record.
                form.acceptChildren(this, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            RecordConnector rcOrig = (rconn == null) ? getRecordTableModel()
                    .getRecordConnector() : rconn;
            // Edits go to a clone, so the connector held by the model changes only through update.
            RecordConnector rc = (RecordConnector) rcOrig.clone();
            
            PlaantUniqueKey masterPuk = rc.getPrimaryKey();
            
            recordConnectors.put(masterPuk, rc);
            
            

            // Browsers do not post unchecked checkboxes, so these two steps add or rewrite fields
            // before the main loop reads them.
            htmlForm = handleCheckBoxes(htmlForm, masterPuk, deskName);
            
            htmlForm = handleCheckboxLists(htmlForm, masterPuk, deskName);
            
            Iterator it = htmlForm.getFields().iterator();
            
            
            
            
            
            while (it.hasNext()) {
                HtmlFormField htmlFormField = (HtmlFormField) it.next();
                
                String formFldName = htmlFormField.fieldName;

                // Three kinds of names are not applied directly. Reference annotations are parsed
                // into a "ref" property, and checkbox-list annotations were already folded into
                // their list field. Dotted names are reference sub-fields, read only through their
                // annotation.
                if (formFldName.endsWith("_refAnnotation")) {
                	
                    errors |= handleReferenceAnnotation(htmlForm, htmlFormField,
                            recordConnectors, masterPuk, gf, vex);
                } else if (formFldName.endsWith("_chklAnnotation")) {
                    continue;
                } else if (formFldName.indexOf('.') != -1) {
                    continue;
                } else {
                    String formFldVal = htmlFormField.value;

                    // The literal text "[null]" stands for an explicit null value.
                    if(formFldVal.equals("[null]"))
                        formFldVal = null;
                    
                    FieldConnector fc;

                    // Picks the connector and the desk definition the field belongs to, reusing
                    // the per-record clone in the same way as handleReferenceAnnotation.
                    if (htmlFormField.puk == null) {
                    	fc = ((RecordConnector) recordConnectors
                                .get(masterPuk)).getFieldConnector(formFldName);
                        dbo = dbBrowser.findObject(masterPuk
                                .getDomain().getQName());
                    } else {
                        if (recordConnectors.get(htmlFormField.puk) == null) {
                            RecordConnector repRc = getRecordTableModel()
                                    .getRecordConnector(htmlFormField.puk);
                            recordConnectors
                                    .put(htmlFormField.puk, repRc.clone());
                        }
                        fc = ((RecordConnector) recordConnectors
                                .get(htmlFormField.puk))
                                .getFieldConnector(formFldName);
                        dbo = dbBrowser.findObject(htmlFormField.puk
                                .getDomain().getQName());
                    }

                    // Hidden and read-only fields are skipped, so any submitted value for them is
                    // never applied.
                    if (SecurityApplication.isStateDependentHidden(fc) || SecurityApplication.isStateDependentReadOnly(fc)) {
                        continue;
                    }

                    // a blank entry counts as null while the field has no value yet
                    if ((formFldVal != null) && (formFldVal.trim().length() == 0)) {

                    	if (fc.getValue() == null)
                    		formFldVal = null;
                    }	

                    
                    // A name the desk definition does not know is stored as raw text; known fields
                    // are handled by type.
                    DbField dbf = dbo.getMember(formFldName);

                    if (dbf != null) {
                        // For a table-type field the posted value is the index of the main entry
                        // in its key collection, so "2" sets main index 2. Computed fields are
                        // never written.
                        if (dbf.getType().equals(DbFieldType.TABLE_TYPE)) {
                        	PrimaryKeyCollection pkc = (PrimaryKeyCollection) fc.getValue();
                            if (pkc != null) {
                                pkc.setMainIndex(Integer.valueOf(formFldVal));
                            }
                        } else if (dbf.isComputed()) {
                            continue;
                        } else {
                            try {
                                fldVal = gf.parse(formFldVal, dbf, modelManager.getEnvironment()
                                        .getLocale(), bundle);

                                fc.setValue(fldVal);
                            } catch (FormattingException fex) {
                                // On a parse error the connector keeps its old value and the error
                                // is collected. The loop goes on, so all bad fields are reported
                                // at once.
                                fldVal = formFldVal;
                                errors = true;
                                vex.addField(dbf.getName(), dbf
                                        .getHumanName(), fex.getMessage(),
                                        false);

                            }
                        }
                    } else {
                        fldVal = formFldVal;
                        fc.setValue(fldVal);
                    }
                }
            }

            // Every edited clone, master and repeated alike, is written before any validation
            // error is thrown. Fields that parsed are therefore stored even when others failed.
            Iterator iter = recordConnectors.values().iterator();
            while (iter.hasNext()) {
                RecordConnector rcToUpdate = (RecordConnector) iter.next();
                getRecordTableModel().update(rcToUpdate);
            }
            if (errors)
                throw vex;
            
            // Saving the container is skipped for containerOnly calls, which performUpdate makes
            // before it switches to another action.
            if (!containerOnly && getRecordTableModel() instanceof LayerRecordTableModelWebImpl) {
                PlaantMemoryContainer container = layerModel
                        .getPlaantMemoryContainer();
                try {
                    layerModel.getRecordTableModel().update(container);
                } catch (PlaantContainerException e) {
                	// Critical container errors are rethrown at once. Otherwise a transient master
                	// key moves the table to its last row and the local-changes flag is cleared
                	// before the exception is rethrown.
                	if (e.hasCriticalErrors())
                		throw e;
                	
                    PlaantUniqueKey puk = container.getMasterKey();
                    if (puk.isTransient()) {
                        // unselect all rows and move to the last one
                        tableModel.unselectAll();
                        getRecordTableModel().last();
                    }
                    if (getRecordTableModel() instanceof LayerRecordTableModelWebImpl)
                        setLocalChanges(false);
                    
                    throw e;
                }
                
                // After a successful save with a transient master key, the selection is cleared
                // and the table moves to its last row.
                PlaantUniqueKey puk = container.getMasterKey();
                if (puk.isTransient()) {
                    // unselect all rows and move to the last one
                    tableModel.unselectAll();
                    getRecordTableModel().last();
                }
            }
        
        } catch (ValidationException e) {
            if (vex.isWarning()) {
                // warnings are rethrown as well
            }
            throw e;
        } catch (RecordNotFoundException e) {
            throw new UpdateException(e.toString());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param htmlForm
     * @param masterPuk
     * @param deskName
     * @return
     */
    private HtmlForm handleCheckBoxes(HtmlForm htmlForm,
            PlaantUniqueKey masterPuk, String deskName) {
        // handle of checkboxes
        Set containerPuks = getRecordTableModel()
                .getContainerLayerModel().getPlaantMemoryContainer().getData()
                .keySet();

        // For each collected checkbox and each record key in the container, normalises that
        // checkbox's posted value for that record. A missing field is added as "false", "on"
        // becomes "true" and any other value becomes "false". The master key is replaced by null
        // because master fields are posted without a key.
        Iterator itCheckboxes = checkBoxes.iterator();
        while (itCheckboxes.hasNext()) {

            ArrayList checkBox = (ArrayList) itCheckboxes.next();
            String checkBoxDeskName = (String) checkBox.get(0);
            String checkBoxId = (String) checkBox.get(1);

            Iterator itContainerPuks = containerPuks.iterator();
            while (itContainerPuks.hasNext()) {
                PlaantUniqueKey containerPuk = (PlaantUniqueKey) itContainerPuks
                        .next();

                if (containerPuk.equals(masterPuk))
                    containerPuk = null;

                // A checkbox collected with a null desk id matches only the master record. One
                // with a desk id matches container keys whose domain name equals it, and the mixed
                // null cases never match.
                if (((checkBoxDeskName == null) && (containerPuk == null))
                        || (!(((checkBoxDeskName != null) && (containerPuk == null)) || ((checkBoxDeskName == null) && (containerPuk != null)))
                        && checkBoxDeskName.equals(containerPuk.getDomain()
                                .getQName()))) {
                    HtmlFormField checkBoxFld = htmlForm.get(checkBoxId, containerPuk);

                    if (checkBoxFld == null) {
                        htmlForm.add(new HtmlFormField(checkBoxId, containerPuk, "false", null));
                    } else if (checkBoxFld.value.equals("on"))
                        checkBoxFld.value = "true";
                    else
                        checkBoxFld.value = "false";
                }
            }
        }
        return htmlForm;
    }

    /**
     * @param htmlForm
     * @param masterPuk
     * @param deskName
     * @return
     */
    private HtmlForm handleCheckboxLists(HtmlForm htmlForm,
            PlaantUniqueKey masterPuk, String deskName) {

        Set containerPuks = getRecordTableModel()
                .getContainerLayerModel().getPlaantMemoryContainer().getData()
                .keySet();

        // For each checkbox list and each container record, joins the options ticked in the post
        // into one ";"-separated value. The value is stored under the list's own field id, and
        // that field is added when it was not posted.
        Iterator itCheckboxlists = checkboxLists.iterator();
        while (itCheckboxlists.hasNext()) {

            ArrayList checkboxlist = (ArrayList) itCheckboxlists.next();
            String checkboxListDeskName = (String) checkboxlist.get(0);
            String checkboxListId = (String) checkboxlist.get(1);

            Iterator itContainerPuks = containerPuks.iterator();
            while (itContainerPuks.hasNext()) {
                PlaantUniqueKey containerPuk = (PlaantUniqueKey) itContainerPuks
                        .next();

                if (containerPuk.equals(masterPuk))
                    containerPuk = null;

                if (((checkboxListDeskName == null) && (containerPuk == null))
                        || (!(((checkboxListDeskName != null) && (containerPuk == null)) || ((checkboxListDeskName == null) && (containerPuk != null)))
                        && checkboxListDeskName.equals(containerPuk.getDomain().getQName()))) {
                    Iterator itHtmlFormFields = htmlForm.getFields().iterator();

                    String multiListValue = "";
                    String delim = "";
                    while (itHtmlFormFields.hasNext()) {
                        HtmlFormField htmlField = (HtmlFormField) itHtmlFormFields.next();

                        // Only annotation fields of the same record count, and a null key on both
                        // sides means the master record.
                        if (((htmlField.puk != null) ? (!htmlField.puk.equals(containerPuk)) : (containerPuk != null))
                                || (!htmlField.fieldName
                                        .endsWith("_chklAnnotation"))) {
                            continue;
                        }

                        // The name is the list id, "_", the option and "_chklAnnotation"; both
                        // the list id and the option may contain underscores.
                        String prefix = checkboxListId + "_";
                        String fieldname = htmlField.fieldName;

                        if (!fieldname.startsWith(prefix) || fieldname.length() < prefix.length() + "_chklAnnotation".length()) {
                            continue;
                        }
                        // For example, list id "colors" with posted "colors_red_chklAnnotation"
                        // and "colors_dark_blue_chklAnnotation" gives "red;dark_blue", in the
                        // order the form returns its fields.
                        multiListValue += delim + fieldname.substring(prefix.length(), fieldname.length() - "_chklAnnotation".length());
                        delim = ";";
                    }

                    // When no option is ticked, the stored value is the empty string.
                    HtmlFormField checkboxListFld = htmlForm.get(checkboxListId, containerPuk);

                    if (checkboxListFld == null) {
                        htmlForm.add(new HtmlFormField(checkboxListId, containerPuk, multiListValue, null));
                    } else
                        checkboxListFld.value = multiListValue;
                }
            }
        }
        return htmlForm;
    }

    /**
     * Used on a desk opened to pick a reference. It clears the "ref" annotation of the referrer
     * record's owner field in the owner desk, writes this desk's current key into that field and
     * updates the owner desk's model with the clone. ValidationException and UpdateException pass
     * through; other exceptions are logged and become UpdateException.
     */
    private void doReferenceSelection() throws ValidationException,
            UpdateException {
        try {
            PlaantUniqueKey selectedPK = getRecordTableModel()
                    .getCurrentPrimaryKey();
            PlaantUniqueKey referrerPK = getRecordTableModel().getReferrerPK();
            RecordConnector referrerRC = (RecordConnector) getOwnerDeskModel()
                    .getRecordTableModel().getRecordConnector(referrerPK)
                    .clone();

            referrerRC.getFieldConnector(getOwnerFieldId()).putProperty(
                    "ref", null);
            referrerRC.getFieldConnector(getOwnerFieldId()).setValue(
                    selectedPK);

            getOwnerDeskModel().getRecordTableModel().update(referrerRC);
        } catch (Exception ex) {
            Log.err(ex);
            if (ex instanceof ValidationException)
                throw (ValidationException) ex;
            if (ex instanceof UpdateException)
                throw (UpdateException) ex;
            throw new UpdateException(ex.toString());
        }
    }

    /**
     * Clears a reference field and its "ref" annotation on the current record when puk is null, or
     * on the record with that key otherwise, then writes the clone back. Errors are handled as in
     * doReferenceSelection.
     */
    public void doSelectionClean(String refField, PlaantUniqueKey puk)
            throws ValidationException, UpdateException {
        try {
            RecordConnector rc;
            if (puk == null) {
                rc = (RecordConnector) getRecordTableModel()
                        .getRecordConnector().clone();
            } else {
                rc = (RecordConnector) getRecordTableModel()
                        .getRecordConnector(puk).clone();
            }

            rc.getFieldConnector(refField).putProperty(
                    "ref", null);
            rc.getFieldConnector(refField).setValue(null);

            getRecordTableModel().update(rc);
        } catch (Exception ex) {
            Log.err(ex);
            if (ex instanceof ValidationException)
                throw (ValidationException) ex;
            if (ex instanceof UpdateException)
                throw (UpdateException) ex;
            throw new UpdateException(ex.toString());
        }
    }

    /**
     * Checks delete access, refuses an empty selection with key Msg0036, removes the selected rows
     * and then refreshes the table page.
     */
    public void deleteRows() throws DeleteException,
            ApplicationErrorException {
        String deskName = PlaantUtilities
                .getDeskOriginalName(getRecordTableModel().getDeskName());
        DbBrowser dbb = modelManager.getEnvironment().getBrowser();

        DbObject dbo = null;
        try {
            dbo = dbb.findObject(deskName);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        if (!dbo.isDeleteAccess()) {
            throw new DeleteException(ResourceBundleHelper.getString(bundle,
                    "Msg0035"));
        }

        if (getRecordTableModel().getListSelectionModel().isSelectionEmpty()) {
        	throw new DeleteException(ResourceBundleHelper.getString(bundle, "Msg0036"));

        } else {
            try {
                getRecordTableModel().remove();
            } catch (DeleteException dex) {
                throw dex;
            }
        }
        tableModel.pageNavigation("deskRefresh");
    }

    /**
     * Builds the helper models, each pointing back to this desk model, and starts every desk in
     * table view. Both constructors call it last, after bundle and layerModel are set.
     */
    protected void doInit(ModelManager parent) {
        filterModel = new FilterModel(this, bundle);
        filterModel.setModelManager(parent);

        sortModel = new SortModel(this, bundle);

        columnsModel = new ColumnsModel(this);
        columnsModel.setModelManager(parent);

        viewsModel = new ViewsModel(this, bundle);
        viewsModel.setModelManager(parent);

        reportsModel = new ReportsModel(this, bundle);
        reportsModel.setModelManager(parent);

        bindataModel = new BindataModel(this, bundle);

        quickPreviewModel = new QuickPreviewModel(this, bundle);
        quickPreviewModel.setModelManager(parent);

        catalogNodesModel = new CatalogNodesModel(parent, this);

        groupsModel = new GroupsModel(this, bundle);

        viewType = "table";
        currentPanelName = "table";
    }

    public RecordTableModel getRecordTableModel() {
        return layerModel.getRecordTableModel();
    }

    public RecordConnector getRecordConnector() throws RecordNotFoundException {
        return getRecordTableModel().getRecordConnector();
    }

    public Metadata getMetadata() {
        return getRecordTableModel().getMetadata();
    }

    /**
     * Returns null for a desk whose record table model has no owner model, and the owner's desk
     * name otherwise.
     */
    public String getOwnerDeskName() {
        RecordTableModel ownerRecordTableModel = getRecordTableModel()
                .getOwnerRecordTableModel();

        if (ownerRecordTableModel == null) {
            return null;
        } else {
            return ownerRecordTableModel.getDeskName();
        }
    }

    /**
     * Clears the cached record connectors first, so rows are read again instead of reused.
     */
    public void refreshDeskAndCache(Metadata mtd) {
        getRecordTableModel().clearRecordConnectorCache();

        refreshDesk(mtd);
    }

    /**
     * Explicit includes and excludes of the old filter carry over to the new metadata, and a
     * filter is created there if it has none. Errors while applying the metadata are only logged.
     * For the layered web model the selection is then cleared and the table goes to its first
     * page.
     */
    public void refreshDesk(Metadata mtd) {
        try {
            Metadata oldMetadata = getRecordTableModel().getMetadata();

            if (oldMetadata != null) {
                Filter oldFilter = oldMetadata.getFilter();

                if (oldFilter != null && oldFilter.hasExplicits()) {
                    Filter newFilter = mtd.getFilter();

                    if (newFilter == null) {
                        newFilter = new Filter();
                        mtd.setFilter(newFilter);
                    }

                    newFilter.setIncludes(oldFilter.getIncludes());
                    newFilter.setExcludes(oldFilter.getExcludes());
                }
            }
            getRecordTableModel().metadataChanged(mtd);

        } catch (Exception e) {
            Log.err(e);
        }

        if (getRecordTableModel() instanceof LayerRecordTableModelWebImpl) {
            // unselect all rows and go to the first page
            tableModel.unselectAll();
            tableModel.pageNavigation("deskTablePageFirst");
        }
    }

    /**
     * Saves the metadata under the desk name plus the default metadata extension.
     */
    public void storeMetadata(Metadata metadata) {
        String key = getRecordTableModel().getDeskName()
                + MetadataImpl.getMetadataNameDefaultExtension();
        MetadataImpl.setMetadata(key, metadata, modelManager.getEnvironment());
    }

    public boolean isReferencedDesk() {
        return referencedDesk;
    }

    public void setCurrentPanelName(String currentPanelName) {
        this.currentPanelName = currentPanelName;
    }

    public String getCurrentPanelName() {
        return currentPanelName;
    }

    public DeskTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Builds a panel that was not built at construction, caches it under its name and leaves a
     * message in the session. A RuntimeException from the builder yields null, which the caller
     * turns into a message.
     */
    private WebForm createWebFormPanel(String panelName) {
        try {
            String deskOriginalName = PlaantUtilities
                    .getDeskOriginalName(layerModel.getDeskName());
            WebForm webPanel = DefaultPanelBuilder.buildWeb(deskOriginalName,
                    panelName, modelManager.getResourcesUrl(null), modelManager
                            .getEnvironment(), null);

            forms.put(panelName, webPanel);
            Messages.addMessage("Form " + panelName
                    + " not found, automatically added!", modelManager
                    .getSession());

            return webPanel;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns the HTML of the current panel for the current row. It returns a short message
     * instead when no row is selected, the panel cannot be built or there is no container. It must
     * not be called in table view. A repeated field desk may have no current key and builds its
     * form from the container record under repeatedTableKey.
     */
    public String getCurrentWebPanelForCurrentRow(HttpServletResponse response)
            throws Exception {

        long _timer_start = System.currentTimeMillis();

        String panelName = getCurrentPanelName();
        String panel = null;
        if (panelName.equals("table")) {
            throw new IllegalStateException("Not proper calling sequence");
        }

        if (!isRepeatedFieldDesk()) {
            if (getRecordTableModel().getCurrentPrimaryKey() == null)
                return "<b>No row selected to display!</b>";
        }


        WebForm webPanel = (WebForm) forms.get(getCurrentPanelName());
        if (webPanel == null) {
            webPanel = createWebFormPanel(panelName);

            if (webPanel == null)
                return "Form " + panelName + " could not be added";
        }

        PlaantMemoryContainer container = getRecordTableModel()
                .getContainerLayerModel().getPlaantMemoryContainer();

        // Without a container no form can be built; loadContainerForCurrentRow sets one up at the
        // end of each performUpdate.
        if (container != null) {
          if (isRepeatedFieldDesk()) {

            panel = webPanel.getEditForm(this, response, ((PlaantRecord) container.get(getRepeatedTableKey()))
            		.getConnector());
          } else {
            panel = webPanel.getEditForm(this, response);
          }

        } else {
            panel = "No form available, container is null";
        }

        TIMELOGGER.info(System.currentTimeMillis()-_timer_start + " ms;" + getRecordTableModel().getDeskName() + "; " + modelManager.getEnvironment().getCurrentPrincipal());
        
        return panel;
    }

    /**
     * Builds a new memory container for the current key and the given form and puts it on the
     * layer model. AddException and ApplicationErrorException become RuntimeException, while
     * RecordNotFoundException reaches the caller.
     */
    private void loadContainerForForm(String formName)
            throws RecordNotFoundException {
        try {
            RecordTableModel rtm = getRecordTableModel();
            PlaantMemoryContainer container = rtm.createContainerForRecord(rtm
                    .getCurrentPrimaryKey(), formName);

            layerModel.setPlaantMemoryContainer(container);
        } catch (AddException e) {
            throw new RuntimeException(e);
        } catch (ApplicationErrorException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one web form for each panel in the layer model's catalog, keyed by panel name.
     */
    public void buildWebFormPanels() {
        String deskOriginalName = PlaantUtilities
                .getDeskOriginalName(layerModel.getDeskName());

        for (Iterator itr = layerModel.getPanelNames().iterator(); itr
                .hasNext();) {
            String name = ((CatalogNode) itr.next()).getName();

            WebForm webPanel = DefaultPanelBuilder.buildWeb(deskOriginalName,
                    name, modelManager.getResourcesUrl(null), modelManager
                            .getEnvironment(), null);

            forms.put(name, webPanel);
        }
    }

    /**
     * Builds the repeated form panel for one record, keyed by that record's key in the same map as
     * the named panels.
     */
    private void buildWebFormPanel(PlaantUniqueKey puk) {
        String deskOriginalName = PlaantUtilities
                .getDeskOriginalName(layerModel.getDeskName());

        WebForm webPanel = DefaultPanelBuilder.buildWeb(deskOriginalName,
                repeatedForm, modelManager.getResourcesUrl(null), modelManager
                        .getEnvironment(), puk);

        forms.put(puk, webPanel);
    }

    /**
     * Keeps only catalog nodes of type "businessMethod" whose method allows web access.
     */
    public void buildDeskBusinessMethods() {

        wizards = new HashMap();

        for (Iterator itr = layerModel.getFunctionNames().iterator(); itr
                .hasNext();) {
            CatalogNode cn = (CatalogNode) itr.next();
            String fc = cn.getName();

            if (cn.getType().equals("businessMethod")) {
                BusinessMethod bm = layerModel.getBussinesMethod(fc);

                if (!bm.isWebAccess())
                    continue;

                String name = bm.getID();

                wizards.put(name, bm);
            }
        }
    }

    public BusinessMethod getBusinessMethod(String fcName) {
        return layerModel.getBussinesMethod(fcName);
    }

    public String getViewType() {
        return viewType;
    }

    public Collection getPanelNames() {
        return layerModel.getPanelNames();
    }

    /**
     * Returns null when the desk has no panels, or the name of the first catalog node otherwise.
     */
    public String getFirstPanelName() {
        if ((layerModel.getPanelNames() == null)
                || layerModel.getPanelNames().isEmpty())
            return null;
        else
            return ((CatalogNode) layerModel.getPanelNames().iterator().next())
                    .getName();
    }

    public LayerModel getLayerModel() {
        return layerModel;
    }

    public FilterModel getFilterModel() {
        return filterModel;
    }

    public ColumnsModel getColumnsModel() {
        return columnsModel;
    }

    public SortModel getSortModel() {
        return sortModel;
    }

    public ViewsModel getViewsModel() {
        return viewsModel;
    }

    public MetadataModel getMetadataModel() {
        return metadataModel;
    }
    
    public ReportsModel getReportsModel() {
        return reportsModel;
    }
    
    public DeskView getDeskView() {
        return deskModelView;
    }

    public boolean isInnerDesk() {
        return (getRecordTableModel().getOwnerRecordTableModel() != null);
    }

    /**
     * A repeated field desk is recognised by the class of its record table model alone.
     */
    public boolean isRepeatedFieldDesk() {
        return (getRecordTableModel() instanceof SubRecordTableModelWebImpl);
    }

    public void setRepeatedTableMode(boolean b) {
    	repeatedTableMode = b;
    }

    public boolean isRepeatedTableMode() {
    	return repeatedTableMode;
    }
    
    public BindataModel getBindataModel() {
        return bindataModel;
    }

    public QuickPreviewModel getQuickPreviewModel() {
        return quickPreviewModel;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public WebForm getWebForm(String name) {
        return ((WebForm) forms.get(name));
    }
    
    /**
     * A per-record form is built on first request and reused from the forms map after that.
     */
    public WebForm getWebForm(PlaantUniqueKey puk) {
    	if (forms.get(puk) == null) {
    		buildWebFormPanel(puk);
    	}
        return ((WebForm) forms.get(puk));
    }

    /**
     * Stores the checkbox's field id with the desk id passed as data, which is null on the main
     * form. handleCheckBoxes later matches these entries against the container keys.
     */
    @Override
    public void visit(CheckBox checkBox, Object data) throws Exception {
        ArrayList pars = new ArrayList();

        pars.add(data);
        pars.add(checkBox.getDbFieldId());

        checkBoxes.add(pars);

    }

    /**
     * Containers pass the current data down unchanged, so nested fields keep the desk id of the
     * form they sit in.
     */
    @Override
    public void visit(Column col, Object data) throws Exception {
        col.acceptChildren(this, data);
    }

    @Override
    public void visit(Row row, Object data) throws Exception {
        row.acceptChildren(this, data);
    }

    @Override
    public void visit(Form form, Object data) throws Exception {
        form.acceptChildren(this, data);
    }

    public void visit(WizardPanelForm wizardPanelForm, Object data) {
        // nothing to collect from wizard panels
    }

    /**
     * Skipped without basic access. Otherwise the referenced desk's form is walked with that
     * desk's id as data, so its checkboxes and lists are matched to that desk's records.
     * RepeatedForm and CompositeForm below are handled the same way.
     */
    public void visit(RepeatedTable repeatedTable, Object data)
	    throws Exception {
	if (!repeatedTable.hasBasicAccess()) {
	    return;
	}
	String formName = repeatedTable.getFormName();

	DbObject dbo = dbBrowser.findObject(repeatedTable.getReferencedDeskId());
	Form form = dbo.getFormDescriptor(formName).getForm();
	form.acceptChildren(this, repeatedTable.getReferencedDeskId());
    }

    @Override
    public void visit(RepeatedForm repeatedTable, Object data) throws Exception {
	if (!repeatedTable.hasBasicAccess()) {
	    return;
	}

	String formName = repeatedTable.getFormName();

	DbObject dbo = dbBrowser.findObject(repeatedTable.getReferencedDeskId());
	Form form = dbo.getFormDescriptor(formName).getForm();
	form.acceptChildren(this, repeatedTable.getReferencedDeskId());
    }

    @Override
    public void visit(CompositeForm repeatedTable, Object data) throws Exception {
	if (!repeatedTable.hasBasicAccess()) {
	    return;
	}
	String formName = repeatedTable.getFormName();

	DbObject dbo = dbBrowser.findObject(repeatedTable.getReferencedDeskId());
	Form form = dbo.getFormDescriptor(formName).getForm();
	form.acceptChildren(this, repeatedTable.getReferencedDeskId());
    }

    public CatalogNodesModel getCatalogNodesModel() {
        return catalogNodesModel;
    }

    /**
     * Request values replace the view type and panel name only when present. The model's panel
     * index becomes 0 for table view and 1 for any other view.
     */
    private void setCurrentViewMode(DeskRequestEvent deskRequestEvent) {
        String pviewType = deskRequestEvent.getViewType();
        String ppanelName = deskRequestEvent.getPanelName();

        if (pviewType != null)
            viewType = pviewType;
        if (ppanelName != null)
            currentPanelName = ppanelName;
        if (viewType.equals("table"))
            getRecordTableModel().setCurrentPanelIndex(0);
        else
            getRecordTableModel().setCurrentPanelIndex(1);
    }

    /**
     * Decides whether the current form needs a fresh container. Nothing happens in table view, for
     * a repeated field desk that already has a container, for a transient master key, or when no
     * row is current. A container for another row or another form is replaced. One for the same
     * row and form is replaced only when it holds no changes.
     */
    private void loadContainerForCurrentRow() throws ContainerConcurrentModificationException {
        String panelName = getCurrentPanelName();
        
        if (panelName.equals("table")) {
            return;
        }

        // obrada forme
        try {
            PlaantMemoryContainer container = getRecordTableModel()
                    .getContainerLayerModel().getPlaantMemoryContainer();

            if (container == null) {
                loadContainerForForm(panelName);
            } else if (isRepeatedFieldDesk()) {
                return;
            } else {
                PlaantUniqueKey puk = container.getMasterKey();
                if (!puk.isTransient()) {
                    PlaantUniqueKey currPuk = getRecordTableModel()
                            .getCurrentPrimaryKey();
                    if (currPuk != null) {
                        if (!puk.equals(currPuk))
                            loadContainerForForm(panelName);
                        else if (!container.getFormName().equals(panelName))
                            loadContainerForForm(panelName);
                        else {
                            if (container.isChanged()) {
                                return;
                            } else {
                                loadContainerForForm(panelName);
                            }
                        }
                    }
                }
            }

        } catch (RecordNotFoundException e) {
            // A vanished record sends the desk back to table view and drops local changes. The
            // layered web model then reports it and raises
            // ContainerConcurrentModificationException with key Msg0066; other models raise a
            // RuntimeException.
            viewType = "table";
            currentPanelName = "table";
            getRecordTableModel().setCurrentPanelIndex(0);
            setLocalChanges(false);
            
            if (getRecordTableModel() instanceof LayerRecordTableModelWebImpl)  {
                (
                        (LayerRecordTableModelWebImpl) getRecordTableModel())
                        .handleRecordNotFound(e);
                throw new ContainerConcurrentModificationException(bundle
                        .getString("Msg0066"));
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Entry point for a desk request: runs the branch for the event's action, then for every
     * action loads or keeps the form's container. Actions that leave the current form first save
     * its posted values into the container with doUpdate(…, true), so unsaved input survives the
     * switch. An unknown action only reaches the container step.
     */
    public void performUpdate(RequestEvent event) throws NoRowSelectedException,
            ValidationException, AddException, ApplicationErrorException,
            DeleteException, UpdateException, PlaantContainerException, ContainerConcurrentModificationException {
        DeskRequestEvent deskRequestEvent = (DeskRequestEvent) event;
        String action = deskRequestEvent.getAction();

        if (action.equals("desk")) {
            // The desk is shown again while its interactive filter still waits for its values
            // (their dialog was cancelled or left): the values kept in the filter apply, as when
            // the desktop client's dialog is cancelled. Not in the request that asks for them.
            if (getRecordTableModel().getMetadata() == null && getRecordTableModel().getMetadataDirty() != null
                    && deskRequestEvent.getRequest().getAttribute("interactiveFilterUrl") == null) {
                getRecordTableModel().metadataChanged(getRecordTableModel().getMetadataDirty());
            }
            // Form and preview views need a selected row. Without one the desk returns to table
            // view and raises NoRowSelectedException with key Msg0034.
            if ((deskRequestEvent.getViewType() != null)
                    && (deskRequestEvent.getViewType().equals("form") || deskRequestEvent
                            .getViewType().equals("previewForm"))) {
                if (getRecordTableModel().getListSelectionModel()
                        .isSelectionEmpty()) {
                    viewType = "table";
                    currentPanelName = "table";
                    getRecordTableModel().setCurrentPanelIndex(0);
                    throw new NoRowSelectedException(ResourceBundleHelper
                            .getString(bundle, "Msg0034"));
                }
            }

            setCurrentViewMode(deskRequestEvent);

            if ((deskRequestEvent.getViewType() != null)
                    && deskRequestEvent.getViewType().equals(
                            "previewForm")) {
                quickPreviewModel.setShowState(currentPanelName, null,
                        "show");
            }

        } else if (action.equals("deskCreate")) {
            // A new row opens in edit mode on the first panel.
            createRow();
            setLocalChanges(true);
            viewType = "form";
            currentPanelName = getFirstPanelName();
            getRecordTableModel().setCurrentPanelIndex(1);

        } else if (action.equals("deskEdit")) {
            // Editing from the table needs a selected row and switches to the first panel. The two
            // state checks that follow may still refuse the edit.
            if ((viewType != null) && viewType.equals("table")) {
                if (getRecordTableModel().getListSelectionModel()
                        .isSelectionEmpty())
                    throw new NoRowSelectedException(ResourceBundleHelper
                            .getString(bundle, "Msg0034"));
                viewType = "form";
                currentPanelName = getFirstPanelName();
                getRecordTableModel().setCurrentPanelIndex(1);
            }

            handleStateDependentHidden();
            
            handleStateDependentReadOnly();

            setLocalChanges(true);

        } else if (action.equals("deskCopy")) {

            copyRow(true);
            viewType = "form";
            currentPanelName = getFirstPanelName();
            getRecordTableModel().setCurrentPanelIndex(1);
            setLocalChanges(true);

        } else if (action.equals("deskRemove")) {
            // If no current row is left after removal, the desk returns to table view.
            handleStateDependentRemove();
            
            deleteRows();
            
            if (getRecordTableModel().getCurrentPrimaryKey() == null) {
                viewType = "table";
                currentPanelName = "table";
                getRecordTableModel().setCurrentPanelIndex(0);
            }

        } else if (action.equals("deskReference")) {
            doUpdate(deskRequestEvent, true);

            doReference(deskRequestEvent);

        } else if (action.equals("deskBindataRemove")) {
            doUpdate(deskRequestEvent, true);
            getBindataModel().setFieldId(deskRequestEvent.getBindataField());
            getBindataModel().setOwnerKey(deskRequestEvent.getUniqueKey());
            getBindataModel().doBindataClean();

        } else if ((action.equals("deskBindataZoom"))
                || action.equals("deskBindataExport")
                || action.equals("deskBindataImport")) {
            doUpdate(deskRequestEvent, true);
            getBindataModel().setFieldId(deskRequestEvent.getBindataField());
            getBindataModel().setOwnerKey(deskRequestEvent.getUniqueKey());

        } else if (action.equals("deskReferencesFrom")) {
            doReferencesFromSetting(deskRequestEvent);

        } else if (action.equals("deskReferenceSelect")) {
            doReferenceSelection();

        } else if (action.equals("deskReferenceDelete")) {
            doSelectionClean(deskRequestEvent.getRefField(),deskRequestEvent.getOwnerUniqueKey());

        } else if (action.equals("deskZoom")) {
            doZoom(deskRequestEvent);

        } else if (deskRequestEvent.getAction().equals(
                "deskRepeatedMetadata")) {
            doRepeatedMetadata(deskRequestEvent);

        } else if (action.equals("deskFormSubmit")) {
            // Full save including the container. Afterwards local changes are cleared for the
            // layered web model, and an empty selection returns the desk to table view.
            doUpdate(deskRequestEvent, false);
            if (getRecordTableModel() instanceof LayerRecordTableModelWebImpl)
                setLocalChanges(false);

            if (getRecordTableModel().getListSelectionModel()
                    .isSelectionEmpty()) {
                viewType = "table";
                currentPanelName = "table";
                getRecordTableModel().setCurrentPanelIndex(0);
            }

        } else if (action.equals("deskRepeatedTableEdit")) {
            doUpdate(deskRequestEvent, true);

            doRepeatedTableEdit(deskRequestEvent);

        } else if (action.equals("deskRepeatedTableRemove")
                || action.equals("deskRepeatedRemove")) {
            doUpdate(deskRequestEvent, true);
            doRepeatedRemove(deskRequestEvent);

        } else if ((action.equals("deskRepeatedCreate"))) {
            doUpdate(deskRequestEvent, true);
            doRepeatedCreate(deskRequestEvent);

        } else if (action.equals("deskFormSubmitByField")) {
            doUpdate(deskRequestEvent, true);
            doSubmitByField(deskRequestEvent.getSubmitFieldName().fieldName, deskRequestEvent.getSubmitFieldName().puk);
            
        } else if (action.equals("deskRepeatedTableCreate")) {
            doUpdate(deskRequestEvent, true);
            doRepeatedTableCreate(deskRequestEvent);

        } else if (action.equals("deskMetadata")) {
            doStartMetadata();

        } else if (action.equals("deskRefresh")) {
            refreshDeskAndCache(getMetadata());

        } else if (action.equals("deskViewsUse")) {
            viewsModel.useView(deskRequestEvent.getViewName(),
                    deskRequestEvent.getViewPath(), false);

        } else if (action.equals("deskFormUndo")) {

            // Undo runs only while editing on the layered web model. If undo leaves no current
            // row, table view is restored.
            if (isLocalChanges()
                    && (getRecordTableModel() instanceof LayerRecordTableModelWebImpl)) {
                getRecordTableModel().undoChanges(null);

                if (getRecordTableModel().getCurrentPrimaryKey() == null) {
                    viewType = "table";
                    currentPanelName = "table";
                    getRecordTableModel().setCurrentPanelIndex(0);
                }

                setLocalChanges(false);
            }
        }

        // A RuntimeException while loading the container resets the desk to table view before it
        // is rethrown. ContainerConcurrentModificationException is not caught here, because
        // loadContainerForCurrentRow resets the view itself.
        try {
            loadContainerForCurrentRow();
        } catch (RuntimeException e) {
			Log.err(e);
            viewType = "table";
            currentPanelName = "table";
            getRecordTableModel().setCurrentPanelIndex(0);
            throw e;
        }

    }

    /**
     * Prepares the referenced desk named in the event. It records the referring record's key, is
     * selectable only while this desk is edited, and gets filter state from the current reference
     * key and annotation. While editing it opens in table view for picking a row; otherwise it
     * shows its first form panel. Any exception is logged and wrapped.
     */
    private void doReference(DeskRequestEvent deskManRequestEvent) {
        try {
            PlaantUniqueKey ownerUniqueKey = deskManRequestEvent
                    .getOwnerUniqueKey();

            RecordConnector rc = getRecordTableModel().getRecordConnector(
                    ownerUniqueKey);

            String deskRefName = deskManRequestEvent.getInnerDeskName();
            DeskModel deskManModelRef = modelManager.getDeskModel(deskRefName);

            String refField = deskManRequestEvent.getRefField();

            ReferenceValue refVal = (ReferenceValue) rc.getFieldConnector(
                    refField).getProperty("ref");

            PlaantUniqueKey refPK = (PlaantUniqueKey) rc.getFieldConnector(
                    refField).getValue();

            deskManModelRef.getRecordTableModel().setReferrerPK(
                    rc.getPrimaryKey());

            deskManModelRef.setSelectable(isLocalChanges());

            deskManModelRef.getFilterModel().setRefDeskState(refPK, refVal);
            if (!isLocalChanges()) {
                deskManModelRef.viewType = "form";
                deskManModelRef.currentPanelName = deskManModelRef
                        .getFirstPanelName();
                deskManModelRef.getRecordTableModel().setCurrentPanelIndex(1);
            } else {
                deskManModelRef.viewType = "table";
                deskManModelRef.currentPanelName = "table";
                deskManModelRef.getRecordTableModel().setCurrentPanelIndex(0);
            }

            // Clears the annotation on the connector fetched from the model once it has been
            // handed to the filter model.
            rc.getFieldConnector(refField).putProperty(
                    "ref", null);

        } catch (Exception e) {
            Log.err(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the owner key on the inner desk before creating the row, so the new repeated row is
     * tied to the owner record.
     */
    private void doRepeatedCreate(DeskRequestEvent deskManRequestEvent)
            throws AddException, ApplicationErrorException {
        String deskInnerName = deskManRequestEvent.getInnerDeskName();
        DeskModel deskManModelInner = modelManager.getDeskModel(deskInnerName);

        PlaantUniqueKey puk = deskManRequestEvent.getOwnerUniqueKey();

        deskManModelInner.getRecordTableModel().setOwnerPK(puk);
        deskManModelInner.createRow();
    }

    private void doRepeatedRemove(DeskRequestEvent deskManRequestEvent)
            throws DeleteException, ApplicationErrorException {
        String deskInnerName = deskManRequestEvent.getInnerDeskName();
        DeskModel deskManModelInner = modelManager.getDeskModel(deskInnerName);

        PlaantUniqueKey puk = deskManRequestEvent.getUniqueKey();
        deskManModelInner.getRecordTableModel().remove(puk);
    }

    /**
     * Works like doRepeatedCreate and also makes the new row the inner desk's repeated-table key.
     */
    private void doRepeatedTableCreate(DeskRequestEvent deskManRequestEvent)
            throws AddException, ApplicationErrorException {
        String deskInnerName = deskManRequestEvent.getInnerDeskName();
        DeskModel deskManModelInner = modelManager.getDeskModel(deskInnerName);

        PlaantUniqueKey puk = deskManRequestEvent.getOwnerUniqueKey();

        deskManModelInner.getRecordTableModel().setOwnerPK(puk);

        PlaantUniqueKey createdKey = deskManModelInner.createRow();

        deskManModelInner.setRepeatedTableKey(createdKey);
    }

    private void doRepeatedTableEdit(DeskRequestEvent deskManRequestEvent) {
        String deskInnerName = deskManRequestEvent.getInnerDeskName();
        DeskModel deskManModelInner = modelManager.getDeskModel(deskInnerName);

        deskManModelInner.setRepeatedTableKey(deskManRequestEvent
                .getUniqueKey());
    }

    private void doRepeatedMetadata(DeskRequestEvent deskManRequestEvent) {
        String deskInnerName = deskManRequestEvent.getInnerDeskName();
        DeskModel deskManModelInner = modelManager.getDeskModel(deskInnerName);

        deskManModelInner.doStartMetadata();
    }

    /**
     * Opens the inner desk in table view for the owner key from the event. When this desk is
     * itself a repeated field desk, the inner desk also gets a filter on the event's desk name and
     * its owner field. This desk's container is dropped, so the next loadContainerForCurrentRow
     * builds a new one.
     */
    private void doZoom(DeskRequestEvent deskManRequestEvent)
            throws UpdateException {
        String deskInnerName = deskManRequestEvent.getInnerDeskName();
        DeskModel deskManModelInner = modelManager.getDeskModel(deskInnerName);

        PlaantUniqueKey puk = deskManRequestEvent.getOwnerUniqueKey();

        deskManModelInner.getRecordTableModel().setOwnerPK(puk);

        deskManModelInner.viewType = "table";
        deskManModelInner.currentPanelName = "table";
        deskManModelInner.getRecordTableModel().setCurrentPanelIndex(0);

        // ako je repeati filed desk -> podesi i filtrirnje za njega
        if (isRepeatedFieldDesk()) {

            deskManModelInner.getFilterModel().setInnerDeskFilter(
                    deskManRequestEvent.getDeskName(),
                    deskManModelInner.getOwnerFieldId());
        }

        getRecordTableModel().getContainerLayerModel()
                .setPlaantMemoryContainer(null);
    }

    /**
     * Restricts the referenced desk's filter to the unique keys carried in the event.
     */
    private void doReferencesFromSetting(DeskRequestEvent deskRequestEvent) {
        String refDeskName = deskRequestEvent.getDeskReferenced();
        DeskModel refDesk = modelManager.getDeskModel(refDeskName);

        refDesk.getFilterModel().setFilterIncludes(
                deskRequestEvent.getUniqueKeysReferenced());
    }

    /**
     * Does nothing unless this desk has local changes. In repeated-table mode the record under
     * repeatedTableKey is updated; otherwise rc stays null and updateRow uses the current record.
     */
    private void doUpdate(DeskRequestEvent event, boolean containerOnly)
            throws ValidationException, UpdateException,
            PlaantContainerException, ApplicationErrorException,
            ContainerConcurrentModificationException {

        if (!isLocalChanges())
            return;
        RecordConnector rc = null;

        if (isRepeatedTableMode()) {
            try {
                rc = getRecordTableModel().getRecordConnector(
                        getRepeatedTableKey());
            } catch (RecordNotFoundException e) {
                Log.err(e);
                throw new RuntimeException(e);
            }
        }
        updateRow(event.getSendedForm(), rc, containerOnly);
    }

    public void createMetadataModel() {
        metadataModel = new MetadataModel(this, bundle);
        metadataModel.setModelManager(modelManager);
    }

    /**
     * Each call creates a new MetadataModel that works on a clone, so edits there leave the record
     * table model's metadata untouched.
     */
    public void doStartMetadata() {
        createMetadataModel();
        try {
            Metadata metadata = (Metadata) getRecordTableModel().getMetadata()
                    .clone();
            metadataModel.setMetadata(metadata);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports a change of one field to the record table model. The record is the one under puk;
     * with a null puk it is the repeated-table record in that mode, or the current record
     * otherwise. Any exception becomes a RuntimeException.
     */
    public void doSubmitByField(String submitFieldName, PlaantUniqueKey puk) {

        try {

            RecordConnector recordConnector;

            if (puk == null) {
                if (isRepeatedTableMode()) {
                    recordConnector = getRecordTableModel().getRecordConnector(
                            getRepeatedTableKey());
                } else {
                    recordConnector = getRecordConnector();
                }
            } else {
                recordConnector = getRecordTableModel().getRecordConnector(puk);
            }

            FormDataChangedEvent formEvent = new FormDataChangedEvent(
                    submitFieldName,
                    recordConnector,
                    (byte) 1);

            getRecordTableModel().formDataChanged(formEvent);
            
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The editing flag lives on the container layer model, so this object keeps no copy of it.
     */
    public boolean isLocalChanges() {
        return getRecordTableModel().getContainerLayerModel().isLocalChanges();
    }

    public void setLocalChanges(boolean localChanges) {
        getRecordTableModel().getContainerLayerModel().setLocalChanges(
                localChanges);
    }

    /**
     * Events arrive here but every type falls through to the empty default.
     */
    public void recordTableModelChanged(RecordTableModelEvent e) {
        switch (e.getEventType()) {
        default:
        }

    }

    public PlaantUniqueKey getRepeatedTableKey() {
        return repeatedTableKey;
    }

    public void setRepeatedTableKey(PlaantUniqueKey repeatedTableKey) {
        this.repeatedTableKey = repeatedTableKey;
    }

    public DeskModel getOwnerDeskModel() {
        return ownerDeskModel;
    }

    public void setOwnerDeskModel(DeskModel ownerDeskModel) {
        this.ownerDeskModel = ownerDeskModel;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void visit(InputUrl iUrl, Object o) throws Exception {
        // nothing to collect from URL inputs
    }

    public void visit(PasswordBox pass, Object o) throws Exception {
        // nothing to collect from password boxes
    }

    /**
     * Stores the checkbox list's field id with its desk id, in the same layout as visit(CheckBox).
     */
    public void visit(CheckboxList chckbox, Object data) throws Exception {
        ArrayList pars = new ArrayList();

        pars.add(data);
        pars.add(chckbox.getDbFieldId());

        checkboxLists.add(pars);
    }

    public GroupsModel getGroupsModel() {
        return groupsModel;
    }

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

}
