package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.swing.dialogs.LoginDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The desktop client under a display: the administrator logs in through the login dialog, opens
 * the customers through the crossroads and reads the first row of their table.
 */
public class SimpleClientSwingTest {

    private static final long WAIT = 60000;

    @Test(timeout = 180000)
    public void administratorOpensADeskThroughTheCrossroads() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        startAsAdministrator();
        JTable table = openDesk("Customers");
        assertEquals("Alder and Sons", String.valueOf(table.getValueAt(0, 0)));
    }

    /**
     * A window stored beyond the right edge of today's screen (a monitor removed) opens on it again.
     */
    @Test(timeout = 180000)
    public void windowStoredBeyondTheScreenOpensOnIt() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        startAsAdministrator();
        SimpleClient client = (SimpleClient) await(SimpleClient.class, null, null);
        PrefsI prefs = Environment.get().getPrefs();
        String stored = prefs.getString("gui.windowSize", null);
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        try {
            prefs.setString("gui.windowSize", (screenWidth + 100) + ",10,300,200", null);
            Rectangle bounds = client.retrieveFrameSize();
            assertEquals(new Rectangle(screenWidth - 300, 10, 300, 200), bounds);
        } finally {
            if (stored != null) {
                prefs.setString("gui.windowSize", stored, null);
            }
        }
    }

    /**
     * The status bar's one-argument add, which has no table model, shows a row for the named desk.
     */
    @Test(timeout = 180000)
    public void statusViewAddsADeskByNameAlone() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        startAsAdministrator();
        await(SimpleClient.class, null, null);
        final StatusView view = new StatusView();
        onEdt(new Runnable() {
            public void run() {
                view.addDesk("com.ixnovia.erp.customer.Customer");
            }
        });
        assertEquals("Customers", ((StatusView.StatusRow) view.deskPanel.getComponent(0)).fldName.getText());
    }

    /**
     * Opens the desk through its button in the crossroads and returns its table once it has rows.
     */
    static JTable openDesk(String name) throws Exception {
        final AbstractButton desk = (AbstractButton) await(AbstractButton.class, await(Crossroads.class, null, null), name);
        onEdt(new Runnable() {
            public void run() {
                desk.doClick();
            }
        });
        return (JTable) await(JTable.class, await(SimpleClient.class, null, null), null);
    }

    /**
     * The program's start: the administrator logs in through the login dialog.
     */
    static void startAsAdministrator() throws Exception {
        Thread client = new Thread(new Runnable() {
            public void run() {
                SimpleClient.main(new String[0]);
            }
        }, "SimpleClient");
        client.setDaemon(true);
        client.start();

        final LoginDialog login = (LoginDialog) await(LoginDialog.class, null, null);
        final JTextField user = (JTextField) await(JTextField.class, login, null);
        final JPasswordField password = (JPasswordField) await(JPasswordField.class, login, null);
        onEdt(new Runnable() {
            public void run() {
                user.setText("admin");
                password.setText("123");
                login.getRootPane().getDefaultButton().doClick();
            }
        });
    }

    @After
    public void closeWindows() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
            }
        });
    }

    static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    /**
     * Waits for a showing component of the type (a table: with rows; a button: with the text) in
     * the container, or in any window when it is null.
     */
    static Component await(final Class type, final Component in, final String text) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        final Component[] found = new Component[1];
        while (found[0] == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No " + type.getName() + (text == null ? "" : " " + text) + " shown");
            }
            Thread.sleep(200);
            onEdt(new Runnable() {
                public void run() {
                    Component[] roots = (in == null) ? Window.getWindows() : new Component[] {in};
                    for (int i = 0; i < roots.length && found[0] == null; i++) {
                        found[0] = find(roots[i], type, text);
                    }
                }
            });
        }
        return found[0];
    }

    private static Component find(Component c, Class type, String text) {
        if (c.isShowing() && type.isInstance(c)
                && (text == null || text.equals(((AbstractButton) c).getText()))
                && (!(c instanceof JTable) || ((JTable) c).getRowCount() > 0)) {
            return c;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                Component f = find(children[i], type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
