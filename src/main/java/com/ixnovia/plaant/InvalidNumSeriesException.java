/*
 * Checked exception declared by numeric-series calls; toString adds nothing to Throwable's text.
 */
package com.ixnovia.plaant;

public class InvalidNumSeriesException extends Exception {
  public InvalidNumSeriesException(String message) {
    super(message);
  }
  public String toString() {
    String retValue;
    retValue = super.toString();
    return(retValue);
  }
}
