package com.ixnovia.plaant;

import com.ixnovia.plaant.swing.ScreenForm;

/**
 * The source type is open; a source that cannot be turned into a form raises FormFormatException.
 */
public interface FormFactory {
  
  /**
   * Builds the form from the given source.
   */
  ScreenForm build(Object source) throws FormFormatException;
}
