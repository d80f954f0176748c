/*
 * Reacts to news events for one desk's record table model, acting once per distinct event
 * timestamp. The constructor resolves the desk's DbObject up front so that newMessage can name the
 * desk in its warning. For a Java client, newMessage warns when the event came from another user,
 * then discards local edits and re-activates the current panel.
 */
package com.ixnovia.plaant.ui.table.impl;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.msg.NewsEventModelStrategy;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

public class DefaultNewsEventModelStrategy extends NewsEventModelStrategy {
  /**
   * Timestamp of the last event acted on; it starts at 0, so an event carrying timestamp 0 is
   * ignored.
   */
  protected long timestamp = 0;
  private DbObject dbObj;

  public DefaultNewsEventModelStrategy(RecordTableModel model, Environment environment) {
    super(model, environment);
    String origDeskName = PlaantUtilities.getDeskOriginalName(model.getDeskName());
    try {
        // Any RemoteException is wrapped in a RuntimeException, so construction fails outright
        // instead of leaving dbObj null.
        dbObj = environment.getBrowser().findObject(origDeskName);       
    } catch (RemoteException e1) {
        throw new RuntimeException(e1);
    }
  }
  
  public void newMessage(NewsEvent evt) {
    ResourceBundle bundle = ResourceBundle.getBundle(environment.getClientBundleName(),
        environment.getLocale());
    // Repeated deliveries with the same timestamp are skipped, so the dialog and the undo run only
    // once per change.
    if (evt.getTimestamp() != timestamp) {
      timestamp = evt.getTimestamp();
      if (environment.getClientType().equals("java")) {
        // only warn when the change came from another user
        if (!evt.getUserUniqueIdentifier().equals(environment.getUserUniqueIdentifier())) {
          // The message is the bundle text, a line break, then "desk name: row representative" for
          // the current primary key's row.
          String msg = ResourceBundleHelper.getString(bundle, "Msg0057") + 
              "<br>" + 
              dbObj.getHumanReadableName() + 
              ": " + recTableModel.getRowRepresentative(recTableModel.getRowNumber(recTableModel.getCurrentPrimaryKey()));
          MessageDialog.warning(msg, LayerManagerController.get().getMainFrame());          
        }

        // Runs whether or not the change came from this user, so local edits are dropped and the
        // current panel is re-fired after every new change.
        recTableModel.undoChanges(null);
        recTableModel.fireRecordActivated(recTableModel.getCurrentPanelIndex());

      }
    }
  }

}
