package com.ixnovia.plaant;

/**
 * Checked, so every FormFactory.build caller must handle a bad form source.
 */
public class FormFormatException extends Exception {
  
  /**
   * Default constructor.
   * @param message error message.
   */
  public FormFormatException(String message) {
    super(message);
  }
}
