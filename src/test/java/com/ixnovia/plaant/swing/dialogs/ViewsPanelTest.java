/*
 * Builds a ViewsPanel against an environment whose DbBrowser is a dynamic proxy, selects the first
 * tree row, types a view name and presses Save. It then polls the open windows until a
 * MessageDialog shows. The proxy lists two folders as views, reports that no view exists yet and
 * fails every saveMetadata with a RemoteException, so the save can only end in the error path.
 * closeWindows disposes every window after each test so a leftover dialog cannot satisfy a later
 * check. field reads the panel's private components by reflection.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.env.SimpleEnvironment;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.repository.RepositoryDocumentTreeNode;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.util.ui.tree.SerializableMutableTreeNode;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * The panel of a desk's saved views.
 */
public class ViewsPanelTest {

    /**
     * A save that the server refuses is shown to the user in an error dialog.
     */
    @Test(timeout = 60000)
    public void aFailedSaveIsShown() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        Environment.set(new SimpleEnvironment() {
            public Locale getLocale() {
                return Locale.ENGLISH;
            }

            public DbBrowser getBrowser() {
                return (DbBrowser) proxy(DbBrowser.class);
            }
        });
        final ViewsPanel[] panel = new ViewsPanel[1];
        // Building the panel with invokeAndWait guarantees panel[0] is set before the click below
        // is queued.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                panel[0] = new ViewsPanel(null, new MetadataImpl(), "x");
                ((JTree) field(panel[0], "tree")).setSelectionRow(0);
                ((JTextField) field(panel[0], "saveFileName")).setText("Sales");
            }
        });
        // invokeLater keeps this thread free to poll. If the click opens a modal dialog, an
        // invokeAndWait here would not return until that dialog closed.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ((JButton) field(panel[0], "buttonSave")).doClick();
            }
        });
        // Ten seconds at one check every 200 ms gives roughly fifty looks before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!errorShown()) {
            if (System.currentTimeMillis() > end) {
                fail("no error shown");
            }
            Thread.sleep(200);
        }
    }

    @After
    public void closeWindows() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
            }
        });
    }

    private static boolean errorShown() throws Exception {
        final boolean[] shown = new boolean[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    // The or-assignment keeps the result true once any showing MessageDialog is
                    // seen, whatever windows follow it.
                    shown[0] |= windows[i] instanceof MessageDialog && windows[i].isShowing();
                }
            }
        });
        return shown[0];
    }

    /**
     * A browser whose views are two folders and whose saves fail, or a folder of the views.
     */
    private static Object proxy(Class type) {
        // One handler serves both DbBrowser and RepositoryFolder; the folder proxy for the tree is
        // made by calling proxy again.
        return Proxy.newProxyInstance(ViewsPanelTest.class.getClassLoader(), new Class[] {type},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                        if (m.getName().equals("getViewNamesTree")) {
                            SerializableMutableTreeNode root = new SerializableMutableTreeNode();
                            // Both tree nodes share this single folder proxy, whose getPath
                            // answers the fixed path below.
                            RepositoryFolder folder = (RepositoryFolder) proxy(RepositoryFolder.class);
                            root.add(new SerializableMutableTreeNode(new RepositoryDocumentTreeNode(folder, "Personal")));
                            root.add(new SerializableMutableTreeNode(new RepositoryDocumentTreeNode(folder, "Public")));
                            return root;
                        }
                        if (m.getName().equals("checkMetadataExists")) {
                            return Boolean.FALSE;
                        }
                        if (m.getName().equals("saveMetadata")) {
                            throw new RemoteException("repository unavailable");
                        }
                        // getPath gives a fixed views path; every other method, on either
                        // interface, answers null.
                        return m.getName().equals("getPath") ? "/views/x/admin" : null;
                    }
                });
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses; any
            // failure is rethrown unchecked.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
