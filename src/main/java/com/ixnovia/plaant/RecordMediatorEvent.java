/*
 * Event passed from a RecordMediator to its listeners; the mediator is the event source, and the
 * record connector, primary key and field id are optional payload, left null unless given or set.
 */
package com.ixnovia.plaant;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.util.EventObject;

/**
 Event used in broadcasting record data by a RecordMediator to its listeners.
 */
public class RecordMediatorEvent extends EventObject
{
  private RecordConnector rc;
  private PlaantUniqueKey primaryKey;
  private String fieldId;

  public RecordMediatorEvent( RecordConnector rc, RecordMediator controller )
  {
    super( controller );
    this.rc = rc;
  }

  /**
   * Used when no record is carried, so getRecordConnector returns null.
   */
  public RecordMediatorEvent( RecordMediator controller )
  {
    super( controller );
  }

  public RecordConnector getRecordConnector()
  {
    return rc;
  }

  public PlaantUniqueKey getPrimaryKey() {
    return primaryKey;
  }

  public void setPrimaryKey( PlaantUniqueKey object) {
    primaryKey = object;
  }

  public String getFieldId()
  {
    return fieldId;
  }

  public void setFieldId( String fieldId )
  {
    this.fieldId = fieldId;
  }

}
