/*
 * Builds a UserInfoImpl from UserTree lookups, for either the current principal or a named login.
 * Both branches make the same five calls on the resolved name and wrap any RemoteException or
 * PrincipalNotFoundException in ServiceException.
 */
package com.ixnovia.plaant.businessFunctions.services.user.impl;

import com.ixnovia.plaant.businessFunctions.services.ServiceException;
import com.ixnovia.plaant.businessFunctions.services.user.UserService;
import com.ixnovia.security.ejb.PrincipalNotFoundException;
import com.ixnovia.security.ejb.UserTree;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

public class PlaantUserInfoServiceImpl implements UserService{

    private UserTree userTree;

    public PlaantUserInfoServiceImpl(UserTree userTree){
        this.userTree = userTree;
    }

    public Object execute(Object obj) throws ServiceException {
        try {
            // A null argument means the current principal; its login name comes from
            // getCurrentPrincipal before the other lookups use it.
            if(obj == null) {
                String currentName = userTree.getCurrentPrincipal();
                String email = userTree.getPrincipalsEmail(currentName);
                String firstName = userTree.getPrincipalsUserName(currentName);
                String secondName = userTree.getPrincipalsUserSurname(currentName);
                List roles = userTree.getPrincipalsRoles(currentName);
                Properties properties = userTree.getPrincipalsProperties(currentName);

                // The surname lookup becomes the last name; arguments follow the constructor order
                // of login, first name, last name, email.
                return new UserInfoImpl(currentName,firstName,secondName,email, roles, properties);
            }
            // Any non-null object is used through toString, so execute("admin") looks up the login
            // "admin" and returns it as the info's login name.
            String loginName = obj.toString();
            String email = userTree.getPrincipalsEmail(loginName);
            String firstName = userTree.getPrincipalsUserName(loginName);
            String secondName = userTree.getPrincipalsUserSurname(loginName);
            List roles = userTree.getPrincipalsRoles(loginName);
            Properties properties = userTree.getPrincipalsProperties(loginName);

            return new UserInfoImpl(loginName,firstName,secondName,email, roles, properties);

        } catch (RemoteException e) {
            throw new ServiceException(e);
        } catch (PrincipalNotFoundException e) {
            throw new ServiceException(e);
        }

    }

}
