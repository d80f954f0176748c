/*
 * Provides a tabbed settings panel that builds a Catalog tab and passes context and crossroads
 * values on to it. Every tab switch writes the selected tab's title to the preferences under
 * ACTIVE_TAB. The action and item handlers write the dialog-mode checkbox and startup combo values
 * the same way. All preference access goes through storeSettings and retrieveSettings, which log
 * failures instead of throwing them.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Settings
extends JPanel
implements ActionListener, ItemListener, ChangeListener
{
    /**
     * Tab keys are resolved through the client bundle with ResourceBundleHelper, as CATALOG is in
     * the constructor, so tab titles are localized text rather than these keys.
     */
    private static final String INTRODUCTION = "Introduction";
    private static final String GENERAL_SETTINGS = "General";
    private static final String CATALOG = "Catalog";
    private static final String FORMS = "Forms";
    private static final String COLUMNS = "Columns";
    private static final String FILTER = "Filter";
    private static final String SORT = "Sort";


    private static final String CROSSROADS = "Crossroads";
    private static final String HOW_DO_I = "HowTo";

    /**
     * Preference key for the active tab; its stored value is the localized title, so it differs
     * between locales.
     */
    private static final String ACTIVE_TAB = "gui.settingsActiveTab";

    JTabbedPane contentPanel;
    JPanel introPanel;
    JPanel generalPanel;
    JCheckBox genSettingsAsDialog;
    JComboBox genStartupPanel;

    Catalog catalog;
    Crossroads crossroads;
    JPanel columns;
    JPanel forms;
    JPanel filter;
    JPanel sort;
    HDIPanel howDoI;
    /**
     * Field initializers run after super() but before the constructor body, so the bundle is ready
     * when the Catalog tab title is looked up.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());



    public Settings()
    {
        super(new BorderLayout());

        contentPanel = new JTabbedPane();
        add(contentPanel,BorderLayout.CENTER);

        
        catalog = new Catalog();
        contentPanel.addTab(ResourceBundleHelper.getString(bundle, CATALOG), catalog);

        
        // Registered after the first tab is added, so the selection JTabbedPane makes for its
        // first tab is not written to the preferences.
        contentPanel.addChangeListener(this);
    }
    public void setContext( String inContext){
    	catalog.setContext(inContext);
    }
    public void stateChanged(ChangeEvent event)
    {
        int idx = contentPanel.getSelectedIndex();
        String tabTitle = contentPanel.getTitleAt(idx);

        storeSettings(ACTIVE_TAB,tabTitle);
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == genSettingsAsDialog) {
            doChangeSettingsAsDialog();
        }

    }

    public void itemStateChanged(ItemEvent event)
    {
        if (event.getSource() == genStartupPanel) {
            doChangeStartupPanel();
        }
    }

    
    public Crossroads getCrossroads()
        { return crossroads; }
    public void setCrossroads(Crossroads inCrossroads)
    {
        crossroads = inCrossroads;
        catalog.setCrossroads(inCrossroads);
    }
    
    /**
     * Writes through the shared Environment preferences; any exception is logged and dropped, so
     * callers cannot tell whether the value was saved.
     */
    private void storeSettings(String property, String value)
    {
        try {
            Environment.get().getPrefs().setString(property, value, null);
        } catch (Exception ex) {
            Log.err("Error storing the settings : "+ex);
        }
    }
    /**
     * Returns null both when the key has no value and when reading fails.
     */
    private String retrieveSettings(String property)
    {
        String retVal=null;
        try {
            retVal = Environment.get().getPrefs().getString(property, null);
        } catch (Exception ex) {
            Log.err("Error retrieving the settings : "+ex);
        }
        return retVal;
    }

    private void doChangeSettingsAsDialog()
    {
        String propValue="";
        if (genSettingsAsDialog.isSelected()) {
            propValue="true";

        } else {
            propValue="false";
        }
        storeSettings("gui.settingsAsDialog",propValue);
    }
    private void doChangeStartupPanel()
    {
        // Assumes the combo holds String items, since the cast fails on any other type; a null
        // selection is passed on as null.
        String propValue= (String) genStartupPanel.getSelectedItem();
        storeSettings("gui.startupPanel",propValue);
    }


}
