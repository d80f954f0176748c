package com.ixnovia.repository.impl.ejb;

import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.security.SecurityException;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * A client's handle on the server's repository: it reaches the server's security through the
 * UserTreeBean, looked up with the configuration's environment, and logs in with the principal
 * and credentials found there.
 */
public class RepositoryHandlerStub {

    private final RepositoryAdministratorStub administrator;

    /**
     * The principal of the environment must exist on the server, its password must match and its
     * default role must exist.
     */
    public RepositoryHandlerStub(EJBRepositoryConfiguration config) throws NoSuchUserException, NoSuchRoleException {
        Hashtable env = config.getEnvironment();
        UserTree tree;
        InitialContext ctx = null;
        try {
            ctx = new InitialContext(env);
            Object ref = ctx.lookup("UserTreeBean");
            tree = ((UserTreeHome)PortableRemoteObject.narrow(ref, UserTreeHome.class)).create();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot reach the repository server: " + e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ignored) {
                }
            }
        }
        administrator = new RepositoryAdministratorStub(tree);
        String user = (String)env.get(Context.SECURITY_PRINCIPAL);
        if (user != null) {
            Object pass = env.get(Context.SECURITY_CREDENTIALS);
            if (!administrator.login(user, pass == null ? null : pass.toString())) {
                throw new SecurityException("Login of " + user + " refused");
            }
            String role = administrator.getDefaultRole(user);
            if (!administrator.getAllRoles().contains(role)) {
                throw new NoSuchRoleException(role);
            }
        }
    }

    public RepositoryAdministrator getRepositoryAdministrator() {
        return administrator;
    }
}
