package com.ixnovia.plaant;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.swing.ScreenForm;

public interface PanelBuilder {
  
  /**
   * Default form viewed as first.
   */
  static String DEFAULT_FORM = "default";
  /**
   * Prefix used in the form prefs key.
   */
  static String FORM_PREFS_PREFIX = "form.";
  
  /**
   * The overloads drop the primary key, then also the table model. DEFAULT_FORM names the form
   * shown first.
   */
  ScreenForm build(String formName, String tableName, RecordTableModel tableModel, PlaantUniqueKey primaryKey);
  
  ScreenForm build(String formName, String tableName, RecordTableModel tableModel);
  
  ScreenForm build(String formName, String tableName);
}
