package com.ixnovia.plaant.swing.forms.layout;

/**
 * This exception is thrown when the screen html is so bad that it cannot be translated
 * to a structure of the LayoutHelper
 *
 */
public class BadTableHtmlException extends IllegalArgumentException {
  /**
   * Unchecked because it extends IllegalArgumentException, so callers need not declare or catch
   * it.
   */
  public BadTableHtmlException(String s) {
    super(s);
  }
}
