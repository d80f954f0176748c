package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.sync.MergerException;

/**
 * Carries an application error raised by a trigger out of the trigger traversal.
 */
public class PlaantTriggerMergerException extends MergerException {

	private ApplicationErrorException applicationError;

	public PlaantTriggerMergerException(ApplicationErrorException applicationError) {
		super(applicationError);
		this.applicationError = applicationError;
	}

	public ApplicationErrorException getApplicationError() {
		return applicationError;
	}
}
