package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.Crossroads;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.CrossroadsSettingsDialog;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Unlike ControlPanelAction it is not tied to a control panel. It still reads its accelerator and
 * command from the same actionKeystrokes bundle, keyed by its own class name.
 */
public class CrossroadsAction extends AbstractAction {
    /**
     * constant for fetching the corresponding key stroke string from action's properties
     */
    public static final String KEY_STROKE_STRING = "keystroke.string";

    /**
     * Contains action-related properties
     */
    public static final ResourceBundle ACTION_KEYSTROKES =
            ResourceBundle.getBundle("com/ixnovia/plaant/swing/actions/resources/actionKeystrokes");
    private Crossroads crossroads;

    public CrossroadsAction(Crossroads crs) {
        this.crossroads = crs;

        try {
            // try to get the key stroke string for this action and put it into the action's
            // properties
            String strKeystroke = ACTION_KEYSTROKES.getString(getClass().getName() + ".keyStroke");
            KeyStroke keyStroke = KeyStroke.getKeyStroke(strKeystroke);
            putValue(KEY_STROKE_STRING, strKeystroke);
            putValue(ACCELERATOR_KEY, keyStroke);
        } catch (MissingResourceException ex) {
        }

        try {
            // try to get the command associated with the action --
            // falls back to the class name when none is configured
            String command = ACTION_KEYSTROKES.getString(getClass().getName() + ".command");
            putValue(ACTION_COMMAND_KEY, command);
        } catch (MissingResourceException ex) {
            // With no ".command" entry the action command is
            // "com.ixnovia.plaant.swing.actions.CrossroadsAction".
            putValue(ACTION_COMMAND_KEY, getClass().getName());
        }

        // init the small icon
        putValue(SMALL_ICON, ImageLoader.get("desks_settings16.gif"));
        // init the short description
        putValue(SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescDesks"));
    }

    /**
     * Shows up the crossroads settings dialog and combine the changes in metadata into the crossroads desk
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        try {
            JFrame parent = (LayerManagerController.getLayerManagerController(null)).getMainFrame();

            // retrieve the crossroads metadata
            Metadata metadata = MetadataImpl.getMetadata("crossroads", Environment.get());
            // if nothing is found, create a new (empty) metadata object
            if (metadata == null)
                metadata = new MetadataImpl();

            // initialize the settings dialog
            CrossroadsSettingsDialog dlog = null;
            try {
                // clone the metadata not to spoil the initial one
                dlog = new CrossroadsSettingsDialog (parent, (Metadata) metadata.clone());
            } catch (CloneNotSupportedException e1) {
                Log.err(e1);
            }

            dlog.show();

            // Only an OK reply saves. The new metadata is stored before installDesks, so the desks
            // are rebuilt from the saved version.
            if (dlog.isOK()) {
                // store the changed metadata and reinstall the desks
                Metadata newMetadata = dlog.getMetadata();
                MetadataImpl.setMetadata("crossroads", newMetadata, Environment.get());
                crossroads.installDesks();
            }
        }
        catch (RuntimeException e1) {
            // Runtime failures anywhere in the dialog flow go to the critical exception handler.
            Environment.get().getCriticalExceptionHandler().handleException(e1);
        }
    }
}
