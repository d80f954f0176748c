/*
 * Re-saves each user's database-stored preferences through the Prefs bean's setString, as an
 * activity that takes no input and returns a plain-text report. convertPrefsToRepository looks up
 * the Prefs and UserTree beans through one InitialContext and lists all user principals. For each
 * user it rewrites every key returned by listObjectsDB with the value read by getStringDB.
 * Failures are logged and written into the report instead of thrown. The finally block releases
 * both beans and closes the context whether the run finishes, returns early or fails.
 */
package com.ixnovia.plaant.repository.activities;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.plaant.PrefsHome;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.prefs.PrefsItem;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.util.Log;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ConvertPrefsToRepositoryActivity implements ExecutableActivity {
    private final Properties environment;

    public ConvertPrefsToRepositoryActivity(Properties environment) {
        this.environment = environment;
    }

    /**
     * The template carries only the description as a comment line, because execute ignores its
     * input.
     */
    public InputStream getInputTemplate(Active target) {
        String templ = "#Description:" + getDescription();
        return new ByteArrayInputStream(templ.getBytes());
    }

    public InputStream execute(Active target, InputStream input) throws ExecutableActivityException {
        try {
            String report = convertPrefsToRepository();
            // The report is turned into bytes with the platform default charset.
            return new ByteArrayInputStream(report.getBytes());
        } catch (Exception e) {
            throw new ExecutableActivityException(e);
        }
    }

    public String convertPrefsToRepository()
            throws RemoteException, NamingException, CreateException, RemoveException {
        StringBuffer retval = new StringBuffer();
        InitialContext ctx = null;
        PrefsI prefs = null;
        UserTree userTree = null;
        try {
            ctx = new InitialContext(environment);
            prefs = ((PrefsHome) ctx.lookup("PrefsBean")).create();

            userTree = ((UserTreeHome) ctx.lookup("UserTreeBean")).create();
            List users = userTree.getAllUsersPrincipalsList();
            // A null user list ends the run at once; the finally block below still releases the
            // beans and closes the context.
            if (users == null) {
                return "No users found";
            }
            Iterator usersIt = users.iterator();
            while (usersIt.hasNext()) {
                String identity = (String) usersIt.next();
                retval.append("User: " + identity + "\n");
                Collection oldprefs = prefs.listObjectsDB(null, identity, false);
                // A user with no stored preferences keeps only the "User:" line in the report.
                if (oldprefs == null) {
                    continue;
                }
                Iterator oldprefsIt = oldprefs.iterator();
                while (oldprefsIt.hasNext()) {
                    PrefsItem prefsItem = null;
                    // This per-key catch logs and reports one bad entry, and the remaining keys
                    // and users are still converted.
                    try {
                        prefsItem = (PrefsItem) oldprefsIt.next();
                        prefs.setString(prefsItem.keyName, prefs.getStringDB(prefsItem.keyName, identity), identity);
                        retval.append("\t" + prefsItem.keyName + "\n");
                    } catch (Throwable e1) {
                        Log.err(e1);
                        // prefsItem stays null when next() or the cast failed, which is why NULL
                        // is printed for that case.
                        retval.append("\t problem converting " + ((prefsItem != null) ? prefsItem.keyName : "NULL") +
                                "\n" + e1 + "\n");
                    }
                }
            }
            retval.append("Preferences conversion finished.");
        } catch (Throwable e) {
            Log.err(e);
            retval.append("Preferences conversion failed:\n" + e);
        } finally {
            // Each release step has its own try block, so a failing remove still lets the other
            // bean be removed and the context be closed.
            try {
                if (userTree != null) {
                    userTree.remove();
                }
            } catch (Exception e) {
                Log.err(e);
            }
            try {
                if (prefs != null) {
                    prefs.remove();
                }
            } catch (Exception e) {
                Log.err(e);
            }
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (Exception e) {
                Log.err(e);
            }
        }
        return retval.toString();
    }


    public String getName() {
        return "Convert Prefs To Repository";
    }

    public String getDescription() {
        return "Imports database preferences to repository.";
    }

    public String getId() {
        return "com.ixnovia.repository.impl.plaant.activities.convertPrefsToRepository";
    }

    public boolean requiresInput(Active target) {
        return false;
    }

    public boolean producesOutput(Active target) {
        return true;
    }

    public boolean requiresMarshalling() {
        return false;
    }

    public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
        return null;
    }

}
