/*
 * Extends JList so clicks and the space key toggle single rows in and out of the selection, using
 * a CustomMultiSelectionModel that every constructor installs through fixJListBehaviors. A click,
 * SPACE or CTRL+SPACE toggles one row. When the list model is a MultiListModelImpl, the handler
 * then calls its save with the list. SPACE also calls setSelectionInterval on the next row and
 * scrolls to it. SHIFT+SPACE sets an interval that ends at the lead row. Every handler casts the
 * event source's selection model to CustomMultiSelectionModel, so it relies on that model being in
 * place.
 */
package com.ixnovia.plaant.swing.widgets;

import com.ixnovia.plaant.swing.model.CustomMultiSelectionModel;
import com.ixnovia.plaant.swing.model.MultiListModelImpl;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

/**
 * This class is same as JList, but has default behaviors for multiple selections (click toggling and keyboard
 * equivalents). A MultiListModelImpl list model is saved after each toggle.
 */

public class CustomMultiJList extends JList {
    public CustomMultiJList() {
        super();
        fixJListBehaviors();
    }

    public CustomMultiJList(Object[] listData) {
        super(listData);
        fixJListBehaviors();
    }

    public CustomMultiJList(ListModel dataModel) {
        super(dataModel);
        fixJListBehaviors();
    }

    public CustomMultiJList(Vector listData) {
        super(listData);
        fixJListBehaviors();
    }

    /**
     * This function fixes JLists behaviors: installs the multi selection model, toggles selection on mouse click and
     * binds SPACE, CTRL+SPACE and SHIFT+SPACE actions.
     */

    public void fixJListBehaviors() {
        // Every constructor ends by calling this method, so the handlers below can cast
        // getSelectionModel() to CustomMultiSelectionModel. Installing a selection model of
        // another type afterwards would make those casts throw ClassCastException.
        super.setSelectionModel(new CustomMultiSelectionModel());
        super.getSelectionModel().removeSelectionInterval(0, 0);

        MouseListener clickListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                // locationToIndex gives the row nearest the click point, or -1 when the list is
                // empty, and that value goes straight to toggleSelection.
                int index = ((JList) e.getSource()).locationToIndex(e.getPoint());
                ((CustomMultiSelectionModel) ((JList) e.getSource()).getSelectionModel()).toggleSelection(index);
                // A MultiListModelImpl is saved after every click so the stored selection follows
                // the toggle. Other models, such as an array's or vector's, store no selection.
                if (((JList) e.getSource()).getModel() instanceof MultiListModelImpl) {
                    MultiListModelImpl model = (MultiListModelImpl) ((JList) e.getSource()).getModel();
                    JList jlst = (JList) e.getSource();
                    model.save(jlst);
                }
            }

        };
        // Each call of fixJListBehaviors adds another click listener. With two listeners added,
        // one click toggles the row twice and leaves it as it was.
        addMouseListener(clickListener);

        // The last argument true makes all three strokes fire on key release rather than on key
        // press.
        KeyStroke ksSpace = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true);
        KeyStroke ksCtrlSpace = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK, true);
        KeyStroke ksShiftSpace = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.SHIFT_MASK, true);
        Action spaceAction = new AbstractAction("SPACE") {
            public void actionPerformed(ActionEvent ae) {
                int selNdx = ((JList) ae.getSource()).getLeadSelectionIndex();
                ((CustomMultiSelectionModel) ((JList) ae.getSource()).getSelectionModel()).toggleSelection(selNdx);
                if (((JList) ae.getSource()).getModel() instanceof MultiListModelImpl) {
                    ((MultiListModelImpl) ((JList) ae.getSource()).getModel()).save((JList) ae.getSource());
                }
                // Example: with 5 rows and lead row 4, nextNdx is 5 and the check 5 > 5 fails, so
                // the last row is toggled but nothing moves past the end.
                int nextNdx = selNdx + 1;
                if (((JList) ae.getSource()).getModel().getSize() > nextNdx) {
                    ((CustomMultiSelectionModel) ((JList) ae.getSource()).getSelectionModel()).setSelectionInterval(
                            nextNdx, nextNdx);
                    ((JList) ae.getSource()).ensureIndexIsVisible(nextNdx);
                }
            }
        };

        Action shiftSpaceAction = new AbstractAction("SHIFTSPACE") {
            public void actionPerformed(ActionEvent ae) {
                // Example: with rows 2 and 6 selected and lead 4, the minimum 2 is used and the
                // interval is 2 to 4. With lead 1, the minimum 2 exceeds it, so the maximum 6 is
                // used and the interval is 6 to 1.
                int startNdx = ((JList) ae.getSource()).getMinSelectionIndex();
                int endNdx = ((JList) ae.getSource()).getLeadSelectionIndex();

                // When nothing is selected, the minimum is negative and the interval shrinks to
                // the lead row alone.
                if (startNdx < 0) {
                    startNdx = endNdx;
                } else if (startNdx > endNdx) {
                    startNdx = ((JList) ae.getSource()).getMaxSelectionIndex();
                }
                ((CustomMultiSelectionModel) ((JList) ae.getSource()).getSelectionModel()).setSelectionInterval(
                        startNdx, endNdx);
            }
        };

        // ctrl-space just conflicts with space

        getInputMap().put(ksSpace, "SPACE");
        // CTRL+SPACE maps to the same action name as plain SPACE, so it toggles and advances in
        // exactly the same way.
        getInputMap().put(ksCtrlSpace, "SPACE");
        getActionMap().put("SPACE", spaceAction);
        getInputMap().put(ksShiftSpace, "SHIFTSPACE");
        getActionMap().put("SHIFTSPACE", shiftSpaceAction);
    }

}
