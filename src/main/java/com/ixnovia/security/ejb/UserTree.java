package com.ixnovia.security.ejb;

import com.ixnovia.security.Identity;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * The users and roles of the repository for the clients: passwords, role chains and the
 * properties of a user.
 */
public interface UserTree extends EJBObject {

    String getCurrentPrincipal() throws RemoteException;

    /**
     * True when the password is the stored one; an empty password is accepted only when none is
     * stored.
     */
    boolean checkPassword(String principal, String password) throws RemoteException, PrincipalNotFoundException;

    boolean changePassword(String principal, String newPassword) throws RemoteException, PrincipalNotFoundException;

    boolean userExists(String principal) throws RemoteException;

    /**
     * The principal, then its roles (the default one first), then the roles supervising those,
     * nearest first.
     */
    List getPrincipalChain(String principal) throws RemoteException, PrincipalNotFoundException;

    List getPrincipalsRoles(String principal) throws RemoteException, PrincipalNotFoundException;

    Properties getPrincipalsProperties(String principal) throws RemoteException, PrincipalNotFoundException;

    Identity getIdentity(String principal) throws RemoteException, PrincipalNotFoundException;

    /**
     * A null principal is the caller.
     */
    String getPrincipalsEmail(String principal) throws RemoteException, PrincipalNotFoundException;

    String getPrincipalsUserName(String principal) throws RemoteException, PrincipalNotFoundException;

    String getPrincipalsUserSurname(String principal) throws RemoteException, PrincipalNotFoundException;

    List getAllUsersPrincipalsList() throws RemoteException;
}
