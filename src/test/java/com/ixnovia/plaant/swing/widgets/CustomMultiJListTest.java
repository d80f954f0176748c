package com.ixnovia.plaant.swing.widgets;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class CustomMultiJListTest {

    /**
     * A list built from an array toggles the clicked row without a MultiListModelImpl to save.
     */
    @Test
    public void clickOnAListBuiltFromAnArraySelectsTheRow() {
        CustomMultiJList list = new CustomMultiJList(new Object[] {"first", "second"});
        MouseEvent click = new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false);
        MouseListener[] listeners = list.getMouseListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].mouseClicked(click);
        }
        assertTrue(list.isSelectedIndex(0));
    }
}
