package com.ixnovia.plaant.swing;

import javax.swing.JTable;

/**
 * The JTable of the desk table view; Table sets its model, renderers and header.
 */
public class JTableEx extends JTable {

    public JTableEx() {
        super();
    }
}
