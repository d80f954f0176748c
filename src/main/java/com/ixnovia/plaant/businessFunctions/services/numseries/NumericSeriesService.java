package com.ixnovia.plaant.businessFunctions.services.numseries;

import com.ixnovia.plaant.businessFunctions.services.PlaantService;
import com.ixnovia.plaant.businessFunctions.services.ServiceException;

/**
 * Generate numbers according to a numeric series
 * 
 */
public interface NumericSeriesService extends PlaantService {
	
	/** Execute the service
	 * @param obj Number series name
	 * @return new number generated
	 */
	public Object execute(Object obj)  throws ServiceException;
	
}
