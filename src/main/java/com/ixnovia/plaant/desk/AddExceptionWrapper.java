/*
 * Lets an AddException pass through code that takes no checked exceptions, then turns it into a
 * PlaantContainerException that files it under its key and domain.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.desk.container.ErrorsMap;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.UniqueKey;

/**
 * Unchecked carrier for an AddException, together with the unique key and domain it belongs to.
 */
public class AddExceptionWrapper extends RuntimeException {
	
	private AddException addException;
	private UniqueKey puk;
	private Domain domain;

	public AddExceptionWrapper(UniqueKey puk, Domain domain, AddException addException) {
		super();
		this.addException = addException;
		this.puk = puk;
		this.domain = domain;
	}
	
	/**
	 * Each call builds a new errors map filled only with this wrapper's error, so the returned
	 * exceptions share no state.
	 */
	public PlaantContainerException getPlaantContainerException() {
		ErrorsMap errorsMap = new ErrorsMap();
		errorsMap.addError(puk, domain, addException);
		return new PlaantContainerException(errorsMap);
	}
}
