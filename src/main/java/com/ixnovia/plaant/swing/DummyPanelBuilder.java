/*
 * Builds fixed demonstration Swing panels chosen by a panel name string, through one lazily
 * created shared instance. The three-argument build starts from an empty JPanel and fills it when
 * the name matches one of seven known names. "Panel3" and "EmbeddedPanel2" use absolute
 * positioning to place a ZoomTableField bound to a named desk under a label. The other named
 * panels use BorderLayout with a label and one control.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.swing.widgets.ZoomTableField;
import com.ixnovia.plaant.www.forms.DefaultWebForm;
import com.ixnovia.plaant.www.forms.WebForm;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds fixed demonstration panels for embedded desks, selected by panel name.
 */
public class DummyPanelBuilder {

    /**
     * Created on the first getInstance call and reused after that; nothing else assigns it.
     */
    private static DummyPanelBuilder singletonInstance;

    /**
     * Private so that instances can come only from getInstance.
     */
    private DummyPanelBuilder() {
        super();
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance.
     */
    public static synchronized DummyPanelBuilder getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new DummyPanelBuilder();
        }
        return singletonInstance;
    }


    public WebForm buildWeb(String deskName, String panelName, RecordTableModel rtm) {
        return new DefaultWebForm();
    }

    public JPanel build(String deskName, String panelName, RecordTableModel rtm, Object pk) {
        return null;
    }

    /**
     * Each name is tested with its own if, but the names differ, so at most one branch runs. The
     * match is case-sensitive, and a null panelName throws NullPointerException at the first
     * equals. The desk name and model are not read here.
     */
    public JPanel build(String deskName, String panelName, RecordTableModel rtm) {
        JPanel outPanel = new JPanel();
        if (panelName.equals("Panel1")) {
            // In BorderLayout the CENTER component takes all the space left over, so the text
            // field stretches around the label at the top.
            outPanel.setLayout(new BorderLayout());
            outPanel.add(new JLabel("This is panel 1"), BorderLayout.NORTH);
            outPanel.add(new JTextField("Some text data"), BorderLayout.CENTER);
        }
        if (panelName.equals("Panel2")) {
            outPanel.setLayout(new BorderLayout());
            outPanel.add(new JLabel("This is panel two"), BorderLayout.SOUTH);
            outPanel.add(new JCheckBox("Some control here : "), BorderLayout.CENTER);
        }
        if (panelName.equals("Panel3")) {
            // -----------------------------------------------------
            // first level, panel 3 with embedded table demostration
            // -----------------------------------------------------
            outPanel.setLayout(null);
            // The panel has a null layout, so each child is drawn only with the bounds given to
            // it. Here the label is 400x30 at (20,20), so it ends at y=50.
            JLabel label = new JLabel("This is panel 3 with embedded table");
            label.setBounds(20, 20, 400, 30);
            outPanel.add(label);
            JPanel innerPanel = new JPanel(new BorderLayout());
            // Both constructor arguments are null, so only the desk name set below links this
            // table to data.
            ZoomTableField innerTable = new ZoomTableField(null, null);
            innerTable.setDeskName("Test embedded desk");
            // The inner panel is 450x300 and starts at y=60, ten pixels below the label's bottom
            // edge.
            innerPanel.setBounds(10, 60, 450, 300);
            innerPanel.add(innerTable, BorderLayout.CENTER);
            outPanel.add(innerPanel);
        }

        if (panelName.equals("EmbeddedPanel1")) {
            outPanel.setLayout(new BorderLayout());
            outPanel.add(new JLabel("Panel 1 on second"), BorderLayout.SOUTH);
            outPanel.add(new JCheckBox("Some control here at panel 1 of tsecond level: "), BorderLayout.CENTER);
        }
        if (panelName.equals("EmbeddedPanel2")) {
            // -------------------------------------------------------------------
            // second level, panel 2 with embedded table demostration
            // -------------------------------------------------------------------
            outPanel.setLayout(null);
            JLabel label = new JLabel("This is panel 2, level 2, with embedded table");
            // The label spans y=10 to y=40 and is 500 wide; it is placed with explicit bounds
            // because the layout is null.
            label.setBounds(5, 10, 500, 30);
            outPanel.add(label);
            JPanel innerPanel = new JPanel(new BorderLayout());
            // This table is configured like the one in "Panel3" but points at a different desk
            // name.
            ZoomTableField innerTable = new ZoomTableField(null, null);
            innerTable.setDeskName("Embedded desk third level");
            // The smaller 250x150 box starts at (10,35).
            innerPanel.setBounds(10, 35, 250, 150);
            innerPanel.add(innerTable, BorderLayout.CENTER);
            outPanel.add(innerPanel);
        }

        if (panelName.equals("Level3Panel1")) {
            outPanel.setLayout(new BorderLayout());
            outPanel.add(new JLabel("Panel 1 on third level"), BorderLayout.SOUTH);
            outPanel.add(new JCheckBox("Some control here at panel 1 of third level: "), BorderLayout.CENTER);
        }
        if (panelName.equals("Level3Panel2")) {
            outPanel.setLayout(new BorderLayout());
            outPanel.add(new JLabel("Panel 2 on third level"), BorderLayout.SOUTH);
            outPanel.add(new JCheckBox("Some control here at panel 2 of third level: "), BorderLayout.CENTER);
        }


        // If no name matches, the panel is returned empty with JPanel's default FlowLayout.
        return outPanel;
    }
}
