/*
 * Wizard step that removes every record selected in the wizard context, one at a time through the
 * context's remove call, while driving a progress bar. startWizard must run first so the
 * controller shows a bar rather than another progress view. runBusinessMethod sets the bar's range
 * to the selection size and advances it by one per record, so the bar ends full after the last
 * removal. An empty selection removes nothing and the method still returns null.
 */
package com.ixnovia.plaant.history;

import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardController;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.WizardModel;
import com.ixnovia.plaant.sync.Record;

import java.util.ArrayList;
import java.util.Collection;

public class BfPxHistoryDelete implements WizardModel {

	/**
	 * Injected by setWizardContext and used by every other method, so it must be set before
	 * startWizard or runBusinessMethod is called.
	 */
	private WizardContextClient wc;
	
	public void setWizardContext(WizardContextClient wc) {
		this.wc = wc;
	}
	
	/**
	 * Returns null, meaning no message, after switching the progress display to a bar.
	 */
	public WizardMessage startWizard() throws WizardException {
		wc.getWizardController().setProgressViewType(WizardController.PROGRESS_BAR);
		return null;
	}
	
	public WizardMessage panelLeave(String panelName) throws ValidationException,
			WizardException {
		return null;
	}
	
	public WizardMessage runBusinessMethod() throws WizardException,
			ApplicationErrorException {
		Collection msgs = new ArrayList();
		int poc = 0;
		wc.getWizardController().setProgressBarMinimum(0);
		// With 3 selected records the range is 0..3 and the loop sets 1, 2, 3.
		wc.getWizardController().setProgressBarMaximum(wc.getSelectedRecords().getRecordsCount());		
		RecordsIterator recordsIterator = wc.getSelectedRecords();
		if (recordsIterator.getRecordsCount() > 0) {
			while (recordsIterator.hasMoreRecords()) {
				Record rec = recordsIterator.nextRecord();
				// Pre-increment makes the first record report 1 rather than 0, so the final value
				// equals the maximum.
				wc.getWizardController().setProgressBarValue(++poc);
				wc.remove(rec);			
			}
		} else {
			msgs.add("Musis prece vybrat zaznam...");
		}
		return null;
	}

}
