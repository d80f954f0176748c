package com.ixnovia.plaant.businessFunctions.services.dbobjects;

import com.ixnovia.plaant.businessFunctions.services.PlaantService;
import com.ixnovia.plaant.businessFunctions.services.ServiceException;

/**
 * DbObject service interface
 * 
 */
public interface DbObjectService extends PlaantService{

    /** executes service
     * @param obj Object
     * @return Object
     */
    public Object execute(Object obj)  throws ServiceException;

}
