/*
 * Logs in as admin through JNDI with the ejbhost context factory and drives the user tree,
 * preferences and mailer beans. It then checks their effect with a new
 * DefaultRepositoryAdministrator opened on the repository's system folder, the way a restarted
 * server reads it. All tests share the one context made in start, and they change the admin
 * account in place. The password test leaves it at 456, and the disable test re-enables the
 * account in its finally block.
 */
package com.ixnovia.repository.impl.local;

import com.ixnovia.mail.MailerHome;
import com.ixnovia.plaant.PrefsHome;
import com.ixnovia.plaant.prefs.PrefsEJB;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.impl.DefaultRepositoryAdministrator;
import com.ixnovia.repository.impl.SystemListener;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The sample's identities as its repository keeps them: a changed password, and a user's
 * settings, are what a restarted server reads from the repository's folder, while the server's
 * own login keeps working; a user another program disabled stays disabled; the users have their
 * folders; a mail to the caller reaches the mail folder.
 */
public class LocalIdentitiesTest {

    /**
     * Logged in once with the starting password and kept, so later tests can still use it after
     * the password changes.
     */
    static InitialContext ctx;

    /**
     * Each call builds a new context. A wrong password makes the constructor throw
     * AuthenticationException, which the password test relies on.
     */
    static InitialContext login(String password) throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialContext(env);
    }

    /** The administrator of a restarted server: read anew from the repository's folder. */
    static DefaultRepositoryAdministrator restarted() throws Exception {
        // The repository's location comes from the server's DocumentLink configuration, so the new
        // administrator reads the same files the server writes.
        DocumentLink link = (DocumentLink) ctx.lookup("java:comp/env/link/DocumentLink");
        File mount = new File(((LocalRepositoryConfiguration) link.getConfiguration()).getMountingPoint());
        return new DefaultRepositoryAdministrator(false, new File(mount, "system"));
    }

    @BeforeClass
    public static void start() throws Exception {
        ctx = login("123");
    }

    @Test
    public void changedPasswordLastsAndTheServerKeepsWorking() throws Exception {
        UserTree tree = ((UserTreeHome) ctx.lookup("UserTreeBean")).create();
        // changePassword reports success as a boolean.
        assertTrue(tree.changePassword("admin", "456"));
        try {
            // The old password must now fail when the context is created.
            login("123");
            fail("the old password must be refused");
        } catch (AuthenticationException e) {
            // expected
        }
        login("456");
        assertTrue(tree.userExists("admin"));
        // A separate administrator that reads the folder accepts the new password, so the change
        // was written to the repository and not only kept in the running server.
        assertTrue(restarted().login("admin", "456"));
    }

    @Test
    public void settingsAreReadBackAfterARestart() throws Exception {
        ((PrefsHome) ctx.lookup("PrefsBean")).create().setString("gui.client.bounds", "20,30,800,600", null);
        // Read back from the admin identity, in the property group named by
        // PLAANT_IDENTITY_PROPS_KEY, where the preferences bean stored it.
        assertEquals("20,30,800,600",
                restarted().getIdentityProperty("admin", PrefsEJB.PLAANT_IDENTITY_PROPS_KEY, "gui.client.bounds"));
    }

    @Test
    public void aUserDisabledByAnotherProgramStaysDisabledWhenAClientSavesItsSettings() throws Exception {
        // Both instances read the account before it is disabled.
        DefaultRepositoryAdministrator client = restarted();
        DefaultRepositoryAdministrator administration = restarted();
        // Disabled through one instance while the other still holds its earlier view of the
        // account.
        administration.setIdentityEnabled("admin", false);
        try {
            // the client, started before, saves its window at exit
            client.setIdentityProperty("admin", PrefsEJB.PLAANT_IDENTITY_PROPS_KEY, "gui.windowSize", "10,10,640,480");
            // The client's later save of a setting must not write back the enabled flag it read
            // earlier.
            assertFalse(restarted().isIdentityEnabled("admin"));
            assertFalse(client.login("admin", "123"));
        } finally {
            // Re-enabled through a new instance, so the other tests can still log in as admin.
            restarted().setIdentityEnabled("admin", true);
        }
    }

    @Test
    public void usersHaveTheirFolders() throws Exception {
        RepositoryController.attach();
        try {
            // The admin user's folder is at /system/users/admin.
            assertTrue(SystemListener.isUserFolder(RepositoryController.getDocument("/system/users/admin")));
        } finally {
            RepositoryController.detach();
        }
    }

    @Test
    public void mailToTheCallerReachesTheMailFolder() throws Exception {
        // The current time in the subject separates this run's mail from any left in the folder by
        // earlier runs.
        String subject = "Integrity report " + System.currentTimeMillis();
        ((MailerHome) ctx.lookup("MailerBean")).create().sendMail(subject, "All records are consistent.");
        File[] mails = new File("target/test-mail").listFiles();
        for (int i = 0; mails != null && i < mails.length; i++) {
            String mail = new String(Files.readAllBytes(mails[i].toPath()), "UTF-8");
            if (mail.indexOf(subject) >= 0) {
                // The mail is addressed to the caller, admin.
                assertTrue(mail, mail.indexOf("To: admin@shop.example") >= 0);
                return;
            }
        }
        // Reached when no file holds the subject, which includes a missing folder, where listFiles
        // gives null.
        fail("no mail " + subject + " in target/test-mail");
    }
}
