/*
 * Drives the button beside a reference field. A click opens the referenced desk so the user can
 * pick a record, and the picked key is then written back into the field. In on-line edit state,
 * actionPerformed registers this object with the RefSelector under the full desk name, resets and
 * positions the referenced desk's table model, then pushes its layer. In off-line edit state, it
 * hands the request to the ReferenceAssistent. recordSelected then queues a HandleUpdate on the
 * event queue, which stores the key, updates the record and notifies the form. While a mediator is
 * plugged, a RefreshListener enables or disables the button on record events.
 */
package com.ixnovia.plaant.swing.widgets;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.desk.ReferenceValue;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.swing.FieldConnectorModel;
import com.ixnovia.plaant.swing.LayerController;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.RecordSelectedEvent;
import com.ixnovia.plaant.swing.RecordSelectedListener;
import com.ixnovia.plaant.swing.RefSelector;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.swing.forms.FormState;
import com.ixnovia.plaant.swing.forms.ReferenceAssistent;
import com.ixnovia.plaant.swing.forms.RendererStateHolder;
import com.ixnovia.util.Log;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * This class handles clicking of the reference "button".
 *  
 */
public class RefButtonAction implements ActionListener, RecordSelectedListener, FieldConnectorModel {
    /**
     * Passed to the off-line assistant with each request, and appended to fullDeskName.
     */
    String refClass; // full reference class name (including

    // the subpakage)

    String id; // id of the dbfield component

    ScreenForm form; // form containing the component

    private String fullDeskName; // suffix '_referenceFieldId_refClass' appended to the desk name

    private DbFieldComponent component; //parent component

    /**
     * Registered on the record mediator only between mediatorPlugged and mediatorUnplugged.
     */
    private RefreshListener ctrlListener = new RefreshListener();

    /**
     * Must be set through setRefButton before any record event reaches
     * handleRecordDependentProperties, which calls setEnabled on it.
     */
    private JButton refButton;

    /**
     * Used only in off-line edit state. If it is still null then, actionPerformed throws
     * IllegalStateException, which its own catch passes to the critical exception handler.
     */
    private ReferenceAssistent offLineHandler;

    /**
     * Constructs action for the reference button. The specified id identifies the reference field (not hidden one !).
     * The refClass specifies the desk (= classs), in which we want to select referenced object.
     * 
     * @param refClass
     *            full reference name including the subpackage.
     * @param frm
     *            form belonging to this button
     * @param id
     *            id of the dbfield component holding reference id
     */

    public RefButtonAction(String refClass, ScreenForm frm, String id) {
        this.refClass = refClass;
        this.id = id;
        // setScreenForm registers this object as the form's plug listener, so the form is what
        // calls mediatorPlugged and mediatorUnplugged.
        setScreenForm(frm);
        // Example: id 'cust' and refClass 'sales.Customer' give '_cust_sales.Customer'.
        fullDeskName = '_' + id + '_' + refClass;
    }

    /**
     * @see com.ixnovia.plaant.swing.FieldConnectorModel#getFieldId()
     */
    public String getFieldId() {
        return id;
    }

    /**
     * @see com.ixnovia.plaant.swing.FieldConnectorModel#getValue()
     */
    public Object getValue() {
        // Returns null, and the two setters below ignore their argument. The reference value is
        // read and written through the record's field connector instead.
        return null;
    }

    /**
     * @see com.ixnovia.plaant.swing.FieldConnectorModel#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
    }

    /**
     * @see com.ixnovia.plaant.swing.FieldConnectorModel#setReferece(boolean)
     */
    public void setReferece(boolean referece) {
    }

    public ReferenceAssistent getOffLineHandler() {
        return offLineHandler;
    }

    public void setOffLineHandler(ReferenceAssistent assistent) {
        offLineHandler = assistent;
    }

    /**
     * Sets the screen form.
     * 
     * @param frm
     */
    public void setScreenForm(ScreenForm frm) {
        if (frm != null)
            frm.addPlugListener(this);
        form = frm;
    }

    /**
     * 
     * @return screen form
     */
    public ScreenForm getScreenForm() {
        return form;
    }

    /**
     * 
     * @return the full name of the desk (FormId + '_referenceFieldId_linkedClassName')
     */
    public String getFullDeskName() {
        // Example: desk name 'Orders' with suffix '_cust_sales.Customer' gives
        // 'Orders_cust_sales.Customer', the name used for both the RefSelector registration and
        // the layer lookup.
        if (form != null && form.getRecordMediator() != null)
            return form.getRecordMediator().getRecordTableModel().getDeskName() + fullDeskName;
        else
            return null;
    }

    /**
     * Code that is executed on clicking into reference field. Assumes that the primary key (objectId) is stored in the
     * referring class (reference field) and searches in it. Sets and pushes the LayerController for the referenced
     * class. After the item has been selected the method recordSelected is invoked.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The RefSelector is registered and switched to selecting mode first, so that
            // recordSelected is called back for this desk name once the user picks a record.
            LayerManagerController lmc = LayerManagerController.getLayerManagerController(null);
            RefSelector rs = lmc.getRefSelector();
            rs.addRecordSelectedListener(this, getFullDeskName());
            rs.setSelecting(true);

            FormState stav = RendererStateHolder.getInstance().getState();
            // Any state other than on-line or off-line edit does nothing beyond the registration
            // above.
            if (stav.getStateId() == FormState.ON_LINE_EDIT_ID) {
                LayerController lc = lmc.getLayerController(getFullDeskName().trim(), null);
                // The desk model is positioned before pushLayer, so the layer opens already on the
                // current reference.
                setRefDeskState(lc.getModel().getRecordTableModel());

                lmc.pushLayer(lc);
            } else if (stav.getStateId() == FormState.OFF_LINE_EDIT_ID) {
                if (offLineHandler == null)
                    throw new IllegalStateException("the 'offlinehandler' must be set before !");

                DbFieldComponent dbFieldComp = getComponent();
                // Off-line, the component's database field id, not this action's id, goes to the
                // assistant together with the class name.
                String dbField = dbFieldComp.getDbFieldId();

                offLineHandler.referenceRequest(refClass, dbField);
            }
        } catch (RuntimeException e1) {
            // Runtime exceptions and checked exceptions both go to the critical exception handler,
            // so nothing propagates to the Swing caller.
            Environment.get().getCriticalExceptionHandler().handleException(e1);
        } catch (Exception e1) {
            Environment.get().getCriticalExceptionHandler().handleException(e1);
        }
    }

    /**
     * Resets the referenced desk, tells it which record and field refer to it, then picks the page
     * to show. If the field's 'ref' property names a column as '<id>.<column>', the desk is sorted
     * on that column and the first row matching the stored value is shown. Otherwise, or when
     * nothing matches, the page of the key held in the field is shown.
     */
    private void setRefDeskState(RecordTableModel rtmRef) throws RecordNotFoundException, RemoteException {
        String refFieldToSort = null;
        // Clearing the selection, going back to panel 0 and calling first() all happen before the
        // desk is positioned below.
        rtmRef.getListSelectionModel().clearSelection();
        rtmRef.setCurrentPanelIndex(0);
        rtmRef.first(); //resetuj filtry atd..
        PlaantUniqueKey pk;

        RecordConnector rc = form.getRecordMediator().getRecordConnector();
        // The referrer field id and the referring record's primary key are recorded on the
        // referenced desk before it is shown.
        rtmRef.setReferrerFieldId(id);
        rtmRef.setReferrerPK(rc.getPrimaryKey());

        FieldConnector fcon = rc.getFieldConnector(id);
        ReferenceValue refVal = (ReferenceValue) fcon.getProperty("ref");
        if (refVal != null) {
            String refPropS = refVal.getReferenceFieldName();
            int dotPos = refPropS.indexOf(".");
            // For "cust.name" with id "cust" the sort column is "name". A name without a dot gives
            // no sort column.
            String firstPart = dotPos < 0 ? null : refPropS.substring(0, dotPos);
            if (firstPart != null && firstPart.equals(id)) {
                refFieldToSort = refPropS.substring(dotPos + 1);
            }
        }
        // With no sort column, the page is chosen by the field's stored key. getReferencedPK
        // returns null if reading it failed.
        if (refFieldToSort == null) {
            PlaantUniqueKey refPK = getReferencedPK(rtmRef);
            rtmRef.showPage(refPK);
            return;
        }
        boolean found = false;
        Object searchValue = refVal.getValue();
        Metadata mtd = rtmRef.getMetadata();
        Columns cols = mtd.getColumns();
        // A column that is missing from the desk's metadata throws UnsupportedOperationException,
        // which actionPerformed passes to the critical exception handler.
        if (cols == null || cols.getColumn(refFieldToSort) == null) {
            throw new UnsupportedOperationException(refFieldToSort + ":column not set in ref table");
        } else {
            Column col = cols.getColumn(refFieldToSort);
            Sort srt = mtd.getSort();
            boolean changeSort = true;
            // The sort is kept when its first rule already uses the column. Example: rules [name,
            // date] with column 'name' stay as they are, while [date, name] are replaced by a
            // single rule on 'name'.
            if (srt != null && srt.getRulesCount() > 0 && srt.getRule(0).getColumn().getColumnName().equals(refFieldToSort)) {
                changeSort = false;
            }
            if (changeSort) {
                srt = new Sort();
                srt.addRule(new SortRule(col, false));
                mtd.setSort(srt);
                // The new sort is written to preferences before the model is told about it, so the
                // stored metadata for this desk carries the new sort.
                storeRefMetadata(mtd, rtmRef.getDeskName());
                try {
                    // If applying the metadata fails, the error is logged and rethrown as an
                    // IllegalStateException that carries only the message text.
                    rtmRef.metadataChanged(mtd);
                } catch (Exception e) {
                    Log.err(e);
                    throw new IllegalStateException(e.toString());
                }
            }

            pk = null;
            if (searchValue != null) {
                // The search uses the column's position within cols. A null stored value skips the
                // search.
                int idx = cols.getColumnIndex(col);
                pk = rtmRef.getFirstMatchPK(idx, searchValue);
            }
            // If there is no match or no value, the page is chosen by the field's stored key, as
            // in the unsorted case.
            if (pk == null) {
                pk = getReferencedPK(rtmRef);
            }
            rtmRef.showPage(pk);
        }

    }

    /**
     * @param mtd
     * @param deskName
     * @throws RemoteException
     */
    private void storeRefMetadata(Metadata mtd, String deskName) throws RemoteException {
        // The preference key is the desk name followed by MetadataImpl's default extension, and
        // the stored value is the metadata as XML.
        String key = deskName + MetadataImpl.getMetadataNameDefaultExtension();
        Environment.get().getPrefs().setString(key, mtd.convertToXml(), null);
    }

    /**
     * Reads the referring field's current value as a PlaantUniqueKey. Any exception, including a
     * failed cast, is logged and yields null.
     */
    private PlaantUniqueKey getReferencedPK(RecordTableModel rtmRef) {
        try {

            RecordMediator rm = form.getRecordMediator();

            RecordConnector rc = rm.getRecordConnector();

            return (PlaantUniqueKey) rc.getFieldConnector(id).getValue();
        } catch (Exception e) {
            Log.err(e);
            return null;
        }
    }

    /**
     * Selection was done. Put the referenced value into reference field.
     */
    public void recordSelected(RecordSelectedEvent event) {
        Log.deb("REF: VYBRANO Z DESKU " + refClass + " PK=" + event.getPrimaryKey());
        RecordMediator rm = form.getRecordMediator();
        // With no mediator plugged, the selection is dropped.
        if (rm == null)
            return;

        LayerManagerController lmc = LayerManagerController.getLayerManagerController(null);
        lmc.getRefSelector();
        Log.deb("Jsem v:" + rm.getRecordTableModel().getDeskName());
        // invokeLater runs the update after the events already queued, not inside the selector's
        // callback.
        EventQueue.invokeLater(new HandleUpdate(event.getPrimaryKey()));

    }

    /**
     * Handle refernce update - call it throug event queue...
     */
    public class HandleUpdate implements Runnable {
        /**
         * The key chosen in the desk. A null key clears the 'ref' property without setting a
         * value.
         */
        Object primaryKey;

        public HandleUpdate(Object pk) {
            primaryKey = pk;
        }

        public void run() {

            try {
                RecordMediator rm = form.getRecordMediator();
                RecordConnector rc = rm.getRecordConnector();
                // The 'ref' property is cleared in both branches, before any value is written.
                rc.getFieldConnector(id).putProperty("ref", null);
                // A non-null key is stored, written through the table model and reported to the
                // form with change code 1. A null key only fires recordModified on the mediator.
                if (primaryKey != null) {
                    rc.getFieldConnector(id).setValue(primaryKey);
                    rm.getRecordTableModel().update(rc);

                    form.fieldChanged(id, (byte) 1);
                } else {
                    rm.fireRecordModified();
                }
            } catch (Exception ex) {
                // Failures here are only logged, so the field can be left unchanged without any
                // message to the user.
                Log.err(ex);
            }

        }
    }

    /**
     * The listener added here must be removed through mediatorUnplugged while the same mediator is
     * still on the form.
     */
    public void mediatorPlugged() {
        form.getRecordMediator().addRecordMediatorListener(ctrlListener);
    }

    /**
     * Enables the button only when the field is not state-hidden, the component has edit access
     * and the field is not state-read-only. It returns false only in the hidden case. Example: an
     * editable component in a read-only state gives a disabled button and returns true.
     */
    @Override
    public boolean handleRecordDependentProperties(FieldConnector fc) {
        JComponent jcmp = refButton;


        if (SecurityApplication.isStateDependentHidden(fc)) {
            jcmp.setEnabled(false);
            return false;
        }
        if (component.hasEditAccess()) {
            if (SecurityApplication.isStateDependentReadOnly(fc)) {
                jcmp.setEnabled(false);
            } else {
                jcmp.setEnabled(true);

            }
        } else {
            jcmp.setEnabled(false);
        }

        return true;
    }

    public void mediatorUnplugged() {
        form.getRecordMediator().removeRecordMediatorListener(ctrlListener);
    }

    /**
     * Re-runs handleRecordDependentProperties for this field whenever a record is activated or
     * modified, passing any runtime failure to the critical exception handler.
     */
    private class RefreshListener implements RecordMediatorListener {

        @Override
        public void recordActivated(RecordMediatorEvent evt) {
            try {
                FieldConnector fc = evt.getRecordConnector().getFieldConnector(getFieldId());
                handleRecordDependentProperties(fc);
            } catch (RuntimeException e) {
                Environment.get().getCriticalExceptionHandler().handleException(e);
            }
        }

        @Override
        public void recordDeleted(RecordMediatorEvent evt) {
        }

        @Override
        public JComponent getYourGuiComponent(String fieldName) {
            // Hands the mediator the button only for this field's id. Any other name, or null,
            // gets null.
            if (fieldName != null && fieldName.equals(getFieldId())) {
                return refButton;
            }
            return null;
        }

        @Override
        public void recordModified(RecordMediatorEvent evt) {
            try {
                handleRecordDependentProperties(evt.getRecordConnector().getFieldConnector(getFieldId()));
            } catch (RuntimeException e) {
                Environment.get().getCriticalExceptionHandler().handleException(e);
            }
        }

    }

    public DbFieldComponent getComponent() {
        return component;
    }

    /**
     * The component supplies hasEditAccess for enabling the button and getDbFieldId for off-line
     * requests, so it must be set before either is needed.
     */
    public void setComponent(DbFieldComponent component) {
        this.component = component;
    }

    public void setRefButton(JButton button) {
        refButton = button;
    }

}
