/*
 * String constants naming the screens; several share their text with an action name, such as
 * "crossroads", "desk", "metadata" and "wizard".
 */
package com.ixnovia.plaant.www.control.desc;

/**
 * Holds the names of the possible screens
 */

public interface ScreenNames {

  final static String CROSSROADS   = "crossroads";
  /**
   * DEFAULT is an alias, so it and CROSSROADS are the same string "crossroads" and compare equal.
   */
  final static String DEFAULT      = CROSSROADS;
  final static String DESK         = "desk";
  final static String CHANGE_PASSWORD = "changePassword";
  final static String METADATA     = "metadata";

  final static String DIALOG_FINISH       = "dialogFinish";
  final static String DIALOG_FINISH_LIGHT = "dialogFinishLight";

  final static String FILTER_RULE  = "filterRule";

  final static String VIEWS        = "views";

  final static String SELECT_PREVIEW  = "selectPreview";
  /**
   * The screen name "selectPreviewShow" differs from the action prefix "selectPreviewShower".
   */
  final static String SELECT_PREVIEW_SHOW  = "selectPreviewShow";
  final static String SELECT_PREVIEW_EDITOR  = "selectPreviewEditor";
  final static String SELECT_PREVIEW_CREATOR = "selectPreviewCreator";

  final static String SETTINGS_CROSSROADS  = "settingsCrossroads";

  final static String BINDATA_ZOOM = "bindataZoom";
  final static String BINDATA_EXPORT = "bindataExport";
  final static String BINDATA_IMPORT = "bindataImport";

  final static String WIZARD = "wizard";
  final static String WIZARD_IN_MAIN_WINDOW = "wizardInMainWindow";

  final static String HELP = "help";


}
