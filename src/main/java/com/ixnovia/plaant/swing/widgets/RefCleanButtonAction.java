/*
 * Handles the button that clears a reference field. A click sets the field connector's value to
 * null, removes its 'ref' property, writes the record through the table model and tells the form
 * that the field changed. Like the reference button, it registers itself as the form's plug
 * listener. While a mediator is plugged, a RefreshListener enables the button only when the field
 * is not state-hidden, the component has edit access and the field is not state-read-only.
 */
package com.ixnovia.plaant.swing.widgets;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.swing.FieldConnectorModel;
import com.ixnovia.plaant.swing.PlugListener;
import com.ixnovia.plaant.swing.ScreenForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * This class handles clicking of the "refClean" button. (For field marked by ref clear marker)
 *  
 */
public class RefCleanButtonAction implements ActionListener, PlugListener, FieldConnectorModel {
    private String id;

    private ScreenForm form;

    /**
     * Added to the mediator in mediatorPlugged and removed in mediatorUnplugged.
     */
    private RefreshListener ctrlListener = new RefreshListener();

    private DbFieldComponent component;

    private JButton refCleanButton;

    /**
     * Constructs action for the refClean button.
     * 
     * @param frm
     *            form on which the component lies
     * @param id
     *            id of the dbField component
     */
    public RefCleanButtonAction(ScreenForm frm, String id) {
        this.id = id;
        setScreenForm(frm);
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
        // Returns null, and the setters ignore their argument. The value is cleared through the
        // field connector instead.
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

    public void setComponent(DbFieldComponent button) {
        component = button;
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
     * Returns false only when the field is state-hidden. Both refCleanButton and component must be
     * set before the first record event arrives.
     */
    @Override
    public boolean handleRecordDependentProperties(FieldConnector fc) {
        JComponent jcmp = refCleanButton;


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

    /**
     * 
     * @return screen form
     */
    public ScreenForm getScreenForm() {
        return form;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            RecordMediator rm = form.getRecordMediator();
            // A click with no mediator plugged does nothing.
            if (rm == null)
                return;
            RecordConnector rc = rm.getRecordConnector();
            // Both the value and the 'ref' property are cleared before update writes the record.
            rc.getFieldConnector(id).setValue(null);
            rc.getFieldConnector(id).putProperty("ref", null);
            rm.getRecordTableModel().update(rc);
            // Uses the same change code 1 that the reference button's update sends.
            form.fieldChanged(id, (byte) 1);

        } catch (RecordNotFoundException e1) {
            // RecordNotFoundException from update and runtime exceptions both go to the critical
            // exception handler.
            Environment.get().getCriticalExceptionHandler().handleException(e1);

        } catch (RuntimeException ex) {
            Environment.get().getCriticalExceptionHandler().handleException(ex);

        }
    }

    public void mediatorPlugged() {
        form.getRecordMediator().addRecordMediatorListener(ctrlListener);
    }

    public void mediatorUnplugged() {
        form.getRecordMediator().removeRecordMediatorListener(ctrlListener);
    }

    private class RefreshListener implements RecordMediatorListener {

        /**
         * Unlike the reference button's listener, these handlers catch nothing, so a runtime
         * failure reaches the mediator that fired the event.
         */
        @Override
        public void recordActivated(RecordMediatorEvent evt) {

            FieldConnector fc = evt.getRecordConnector().getFieldConnector(getFieldId());
            handleRecordDependentProperties(fc);
        }

        @Override
        public void recordDeleted(RecordMediatorEvent evt) {
        }

        @Override
        public JComponent getYourGuiComponent(String fieldName) {
            // Hands the mediator the button only for this field's id, and null for anything else.
            if (fieldName != null && fieldName.equals(getFieldId())) {
                return refCleanButton;
            }
            return null;
        }

        @Override
        public void recordModified(RecordMediatorEvent evt) {
            handleRecordDependentProperties(evt.getRecordConnector().getFieldConnector(getFieldId()));

        }

    }

    public void setRefCleanButton(JButton button) {
        this.refCleanButton = button;
    }

}
