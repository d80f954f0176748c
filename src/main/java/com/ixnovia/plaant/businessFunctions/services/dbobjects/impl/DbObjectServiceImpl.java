/*
 * Adapts a DbBrowser to the DbObjectService contract: execute turns its argument into a string and
 * returns whatever the browser finds for it.
 */
package com.ixnovia.plaant.businessFunctions.services.dbobjects.impl;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.businessFunctions.services.ServiceException;
import com.ixnovia.plaant.businessFunctions.services.dbobjects.DbObjectService;

import java.rmi.RemoteException;

public class DbObjectServiceImpl implements DbObjectService{

    protected DbBrowser browser;

    public DbObjectServiceImpl(DbBrowser browser){
        this.browser = browser;
    }
    
    public Object execute(Object obj) throws ServiceException {
        try {
            // Only RemoteException is wrapped in ServiceException; a null argument fails here with
            // NullPointerException.
            return browser.findObject(obj.toString());
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

}
