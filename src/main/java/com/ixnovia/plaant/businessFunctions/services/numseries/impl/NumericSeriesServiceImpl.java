/*
 * Hands a series name to a NumSeriesI and returns the new number it produces.
 */
package com.ixnovia.plaant.businessFunctions.services.numseries.impl;

import com.ixnovia.plaant.NumSeriesI;
import com.ixnovia.plaant.businessFunctions.services.ServiceException;
import com.ixnovia.plaant.businessFunctions.services.numseries.NumericSeriesService;

/**
 * Numeric series service implementation
 * 
 */
public class NumericSeriesServiceImpl implements NumericSeriesService {
	
	NumSeriesI numSeries;
	
	/** @see NumericSeriesServiceImpl */
	public NumericSeriesServiceImpl(NumSeriesI numSeries) {
		this.numSeries = numSeries;
	}

	/** @see NumericSeriesService#execute(Object) */
	public Object execute(Object obj) throws ServiceException {
		try {
			// The catch covers every Exception, so a null argument's NullPointerException is also
			// wrapped in ServiceException.
			return numSeries.getNewNumber(obj.toString());
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

}
