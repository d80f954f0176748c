/*
 * Part of the stand-in for the EJB 2.x application server (see Host): the SessionContext (or
 * MessageDrivenContext) a bean gets. The caller principal is the user that logged in through the host's InitialContext; roles
 * are those the project's UserTree bean gives the user.
 */
package ejbhost;

import java.security.Identity;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

public class HostSessionContext implements SessionContext, MessageDrivenContext {

    private final Host host;
    private final BeanContainer container;
    private final Object home;
    private final Object remote;
    private final Map contextData = new HashMap();

    HostSessionContext(Host host, BeanContainer container, Object home, Object remote) {
        this.host = host;
        this.container = container;
        this.home = home;
        this.remote = remote;
    }

    public EJBObject getEJBObject() {
        return (EJBObject) remote;
    }

    public EJBHome getEJBHome() {
        return (EJBHome) home;
    }

    public Principal getCallerPrincipal() {
        return host.getPrincipal();
    }

    /**
     * Roles come from the UserTreeBean's getPrincipalsRoles on every call, not from a container
     * role mapping, and any failure raises IllegalStateException instead of answering false.
     */
    public boolean isCallerInRole(String role) {
        try {
            Object userTreeHome = host.lookup("UserTreeBean");
            Object userTree = userTreeHome.getClass().getMethod("create", new Class[0]).invoke(userTreeHome, new Object[0]);
            Object roles = userTree.getClass().getMethod("getPrincipalsRoles", new Class[] {String.class})
                    .invoke(userTree, new Object[] {getCallerPrincipal().getName()});
            if (roles instanceof Object[]) {
                return java.util.Arrays.asList((Object[]) roles).contains(role);
            }
            return ((java.util.Collection) roles).contains(role);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the roles of " + getCallerPrincipal() + ": " + e);
        }
    }

    public void setRollbackOnly() {
        current().tx.rollbackOnly = true;
    }

    public boolean getRollbackOnly() {
        return current().tx.rollbackOnly;
    }

    private BeanContainer.Call current() {
        BeanContainer.Call call = BeanContainer.currentCall();
        if (call == null) {
            throw new IllegalStateException("No transaction outside a bean method");
        }
        return call;
    }

    public Object lookup(String name) {
        try {
            return host.lookup(name.startsWith("java:") ? name : Host.ENV_PREFIX + name);
        } catch (NamingException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public Map getContextData() {
        return contextData;
    }

    public Properties getEnvironment() {
        Properties p = new Properties();
        p.putAll(container.getEnv());
        return p;
    }

    public EJBLocalObject getEJBLocalObject() {
        throw new IllegalStateException(container.getName() + " has no local interface");
    }

    public EJBLocalHome getEJBLocalHome() {
        throw new IllegalStateException(container.getName() + " has no local home");
    }

    public MessageContext getMessageContext() {
        throw new IllegalStateException(container.getName() + " is no web service endpoint");
    }

    public Object getBusinessObject(Class businessInterface) {
        throw new IllegalStateException(container.getName() + " is an EJB 2.x bean without business interfaces");
    }

    public Class getInvokedBusinessInterface() {
        throw new IllegalStateException(container.getName() + " is an EJB 2.x bean without business interfaces");
    }

    public boolean wasCancelCalled() {
        throw new IllegalStateException(container.getName() + " has no asynchronous methods");
    }

    public Identity getCallerIdentity() {
        throw new IllegalStateException("getCallerIdentity is deprecated: use getCallerPrincipal");
    }

    public boolean isCallerInRole(Identity role) {
        return isCallerInRole(role.getName());
    }

    /**
     * Throws for every bean, where EJB gives bean-managed beans their UserTransaction.
     */
    public UserTransaction getUserTransaction() {
        throw new IllegalStateException(container.getName() + " runs in container-managed transactions");
    }

    /**
     * Throws for every bean, where EJB gives timed beans a TimerService.
     */
    public TimerService getTimerService() {
        throw new IllegalStateException(container.getName() + " uses no timers");
    }
}
