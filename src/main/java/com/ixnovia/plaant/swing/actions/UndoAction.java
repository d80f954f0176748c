/*
 * Undo button for the control panel: it finds the record mediator of the panel currently shown and
 * calls doUndo on each ScreenForm listening to it. The localized ButtonUndo label supplies the
 * keyboard mnemonic, and runtime failures go to the environment's critical exception handler.
 */
package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.RecordMediatorImpl;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.util.Mnemonic;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class UndoAction extends ControlPanelAction {

  public UndoAction(ControlPanel controlPanel) {
    super(controlPanel);

    putValue(AbstractAction.SMALL_ICON, ImageLoader.get("noSave16.gif"));
    putValue(AbstractAction.SHORT_DESCRIPTION, ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescUndo"));
    putValue(AbstractAction.MNEMONIC_KEY,
             new Integer(Mnemonic.getMnemonic(ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonUndo"))));
  }

  public void actionPerformed(ActionEvent e) {

    try {

      // get the current panel index number , first one is number 0
      int pnIdx = rtm.getCurrentPanelIndex();

      // get the recordmediator objects for every panel
      ArrayList rml = (ArrayList) rtm.getRecordMediatorListeners();

      // get the current panel recordmediator object
      RecordMediatorImpl rm = (RecordMediatorImpl) rml.get(pnIdx);

      // A panel whose slot in the mediator list is null has nothing to undo, so the action then
      // does nothing.
      if (rm != null) {
        // get the listeners of current panel record mediator
        Object[] lis = rm.getListeners().getListenerList();
        for (int i = 0; i < lis.length; i++) {
          // The listener array may hold other objects; only ScreenForm entries are undone, and if
          // several are present each gets its own doUndo call.
          if (lis[i] instanceof ScreenForm) {
            ScreenForm sform = (ScreenForm) lis[i];
            sform.doUndo();

          }
        }
      }
    } catch (RuntimeException e1) {
      // An index past the end of the mediator list throws IndexOutOfBoundsException, a
      // RuntimeException, so it also ends up here.
      Environment.get().getCriticalExceptionHandler().handleException(e1);
    }
  }

}
