package com.ixnovia.plaant;

/**
 * Called when a field's value is set from other record data, not by the user.
 */
public interface FieldConnectorChangeListener {
  
  /**
   * This is called when value of a field is updated by other record informations.
   */
  void fieldChanged(Object field, Object value);
  
}
