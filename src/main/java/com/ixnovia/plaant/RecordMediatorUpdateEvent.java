package com.ixnovia.plaant;

/**
 Event which is raised when some field (or fields) in the record was updated.
 */

public class RecordMediatorUpdateEvent extends RecordMediatorEvent {

  private FieldConnector[] _fields;

  /**
   * getUpdatedFields returns null after this constructor.
   */
  public RecordMediatorUpdateEvent(RecordMediator controller) {
    super(controller);
  }

  public RecordMediatorUpdateEvent(RecordMediator controller, FieldConnector[] fields) {
    super(controller);
    // The array is stored as given, without copying; later changes by the caller show through.
    _fields = fields;
  }

  public FieldConnector[] getUpdatedFields() {
    return _fields;
  }

}
