/*
 * Action names are the values of the action request parameter. RequestProcessor.createRequestEvent
 * routes each value by the first prefix it starts with, tested in a fixed order: deskTable, desk,
 * metadata, views, selectPreview, settings, wizard, bindata, reports and changePassword, then an
 * exact match on logout. A value's prefix, not its full text, therefore picks the event class and
 * the model. A value matching none yields no event, and processRequest ignores the request after
 * recording a null event.
 */
package com.ixnovia.plaant.www.control.desc;

/**
 * Defines constants describing the possible values of the action URL parameter
 */

public interface ActionNames {

  /**
   * Neither "default" nor "crossroads", "login" or "help" starts with a routed prefix, so an
   * action with any of these values creates no event and the request is ignored.
   */
  final static String DEFAULT                     = "default";
  /**
   * Every value starting with "changePassword", including the Submit and Undo variants, becomes an
   * AccountRequestEvent for the account model.
   */
  final static String CHANGE_PASSWORD             = "changePassword";
  final static String CHANGE_PASSWORD_SUBMIT      = "changePasswordSubmit";
  final static String CHANGE_PASSWORD_UNDO        = "changePasswordUndo";
  final static String CROSSROADS                  = "crossroads";

  /**
   * "settingsCrossroads" and its Submit and Undo variants start with this prefix, so they become
   * SettingsRequestEvents for the settings model.
   */
  final static String SETTINGS                    = "settings";
  final static String SETTINGS_CROSSROADS         = "settingsCrossroads";
  final static String SETTINGS_CROSSROADS_SUBMIT  = "settingsCrossroadsSubmit";
  final static String SETTINGS_CROSSROADS_UNDO    = "settingsCrossroadsUndo";
  /**
   * Logins are started by checkForNewLogin from the request principal, which builds a
   * LoginRequestEvent directly rather than through this value.
   */
  final static String LOGIN                       = "login";
  /**
   * Compared with equals rather than as a prefix, so only this exact value logs out;
   * processRequest then invalidates the session and passes the event to no model.
   */
  final static String LOGOUT                      = "logout";
  final static String HELP                        = "help";

  /**
   * A value starting with "desk" but not with "deskTable" becomes a DeskRequestEvent for the named
   * desk's model.
   */
  final static String DESK                        = "desk";
  /**
   * Tested before DESK because every "deskTable" value also starts with "desk"; with that order
   * swapped, the table actions would reach the desk model instead of its table model.
   */
  final static String DESK_TABLE                  = "deskTable";
  final static String DESK_TABLE_SEARCH           = "deskTableSearch";
  final static String DESK_TABLE_PAGE_FIRST       = "deskTablePageFirst";
  final static String DESK_TABLE_PAGE_UP          = "deskTablePageUp";
  final static String DESK_TABLE_PAGE_DOWN        = "deskTablePageDown";
  final static String DESK_TABLE_PAGE_LAST        = "deskTablePageLast";
  /**
   * handleRowSelection sets this value as the programmatic action of the event it sends to the
   * desk's table model before the request's own event is created.
   */
  final static String DESK_TABLE_ROWS_SELECTION   = "deskTableRowSelection";
  final static String DESK_TABLE_SORT_ON_COLUMN   = "deskTableSortOnColumn";
  final static String DESK_CREATE                 = "deskCreate";
  final static String DESK_COPY                   = "deskCopy";
  final static String DESK_EDIT                   = "deskEdit";
  final static String DESK_REMOVE                 = "deskRemove";
  final static String DESK_REFRESH                = "deskRefresh";
  final static String DESK_FORM_SUBMIT            = "deskFormSubmit";
  final static String DESK_FORM_SUBMIT_BY_FIELD   = "deskFormSubmitByField";
  final static String DESK_FORM_UNDO              = "deskFormUndo";
  final static String DESK_RETURN                 = "deskReturn";
  final static String DESK_REFERENCE              = "deskReference";
  final static String DESK_REFERENCES_FROM        = "deskReferencesFrom";
  final static String DESK_REFERENCE_DELETE       = "deskReferenceDelete";
  final static String DESK_REFERENCE_SELECT       = "deskReferenceSelect";
  final static String DESK_ZOOM                   = "deskZoom";

  final static String DESK_REPEATED_CREATE        = "deskRepeatedCreate";
  final static String DESK_REPEATED_REMOVE        = "deskRepeatedRemove";
  final static String DESK_REPEATED_TABLE_EDIT    = "deskRepeatedTableEdit";
  final static String DESK_REPEATED_TABLE_REMOVE  = "deskRepeatedTableRemove";
  final static String DESK_REPEATED_TABLE_CREATE  = "deskRepeatedTableCreate";

  /**
   * This value starts with "desk", so it becomes a DeskRequestEvent for the desk model, not a
   * MetadataRequestEvent; the same holds for the desk-prefixed views, preview, reports and bindata
   * values below.
   */
  final static String DESK_METADATA               = "deskMetadata";
  final static String DESK_REPEATED_METADATA      = "deskRepeatedMetadata";
  final static String DESK_VIEWS                  = "deskViews";
  final static String DESK_VIEWS_USE              = "deskViewsUse";

  final static String DESK_SELECT_PREVIEW         = "deskSelectPreview";
  final static String DESK_REPORTS                = "deskReports";
  final static String DESK_BINDATA_ZOOM           = "deskBindataZoom";
  final static String DESK_BINDATA_REMOVE         = "deskBindataRemove";
  final static String DESK_BINDATA_EXPORT         = "deskBindataExport";
  final static String DESK_BINDATA_IMPORT         = "deskBindataImport";

  /**
   * Neither "dialogFinish" nor "dialogFinishLight" starts with a routed prefix, so neither creates
   * an event.
   */
  final static String DIALOG_FINISH               = "dialogFinish";
  final static String DIALOG_FINISH_LIGHT         = "dialogFinishLight";

  /**
   * Prefixes every metadata dialog action, so a value such as "metadataFilterRuleSubmit" becomes a
   * MetadataRequestEvent for the desk's metadata model.
   */
  final static String METADATA
                                               = "metadata";
  final static String METADATA_SUBMIT          = "metadataSubmit";
  final static String METADATA_UNDO            = "metadataUndo";
  final static String METADATA_SORT_RULE_REMOVE  = "metadataSortRuleRemove";
  final static String METADATA_SORT_REMOVE     = "metadataSortRemove";
  final static String METADATA_SORT_RULE_CREATE  = "metadataSortRuleCreate";
  final static String METADATA_SORT_RULE_UP    = "metadataSortRuleUp";
  final static String METADATA_SORT_RULE_DOWN  = "metadataSortRuleDown";
  final static String METADATA_FILTER_RULE     = "metadataFilterRule";
  final static String METADATA_FILTER_REMOVE   = "metadataFilterRemove";
  final static String METADATA_FILTER_RULE_SUBMIT  = "metadataFilterRuleSubmit";
  final static String METADATA_FILTER_RULE_UNDO    = "metadataFilterRuleUndo";
  final static String METADATA_FILTER_RULE_REMOVE  = "metadataFilterRuleRemove";
  final static String METADATA_FILTER_RULE_CREATE  = "metadataFilterRuleCreate";
  final static String METADATA_FILTER_RULE_CREATE_AGGREGATE  = "metadataFilterRuleCreateAggregate";
  final static String METADATA_FILTER_RULE_UP      = "metadataFilterRuleUp";
  final static String METADATA_FILTER_RULE_DOWN    = "metadataFilterRuleDown";
  final static String METADATA_FILTER_RULE_EDIT    = "metadataFilterRuleEdit";

  final static String VIEWS                    = "views";
  final static String VIEWS_EDIT               = "viewsEdit";
  final static String VIEWS_REMOVE             = "viewsRemove";
  final static String VIEWS_USE                = "viewsUse";
  final static String VIEWS_SAVE               = "viewsSave";
  final static String VIEWS_UNDO               = "viewsUndo";
  final static String VIEWS_CREATE_FOLDER      = "viewsCreateFolder";

  /**
   * The creator, editor and shower values also start with "selectPreview", so all become
   * SelectPreviewRequestEvents for the desk's quick preview model.
   */
  final static String SELECT_PREVIEW              = "selectPreview";
  final static String SELECT_PREVIEW_UNDO         = "selectPreviewUndo";

  final static String SELECT_PREVIEW_CREATE       = "selectPreviewCreate";
  final static String SELECT_PREVIEW_REMOVE       = "selectPreviewRemove";
  final static String SELECT_PREVIEW_EDIT         = "selectPreviewEdit";
  final static String SELECT_PREVIEW_VIEW         = "selectPreviewView";
  final static String SELECT_PREVIEW_VIEW_DEFAULT = "selectPreviewViewDefault";

  final static String SELECT_PREVIEW_SHOWER       = "selectPreviewShower";
  final static String SELECT_PREVIEW_SHOWER_UNDO  = "selectPreviewShowerUndo";
  final static String SELECT_PREVIEW_EDITOR       = "selectPreviewEditor";
  final static String SELECT_PREVIEW_EDITOR_SUBMIT  = "selectPreviewEditorSubmit";
  final static String SELECT_PREVIEW_EDITOR_UNDO  = "selectPreviewEditorUndo";
  final static String SELECT_PREVIEW_CREATOR      = "selectPreviewCreator";
  final static String SELECT_PREVIEW_CREATOR_SUBMIT = "selectPreviewCreatorSubmit";
  final static String SELECT_PREVIEW_CREATOR_UNDO = "selectPreviewCreatorUndo";
  /**
   * Prefix of the reports dialog's actions, which are routed to the desk's reports model: Run
   * runs the chosen chain, Destination shows the parameters of another destination.
   */
  final static String REPORTS                     = "reports";
  final static String REPORTS_RUN                 = "reportsRun";
  final static String REPORTS_DESTINATION         = "reportsDestination";
  final static String REPORTS_UNDO                = "reportsUndo";

  final static String BINDATA                     = "bindata";
  final static String BINDATA_ZOOM                = "bindataZoom";
  final static String BINDATA_UNDO                = "bindataUndo";
  final static String BINDATA_EXPORT              = "bindataExport";
  final static String BINDATA_IMPORT              = "bindataImport";
  /**
   * A multipart request becomes a BindataRequestEvent unless its action starts with "wizard", and
   * a plain request with this value does too through the "bindata" prefix.
   */
  final static String BINDATA_UPLOAD              = "bindataUpload";

  /**
   * Every "wizard" value, including the main-window variants, becomes a WizardRequestEvent; in a
   * multipart request that event carries the upload's BindataRequestEvent.
   */
  final static String WIZARD                      = "wizard";
  final static String WIZARD_IN_MAIN_WINDOW       = "wizardInMainWindow";
  final static String WIZARD_PREVIOUS             = "wizardPrevious";
  final static String WIZARD_PREVIOUS_IN_MAIN_WINDOW  = "wizardPreviousInMainWindow";
  final static String WIZARD_NEXT                 = "wizardNext";
  final static String WIZARD_NEXT_IN_MAIN_WINDOW = "wizardNextInMainWindow";
  final static String WIZARD_SUBMIT               = "wizardSubmit";
  final static String WIZARD_SUBMIT_IN_MAIN_WINDOW = "wizardSubmitInMainWindow";
  final static String WIZARD_UNDO                 = "wizardUndo";
  final static String WIZARD_UNDO_IN_MAIN_WINDOW = "wizardUndoInMainWindow";

}
