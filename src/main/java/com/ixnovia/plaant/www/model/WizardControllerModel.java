/*
 * Drives one wizard-type business method of a desk for web requests and is the WizardController
 * its wizard code calls back. The constructor binds the desk model, session and business method;
 * on an init request performUpdate loads the wizard class by the business method's ID, gives it a
 * context built over the desk's records and a record connector for the panel fields, and starts
 * it. Without a wizard UI the business method runs at once; otherwise later requests step through
 * panels via WebWizardView and a submit runs the method. Wizard messages go to the HTTP session.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.Messenger;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardController;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;
import com.ixnovia.plaant.businessFunctions.factories.GetFactoryHelper;
import com.ixnovia.plaant.businessFunctions.factories.WizardContextClientFactory;
import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.dbdef.BusinessMethodDescriptor;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.WizardUI;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.env.WebEnvironment;
import com.ixnovia.plaant.swing.RemoteClassLoader;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.WizardRequestEvent;
import com.ixnovia.plaant.www.model.view.WebWizardView;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class WizardControllerModel implements Model, WizardController {
    private ModelManager mm;
    private DeskModel dm;
    private BusinessMethod bm;
    private WizardModel wizardModel;
    private HttpSession session;
    private RecordConnector wizardRecordConnector;
    private WebWizardView wizardView;
    private boolean afterRun;
    private boolean commitUsed;
    private WizardContextClient wc;
    private WizardContextClientFactory wccf;
    private String requestAction;
    
    /**
     * The desk model must be set before setBussinesMethod, which may read the business method from
     * it.
     */
    public WizardControllerModel(ModelManager modelManager, String deskName, String bfName) { 
    	mm = modelManager;
        setDeskManModel(mm.getDeskModel(deskName));
        setSession(mm.getSession());       
        setBussinesMethod(bfName);

        wccf = (WizardContextClientFactory) 
    	   GetFactoryHelper.getFactory(WizardContextClient.class);
    }

    /**
     * Loads the class named by the business method's ID through a RemoteClassLoader backed by the
     * environment's browser, with this class's loader as parent, and instantiates it; any failure,
     * including a class that is not a WizardModel, becomes a WizardException.
     */
    private void instantiateWizardUserPart() throws WizardException {
        Class modelClass = null;
        try {
            Log.deb("Loading wizardmodel class: " + bm.getID());
            RemoteClassLoader cl = 
            	new RemoteClassLoader(getClass().getClassLoader(), mm.getEnvironment().getBrowser());
            modelClass = cl.loadClass(bm.getID());
            Log.deb("Loaded model class from repository: " + bm.getID());
            
            wizardModel = (WizardModel) modelClass.newInstance();
        } catch(Exception e) {
            Log.err(e);
            throw new WizardException(e);
        }
    }

    private void startWizard() throws WizardException, ValidationException, 
    								   ApplicationErrorException {
        instantiateWizardUserPart();

        // Clearing the cached connector makes getWizardRecordConnector build a fresh one for this
        // start.
        if(bm.getWizardUI()!=null) {
            wizardRecordConnector = null;
        }

        WizardMessage msg = null;
		
        // The context is set before the wizard starts, and the view is created only after a
        // successful start; a RuntimeException from wizard code becomes an
        // ApplicationErrorException.
        wc = wccf.create(dm.getRecordTableModel(), this, mm.getEnvironment(), 
		                 getWizardRecordConnector(), bm);
		
       wizardModel.setWizardContext(wc);
        

        try {
           msg = wizardModel.startWizard();
        } catch (RuntimeException e) {
            Log.err(e);
            throw new ApplicationErrorException(e);  
        }
        
        if(msg!=null) {
        	createWebMessage(msg);
        }
        if(bm.getWizardUI()!=null) {
            wizardView = new WebWizardView(this);
        }
    }

    /**
     * Lines are added to the session all as HTML or all as plain text, by the message's flag.
     */
    public void createWebMessage(WizardMessage wmsg) {
        Iterator it = wmsg.getLines().iterator();
        while(it.hasNext()) {
            String line = (String) it.next();
            if(wmsg.isHtml()) {
                Messages.addHtmlMessage(line, session);
            } else {
                Messages.addMessage(line, session);
            }
        }
    }
	
    /**
     * Returns null without a wizard UI; otherwise builds once and caches a connector with one
     * field connector per panel field, setting a field's initial value only while its value is
     * still null.
     */
    public RecordConnector getWizardRecordConnector() {
        if(bm.getWizardUI()==null) {
            return null;
        }
    	if(wizardRecordConnector!=null) {
    		return wizardRecordConnector;
    	}

        wizardRecordConnector = new RecordConnectorImpl();
        
        Iterator itPanels = bm.getWizardUI().getWizardPanels().iterator();
        while (itPanels.hasNext()) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel)itPanels.next();
            
            Iterator itrFields = wp.getPanelFields().iterator();
            while(itrFields.hasNext()) {
                DbField dbf = (DbField)itrFields.next();

                String fldName = dbf.getName();
                FieldConnector fc = wizardRecordConnector.getFieldConnector(
                    fldName);
                
                Object initValue = dbf.getInitValue();
                if (initValue != null && fc.getValue()==null) {
                	fc.setValue(initValue);
                }
                
                wizardRecordConnector.addFieldConnector(fc);
            }
        }
        return wizardRecordConnector;
    }

    /**
     * Aligns the cached connector with the current panels: present fields get missing initial
     * values, connectors whose ID matches no panel field name are removed. No-op without UI or
     * before the connector is built.
     */
    public void rebuildWizardRecordConnector() {
        if(bm.getWizardUI()==null) {
            return;
        }


        if(wizardRecordConnector==null) {
            return;
        }
        
        Iterator itPanels = bm.getWizardUI().getWizardPanels().iterator();
        while (itPanels.hasNext()) {
            WizardUI.WizardPanel wp = (WizardUI.WizardPanel)itPanels.next();
            
            Iterator itrFields = wp.getPanelFields().iterator();
            while(itrFields.hasNext()) {
                DbField dbf = (DbField)itrFields.next();

                String fldName = dbf.getName();
                FieldConnector fc = wizardRecordConnector.getFieldConnector(
                    fldName);
                
                Object initValue = dbf.getInitValue();
                if (initValue != null && fc.getValue()==null) {
                	fc.setValue(initValue);
                }
            }
        }

        
        // Removals are collected first and applied after the scan, so the field collection is not
        // changed while being iterated.
        ArrayList toDelete = new ArrayList();
        Iterator it = wizardRecordConnector.getFields().iterator();
        while(it.hasNext()) {
            boolean found = false;
            FieldConnector fc = (FieldConnector) it.next();
            
            Iterator itPanels0 = bm.getWizardUI().getWizardPanels().iterator();
            while (itPanels0.hasNext()) {
                WizardUI.WizardPanel wp = (WizardUI.WizardPanel)itPanels0.next();

                Iterator itrFields = wp.getPanelFields().iterator();
                while(itrFields.hasNext()) {
                    DbField dbf = (DbField)itrFields.next();
                    String fldName = dbf.getName();

                    if(fldName.equals(fc.getId()) ) {
                        found = true;
                        break;
                    }
                }
            }
            
            if(!found) {
                toDelete.add(fc);
            }
        }

        Iterator delIt = toDelete.iterator();
        while(delIt.hasNext()) {
            FieldConnector fc = (FieldConnector) delIt.next();
            try {
                ((RecordConnectorImpl)wizardRecordConnector).removeObject(fc);
            } catch (MarshallingException e) {
                // A failed removal is logged and the remaining removals still run.
                Log.err(e);
            }
        }
    }
    
    public void setDeskManModel(DeskModel dm) {
        this.dm = dm;
    }

    /**
     * A warning ValidationException still counts as a run, so afterRun is set before rethrowing;
     * other failures leave it unchanged. A successful run publishes messages and refreshes the
     * desk page.
     */
    private void runWizardBusinessMethod() throws WizardException, ValidationException, 
	                          ApplicationErrorException {
        WizardMessage msg = null;
		
        try {
            msg = wizardModel.runBusinessMethod();
        } catch (ValidationException e ) {
            if( e.isWarning() ) {
               setAfterRun(true);
            }
            throw e;
        } catch (RuntimeException e) {
            Log.err(e);
            throw new ApplicationErrorException( e );
        }
               
        if(msg!=null) {
        	createWebMessage(msg);
        }
        dm.getTableModel().
                pageNavigation("deskRefresh");
        setAfterRun(true);
    }
    
    private void setSession(HttpSession session) {
        this.session = session;
    }
    
    /**
     * A business method left in the web environment with this ID is taken and cleared there, so
     * only one wizard uses it; otherwise the wizard works on a clone() of the desk's descriptor.
     */
    public void setBussinesMethod(String fcName) {
        WebEnvironment wenv = (WebEnvironment)mm.getEnvironment();
        if (wenv.getBm() != null && wenv.getBm().getID().equals(fcName)) {
            bm = wenv.getBm();
            wenv.setBm(null);
        } else {
            bm = (BusinessMethod) ((BusinessMethodDescriptor) dm.
                getBusinessMethod(fcName)).clone();
        }
    }
  
    public DeskModel getDeskManModel() {
        return dm;
    }
    
    public BusinessMethod getBusinessMethod() {
        return bm;
    }

    protected void setModelManager(ModelManager mm) {
        this.mm = mm;
    }

    public ModelManager getModelManager() {
        return mm;
    }

    /**
     * Progress and question callbacks do nothing here, and the continue answer is always true, so
     * a question from wizard code never stops it.
     */
    public void setProgressViewType(int progressViewType) {
    }

    public void setProgressBarMinimum(int progressBarMinimum) {
    }

    public void setProgressBarMaximum(int progressBarMaximum) {
    }

    public void setProgressBarValue(int progressBarValue) {
    }

    public void setRunningText(String runningText) {
    }

    public void setRunningTextLabel(String runningTextLabel) {
    }

    public boolean getQuestionBoxContinueAnswer() {
        return true;
    }

    public void showQuestionBox(String errorMessage, int msgType) {
    }

    public Messenger getMessenger() {
        return mm.getEnvironment().getMessenger();
    }

    public WebWizardView getWizardView() {
        return wizardView;
    }

    public ModelManager getMm() {
        return mm;
    }

    public WizardModel getWizardModel() {
        return wizardModel;
    }

    /**
     * Needs a started wizard, since it sets a newly created context, built with the pruned
     * connector, on wizardModel; the view, if any, then rebuilds itself.
     */
    public void rebuildWizard() {
        rebuildWizardRecordConnector();

        wc = wccf.create(dm.getRecordTableModel(), this, 
			                         mm.getEnvironment(), 
			                         getWizardRecordConnector(), bm);
			wizardModel.setWizardContext(wc);

        if(wizardView!=null)
            wizardView.rebuildWizard();
        
    }

    public boolean isAfterRun() {
        return afterRun;
    }

    public void setAfterRun(boolean b) {
        afterRun = b;
    }

    public void setExternalViewerEnabled(boolean externalViewerEnabled) {
    }
    
    public String getRequestAction(){
       return requestAction;
    }
    
    public void performUpdate(RequestEvent event)  
         throws WizardException, ValidationException, ApplicationErrorException    {
        WizardRequestEvent wizardRequestEvent = (WizardRequestEvent)event;
        String action = wizardRequestEvent.getAction();

        // Kept for getRequestAction. An init request resets afterRun and commitUsed and starts the
        // wizard; without UI it runs at once and returns, while with UI handling continues, so an
        // init action that also names a step is acted on in the same call.
        requestAction = action;
        
        if(wizardRequestEvent.isInitRequest()) {
          
          setAfterRun(false);
          setCommitUsed(false);
         
          startWizard();
         
          if(getBusinessMethod().getWizardUI()==null) {
            // without ui start directly business method
            runWizardBusinessMethod();
            return;
          }
          
        }
        // These actions need the WebWizardView, which exists only with a wizard UI; the posted
        // form is handed over first so the view can read it.
        if (action.startsWith("wizardSubmit") ) {
        	getWizardView().setSendedForm(wizardRequestEvent.getSendedForm());            
          getWizardView().doPanelLeave(); // to access the panel data
          
          runWizardBusinessMethod();
        }
        else if (action.startsWith("wizardNext") ) {           
            getWizardView().setSendedForm(wizardRequestEvent.getSendedForm());
            getWizardView().doNext();
        } else if (action.startsWith("wizardPrevious") ) {
            getWizardView().setSendedForm(wizardRequestEvent.getSendedForm());
            getWizardView().doPrev();
            }
    }

    public void setCurrentStep(int currentStep) {
    	wizardView.setCurrentStep(currentStep);
    }

    public boolean isCommitUsed() {
        return commitUsed;
    }

    public void setCommitUsed(boolean commitUsed) {
        this.commitUsed = commitUsed;
    }

    /**
     * Maps selected keys to 1-based positions in the record table model's key order: keys k1, k2,
     * k3 with selection {k3} give {3=true}; a null selection gives an empty map, still passed on.
     */
    public void setSelection(Collection<PlaantUniqueKey> selection) {
        HashMap<Integer, Boolean> selPageModel = new HashMap<>();
		if(selection!=null) {
	        int i = 1;
	        Iterator itKeys = dm.getRecordTableModel().getPrimaryKeys().iterator();
	        while(itKeys.hasNext()) {
				PlaantUniqueKey puk = (PlaantUniqueKey)itKeys.next();
	            if(selection.contains(puk)) {
	                selPageModel.put(new Integer(i), new Boolean(true));
	            }
	            i++;
	        }
	    }
        dm.getTableModel().handlePageSelection(selPageModel, false);
    }

    /**
     * Any type other than 'table' or 'form', null included, becomes 'table', whose panel is always
     * 'table'. For form, a null or unknown panel falls back to the desk's first panel, and a null
     * first panel yields table/table; e.g. ('form', 'X') with first panel 'Main' gives form/Main.
     */
    public void setDeskViewState(String viewType, String panelName) {
        String deskViewType;
        if(viewType==null || (!viewType.equals("table") && !viewType.equals("form"))) {
            deskViewType = "table";
        } else {
            deskViewType = viewType;
        }

        String deskPanelName;
        if(deskViewType.equals("form")) {
            if(panelName==null || !dm.getLayerModel().getPanelNames().contains(panelName)) {
                deskPanelName = dm.getFirstPanelName();
                if(deskPanelName==null) {
                    deskPanelName = "table";
                    deskViewType = "table";
                }
            } else {
                deskPanelName = panelName;
            }
        } else {
            deskPanelName = "table";
        }
        
        dm.setCurrentPanelName(deskPanelName);
        dm.setViewType(deskViewType);
    }

    public String getDeskPanelName() {
        return dm.getCurrentPanelName();
    }
    
    public String getDeskViewType() {
        return dm.getViewType();
    }
}
