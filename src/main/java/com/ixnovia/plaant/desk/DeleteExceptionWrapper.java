/*
 * Lets a DeleteException travel as an unchecked exception and turns it back, on request, into a
 * PlaantContainerException whose errors map holds that one error under its key and domain.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.desk.container.ErrorsMap;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.UniqueKey;

/**
 * Unchecked carrier for a DeleteException, together with the unique key and domain it belongs to.
 */
public class DeleteExceptionWrapper extends RuntimeException {
	
	private DeleteException deleteException;
	private UniqueKey puk;
	private Domain domain;

	public DeleteExceptionWrapper(UniqueKey puk, Domain domain, DeleteException deleteException) {
		// super() leaves the message and cause unset, so the wrapped error is reached only through
		// getPlaantContainerException.
		super();
		this.deleteException = deleteException;
		this.puk = puk;
		this.domain = domain;
	}
	
	public PlaantContainerException getPlaantContainerException() {
		ErrorsMap errorsMap = new ErrorsMap();
		errorsMap.addError(puk, domain, deleteException);
		return new PlaantContainerException(errorsMap);
	}
}
