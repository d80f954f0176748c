package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.StateMachineContext;
import com.ixnovia.plaant.businessFunctions.TriggerContext;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextServer;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Record;

import java.io.Serializable;

/**
 * Server-side hooks of one entity class: record lifecycle callbacks for create, read, update,
 * remove, field change and metadata change, plus setters for the contexts they run in. The create,
 * update and remove hooks signal rejection through their checked exceptions. The hooks that return
 * a Record give back the record to carry on with. Implementations must be serializable, since the
 * interface extends Serializable.
 */
public interface Entity extends Serializable {

  /**
   * Operation processor that must check creation database operation
   * This is the extension of Desk.onCreate that is called for embedded objects
   * It occurs even const field values.
   * @param rec a plain plaant.
   * @return the resulting record
   * @exception AddException raised by AddTriggerIface
   **/
  public Record onCreateLocal(Record rec) throws AddException;

  /**
  * Operation processor that must check creation database operation
  * @param rec a plain plaant.
  * @return the resulting record
  * @exception AddException raised by AddTriggerIface
  **/
  public Record onCreate(Record rec) throws AddException, ValidationException;

  /**
   * This method controls record retrieving from database
   * It invokes for every field or set of fields
   * @param rec - record data
   * @return the possibly corrected or enriched record data
   */
  public Record onGetRecord(Record rec);

  /**
   * Operation processor that must check database update operation
   * @param rec is the plain plaant's data
   * @return the resulting record
   * @exception UpdateException raised by UpdateTriggerIface
   **/
  public Record onUpdate(Record rec) throws ValidationException, UpdateException;

  /**
   * Operation processor that must check removal from the database
   * @param rec is the plain plaant's data
   * @exception DeleteException raised by DeleteTriggerIface
   */
  public void onRemove(Record rec) throws DeleteException;

  /**
  * This method controls record's fireldChanged event the Entity
  * It invokes for field or set of fields 
  * @param field from the client tier
  * @param rec a plain plaant.
  * @return the possibly corrected or enriched record data
  */
  public Record onFieldChanged(String field, Record rec);

  /**
     * Called whenever the metadata built by desk itself is changed.
     * Not called for user implemented metadata.
     * Overloaded to implement data dependent columns,labels,etc.
     * This method result rworks transperently for client side.
     * @param oldMetadata the original metadata
     * @return the changed metadata
     */
    public Metadata onMetadataChanged(Metadata oldMetadata) throws QueryException;

  /** set the context server component */
  public void setWizardContextServer(WizardContextServer aContextServer);
  /** set the Trigger context that is the extension of Desk server tier */
  public void setTriggerContext(TriggerContext triggerContext);
  /** set StateMachine context that obtains some calculated information of the state machine */
  public void setStateMachineContext(StateMachineContext stateMachineContext);

}
