/*
 * Renders one step of a multi-panel wizard as HTML and copies the values a browser submits back
 * into the wizard's record connector. The constructor takes the business method, model manager,
 * record connector and wizard model from the controller, sets step 1 and calls doStep, which
 * derives the step label, the Finish-or-Next choice and whether Previous shows. Each request is
 * expected to hand its submitted form to setSendedForm before doNext or doPrev. Both of those run
 * doPanelLeave, which reads that form and then lets the wizard model react to leaving the panel.
 * getWizardPanel builds markup for the panel at the 1-based currentStep, through a panel form
 * renderer or field by field.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;
import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.dbdef.WizardUI;
import com.ixnovia.plaant.dbdef.forms.containers.WizardPanelForm;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.BinaryDataState;
import com.ixnovia.plaant.swing.forms.DbListSource;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.ui.table.StringMultiListField;
import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.HtmlFormField;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.forms.WebForm;
import com.ixnovia.plaant.www.forms.WebFormRenderer;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.WizardControllerModel;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.plaant.www.util.WebUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

/**
 * Keeps one wizard's navigation state between requests. The pieces of a panel's HTML are built by
 * private producers and nested in a fixed order.
 */
public class WebWizardView {
    private GenericFormatter formatter;
    private Environment env;
    private ModelManager mm;
    private BusinessMethod bm;
    /**
     * Panel count cached from the wizard UI. Only the constructor and rebuildWizard refresh it,
     * and getStepsNumber reports 0 as 1.
     */
    private int totalSteps;
    /**
     * 1-based position in the wizard UI's panel list. doPrev, doNext and setCurrentStep do not
     * bound it, and outside 1..panel count the panel lookups return null.
     */
    private int currentStep;
    /**
     * Set by doStep, and read by producePanelTop to choose between the Finish and Next buttons and
     * to guard Previous.
     */
    private boolean finish;
    private boolean prevVisible;
    /**
     * Header text such as the bundle's "Step" string, the step number, the "Of" string and the
     * total. doStep sets it to "" when the panel excludes the label.
     */
    private String infoLabel;
    /**
     * Last form handed in by setSendedForm. It must be set before doNext, doPrev or doPanelLeave,
     * because updateWizardRecordConnector reads it directly.
     */
    private HtmlForm sendedForm;
    private ResourceBundle bundle;
    private WizardControllerModel wizardController;
    private RecordConnector wizardRecordConnector;
    private WizardModel wizardModel;

    /**
     * bm and mm must be assigned before the formatter, bundle and totalSteps that depend on them,
     * and totalSteps before doStep, whose label and finish test use getStepsNumber.
     */
    public WebWizardView(WizardControllerModel wizardController) {
        this.wizardController = wizardController;
        this.bm = wizardController.getBusinessMethod();
        this.mm = wizardController.getModelManager();
        this.formatter = new GenericFormatter(mm.getEnvironment().getBrowser());
        env = mm.getEnvironment();
        wizardRecordConnector = wizardController.getWizardRecordConnector();
        wizardModel = wizardController.getWizardModel();
        // Client bundle for the environment's locale. It supplies the step label, the validation
        // headline and the button captions.
        this.bundle = ResourceBundle.getBundle(mm.getEnvironment().getClientBundleName(), mm.getEnvironment().getLocale());
        currentStep = 1;
        totalSteps = bm.getWizardUI().getWizardPanels().size();
        doStep();
    }

    /**
     * Recounts panels after the wizard UI's list changes. It does not rerun doStep, so the label
     * and the finish flag keep their old values until the next navigation.
     */
    public void rebuildWizard() {
        totalSteps = bm.getWizardUI().getWizardPanels().size();
    }

    /**
     * Returns current wizard panel HTML content.
     */
    public String getWizardPanel()
    {

        // Assumes currentStep points at an existing panel, since producePanelTitle reads the panel
        // directly. The title is built first and nested inside the top row, then the top row and
        // the field markup are joined into one table.
        WizardUI.WizardPanel wp = getCurrentWizardPanel();


        String panelTitle = producePanelTitle(wp);
        String panelTop = producePanelTop(wp,panelTitle);
        String panelPars = producePanelPars(wp);
        String panelWizard = producePanelWizard(panelTop,panelPars);

        return producePanelContainer(panelWizard);
    }

    /**
     * Returns true at the first file-upload field of the current panel, and false when there is
     * none, including for a panel with no fields.
     */
    public boolean isCurrentPanelBinary() {
        WizardUI.WizardPanel wp = getCurrentWizardPanel();

        Iterator itrFields = wp.getPanelFields().iterator();
        DbField dbf;
        while (itrFields.hasNext()) {
            dbf = (DbField) itrFields.next();

            DbFieldRepresentation fldRepresentation = dbf.getRepresentation();
            if (fldRepresentation.equals(DbFieldRepresentation.FILE_TEXT_FIELD))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Configures wizard steps.
     */
    private void doStep() {
        // Worked example: on step 2 of 4, finish is false and prevVisible is true. On step 4 of 4,
        // finish is true unless the panel forbids finishing, in which case Next stays on the last
        // step. With zero panels, getStepsNumber is 1 and wp is null, so step 1 counts as the
        // finish step.
        WizardUI.WizardPanel wp = getCurrentWizardPanel();

        infoLabel = ResourceBundleHelper.getString(bundle, "Step") + currentStep + " " + ResourceBundleHelper.getString(bundle, "Of") + " " + getStepsNumber();

        if (currentStep == getStepsNumber() && (wp == null || !wp.isForbidFinish())) {
            finish = true;
        }
        else {
            finish = false;
        }

        // Previous shows from step 2 onward, unless the panel's exclude flag below overrides it.
        prevVisible = (currentStep > 1);

        if (wp != null && wp.isExcludeInfoLabel()) {
            infoLabel = "";
        }

        if (wp != null && wp.isExcludePrevButton()) {
            prevVisible = false;
        }
    }

    /**
     * Linear walk that counts panels from 1 until the count equals currentStep. It returns null
     * when currentStep is below 1 or beyond the list.
     */
    private WizardUI.WizardPanel getCurrentWizardPanel()
    {
        int counter = 0;
        Iterator itPanels = bm.getWizardUI().getWizardPanels().iterator();
        while (itPanels.hasNext()) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
            ++counter;
            if (counter == currentStep) {
                return wp;
            }
        }
        return null;
    }

    /**
     * Zero panels count as one step, so the label reads "… 1" and step 1 is treated as the last
     * one.
     */
    public int getStepsNumber() {
        if (totalSteps == 0) return 1;
        return totalSteps;
    }

    public int getCurrentStep() {
        return currentStep;
    }


    /**
     * Outermost stage of getWizardPanel. It returns the wizard markup unchanged through a fresh
     * buffer.
     */
    private String producePanelContainer(String panelWizard) {
        final String DISABLED = " DISABLED ";
        StringBuffer tableDef = new StringBuffer();
        tableDef.append(panelWizard);
        return tableDef.toString();
    }

    /**
     * The leave runs first so the current panel's values are stored and checked against its own
     * name. If it throws, currentStep is not changed and the user stays on this panel. There is no
     * lower bound on the decrement.
     */
    public void doPrev() throws ValidationException, WizardException, ApplicationErrorException {
        doPanelLeave();
        --currentStep;
        doStep();
    }

    /**
     * Same order as doPrev: store, validate and notify the model, and advance only if none of that
     * throws. There is no upper bound on the increment.
     */
    public void doNext() throws ValidationException, WizardException, ApplicationErrorException {
        doPanelLeave();
        ++currentStep;
        doStep();
    }

    /**
     * Same 1-based walk as getCurrentWizardPanel, but it yields the panel name, or null when
     * currentStep is out of range.
     */
    private String getCurrentPanel() {
        Iterator it = bm.getWizardUI().getWizardPanels().iterator();
        int i = 0;
        while (it.hasNext()) {
            ++i;
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) it.next();
            if (i == currentStep) return wp.getPanelName();
        }
        return null;
    }

    /**
     * Submitted values are copied first, so panelLeave sees the user's input. A
     * ValidationException from that copy propagates before the model is asked. A non-null message
     * from the model goes to the controller for display, and a RuntimeException is logged and
     * wrapped as ApplicationErrorException.
     */
    public void doPanelLeave() throws ValidationException, WizardException, ApplicationErrorException {
        String panelName = getCurrentPanel();
        updateWizardRecordConnector();
        try {
            WizardMessage wmsg = wizardModel.panelLeave(panelName);
            if (wmsg != null) {
                wizardController.createWebMessage(wmsg);
            }
        }
        catch (RuntimeException e) {
            Log.err(e);
            throw new ApplicationErrorException(e);
        }
    }

    /**
     * Parses the web string with the locale-aware formatter. It returns true after recording the
     * field's name, human name and parse message in vex. On failure setValue is never reached, so
     * the connector keeps its previous value. COMBO_DATE fields use this path too.
     */
    private boolean saveTextFieldValue(String webVal, FieldConnector fc, DbField dbf, ValidationException vex) {
        try {
            fc.setValue(formatter.parse(webVal, dbf, mm.getEnvironment().getLocale(), bundle));
            return false;
        } catch (FormattingException e) {
            vex.addField(dbf.getName(), dbf.getHumanName(), e.getMessage(), false);
            return true;
        }
    }

    /**
     * Same parse-and-report logic as saveTextFieldValue, used for text areas.
     */
    private boolean saveTextAreaFieldValue(String webVal, FieldConnector fc, DbField dbf, ValidationException vex) {
        try {
            fc.setValue(formatter.parse(webVal, dbf, mm.getEnvironment().getLocale(), bundle));
            return false;
        } catch (FormattingException e) {
            vex.addField(dbf.getName(), dbf.getHumanName(), e.getMessage(), false);
            return true;
        }
    }

    /**
     * setSendedForm rewrites checkbox entries to "true" or "false". Only the exact string "true"
     * becomes Boolean true, and any other string becomes false.
     */
    private void saveCheckFieldValue(String webVal, FieldConnector fc) {
        fc.setValue(webVal.equals("true") ? new Boolean(true) : new Boolean(false));

    }

    /**
     * Combo, list and radio values are stored as the raw submitted string, without parsing.
     */
    private void saveComboValue(String webVal, FieldConnector fc) {
        fc.setValue(webVal);
    }

    private void saveListValue(String webVal, FieldConnector fc) {
        fc.setValue(webVal);
    }

    private void saveRadioValue(String webVal, FieldConnector fc) {
        fc.setValue(webVal);
    }

    /**
     * The value is the semicolon-joined list of checked items that setSendedForm assembles.
     */
    private void saveCheckListValue(String webVal, FieldConnector fc) {
        fc.setValue(webVal);
    }

    /**
     * An empty or null file name means no new file was chosen, so the connector keeps its old
     * value.
     */
    private void saveFileTextFieldValue(String fileName, byte[] binaryValue, FieldConnector fc) {
        BinaryData val;
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        MimeType mt;
        try {
            // The MIME type comes from the file name. When it cannot be parsed, the error is
            // logged and the upload is dropped silently rather than reported as a validation
            // error.
            mt = BinaryData.mimeFromName(fileName);
        }
        catch (MimeTypeParseException e) {
            Log.err(e);
            return;
        }

        val = new BinaryData(mt, fileName, binaryValue);
        // Marked INSERTED so the stored binary is treated as newly added data.
        val.setState(BinaryDataState.INSERTED);

        fc.setValue(val);
    }

    /**
     * Normalises the current panel's checkbox fields before storing the form, because an unticked
     * HTML checkbox is not submitted at all. A CHECK field becomes "true" if present, or is added
     * as "false". For a CHKL field, each ticked item arrives as its own field named
     * field_item_chklAnnotation. For example, colors_red_chklAnnotation and
     * colors_blue_chklAnnotation become "red;blue", in form order, and no ticks give "".
     */
    public void setSendedForm(HtmlForm sendedForm) {
        
        if(bm.getWizardUI()!=null) {
       
            Iterator it = bm.getWizardUI().getWizardPanels().iterator();
            while (it.hasNext()) {
                WizardUI.WizardPanel wp = (WizardUI.WizardPanel) it.next();
                // Only the panel whose name matches the current step's panel is normalised. Fields
                // of other panels are left as submitted.
                if (wp.getPanelName().equals(getCurrentPanel())) {
                    Iterator it1 = wp.getPanelFields().iterator();
                    while (it1.hasNext()) {
                        DbField field = (DbField) it1.next();
                        DbFieldRepresentation fieldType = field.getRepresentation();

                        if (fieldType.equals(DbFieldRepresentation.CHECK)) {
                            if (sendedForm.get(field.getName()) != null) {
                                sendedForm.get(field.getName()).value = "true";
                            }
                            else {
                                sendedForm.add(new HtmlFormField(field.getName(), null, "false", null));
                            }
                        }
                        if (fieldType.equals(DbFieldRepresentation.CHKL)) {
                            Iterator itHtmlFormFields = sendedForm.getFields().iterator();
                            String multiListValue = "";
                            String delim = "";

                            while (itHtmlFormFields.hasNext()) {
                                HtmlFormField htmlField = (HtmlFormField) itHtmlFormFields.next();
                                if (htmlField.fieldName.endsWith("_chklAnnotation")) {

                                    String prefix = field.getName() + "_";
                                    String fieldname = htmlField.fieldName;

                                    // The prefix and length test keeps the substring indices
                                    // valid. "colors__chklAnnotation" has length 22, which is 7 +
                                    // 15, so it passes and yields an empty item.
                                    if (!fieldname.startsWith(prefix) || fieldname.length() < prefix.length() + "_chklAnnotation".length())
                                        continue; //neni nas chkl field
                                    String checked = fieldname.substring(prefix.length(), fieldname.length() - "_chklAnnotation".length());

                                    multiListValue += delim + checked;
                                    delim = ";";
                                }
                            }

                            // The joined value replaces or creates the field's own entry, so
                            // updateWizardRecordConnector finds a value even when nothing was
                            // ticked.
                            HtmlFormField checkboxListFld = sendedForm.get(field.getName());
                            if (checkboxListFld == null) {
                                sendedForm.add(new HtmlFormField(field.getName(), null, multiListValue, null));

                            }
                            else {
                                checkboxListFld.value = multiListValue;
                            }

                        }
                    }
                }
            }
            
        }
        
        this.sendedForm = sendedForm;
    }

    /**
     * Transfers information from submited form to wizard model
     */
    protected void updateWizardRecordConnector() throws ValidationException {
        boolean errors = false;
        // The message found under key Msg0024 is the headline of the collected validation error.
        ValidationException vex = new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0024"));
        Iterator itPanels = bm.getWizardUI().getWizardPanels().iterator();
        while (itPanels.hasNext()) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
            Iterator itrFields = wp.getPanelFields().iterator();
            DbField dbf;
            while (itrFields.hasNext()) {
                dbf = (DbField) itrFields.next();
                String fldName = dbf.getName();
                DbFieldRepresentation fldRepresentation = dbf.getRepresentation();

                FieldConnector fc = wizardRecordConnector.getFieldConnector(fldName);

                // Hidden and read-only fields are rendered disabled, and browsers do not submit
                // disabled inputs. Skipping them also keeps a crafted submission from writing to them.
                if (SecurityApplication.isStateDependentHidden(fc) || SecurityApplication.isStateDependentReadOnly(fc)) continue;

                if (sendedForm.get(fldName) == null) continue;
                String webVal = sendedForm.get(fldName).value;
                if (webVal != null) {
                    // The exact literal "[null]" is turned into a real null before parsing or
                    // storing.
                    if (webVal.equals("[null]")) webVal = null;
                }
                
                // For file fields the submitted string serves as the file name and the same form
                // field's binary payload as the content.
                if (fldRepresentation.equals(DbFieldRepresentation.FILE_TEXT_FIELD)) {
                    saveFileTextFieldValue(webVal, sendedForm.get(fldName).binaryValue, fc);

                }
                else if (fldRepresentation.equals(DbFieldRepresentation.TEXT_FIELD)) {
                    if (saveTextFieldValue(webVal, fc, dbf, vex)) errors = true;

                }
                else if (fldRepresentation.equals(DbFieldRepresentation.TEXT_AREA)) {
                    if (saveTextAreaFieldValue(webVal, fc, dbf, vex)) errors = true;

                }
                else if (fldRepresentation.equals(DbFieldRepresentation.COMBO_DATE)) {
                    // Date combos go through the text-field parser, so format errors are reported
                    // the same way.
                    if (saveTextFieldValue(webVal, fc, dbf, vex)) errors = true;

                }
                else if (fldRepresentation.equals(DbFieldRepresentation.CHECK))  {
                    saveCheckFieldValue(webVal, fc);
                }
                else if (fldRepresentation.equals(DbFieldRepresentation.COMBO)) {
                    saveComboValue(webVal, fc);

                }
                else if (fldRepresentation.equals(DbFieldRepresentation.LIST))
                    saveListValue(webVal, fc);
                else if (fldRepresentation.equals(DbFieldRepresentation.CHKL)) {
                    saveCheckListValue(webVal, fc);

                }
                else if (fldRepresentation.equals(DbFieldRepresentation.RADIO))
                    saveRadioValue(webVal, fc);
            }
        }

        // Thrown only after the loop, so a failure leaves the valid fields already written to the
        // connector.
        if (errors) throw vex;
    }

    /**
     * Two-row table. The first row comes from producePanelTop (icon cell, then controls and
     * title). The second row has an empty first cell, so the fields line up under the title
     * column.
     */
    private String producePanelWizard(String panelTop, String panelPars) {
        StringBuffer tableDef = new StringBuffer();
        tableDef.append("<table width=\"100%\">");
        tableDef.append(panelTop);
        tableDef.append("<tr>");
        tableDef.append("<td>");
        tableDef.append("</td>");
        tableDef.append("<td>");
        tableDef.append(panelPars);
        tableDef.append("</td>");
        tableDef.append("</tr>");
        tableDef.append("</table>");

        return tableDef.toString();
    }

    /**
     * Renders an input named fld_DEFAULT_ plus the field name. Its value is formatted for the
     * locale and passed through Messages.filter before it goes inside the quoted attribute. A
     * hidden field is disabled and shows asterisks instead of its value, and a read-only field is
     * disabled but shows the value. The formatter's format example, when present, becomes the
     * tooltip.
     */
    private String loadTextField(String fldName, FieldConnector fc, DbField dbf) {
        String formExample = new GenericFormatter(mm.getEnvironment().getBrowser()).getFormatExample(dbf, env.getLocale(), bundle);

        StringBuffer retVal = new StringBuffer();
        String tx = formatter.format(fc.getValue(), dbf, env.getLocale(), true);
        tx = Messages.filter(tx);

        if (dbf.getType().equals(DbFieldType.PASSWORD_TYPE)) {
            retVal.append("<input type=password name=\"").append("fld_DEFAULT_");
        }
        else {
            retVal.append("<input type=text name=\"").append("fld_DEFAULT_");
        }
        retVal.append(fldName).append("\" value=\"");
        final String DIS = " DISABLED ";
        final String disabled;
        if (SecurityApplication.isStateDependentHidden(fc)) {
            disabled = DIS;
            tx = "*****";
        }
        else if (SecurityApplication.isStateDependentReadOnly(fc)) {
            disabled = DIS;
        }
        else {
            disabled = "";
        }
        retVal.append(tx);
        retVal.append("\"");
        retVal.append(disabled);
        if (formExample != null) retVal.append(" title=\"" + formExample + "\"");
        retVal.append("/>");

        return retVal.toString();
    }

    /**
     * Text area of five rows under the same fld_DEFAULT_ naming. A hidden field renders disabled
     * with empty content, and a read-only field disabled with its filtered value.
     */
    private String loadTextAreaField(String fldName, FieldConnector fc, DbField dbf) {
        final int TEXT_AREA_ROWS = 5;
        String formExample = new GenericFormatter(mm.getEnvironment().getBrowser()).getFormatExample(dbf, env.getLocale(), bundle);

        StringBuffer retVal = new StringBuffer();
        String tx = formatter.format(fc.getValue(), dbf, env.getLocale(), true);
        tx = Messages.filter(tx);

        retVal.append("<textarea name=\"").append("fld_DEFAULT_");
        retVal.append(fldName).append("\"");
        final String DIS = " DISABLED ";
        final String disabled;
        if (SecurityApplication.isStateDependentHidden(fc)) {
            disabled = DIS;
            tx = "";
        }
        else if (SecurityApplication.isStateDependentReadOnly(fc)) {
            disabled = DIS;
        }
        else {
            disabled = "";
        }
        retVal.append(disabled);
        if (formExample != null) retVal.append(" title=\"" + formExample + "\"");
        retVal.append(" rows=\"" + TEXT_AREA_ROWS + "\"");
        retVal.append(">");
        retVal.append(tx);
        retVal.append("</textarea>");

        return retVal.toString();
    }

    /**
     * Text input for a date, followed by a calendar image button only when the field is editable.
     * The button's script calls displayDatePicker with the input name, the two format strings from
     * WebUtilities and the locale language. It returns false so the click does not trigger the
     * button's own action.
     */
    private String loadComboDate(String fldName, FieldConnector fc, DbField dbf) {
        String formExample = new GenericFormatter(mm.getEnvironment().getBrowser()).getFormatExample(dbf, env.getLocale(), bundle);

        StringBuffer retVal = new StringBuffer();
        String tx = formatter.format(fc.getValue(), dbf, env.getLocale(), true);
        tx = Messages.filter(tx);

        retVal.append("<input type=text name=\"").append("fld_DEFAULT_");
        retVal.append(fldName).append("\" value=\"");
        final boolean disabled;
        if (SecurityApplication.isStateDependentHidden(fc)) {
            disabled = true;
            tx = "";
        }
        else if (SecurityApplication.isStateDependentReadOnly(fc)) {
            disabled = true;
        }
        else {
            disabled = false;
        }
        retVal.append(tx);
        retVal.append("\"");
        if (disabled) {
            retVal.append(" DISABLED ");
        }
        if (formExample != null) retVal.append(" title=\"" + formExample + "\"");
        retVal.append("/>");

        if (!disabled) {
            String format[] = WebUtilities.createDatePickerFormat(dbf.getFormatPatternForInput(), env, false);
            String onClickBefore = "hideLoad(); displayDatePicker('fld_DEFAULT_" + fldName + "'," + "'" + format[0] + "'," + "'" + format[1] + "'," + "'" + mm.getEnvironment().getLocale().getLanguage() + "'" + ");return false;";
            retVal.append("&nbsp;" + WebUtilities.createImageControl(true, "bSelectDate" + fldName, "controls/calendar", bundle.getString("ButtonSelect"), "", null, mm, onClickBefore, true, false));
        }

        return retVal.toString();
    }

    /**
     * File input whose value attribute carries the connector value's toString. It is disabled when
     * the field is hidden or read-only, and an empty value attribute is written when there is no
     * value.
     */
    private String loadFileTextField(String fldName, FieldConnector fc, DbField dbf) {

        StringBuffer retVal = new StringBuffer();
        String tx = "";
        if (fc.getValue() != null) {
            tx = fc.getValue().toString();
        }

        retVal.append("<input type=FILE name=\"").append("fld_DEFAULT_");
        retVal.append(fldName).append("\" value=\"");
        final String DIS = " DISABLED ";
        final String disabled;
        if (SecurityApplication.isStateDependentHidden(fc)) {
            disabled = DIS;
        }
        else if (SecurityApplication.isStateDependentReadOnly(fc)) {
            disabled = DIS;
        }
        else {
            disabled = "";
        }
        retVal.append(tx);
        retVal.append("\"");
        retVal.append(disabled);
        retVal.append("/>");

        return retVal.toString();
    }

    /**
     * The connector value must be a Boolean or null, as saveCheckFieldValue stores. null renders
     * unchecked, and a non-Boolean value would fail the cast.
     */
    private String loadCheckBox(String fldName, FieldConnector fc) {
        StringBuffer retVal = new StringBuffer();
        boolean checked = false;
        if (fc.getValue() != null) {
            if ((Boolean) fc.getValue())
                checked = true;
        }
        retVal.append("<input type=checkbox name=\"").append("fld_DEFAULT_");
        retVal.append(fldName).append('"');
        if (checked) {
            retVal.append(" CHECKED ");
        }
        final String DIS = " DISABLED ";
        final String disabled;
        if (SecurityApplication.isStateDependentHidden(fc)) {
            disabled = DIS;
        }
        else if (SecurityApplication.isStateDependentReadOnly(fc)) {
            disabled = DIS;
        }
        else {
            disabled = " ";
        }
        retVal.append(disabled);
        retVal.append("/>");
        return retVal.toString();
    }

    /**
     * The list name comes from the connector property "list.name", falling back to the field's
     * list name. The source comes from "list.source.custom", falling back to a DbListSource. An
     * optional "list.subset" keeps only items equal to one of its entries. An option is SELECTED
     * when its item equals the connector value, and each item must be a ListValue because its
     * database value becomes the option value.
     */
    private String loadCombo(String fldName, FieldConnector fc, DbField dbf) {
        StringBuffer retVal = new StringBuffer();
        List listSubset = (List) fc.getProperty("list.subset");
        String listName = (String) fc.getProperty("list.name");
        ListSource listSourceCustom = (ListSource) fc.getProperty("list.source.custom");
        if (listName == null) listName = dbf.getListName();
        ListSource ls = listSourceCustom;
        if (ls == null) ls = new DbListSource(env);
        ListSourceItem[] items = ls.getList(listName);
        ArrayList listItems = new ArrayList();
        for (int i = 0;i < items.length; i++) {
            if (listSubset == null || listSubset.contains(items[i]))
                listItems.add(items[i]);
        }

        final String DIS = " DISABLED ";
        final String disabled;
        if (SecurityApplication.isStateDependentHidden(fc)) {
            disabled = DIS;
        }
        else if (SecurityApplication.isStateDependentReadOnly(fc)) {
            disabled = DIS;
        }
        else {
            disabled = "";
        }
        retVal.append("<select name=\"").append("fld_DEFAULT_");
        retVal.append(fldName);
        retVal.append("\"");
        retVal.append(disabled);
        retVal.append(">");
        ListSourceItem lsit;
        Iterator it = listItems.iterator();
        while (it.hasNext()) {
            String selected = "";
            lsit = (ListSourceItem) it.next();
            if (lsit.equals(fc.getValue())) {
                selected = " SELECTED ";
            }
            retVal.append("<OPTION VALUE=\"");
            retVal.append(((ListValue) lsit).getDbValue());
            retVal.append("\"");
            retVal.append(selected);
            retVal.append(">");
            retVal.append(lsit.getName());
        }
        retVal.append("</select>");
        return retVal.toString();
    }

    /**
     * Multi-select, five rows high, built with the same list name, source and subset rules as
     * loadCombo. The stored value is decompressed into a list by StringMultiListField, and each
     * item contained in that list is marked SELECTED.
     */
    private String loadList(String fldName, FieldConnector fc, DbField dbf) {
        StringBuffer retVal = new StringBuffer();
        List listSubset = (List) fc.getProperty("list.subset");
        String listName = (String) fc.getProperty("list.name");
        ListSource listSourceCustom = (ListSource) fc.getProperty("list.source.custom");
        if (listName == null) listName = dbf.getListName();
        ListSource ls = listSourceCustom;
        if (ls == null) ls = new DbListSource(env);
        ListSourceItem[] items = ls.getList(listName);
        ArrayList listItems = new ArrayList();
        for (int i = 0;i < items.length; i++) {
            if (listSubset == null || listSubset.contains(items[i]))
                listItems.add(items[i]);
        }

        final String DIS = " DISABLED ";
        final String disabled;
        if (SecurityApplication.isStateDependentHidden(fc)) {
            disabled = DIS;
        }
        else if (SecurityApplication.isStateDependentReadOnly(fc)) {
            disabled = DIS;
        }
        else {
            disabled = "";
        }
        retVal.append("<select size=5 multiple name=\"").append("fld_DEFAULT_");
        retVal.append(fldName);
        retVal.append("\"");
        retVal.append(disabled);
        retVal.append(">");
        ListSourceItem lsit;
        List vals = StringMultiListField.decompressValue(fc.getValue());

        Iterator it = listItems.iterator();
        while (it.hasNext()) {
            String selected = "";
            lsit = (ListSourceItem) it.next();
            if (!vals.isEmpty() && vals.contains(lsit)) {
                selected = " SELECTED ";
            }

            retVal.append("<OPTION VALUE=\"");
            retVal.append(((ListValue) lsit).getDbValue());
            retVal.append("\"");
            retVal.append(selected);
            retVal.append(">");
            retVal.append(lsit.getName());
        }
        retVal.append("</select>");
        return retVal.toString();
    }

    /**
     * A panel that defines a WizardPanelForm is rendered by WebFormRenderer against the wizard's
     * record connector. The desk model's local-changes flag is true only for the duration of
     * getEditForm. Any exception there is rethrown unchecked. Otherwise each field becomes a table
     * row with its human name and a colon, then the control for its representation.
     */
    private String producePanelPars(WizardUI.WizardPanel wp) {
        StringBuffer tableDef = new StringBuffer();
        final WizardPanelForm panelForm = wp.getWizardPanelForm();
        if (panelForm != null) {
            WebFormRenderer frm = new WebFormRenderer(panelForm, env);
            frm.setWebResourcesUrl(mm.getResourcesUrl(null));
            frm.setPuk(null);
            WebForm webForm = frm.produceForm();

            try {
                DeskModel deskModel = wizardController.getDeskManModel();
                deskModel.setLocalChanges(true);
                String form = webForm.getEditForm(deskModel, null, wizardRecordConnector);
                deskModel.setLocalChanges(false);
                return form;
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        tableDef.append("<table>");

        Iterator itrFields = wp.getPanelFields().iterator();
        DbField dbf;
        while (itrFields.hasNext()) {
            dbf = (DbField) itrFields.next();
            String fldName = dbf.getName();
            String fldHumanName = dbf.getHumanName() + ":";
            DbFieldRepresentation fldRepresentation = dbf.getRepresentation();
            FieldConnector fc = wizardRecordConnector.getFieldConnector(fldName);

            tableDef.append("<tr>");
            tableDef.append("<td>");
            tableDef.append(fldHumanName);
            tableDef.append("</td>");
            tableDef.append("<td>");

            if (fldRepresentation.equals(DbFieldRepresentation.FILE_TEXT_FIELD)) {
                tableDef.append(loadFileTextField(fldName, fc, dbf));

            }
            else if (fldRepresentation.equals(DbFieldRepresentation.TEXT_FIELD)) {

                tableDef.append(loadTextField(fldName, fc, dbf));

            }
            else if (fldRepresentation.equals(DbFieldRepresentation.TEXT_AREA)) {

                tableDef.append(loadTextAreaField(fldName, fc, dbf));

            }
            else if (fldRepresentation.equals(DbFieldRepresentation.COMBO_DATE)) {

                tableDef.append(loadComboDate(fldName, fc, dbf));

            }
            else if (fldRepresentation.equals(DbFieldRepresentation.CHECK))  {

                tableDef.append(loadCheckBox(fldName, fc));

            }
            else if (fldRepresentation.equals(DbFieldRepresentation.COMBO)) {

                tableDef.append(loadCombo(fldName, fc, dbf));


            }
            else if (fldRepresentation.equals(DbFieldRepresentation.LIST)) {

                tableDef.append(loadList(fldName, fc, dbf));


            }
            else if (fldRepresentation.equals(DbFieldRepresentation.RADIO)) {

                // RADIO fields get placeholder text instead of a control, even though a radio
                // value is still read back on submit.
                tableDef.append("Radio not supported yet");
            }
            else {
                // Any other representation aborts rendering of the whole panel.
                throw new UnsupportedOperationException("Wrong representation:" + fldRepresentation);
            }

            tableDef.append("</td>");
            tableDef.append("</tr>");
        }
        tableDef.append("</table>");
        return tableDef.toString();
    }

    /**
     * The title and description go into divs classed wizardTitle and wizardDescription, separated
     * by a line break.
     */
    private String producePanelTitle(WizardUI.WizardPanel wp) {
        StringBuffer tableDef = new StringBuffer();
        tableDef.append("<div class=\"wizardTitle\">");
        tableDef.append(wp.getPanelHumanName());
        tableDef.append("</div>");
        tableDef.append("<br>");
        tableDef.append("<div class=\"wizardDescription\">");
        tableDef.append(wp.getDescription());
        tableDef.append("</div>");

        return tableDef.toString();
    }

    /**
     * Builds the header row with the wizard icon, step label, navigation buttons and then the
     * title. Every button script first runs validateFields and stops on failure. When the business
     * method opens in the main window, the actions switch to their InMainWindow variants. Only one
     * of Next and Finish is rendered, chosen by finish.
     */
    private String producePanelTop(WizardUI.WizardPanel wp, String panelTitle) {
        StringBuffer tableDef = new StringBuffer();
        tableDef.append("<tr>");
        tableDef.append("<td width=\"50\">");
        tableDef.append("<img src=\"").append(mm.getResourcesUrl(null)).append("/images/controls/messages/wizard.gif\"");
        tableDef.append(" alt=\"ikonaWizard\"/>");
        tableDef.append("</td>");

        tableDef.append("<td>");

        tableDef.append("<div class=\"dialogButtons\">");

        tableDef.append("<span class=\"wizardInfo\">");
        tableDef.append(infoLabel);
        tableDef.append("</span>");

        String valJs = "if(!validateFields()) {hideLoad();  return false;} ";
        // On the finish step, Previous is also guarded with forbidImageControl('bprev'). On other
        // steps it runs only the validation script.
        String onClickBeforePrev = valJs + "if(!forbidImageControl('bprev')) return false;";
        if (!finish) onClickBeforePrev = valJs;


        String prevAction = "wizardPrevious";
        String nextAction = "wizardNext";
        String submitAction = "wizardSubmit";

        if (wizardController.getBusinessMethod().isOpenInMainWindow()) {
            prevAction = "wizardPreviousInMainWindow";
            nextAction = "wizardNextInMainWindow";
            submitAction = "wizardSubmitInMainWindow";
        }

        String bPrev = WebUtilities.createImageControl(prevVisible, "bprev", "controls/navigation/arrowLeft", bundle.getString("Previous"), prevAction, null, mm, onClickBeforePrev, false, false);
        tableDef.append(bPrev);

        String bNext = WebUtilities.createImageControl(true, "bnext", "controls/navigation/arrowRight", bundle.getString("Next"), nextAction, null, mm, valJs, false, false);

        // Finish passes both button names to forbidImageControl, 'bsubmit' and 'bprev'.
        String onClickBeforeSubmit = valJs + "if(!forbidImageControl('bsubmit','bprev')) return false;";
        String bSubmit = WebUtilities.createImageControl(true, "bsubmit", "controls/settings/settingsSubmit", bundle.getString("Finish"), submitAction, null, mm, onClickBeforeSubmit, false, false);

        String bWhich;
        if (finish)
            bWhich = bSubmit;
        else
            bWhich = bNext;
        tableDef.append(bWhich);

        tableDef.append("</div>");

        tableDef.append(panelTitle);

        tableDef.append("</td>");
        tableDef.append("</tr>");

        return tableDef.toString();
    }

    /**
     * Sets the step directly without calling doStep, so the label, the finish flag and the
     * Previous visibility stay as computed for the earlier step until the next doPrev or doNext.
     */
    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }
}
