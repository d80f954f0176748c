package com.ixnovia.plaant.swing.actions;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.RecordMediatorImpl;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class SubmitAction extends ControlPanelAction {

    // true if and only if submit successfully completed
    protected boolean submitOk = false;

    public SubmitAction(ControlPanel controlPanel) {

        super(controlPanel);

        putValue(AbstractAction.SMALL_ICON, ImageLoader.get("general/Save16.gif"));
        putValue(AbstractAction.SHORT_DESCRIPTION,
                ResourceBundleHelper.getString(ControlPanel.BUNDLE, "ButtonDescSubmit"));

    }



    public boolean isSubmitOk() {
        return submitOk;
    }

    public void setSubmitOk(boolean submitOk) {
        this.submitOk = submitOk;
    }

  public void actionPerformed(ActionEvent e) {

    try {

      // Reset first, so a run that finds no form never reports the previous run's success.
      submitOk = false;

      // get the current panel index number , first one is number 0
      int pnIdx = rtm.getCurrentPanelIndex();

      // get the recordmediator objects for every panel
      ArrayList rml = (ArrayList) rtm.getRecordMediatorListeners();

      // get the current panel recordmediator object
      RecordMediatorImpl rm = (RecordMediatorImpl) rml.get(pnIdx);

      // Every ScreenForm listener is submitted, and each result overwrites submitOk, so only the
      // last form's outcome is reported. A null mediator leaves it false.
      if (rm != null) {
        // get the listeners of current panel record mediator
        Object[] lis = rm.getListeners().getListenerList();
        for (int i = 0; i < lis.length; i++) {
          if (lis[i] instanceof ScreenForm) {
            ScreenForm sform = (ScreenForm) lis[i];
            submitOk = sform.doSubmit();
          }
        }
      }
    }
    catch (RuntimeException e1) {
      // An out-of-range panel index or a wrong element type ends here, and submitOk keeps whatever
      // was set before the failure.
      Environment.get().getCriticalExceptionHandler().handleException(e1);
    }
  }



}
