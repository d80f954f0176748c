/*
 * Names of the request parameters shared by the web layer, held as constants so that every reader
 * and writer of a parameter uses the same string; RequestProcessor reads ACTION to decide which
 * request event, and so which model, handles a request.
 */
package com.ixnovia.plaant.www.control.desc;

/**
 * Holds the names of the possible parameters a URL can pass
 */

public interface URLParameters {

  /**
   * The value is matched against the ActionNames prefixes; when it is absent from a non-multipart
   * request, createRequestEvent returns null and the request is ignored. Multipart upload requests
   * are routed before this parameter is read.
   */
  final static String ACTION                = "action";
  final static String BINDATA_KEY           = "binDataKey";
  final static String BINDATA_FIELD         = "binDataField";
  final static String BINDATA_FILE          = "binDataFile";
  final static String COLUMN_FUNCTION_AGGREGATE   = "columnFunctionAggregate";
  final static String COLUMN_NAME_AGGREGATE = "columnNameAggregate";
  final static String COLUMN_NAME_AGGREGATE_GROUP = "columnNameAggregateGroup";
  final static String DESK_NAME             = "deskName";
  final static String DESK_REFERENCED       = "deskReferenced";
  final static String DUMMY                 = "dummy";
  final static String FILE_NAME             = "fileName";
  final static String GET_CONTENT           = "getContent";
  final static String GET_CONTENT_FULL      = "getContentFull";
  final static String INNER_DESK_NAME       = "innerDeskName";
  final static String LIST_TEXTS            = "listTexts";
  final static String LIST_VALUES           = "listValues";
  final static String NEW_VIEW_NAME         = "newViewName";
  final static String OWNER_UNIQUE_KEY      = "ownerUniqueKey";
  final static String PANEL_NAME            = "panelName";
  final static String PASSWORD              = "password";
  final static String PASSWORD_NEW          = "passwordNew";
  final static String PASSWORD_REPEATED     = "passwordRepeated";
  final static String PREVIEW_VIEW_NAME     = "previewViewName";
  final static String PUBLIC_PREVIEW_VIEW_NAME = "publicPreviewViewName";
  final static String REFERENCE_FIELD       = "referenceField";
  final static String RULE_COLUMN_NAME      = "ruleColumnName";
  final static String SEARCH_FIELD          = "searchField";
  final static String SELECTED_ROW_PREFIX   = "selRow";
  final static String SELECTED_RULE         = "selectedRule";
  final static String SORT_COLUMN_NAME      = "sortColumnName";
  final static String SUBMIT_FIELD_NAME     = "submitFieldName";
  final static String TABLE_WITH_SELECTION  = "tableWithSelection";
  final static String TREE_FOLDER           = "treeFolder";
  final static String UNIQUE_KEY            = "uniqueKey";
  final static String UNIQUE_KEYS_REFERENCED = "uniqueKeysReferenced";
  final static String USER_ID               = "userId";
  final static String VIEW_NAME             = "viewName";
  final static String VIEW_PATH             = "viewPath";
  final static String VIEW_TYPE             = "viewType";
  final static String WIZARD_NAME           = "wizardName";
  final static String WIZARD_INIT           = "wizardInit";
  final static String XML_HTTP_REQUEST      = "XMLHttpRequest";

  final static String REPORT_NAME           = "reportName";
}
