/*
 * Pairs a transition's UpdateResult with a WizardMessage as one serializable value; both are set
 * only in the constructor and have no setters.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.businessFunctions.WizardMessage;

import java.io.Serializable;

public class TransitionResult implements Serializable{
	private UpdateResult updateResult;
	private WizardMessage wizardMessage;
	
	
	public TransitionResult(UpdateResult updateResult,WizardMessage wizardMessage) {
		super();
		this.updateResult = updateResult;
		this.wizardMessage = wizardMessage;
	}
	
	public UpdateResult getUpdateResult() {
		return updateResult;
	}
	public WizardMessage getWizardMessage() {
		return wizardMessage;
	}
	
	

}
