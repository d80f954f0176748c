package com.ixnovia.plaant.www.control.desc;

/**
 * Defines constants shared by the web components
 */

public interface WebConstants {

  // Name of session attribute storing model manager
  public final static String MODEL_MANAGER            = "modelManager";

  // Model keys for model instances
  public final static String ACCOUNT_MODEL_KEY        = "account";
  /**
   * The keys differ in case style; they are used exactly as written.
   */
  public final static String DESKMAN_MODEL_KEY        = "DeskMan";
  public final static String WIZARD_MODEL_KEY         = "BussFunc";
  public final static String SETTINGS_MODEL_KEY       = "Settings";
  public final static String ENVIRONMENT_KEY          = "Environment";

  /**
   * The two separators must not appear inside the parts they join, or the joined text could not be
   * split back unambiguously.
   */
  public final static String SEPARATOR_IN_PUK         = "QxQ";
  public final static String SEPARATOR_IN_DOMAIN      = "XqX";
  public final static String TRANSIENT_PUK_SYMBOL     = "T";
  public final static String NORMAL_PUK_SYMBOL        = "N";

  public final static String DOCTYPE                  =
      "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 TRANSITIONAL//EN\">";

  public final static String PLAANT_RESOURCES_PATH    = "plaant";

  public final static String TABLE                    = "table";
  public final static String FORM                     = "form";
  public final static String PREVIEW_FORM             = "previewForm";

  /**
   * Shown in place of an empty field value. A real value equal to this text would look identical.
   */
  public final static String EMPTY_FIELD_REPRESENTATION = "-----";

  // comma-separated list of compatible browsers
  public final static String COMPATIBLE_BROWSERS      =
    "Firefox,MSIE,Safari,Gecko";

  public static final String DELIM                    = ";" ;

  public static final String BINDATA_RETRIEVER_RESOURCES_PATH  = "binDataRetriever";
  public static final String BINDATA_LOADER_RESOURCES_PATH     = "binDataLoader";

  public static final String INTERACTIVE_FILTER_URL            = "interactiveFilterUrl";
  // the name of an optional interactive filter
  public static final String INTERACTIVE_FILTER_NAME           = "com.ixnovia.plaant.metadata.FilterParametersInteractive";

  public static final String FAJFKY_PROCESS           = "P";
  public static final String FAJFKY_MEMENTO           = "M";
  public static final String FAJFKY_RECORDED_PAGES    = "RP";

  public static final String SEPARATOR                = "_";

  // default resources path, the current directory
  public static final String RESOURCES_DEFAULT_PATH   = "." ;

  // the Plaant web resources path
  public final static String RESOURCES_PATH            = "resourcesPath";

  // name of the banner chunk
  public final static String BANNER_CHUNK              = "bannerChunk";

  // name of crossroads chunk
  public final static String CROSSROADS_CHUNK          = "crossroadsChunk";

  // name of custom banner and crossroads files
  public final static String BANNER_CUSTOM_NAME        = "bannerCustomName";

  public final static String CROSSROADS_CUSTOM_NAME    = "crossroadsCustomName";


  /**
   * Default file names paired with the two custom-name constants above.
   */
  public final static String BANNER_CUSTOM_NAME_DEFAULT     = "CustomBanner";

  public final static String CROSSROADS_CUSTOM_NAME_DEFAULT = "CustomCrossroads";

  public final static String ZOOM_TABLE                = "__zoomTable__" ;

  /**
   * An int compile-time constant, inlined into classes that use it; changing it requires
   * recompiling them.
   */
  public final static int MAXIMUM_TABLE_ROWS           = 60;

}
