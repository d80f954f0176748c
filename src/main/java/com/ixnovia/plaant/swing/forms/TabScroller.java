/*
 * A focus listener that scrolls a newly focused component into view within its parent. For a text
 * area, it scrolls the component holding the text area's viewport instead, so the whole scroll
 * pane comes into view.
 */
package com.ixnovia.plaant.swing.forms;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JViewport;

/**
 * Focus listener, ktory nastavuje focusu pole do viditelnej casti TabAreaView v
 * ScrollPane.
 */
public class TabScroller implements FocusListener {

    private JComponent findNearestComponent(JComponent comp) {
        // Walks up from the component until it finds a JViewport and returns that viewport's
        // parent. The text area must sit inside a viewport; otherwise the walk reaches null and
        // getParent throws.
        Container parent = comp;
        do {
            parent = parent.getParent();
        } while (!(parent instanceof JViewport));
        return (JComponent) parent.getParent();
    }

    public void focusGained(FocusEvent e) {
        JComponent field = (JComponent) e.getComponent();
        if (field instanceof JTextArea) {
            field = findNearestComponent(field);
        }

        // The bounds are in the parent's coordinates, which is why scrollRectToVisible is called
        // on the parent.
        Rectangle r = field.getBounds();

        ((JComponent) field.getParent()).scrollRectToVisible(r);
    }

    public void focusLost(FocusEvent e) {

    }
}
