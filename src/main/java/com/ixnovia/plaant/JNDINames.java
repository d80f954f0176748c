/*
 * String constants naming the session beans looked up through JNDI; PrefsI re-exports the prefs
 * entry as its own PREFS_JNDI_NAME constant.
 */
package com.ixnovia.plaant;

/*****************************************************
* Registered JNDI Session Beans names (for EJB lookup)
*
******************************************************/
public class JNDINames
{

  public static final String BIN_DATA_JNDI_NAME =           "BinDataBean";
  public static final String DBBROWSER_JNDI_NAME =          "DbBrowserBean";
  /**
   * The desk entry has the form of a qualified class name, while the other entries are short bean
   * names.
   */
  public static final String DESK_JNDI_NAME =               "com.ixnovia.plaant.desk.Desk";
  public static final String MAILER_JNDI_NAME =             "MailerBean";
  public static final String NUMERIC_SERIES_JNDI_NAME =     "NumSeriesBean";
  public static final String PREFS_JNDI_NAME =              "PrefsBean";
  public static final String USER_TREE_JNDI_NAME =          "UserTreeBean";
  public static final String HISTORY_JNDI_NAME =            "HistoryBean";

}
