/*
 * Supplies RecordTableModel instances; the nested Default implementation throws
 * UnsupportedOperationException on every create call.
 */
package com.ixnovia.plaant;

public interface RecordTableModelFactory {
  RecordTableModel create();

  class Default implements RecordTableModelFactory {
    public RecordTableModel create() {
      throw new UnsupportedOperationException();
    }
  }
}
