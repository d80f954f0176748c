package com.ixnovia.util;

import javax.swing.JComponent;

/**
 * Gives a component the focus; run it with SwingUtilities.invokeLater once the component is shown.
 */
public class FocusGrabber implements Runnable {

    private final JComponent component;

    public FocusGrabber(JComponent component) {
        this.component = component;
    }

    public void run() {
        component.requestFocus();
    }
}
