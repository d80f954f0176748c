/*
 * Runs a business-method wizard in Swing from start to finish while the object is being
 * constructed. The wizard model class is loaded by the business method's ID and started with a
 * fresh context. A WizardView collects input when the method defines a WizardUI. The business
 * method then runs under a progress indicator and any results are shown. The wizard record
 * connector is built lazily from the WizardUI panel fields and cached, so the view, each new
 * context and rebuilds all share one instance. The model calls back into this controller for
 * progress updates, question boxes and rebuilds, and failures are reported through MessageDialog.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.Messenger;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.BusinessFunctionContext;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardController;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;
import com.ixnovia.plaant.businessFunctions.factories.GetFactoryHelper;
import com.ixnovia.plaant.businessFunctions.factories.WizardContextClientFactory;
import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.WizardUI;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.swing.dialogs.WizardResultsViewer;
import com.ixnovia.plaant.swing.dialogs.WizardView;
import com.ixnovia.plaant.ui.table.LayerModel;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Both constructors end by calling run(), so constructing an instance blocks until the wizard has
 * finished, been cancelled or failed.
 */
public class WizardControllerImpl implements WizardController {


    private String fcHumanName;
    private String fcName;
    /**
     * Selects which indicator prepareRunningView and endRunningView show and hide; values other
     * than PROGRESS_BAR and RUNNING_TEXT fall through to the wait-please indicator.
     */
    private int progressViewType;
    private int runningNumber;
    private JPanel container;
    private WizardModel wizardModel;
    private RecordTableModel rtm;
    private BusinessMethod bm;
    /**
     * Client bundle for the environment's locale, resolved once per instance and used for the
     * Msg0066 record-not-found text.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
    /**
     * Stays null until first requested, and is always null when the business method has no
     * WizardUI; once built, the same instance is reused for every context.
     */
    private RecordConnector wizardRecordConnector;
    private WizardContextClient wizardContext;
    private WizardView wizardView;
    private JFrame frm;
    /**
     * Read only when the results viewer opens after the business method returns.
     */
    private boolean externalViewerEnabled;
    private WizardContextClientFactory wccf;

    /**
     * Resolves the business method from the layer model by fcName. Every field run() needs is
     * assigned before run() is called.
     */
    public WizardControllerImpl(LayerModel lm, String fcName) {
        this.rtm = lm.getRecordTableModel();
        this.fcName = fcName;
        this.bm = lm.getBussinesMethod(fcName);
        fcHumanName = bm.getHumanReadableName();
        this.wccf = (WizardContextClientFactory) GetFactoryHelper.getFactory(WizardContextClient.class);
        run();
    }

    /**
     * The business method's ID doubles as the name of the wizard model class that
     * instantiateWizardModel loads.
     */
    public WizardControllerImpl(RecordTableModel rtm, BusinessMethod bm) {
        this.rtm = rtm;
        this.fcName = bm.getID();
        this.bm = bm;
        fcHumanName = bm.getHumanReadableName();
        this.wccf = (WizardContextClientFactory) GetFactoryHelper.getFactory(WizardContextClient.class);
        run();
    }

    /**
     * The order is fixed: the wait indicator appears, the model is loaded and started, input is
     * taken, and only then is the business method run. Each failure branch hides whatever
     * indicator is showing before it reports the error, then returns.
     */
    private void run() {
        container = LayerManagerController.getLayerManagerController(null).getView();
        frm = LayerManagerController.getLayerManagerController(null).getMainFrame();
        // Shown before class loading so it covers both loading the model and starting it.
        // instantiateWizardModel hides it itself if loading fails.
        Dialogs.showWaitPlease(container);

        WizardMessage wmsg;
        instantiateWizardModel();
        // get the wizard context
        try {
            startWizard();
        }catch(WizardException wex) {
            Dialogs.hideWaitPlease(container);
            MessageDialog.error(wex.getMessage(), frm);
            return;
        }catch(ValidationException vex) {
            Dialogs.hideWaitPlease(container);
            MessageDialog.error(vex, frm);
            return;
        }catch (ApplicationErrorException er) {
            Dialogs.hideWaitPlease(container);
            Log.err(er);
            // Looks for a RecordNotFoundException behind the error. If one is found the message
            // names its key, e.g. the Msg0066 text followed by "(" + key + ")"; otherwise the
            // generic MsgApplicationError text is used.
            RecordNotFoundException exc = PlaantUtilities.getRecordNotFoundException(er);
            String msg = null;
            if (exc == null) {
                msg = ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError");
            }
            else {
                msg = ResourceBundleHelper.getString(bundle, "Msg0066") + "(" +exc.getPrimaryKey() + ")";
            }
            MessageDialog.error(msg, frm);
            return;
        }

        // get dialog input
        boolean needRun = true;
        // A view is built only when a WizardUI exists. The run decision comes from the view's isOK
        // after show() returns; without a UI the method always runs.
        if (bm.getWizardUI() != null) {
            wizardView = new WizardView(frm, this);
            Dialogs.hideWaitPlease(container);
            wizardView.show();
            needRun = wizardView.isOK;
        }else {
            Dialogs.hideWaitPlease(container);
        }
        // execute transaction
        if (needRun) {
            try {
                // prepareRunningView and endRunningView are paired on the success path and in
                // every catch, so the indicator is removed however the call ends.
                prepareRunningView();
                wmsg = runWizardBusinessMethod();
                endRunningView();
                showResultsDialog(wmsg);
                container.revalidate();
                container.repaint();
            }catch(WizardException wex) {
                endRunningView();
                MessageDialog.error(wex.getMessage(), frm);
                container.revalidate();
                container.repaint();
                return;
            }catch(ValidationException vex) {
                endRunningView();
                if (vex.isWarning()) {
                    MessageDialog.warning(vex.toString(), frm);
                }else {
                    MessageDialog.error(vex.toString(), frm);
                }
                container.revalidate();
                container.repaint();
                return;
            }catch (ApplicationErrorException er) {
                endRunningView();
                Log.err(er);
                RecordNotFoundException exc = PlaantUtilities.getRecordNotFoundException(er);
                String msg = null;
                if (exc == null) {
                    msg = ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError");
                }
                else {
                    msg = ResourceBundleHelper.getString(bundle, "Msg0066") + "(" +exc.getPrimaryKey() + ")";
                }
                MessageDialog.error(msg, frm);
                container.revalidate();
                container.repaint();
                return;
            }catch (Exception er) {
                endRunningView();
                Log.err(er);
                RecordNotFoundException exc = PlaantUtilities.getRecordNotFoundException(er);
                String msg = null;
                if (exc == null) {
                    msg = ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError");
                }
                else {
                    msg = ResourceBundleHelper.getString(bundle, "Msg0066") + "(" +exc.getPrimaryKey() + ")";
                }
                MessageDialog.error(msg, frm);
                container.revalidate();
                container.repaint();
                return;
            }
        }
    }

    /**
     * Paints the frame's content pane synchronously, rather than queueing a repaint, before the
     * indicator appears, because the business method then runs in the same call.
     */
    private void prepareRunningView() {
        ((JComponent)frm.getContentPane()).paintImmediately(frm.getContentPane().getBounds());
        switch(progressViewType) {
            case WizardController.PROGRESS_BAR:
                Dialogs.showProgressBar(frm, "");
                break;
            case WizardController.RUNNING_TEXT:
                Dialogs.showRunningText(frm);
                break;
            default:
                Dialogs.showWaitPlease(container);
                break;
        }
    }

    /**
     * Hides the indicator that matches the current progressViewType, so it relies on that value
     * being unchanged since prepareRunningView.
     */
    private void endRunningView() {
        switch(progressViewType) {
            case WizardController.PROGRESS_BAR:
                Dialogs.hideProgressBar();
                break;
            case WizardController.RUNNING_TEXT:
                Dialogs.hideRunningText();
                break;
            default:
                Dialogs.hideWaitPlease(container);
                break;
        }
    }

    /**
     * Creates the context with the record connector, which is null without a WizardUI, and hands
     * it to the model before startWizard. A non-null start message is shown as information. Wizard
     * and validation exceptions pass through unchanged, and any other exception is wrapped in
     * ApplicationErrorException, so run's three catch blocks cover every failure.
     */
    protected void startWizard() throws WizardException, ValidationException, ApplicationErrorException{
        try {
            WizardMessage wmsg = null;
            wizardContext = wccf.create(
                    rtm,
                    this,
                    Environment.get(),
                    getWizardRecordConnector(),
                    bm);
            wizardModel.setWizardContext(wizardContext);
            wmsg = wizardModel.startWizard();
            if (wmsg != null) {
                MessageDialog.info(wmsg.toHtmlString(), frm);
            }
            return;
        }catch(WizardException e) {
            throw e;
        }
        catch(ValidationException e) {
            throw e;
        }
        catch(Exception e) {
            throw new ApplicationErrorException(e);
        }
    }

    /**
     * On first call, walks every field of every WizardUI panel in order. It fetches a connector by
     * field name, fills in the field's init value when the connector's value is null, and adds the
     * connector. Later calls return the cached instance, so values entered in the view carry into
     * runWizardBusinessMethod.
     */
    public RecordConnector getWizardRecordConnector() {
        if (bm.getWizardUI() == null) return null;
        if (wizardRecordConnector != null) return wizardRecordConnector;
        wizardRecordConnector = new RecordConnectorImpl();
        Iterator itPanels = bm.getWizardUI().getWizardPanels().iterator();
        while (itPanels.hasNext()) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
            Iterator itrFields = wp.getPanelFields().iterator();
            while (itrFields.hasNext()) {
                DbField dbf = (DbField)itrFields.next();
                String fldName = dbf.getName();
                String fldHumanName = dbf.getHumanName() + ":";
                dbf.getRepresentation();
                FieldConnector fc = wizardRecordConnector.getFieldConnector(fldName);
                if (fc.getValue() == null) {
                    fc.setValue(dbf.getInitValue());
                }
                wizardRecordConnector.addFieldConnector(fc);
            }
        }
        return wizardRecordConnector;
    }

    /**
     * Brings the existing connector in line with the current WizardUI and does nothing if either
     * is absent. The first pass fetches each panel field's connector by name and sets its init
     * value when empty. The second pass removes connectors whose ID matches no panel field. For
     * example, if the connector holds A and C and the panels now list A and B, then B's connector
     * gets its init value if empty and C is removed.
     */
    public void rebuildWizardRecordConnector() {
        if (bm.getWizardUI() == null) return;
        if (wizardRecordConnector == null) return;
        Iterator itPanels = bm.getWizardUI().getWizardPanels().iterator();
        while (itPanels.hasNext()) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel) itPanels.next();
            Iterator itrFields = wp.getPanelFields().iterator();
            while (itrFields.hasNext()) {
                DbField dbf = (DbField)itrFields.next();
                String fldName = dbf.getName();
                String fldHumanName = dbf.getHumanName() + ":";
                dbf.getRepresentation();
                FieldConnector fc = wizardRecordConnector.getFieldConnector(fldName);
                if (fc.getValue() == null) {
                    fc.setValue(dbf.getInitValue());
                }
            }
        }
        // Removals are collected first so the connector's field collection is not modified while
        // it is being iterated.
        ArrayList toDelete = new ArrayList();
        Iterator it = wizardRecordConnector.getFields().iterator();
        while (it.hasNext()) {
            FieldConnector fc = (FieldConnector)it.next();
            boolean found = false;
            Iterator panelIt = bm.getWizardUI().getWizardPanels().iterator();
            while (panelIt.hasNext()) {
                WizardUI.WizardPanel wp = (WizardUI.WizardPanel) panelIt.next();
                Iterator itrFields = wp.getPanelFields().iterator();
                while (itrFields.hasNext()) {
                    DbField dbf = (DbField)itrFields.next();
                    String fldName = dbf.getName();
                    if (fldName.equals(fc.getId())) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                toDelete.add(fc);
            }
        }
        Iterator delIt = toDelete.iterator();
        while (delIt.hasNext()) {
            FieldConnector fc = (FieldConnector)delIt.next();
            try {
                ((RecordConnectorImpl)wizardRecordConnector).removeObject(fc);
            } catch (MarshallingException e) {
                // A failed removal is logged, and the remaining removals still proceed.
                Log.err(e);
            }
        }
    }

    /**
     * The viewer opens only for a non-null message whose text is not empty; otherwise nothing is
     * shown.
     */
    private void showResultsDialog(WizardMessage wmsg) {
        String msg = "";
        if (wmsg != null) {
            msg = wmsg.toString();
            if (!msg.equals("")) {
                WizardResultsViewer wrv = new WizardResultsViewer(frm, wmsg, externalViewerEnabled);
                wrv.show();
            }
        }
    }

    /**
     * Creates a new context around the same cached record connector, so the model sees the values
     * collected by the view.
     */
    private WizardMessage runWizardBusinessMethod() throws ValidationException, WizardException, ApplicationErrorException {
        wizardContext = wccf.create(
                rtm,
                this,
                Environment.get(),
                getWizardRecordConnector(),
                bm);
        wizardModel.setWizardContext(wizardContext);
        return wizardModel.runBusinessMethod();
    }

    /**
     * Loads the class named by fcName through a RemoteClassLoader tied to the environment's
     * browser, then creates an instance with its no-arg constructor. On either failure the wait
     * indicator is hidden, the error is shown, and an IllegalStateException is thrown. Because
     * run() does not catch it, it escapes from the constructor.
     */
    private void instantiateWizardModel() {
        Class modelClass = null;

        // load class
        try {
            ClassLoader cl = new RemoteClassLoader(getClass().getClassLoader(), Environment.get().getBrowser());
            modelClass = cl.loadClass(this.fcName);
        }catch(Exception exc) {
            Dialogs.hideWaitPlease(container);
            MessageDialog.error(exc, frm);
            throw new IllegalStateException("Error loading Wizard class: " + exc);
        }

        // instantiate model
        try {
            wizardModel = (WizardModel)modelClass.newInstance();
        }catch(Exception e) {
            Dialogs.hideWaitPlease(container);
            MessageDialog.error(e, frm);
            throw new IllegalStateException("Error Wizard instantiating: " + e);
        }
    }


    /**
     * Updates both Dialogs and the local copy that prepareRunningView and endRunningView switch
     * on.
     */
    public void setProgressViewType(int progressViewType) {
        Dialogs.setProgressViewType(progressViewType);
        this.progressViewType = progressViewType;
    }

    public void setProgressBarMinimum(int progressBarMinimum) {
        Dialogs.setProgressBarMinimum(progressBarMinimum);
    }

    public void setProgressBarMaximum(int progressBarMaximum) {
        Dialogs.setProgressBarMaximum(progressBarMaximum);
    }

    public void setProgressBarValue(int progressBarValue) {
        Dialogs.setProgressBarValue(progressBarValue);
    }

    public void setRunningNumber(int runningNumber) {
        this.runningNumber = runningNumber;
    }

    public void setRunningText(String runningText) {
        Dialogs.setRunningText(runningText);
    }

    public boolean getQuestionBoxContinueAnswer() {
        return Dialogs.getQuestionBoxContinueAnswer();
    }

    public void showQuestionBox(String message, int msgType) {
        Dialogs.showQuestionBox(frm, message, msgType);
    }

    /**
     * Returns the context most recently created by startWizard, runWizardBusinessMethod or
     * rebuildWizard, or one set directly through setWizardContext.
     */
    public BusinessFunctionContext getWizardContext() {
        return wizardContext;
    }

    public void setWizardContext(WizardContextClient context) {
        this.wizardContext = context;
    }

    public BusinessMethod getBusinessMethod() {
        return bm;
    }

    public WizardModel getWizardModel() {
        return wizardModel;
    }

    /**
     * Prunes and refills the record connector first, so the new context is built around the
     * current field set. The view, if one has been created, rebuilds after the model has received
     * the new context.
     */
    public void rebuildWizard() {
        this.rebuildWizardRecordConnector();
        wizardContext = wccf.create(
                rtm,
                this,
                Environment.get(),
                getWizardRecordConnector(),
                bm);
        wizardModel.setWizardContext(wizardContext);
        if (wizardView != null) {
            wizardView.rebuildWizard();
        }
    }

    public void setExternalViewerEnabled(boolean externalViewerEnabled) {
        this.externalViewerEnabled = externalViewerEnabled;
    }

    public Messenger getMessenger() {
        return Environment.get().getMessenger();
    }

    /**
     * The desk-view callbacks here and below have no effect in this controller, and their getters
     * return null.
     */
    public void setCurrentStep(int currentStep) {

    }

    public String getDeskPanelName() {
        return null;
    }

    public String getDeskViewType() {
        return null;
    }

    public void setDeskViewState(String viewType, String panelName) {

    }

    public void setSelection(Collection<PlaantUniqueKey> selection) {

    }
}
