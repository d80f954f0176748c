/*
 * Drives SecuritySubjectImpl, a record moved by a state machine, over an Order model that is
 * parsed from inline XML and registered with a UMLModelRegistry. A RepositoryAdministrator proxy
 * returns that model and reports an administrator as logged in. The session subclass refuses all
 * Active lookups, creation and removal. Each subject is built from a map-backed configuration
 * naming the model and the record id. The tests fire transitions, ask the activity guard, and
 * check that a stored state unknown to the model is refused.
 */
package com.ixnovia.security.impl;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveConfiguration;
import com.ixnovia.active.Activity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.security.SecuritySubjectConfiguration;
import com.ixnovia.statemachine.TransitionActivity;
import com.ixnovia.statemachine.impl.UMLModelRegistry;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

public class SecuritySubjectImplTest extends TestCase {

    /**
     * Two states, with open as the initial one. close moves open to closed freely, while approve
     * needs the guard ready. The condition names edit as denied in open.
     */
    static final String MODEL =
        "<model><stateMachine id='Order'>"
        + "<state name='open' initial='true'/><state name='closed'/>"
        + "<transition id='close' source='open' target='closed'><callEvent name='close'/></transition>"
        + "<transition id='approve' source='open' target='closed' guard='ready'><callEvent name='approve'/></transition>"
        + "<condition expression='open' deny='edit'/>"
        + "</stateMachine></model>";

    SecuritySessionImpl session;

    protected void setUp() throws Exception {
        final UMLModelRegistry reg = new UMLModelRegistry();
        // Registered under the id Order, the same id the configuration below gives as getModelId.
        reg.register("/defs/model.xml", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(MODEL.getBytes("UTF-8"))), "Order", null);
        RepositoryAdministrator admin = (RepositoryAdministrator) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {RepositoryAdministrator.class},
            new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                    if (m.getName().equals("getModel")) {
                        // getModel is answered from the registry with the key the caller passes.
                        return reg.getModel((String) args[0]);
                    }
                    // "admin", an administrator, is logged in the repository only
                    if (m.getName().equals("getLoggedIdentity")) {
                        // The logged identity is admin, bound to this same proxy.
                        return new IdentityImpl("admin", (RepositoryAdministrator) p);
                    }
                    if (m.getName().equals("getDefaultRole")) {
                        return "admin";
                    }
                    if (m.getName().equals("isAdminRole")) {
                        // Every role counts as an administrator role.
                        return Boolean.TRUE;
                    }
                    throw new UnsupportedOperationException(m.getName());
                }
            });
        // The tests never need these three methods, so each one throws if called.
        session = new SecuritySessionImpl(admin, Boolean.FALSE) {
            public Active getActive(Object id) {
                throw new UnsupportedOperationException();
            }
            public Active create(ActiveConfiguration config) {
                throw new UnsupportedOperationException();
            }
            public void remove(Object id) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /** A configuration of the Order model, kept in a map. */
    static SecuritySubjectConfiguration config() {
        // Getter names map to values, so getModelId gives Order and getId gives order-1.
        final Map values = new HashMap();
        values.put("getModelId", "Order");
        values.put("getId", "order-1");
        return (SecuritySubjectConfiguration) Proxy.newProxyInstance(
            SecuritySubjectImplTest.class.getClassLoader(), new Class[] {SecuritySubjectConfiguration.class},
            new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] args) {
                    // A setter stores its argument under the getter's name. For example,
                    // setMetastates stores it under getMetastates, so a later call to that getter
                    // returns it.
                    if (m.getName().startsWith("set")) {
                        values.put("g" + m.getName().substring(1), args[0]);
                        return null;
                    }
                    // Any getter that was never set gives null.
                    return values.get(m.getName());
                }
            });
    }

    public void testRecordInFirstStateTakesAllowedTransition() throws Exception {
        SecuritySubjectImpl sm = new SecuritySubjectImpl(session, config());
        // A new record starts in the initial state, open.
        assertEquals("open", sm.getStamp().getExpression());
        TransitionActivity close = sm.getTransition("close");
        assertTrue(sm.getActivityGuard().allowed(close));

        // Running the transition with the subject and no argument moves the record to closed.
        close.run(sm, null);

        assertEquals("closed", sm.getStamp().getExpression());
        // closed has no outgoing transitions.
        assertTrue(sm.getTransitions().isEmpty());
    }

    public void testFalseGuardKeepsRecordInItsState() throws Exception {
        SecuritySubjectImpl sm = new SecuritySubjectImpl(session, config()) {
            // Only the variable ready exists, and every read gives false, so the guard on approve
            // is false.
            public boolean has(String name) {
                return "ready".equals(name);
            }
            public Object get(String name) {
                return Boolean.FALSE;
            }
        };
        TransitionActivity approve = sm.getTransition("approve");
        assertFalse(sm.getActivityGuard().allowed(approve));
        try {
            // Running the transition anyway throws and leaves the state unchanged.
            approve.run(sm, null);
            fail("a transition whose guard is false must not fire");
        } catch (ExecutableActivityException e) {
            // expected
        }
        assertEquals("open", sm.getStamp().getExpression());
    }

    public void testAdministratorLoggedInRepositoryMayDoDeniedActivity() throws Exception {
        SecuritySubjectImpl sm = new SecuritySubjectImpl(session, config());
        // edit is denied in open, yet the guard allows it because the identity logged in to the
        // repository is an administrator.
        assertTrue(sm.getActivityGuard().allowed(new Activity() {
            public String getId() {
                return "edit";
            }
            public String getName() {
                return "edit";
            }
            public String getDescription() {
                return null;
            }
        }));
    }

    public void testStoredStateUnknownToModelIsRefused() throws Exception {
        SecuritySubjectConfiguration c = config();
        Map meta = new HashMap();
        // A stored state name that the model does not have.
        meta.put("state", "archived");
        // Goes through the proxy into the map, so the subject reads it from getMetastates.
        c.setMetastates(meta);
        try {
            // The constructor checks the stored metastates against the model and throws.
            new SecuritySubjectImpl(session, c);
            fail("metastates naming no state of the model must be refused");
        } catch (com.ixnovia.statemachine.impl.MetastatesInconsistencyException e) {
            // expected
        }
    }

}
