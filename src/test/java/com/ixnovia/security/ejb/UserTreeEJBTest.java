/*
 * Tests UserTreeEJB against a RepositoryAdministrator proxy that answers six methods from fixed
 * data. attach is overridden to return the proxy and detach does nothing, so no repository or
 * server is needed. The proxy knows one user with the role clerk, plus a role manager that
 * supervises clerk.
 */
package com.ixnovia.security.ejb;

import com.ixnovia.repository.RepositoryAdministrator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import junit.framework.TestCase;

public class UserTreeEJBTest extends TestCase {

    UserTreeEJB bean;

    protected void setUp() {
        // user "jane" (password "secret", role "clerk"); role "manager" supervises "clerk"
        final RepositoryAdministrator admin = (RepositoryAdministrator) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {RepositoryAdministrator.class},
            new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    String n = m.getName();
                    // Only the one user exists.
                    if (n.equals("identityExists")) return Boolean.valueOf("jane".equals(a[0]));
                    if (n.equals("login")) return Boolean.valueOf("jane".equals(a[0]) && "secret".equals(a[1]));
                    if (n.equals("getDefaultRole")) return "clerk";
                    if (n.equals("getIdentityRoles")) return Collections.singleton("clerk");
                    if (n.equals("getAllRoles")) return new HashSet(Arrays.asList(new String[] {"clerk", "manager"}));
                    if (n.equals("getSupervisedRoles")) {
                        // Only manager supervises a role, namely clerk; any other role gives the
                        // empty set.
                        return "manager".equals(a[0]) ? Collections.singleton("clerk") : Collections.EMPTY_SET;
                    }
                    // Any call outside these six fails the test, so the paths tested here use only
                    // them.
                    throw new UnsupportedOperationException(n);
                }
            });
        bean = new UserTreeEJB() {
            // Gives the bean the proxy instead of a real repository administrator.
            RepositoryAdministrator attach() {
                return admin;
            }
            // There is nothing to release.
            void detach() {
            }
        };
    }

    public void testWrongPasswordIsRefused() throws Exception {
        // A wrong password is refused and the right one accepted.
        assertFalse(bean.checkPassword("jane", "guess"));
        assertTrue(bean.checkPassword("jane", "secret"));
    }

    public void testPrincipalChainListsUserBeforeItsRoles() throws Exception {
        // The chain starts with the user, then its role clerk, then manager, the role that
        // supervises clerk.
        assertEquals(Arrays.asList(new String[] {"jane", "clerk", "manager"}), bean.getPrincipalChain("jane"));
    }

    public void testUnknownPrincipalHasNoChain() {
        try {
            // An unknown name raises PrincipalNotFoundException instead of giving an empty chain.
            bean.getPrincipalChain("nobody");
            fail("an unknown principal must be reported");
        } catch (PrincipalNotFoundException e) {
            // expected
        }
    }
}
