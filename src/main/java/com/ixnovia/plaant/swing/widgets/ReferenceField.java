/*
 * Creates a text field whose background is set to the shared BG_COLOR constant when it is
 * constructed.
 */
package com.ixnovia.plaant.swing.widgets;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * text field typical for ref fields
 *  
 */
public class ReferenceField extends JTextField {

    public static final Color BG_COLOR = new Color(0xbb, 0xcc, 0xdd);

    public ReferenceField() {
        super();
        setBackground(BG_COLOR);
    }
}
