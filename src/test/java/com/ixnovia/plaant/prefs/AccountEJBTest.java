/*
 * Checks that AccountEJB refuses authentication by throwing FinderException when no security
 * adapter is configured.
 */
package com.ixnovia.plaant.prefs;

import javax.ejb.FinderException;

import junit.framework.TestCase;

public class AccountEJBTest extends TestCase {

    public void testAuthenticationWithoutSecurityAdapterIsRefused() {
        // no java:comp/env/securityAdapterClassName here: nothing can check the password
        try {
            new AccountEJB().ejbFindForAuthentication("admin", "wrong");
            fail("authenticated without a password check");
        } catch (FinderException e) {
            // refused
        }
    }
}
