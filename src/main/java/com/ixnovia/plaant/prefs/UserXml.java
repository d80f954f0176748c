/*
 * Remote EJB view that resolves a principal's chain of ancestors in the user tree and answers a
 * reachability ping.
 */
package com.ixnovia.plaant.prefs;

import com.ixnovia.security.ejb.PrincipalNotFoundException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface UserXml extends EJBObject {

    List getPrincipalChain(String principal) throws RemoteException, PrincipalNotFoundException;

    String ping() throws RemoteException;
}
