package com.ixnovia.plaant.clienttest;

import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryHandler;

import java.io.File;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * The administration example shuts a user down as the README runs it: the bean call runs as the
 * example's own account, so the user it disables is refused afterwards.
 */
public class RepositoryActivitiesTest {

    @Test
    public void shutdownUserDisablesTheUserAndReachesTheServer() throws Exception {
        File input = new File("target/shutdown-test.xml");
        input.delete();
        String[] args = {"/system/users/admin", "com.ixnovia.security.plaant.shutDownUser", input.getPath()};
        RepositoryHandler session = RepositoryActivities.open();
        RepositoryController.attach();
        RepositoryController.addAndMakeCurrent(session);
        try {
            // the first run writes the template ("Disable user", true), the second runs it; an
            // error result is thrown
            RepositoryActivities.run(session, args);
            RepositoryActivities.run(session, args);
        } finally {
            RepositoryController.detach();
            session.close();
        }
        Hashtable env = new Hashtable();
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "123");
        try {
            new InitialContext(env);
            fail("a disabled user must be refused");
        } catch (AuthenticationException e) {
            // expected
        }
    }
}
