package com.ixnovia.plaant;

import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import javax.swing.JComponent;

/**
 * Object can act as mediator on common data between many forms and forms fields.
 * For the connection there is needed a FieldConnector class to contain informations about fields.
 * <p>Idea can also be used for implementation of some object comunication: if data are not used as data but as a message.
 */
public interface RecordMediator {

  RecordTableModel getRecordTableModel();

  void setRecordTableModel(RecordTableModel recTableModel);

  /**
   * Registered listeners receive the recordActivated, recordModified and recordDeleted calls made
   * by the fire methods.
   */
  void addRecordMediatorListener(RecordMediatorListener listener);

  void removeRecordMediatorListener(RecordMediatorListener listener);

  /**
   * Names the table whose records this mediator shares among forms.
   */
  void setTableName(String tablename);

  /**
   * Returns the GUI component of a listener for the given field.
   * @param fieldName is the key to get the component from GUI object.
   */
  JComponent getListenerComponent(String fieldName);

  /**
   * Inform all components connected to this mediator/model that new (empty) data record is ready for edit.
   */
  void fireRecordActivated();

  /**
   * Inform all components connected to this mediator/model that new data record "rc" is ready for edit.
   */
  void fireRecordActivated( RecordConnector rc );

  /**
   * Inform all components connected to this mediator/model that data record has been modified.
   */
  void fireRecordModified();

  /**
   * Inform all components connected to this mediator/model that data record "rc" has been modified.
   */
  void fireRecordModified( RecordConnector rc );

  /**
   * Informs all components connected to this mediator/model that data record "rc" has been deleted.
   */
  void fireRecordDeleted( RecordConnector rc );

  /**
   * Kept separate from the owner primary key; both have their own getter and setter.
   */
  void setPrimaryKeyBind(PlaantUniqueKey binding);

  PlaantUniqueKey getPrimaryKeyBind();

  /**
   * Declares RecordNotFoundException, so callers must handle a record that cannot be loaded.
   */
  RecordConnector getRecordConnector() throws RecordNotFoundException;

  void setOwnerPrimaryKey(PlaantUniqueKey primaryKey);

  PlaantUniqueKey getOwnerPrimaryKey();
  
};
