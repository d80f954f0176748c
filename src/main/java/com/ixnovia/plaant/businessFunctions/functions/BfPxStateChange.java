/*
 * Moves exactly one selected record along a transition of its desk's state machine through a
 * two-panel wizard. startWizard reads the record's current state, available transitions and owner
 * from the desk into wizard fields, and keeps the key and the transition list. Leaving panel
 * "stateChange0" resolves the chosen transition and refills panel "stateChange1" with that
 * transition's action argument fields. runBusinessMethod collects those fields' values, performs
 * the transition and commits. startWizard must run first, because tlist and primaryKey are only
 * set there, and transitionId and actionParamsFields come from leaving the first panel.
 */
package com.ixnovia.plaant.businessFunctions.functions;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardContextClientSystem;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.WizardUI;
import com.ixnovia.plaant.desk.TransitionList;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BfPxStateChange implements WizardModel {

	/**
	 * Set by setWizardContext through a cast, so a context that is not a WizardContextClientSystem
	 * fails there with ClassCastException.
	 */
	private WizardContextClientSystem wcs;
	/**
	 * Filled by startWizard and read by panelLeave and runBusinessMethod; it stays null until
	 * startWizard has run.
	 */
	private TransitionList tlist;
	/**
	 * Id of the transition chosen on the first panel, resolved in createActivityPanel and passed
	 * to doTransition.
	 */
	private String transitionId;
	/**
	 * DbField list of the chosen transition's action arguments; it stays empty when the transition
	 * has no action, so runBusinessMethod then sends an empty parameter map.
	 */
	private List actionParamsFields = new ArrayList();
	public PlaantUniqueKey primaryKey;

	public BfPxStateChange() {
		Log.deb("BfPxStateChange loaded by: " + this.getClass().getClassLoader() );
	}

	public void setWizardContext(WizardContextClient wc) {
		this.wcs = (WizardContextClientSystem) wc;
	}

	public WizardMessage startWizard() throws WizardException {
		
		// Both zero and several selected records are rejected before any desk call.
		if (wcs.getSelectedRecords().getRecordsCount() != 1) {
			final String errMsg = "Funguje to zatim prave s jednim oznacenym zaznamem";
			throw new WizardException(errMsg);
		}		
		primaryKey = wcs.getSelectedKeys()[0];		
	
		SimpleField fldStateChange = wcs.getWizardRecord().getSimpleField("stateChange");
		SimpleField fldCurrentState = wcs.getWizardRecord().getSimpleField("currentState");
		SimpleField fldOwner = wcs.getWizardRecord().getSimpleField("owner");
	
	
		// The current state is shown but cannot be edited.
		fldCurrentState.setAnnotation("readonly.security", "true");
		
		try {
			String currState = wcs.getEnvironment().getDesk().getCurrentState(primaryKey);
			// A null state means the desk has no state machine, so there is nothing to change.
			if (currState == null) {
				throw new WizardException("No state machine associated with this desk.");
			}
			fldCurrentState.setValue(currState);
			
			// The transition list becomes the custom list source of "stateChange", so that field's
			// value is later read as an index into this list.
			tlist = (TransitionList) wcs.getEnvironment().getDesk().getAvailableTransitions(primaryKey);
			fldStateChange.setAnnotation("list.source.custom", tlist);
				
				
			String owner = wcs.getEnvironment().getDesk().getOwner(primaryKey);
			fldOwner.setValue(owner);
			fldOwner.setAnnotation("readonly.security", "true");
			
			
			return null;
		}
		catch (RemoteException e) {
			// Remote and state-machine failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
		catch (com.ixnovia.statemachine.StateMachineException e) {
			throw new RuntimeException(e);
		}
	} 


	/**
	 * Called when the wizard leaves the current panel.
	 */
	public com.ixnovia.plaant.businessFunctions.WizardMessage panelLeave(String panelName) throws com.ixnovia.plaant.businessFunctions.ValidationException, com.ixnovia.plaant.businessFunctions.WizardException {
		
		// Only leaving the first panel builds the argument panel; leaving any other panel does
		// nothing.
		if (panelName.equals("stateChange0")) {
		
			// With no available transitions there is nothing to choose, so the argument panel is
			// left as it is.
			if (tlist.getSize() == 0) {
				return null;
			}
			createActivityPanel();
		}
		return null;
	}


	private WizardUI.WizardPanel getStartPanel() {
		WizardUI wui = wcs.getBusinessMethod().getWizardUI();
		for (Iterator it = wui.getWizardPanels().iterator(); it.hasNext(); ) {
			WizardUI.WizardPanel wp = (WizardUI.WizardPanel) it.next();
			if (wp.getPanelName().equals("stateChange0")) {
				return wp;
			}
		}
		return null;
	}

	/**
	 * Finds panel "stateChange1", reads the selected transition, asks the desk whether it has an
	 * action, and puts that action's argument fields on the panel before rebuilding the wizard.
	 */
	private void createActivityPanel() throws WizardException {
		WizardUI wui = wcs.getBusinessMethod().getWizardUI();
		WizardUI.WizardPanel wpAct = null;
		for (Iterator it = wui.getWizardPanels().iterator(); it.hasNext(); ) {
			WizardUI.WizardPanel wp = (WizardUI.WizardPanel) it.next();
			if (wp.getPanelName().equals("stateChange1")) {
				wpAct = wp;
				break;
			}
		}

		// If the UI defines no second panel, nothing is built.
		if (wpAct == null) {
			return;
		}
	
		Field fldStateChange = wcs.getWizardRecord().getField("stateChange");		
		// With no transition chosen, the panel is emptied and the wizard rebuilt so no stale
		// argument fields stay visible.
		if (fldStateChange.getValue() == null) {
			wpAct.removeAllFields(); 
			wcs.getWizardController().rebuildWizard();
			return;
		}
	
	
		try {
			//get id of selected transition from ListField 'stateChange'
			String transitionNumber = fldStateChange.getValue().toString();
			// The selected value is the list index, e.g. "2" gives tlist.getTransitionId(2); a
			// non-numeric value fails here and reaches the catch below as a WizardException.
			int n = Integer.parseInt(transitionNumber);
			transitionId = tlist.getTransitionId(n);

			boolean hasActivity = wcs.getEnvironment().getDesk().hasAction(primaryKey, transitionId);
	

			if (!hasActivity) {
				actionParamsFields = new ArrayList();
				wpAct.setDescription("\ufffd\ufffddn\ufffd parametry ud\ufffdlosti"); 
				wpAct.removeAllFields();
				
			}
			else {
				// Old fields are removed first so that re-entering the panel with another
				// transition does not add fields twice.
				wpAct.removeAllFields();
				actionParamsFields = wcs.getEnvironment().getDesk().getActionArguments(primaryKey, transitionId);
				for (Iterator it1 = actionParamsFields.iterator(); it1.hasNext(); ) {
					DbField dbf = (DbField) it1.next();
					wpAct.addPanelField(dbf);
				}					
			}
			// The rebuild makes the wizard show the changed panel contents.
			wcs.getWizardController().rebuildWizard();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new WizardException(e.getMessage());
		}
	}

	public com.ixnovia.plaant.businessFunctions.WizardMessage runBusinessMethod() throws com.ixnovia.plaant.businessFunctions.WizardException {
	
		// Without transitions nothing is run or committed.
		if (tlist.getSize() == 0) {
			return null;
		}	
		
		try {
			Field fldStateChange = wcs.getWizardRecord().getField("stateChange");		
		
			if (fldStateChange.getValue() == null) {
				throw new WizardException("Nelze p\ufffdej\ufffdt do jin\ufffdho stavu");
			}
			
	
			//get all values of fields in wizard and set them as parameters of transition
			
			HashMap fldsM = new HashMap();
			
			// Each argument field is keyed by its DbField and mapped to the current value of the
			// wizard field with the same name.
			for (Iterator it = actionParamsFields.iterator(); it.hasNext(); ) {
				DbField dbf = (DbField) it.next();
				fldsM.put(dbf, wcs.getWizardRecord().getField(dbf.getName()).getValue());
			}
	
			WizardMessage wm = wcs.doTransition(primaryKey, transitionId, fldsM).getWizardMessage();
	
			// The commit follows the transition, so a failed transition leaves nothing committed
			// by this method.
			wcs.commit();
	
			return wm;
		}
		catch (Exception e) {
			Log.err(e);
			throw new WizardException(e.getMessage());
		}
	}


}
