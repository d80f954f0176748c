/*
 * Checked exception whose toString shows only the message, without the class name.
 */
package com.ixnovia.plaant;

public class NoRowSelectedException extends Exception {
  
  public NoRowSelectedException(String message) {
    super(message);
  }
  
  @Override
  public String toString() {
    return(getMessage());
  }
  
}
