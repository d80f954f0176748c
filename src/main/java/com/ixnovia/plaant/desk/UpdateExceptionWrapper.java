/*
 * Carries an UpdateException, with the unique key and domain it concerns, as an unchecked
 * exception. getPlaantContainerException turns it into a PlaantContainerException holding a single
 * error.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.desk.container.ErrorsMap;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.UniqueKey;

public class UpdateExceptionWrapper extends RuntimeException {
	
	private UpdateException updateException;
	private UniqueKey puk;
	private Domain domain;

	public UpdateExceptionWrapper(UniqueKey puk, Domain domain, UpdateException updateException) {
		super();
		this.updateException = updateException;
		this.puk = puk;
		this.domain = domain;
	}
	
	
	
	/**
	 * Builds a fresh ErrorsMap on each call, so repeated calls return distinct exceptions.
	 */
	public PlaantContainerException getPlaantContainerException() {
		ErrorsMap errorsMap = new ErrorsMap();
		errorsMap.addError(puk, domain, updateException);
		return new PlaantContainerException(errorsMap);

	}
	
	
	
}
