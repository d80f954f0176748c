/*
 * Builds the menu bar of the Swing client: a file menu holding an empty Open submenu and a Quit
 * item, and a help menu holding an About item. Every label comes from the client resource bundle,
 * which is chosen by the environment's bundle name and locale. The client is passed to the Quit
 * and About actions, so the menu bar itself holds no behavior beyond layout.
 */
package com.ixnovia.plaant.swing.menus;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.SimpleClient;
import com.ixnovia.plaant.swing.actions.AboutAction;
import com.ixnovia.plaant.swing.actions.QuitAction;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu bar for the basic Plaant client
 *
 *
 */
public class PlaantMenuBar extends JMenuBar {
  SimpleClient client;

  // The bundle for client resources
  private ResourceBundle bundle = ResourceBundle.getBundle(
    Environment.get().getClientBundleName(),
    Environment.get().getLocale());

  JMenu fileMenu;
  /**
   * The create methods replace both of these initial menus, so the hard-coded "Edit" and "Help"
   * labels are never shown.
   */
  JMenu editMenu = new JMenu("Edit");
  JMenu helpMenu = new JMenu("Help");

  /**
   * The client has to be stored first, because createFileMenu and createHelpMenu build their
   * actions with it.
   */
  public PlaantMenuBar(SimpleClient client) {
    this.client = client;
    createFileMenu();
    add(fileMenu);
    // the edit menu is built but not added to the bar
    createEditMenu();
    createHelpMenu();
    add(helpMenu);
  }

  private void createFileMenu() {
    fileMenu = new JMenu(ResourceBundleHelper.getString(bundle, "MenuDesk"));

    JMenu openMenu = new JMenu(ResourceBundleHelper.getString(bundle, "MenuDesk.Open"));
    fileMenu.add(openMenu);

    JMenuItem quitMenuItem = new JMenuItem(new QuitAction(client, bundle));
    fileMenu.add(quitMenuItem);
  }

  private void createEditMenu() {
    editMenu = new JMenu(ResourceBundleHelper.getString(bundle, "MenuEdit"));

    // The cut, copy and paste items get labels but no actions, so choosing them does nothing.
    JMenuItem cutMenuItem = new JMenuItem(ResourceBundleHelper.getString(bundle, "MenuEdit.Cut"));
    editMenu.add(cutMenuItem);

    JMenuItem copyMenuItem = new JMenuItem(ResourceBundleHelper.getString(bundle, "MenuEdit.Copy"));
    editMenu.add(copyMenuItem);

    JMenuItem pasteMenuItem = new JMenuItem(ResourceBundleHelper.getString(bundle, "MenuEdit.Paste"));
    editMenu.add(pasteMenuItem);
  }

  private void createHelpMenu() {
    helpMenu = new JMenu(ResourceBundleHelper.getString(bundle, "MenuHelp"));

    JMenuItem aboutMenuItem = new JMenuItem(new AboutAction(client, bundle));
    helpMenu.add(aboutMenuItem);

  }
}
