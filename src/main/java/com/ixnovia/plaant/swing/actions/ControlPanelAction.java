package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.swing.ControlPanel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Base for actions bound to one ControlPanel. rtm stays null until setRtm is called, and
 * subclasses use it in actionPerformed.
 */
public abstract class ControlPanelAction extends AbstractAction {
    /**
     * constant for fetching the corresponding key stroke string from action's properties 
     */
    public static final String KEY_STROKE_STRING = "keystroke.string";

    /**
     * Contains action-related properties
     */
    public static final ResourceBundle ACTION_KEYSTROKES = ResourceBundle.getBundle("com/ixnovia/plaant/swing/actions/resources/actionKeystrokes");

    /**
     * The ControlPanel the action operates with.
     */
    protected ControlPanel controlPanel;
    /**
     * The RecordTableModel the action operates with.
     */
    protected RecordTableModel rtm;

    public ControlPanelAction(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        // Registration happens before the subclass constructor sets its icon and description.
        this.controlPanel.registerAction(this);

        try {
            // try to get the key stroke string for this action and put it into the action's
            // properties
            String strKeystroke = ACTION_KEYSTROKES.getString(getClass().getName() + ".keyStroke");
            // Entries are keyed by full class name plus ".keyStroke". A missing entry is skipped
            // and the action gets no accelerator.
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
            // Without a ".command" entry the fully qualified class name becomes the action
            // command, e.g. "com.ixnovia.plaant.swing.actions.CopyRowAction".
            putValue(ACTION_COMMAND_KEY, getClass().getName());
        }
    }

    public RecordTableModel getRtm() {
        return rtm;
    }

    public void setRtm(RecordTableModel rtm) {
        this.rtm = rtm;
    }
}
