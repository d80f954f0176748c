package com.ixnovia.plaant.swing.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Registers a certain button for clicking at a certain keystroke
 */
public class DoClickAction extends AbstractAction {
    private JButton button;

    /**
     * Private so that instances are made only through registerKeyStroke, one per registration.
     */
    private DoClickAction(JButton button) {
        this.button = button;
    }

    /**
     * Pushes the button
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        // doClick fires the button's own listeners, so the key acts exactly like a mouse press.
        button.doClick();
    }

    /**
     * Registers the specified button for clicking at the key stroke
     * @param button the button to be registered
     * @param keystroke the keystroke for clicking at which the button will be pushed
     */
    public static void registerKeyStroke(JButton button, KeyStroke keystroke) {
        DoClickAction act = new DoClickAction(button);
        // WHEN_IN_FOCUSED_WINDOW fires while any component in the button's window has focus, not
        // only the button itself.
        button.registerKeyboardAction(act, keystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Registers the button for clicking at the keys backspace and delete
     * @param button the button to be registered
     */
    public static void registerDeleteAndBackspaceKeyStrokes(JButton button) {
        // The false argument binds the key press rather than the release.
        registerKeyStroke(button, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false));
        registerKeyStroke(button, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
    }

    /**
     * Registers the button to be pushed when ESC is hit
     * @param button the button
     */
    public static void registerEscapeKeyStroke(JButton button) {
        registerKeyStroke(button, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false));
    }
}
