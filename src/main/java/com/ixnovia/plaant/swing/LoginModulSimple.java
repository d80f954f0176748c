/*
 * Runs an interactive login in a loop. It shows a LoginDialog, then tests the entered name and
 * password by opening a JNDI InitialContext with them and creating a UserTree bean. If the
 * password is empty or the user asked for it, it forces a password change. A rejected context
 * shows an error and re-shows the dialog. Any other failure, closing the dialog window, or an
 * empty password left unchanged exits the JVM. trySecurity stores the created userTree, and
 * forcePasswordChange then uses it, so the change step depends on a successful trySecurity.
 * initialize, commit, abort and logout keep no login state beyond storing the arguments.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.dialogs.ChangePasswordDialog;
import com.ixnovia.plaant.swing.dialogs.LoginDialog;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

public class LoginModulSimple
{
    private Principal pr = null;

    private UserTree userTree = null;

    private Subject subject;

    private CallbackHandler callbackHandler;

    private Map sharedState;

    private Map options;

    private String username;

    private String pass;

    private char[] password;

    /**
     * The message texts come from the client bundle, resolved once per instance for the JVM's
     * default locale.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get()
                                        .getClientBundleName(), Locale.getDefault());

    private Frame parent;

    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map sharedState, Map options) {

        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
    }

    /**
     * The parent frame becomes the owner of both the login dialog and the password-change dialog.
     */
    public LoginModulSimple(Frame parent) {
        this.parent = parent;
    }

    public boolean login() {
        LoginDialog ld = new LoginDialog(parent);
        MyWindowListener listener = new MyWindowListener();
        ld.addWindowListener(listener);
        ld.pack();
        ld.show();

        // Runs until a break. Each failed attempt re-shows the dialog, so the next pass reads the
        // newly entered values.
        while (true) {
            if (ld.isOK) {
                username = ld.userName;
                pass = ld.userPassword;
                try {
                    // The progress frame stays up during the remote attempt and is hidden before
                    // any dialog is shown.
                    ProgressFrame.get().setTitle(Environment.get().getApplicationName());
                    ProgressFrame.get().show();
                    trySecurity(username, pass);

                    // An empty password always forces a change. A non-empty one forces a change
                    // only when the dialog's checkbox flag asks for it.
                    if (pass.equals("") || ld.changePswAfterLogin) {
                        ProgressFrame.get().setVisible(false);
                        boolean passwordChanged = forcePasswordChange(username);
                        // An empty password that was not replaced ends the program. A non-empty
                        // password whose change failed only warns and then accepts the login.
                        if (!passwordChanged && pass.equals("")) {
                            MessageDialog.warning(ResourceBundleHelper.getString(
                                bundle, "Msg0012"));
                            System.exit(-1);
                        } else if (passwordChanged) {
                            MessageDialog.info(ResourceBundleHelper.getString(
                                bundle, "Msg0013"), ld);
                            ld.setChangePswAfterLogin(false);
                            ld.show();
                        } else {
                            MessageDialog.warning(ResourceBundleHelper.
                                getString(bundle, "Msg0014"), ld);
                            break;
                        }
                    } else {
                        break;
                    }
                }

                catch (SecurityException se) {
                    ProgressFrame.get().setVisible(false);
                    MessageDialog.error(ResourceBundleHelper.getString(bundle,
                        "Msg0001"), ld);
                    Log.warn(se);
                    ld.setIsOK(false);
                    ld.show();
                }

                catch (Exception e) {
                    ProgressFrame.get().setVisible(false);
                    Log.err("Exception in login:", e);
                    MessageDialog.error(ResourceBundleHelper.getString(bundle,
                        "Msg0002"));
                    MessageDialog.error(e);
                    System.exit(-1);
                }
            }
        }

        // Reached only through one of the breaks, that is, after an accepted login.
        return true;
    }

    /**
     * commit, abort and logout change no state and report success on every call.
     */
    public boolean commit() throws LoginException {
        return true;
    }

    public boolean abort() throws LoginException {
        return true;
    }

    public boolean logout() throws LoginException {
        return true;
    }

    /**
     * The credentials are checked by building a JNDI environment with them. The initial factory
     * and provider URL are taken from the system properties of the same names.
     */
    public void trySecurity(String nm, String pwd)
        throws
        SecurityException,
        RemoteException, Exception {
        Hashtable env = new Hashtable();
        env.put("dedicated.connection", "true");
        env.put("java.naming.factory.initial",
                System.getProperty("java.naming.factory.initial"));
        env.put("java.naming.provider.url",
                System.getProperty("java.naming.provider.url"));
        env.put("java.naming.security.principal", nm);
        env.put("java.naming.security.credentials", pwd);
        env.put("dedicated.rmicontext", "true");

        Context initial = null;
        try {
            initial = new InitialContext(env);
        } catch (NamingException ex) {
            throw new SecurityException(ex.toString());
        }

        Object objref = initial.lookup("UserTreeBean");
        UserTreeHome userTreeHome = (UserTreeHome)
                                    PortableRemoteObject.narrow(objref,
            UserTreeHome.class);
        // The bean is kept in a field because forcePasswordChange calls changePassword on it after
        // this method returns.
        userTree = userTreeHome.create();
    }

    /**
     * Returns false when the dialog is cancelled or changePassword throws (the exception is
     * logged). Otherwise it returns changePassword's own result.
     */
    private boolean forcePasswordChange(String username) {
        boolean passwordChanged = false;
        ChangePasswordDialog cpd = new ChangePasswordDialog(parent);
        cpd.pack();
        cpd.show();
        if (cpd.isOK) {
            try {
                passwordChanged = userTree.changePassword(username,
                    cpd.getNewPassword());
            } catch (Exception ex) {
                Log.err(ex);
            }
        }
        return passwordChanged;
    }

    /**
     * The login panel uses a Swing thread which must be stopped
     **/
    private class MyWindowListener
        extends WindowAdapter
    {
        public MyWindowListener() {
            super();
        }

        /**
         * Closing the login dialog window exits with status 0, so login never returns in that
         * case.
         */
        @Override
        public void windowClosing(WindowEvent e) {
            System.exit(0);
        }
    }
}
