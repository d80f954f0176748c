package com.ixnovia.plaant;

import com.ixnovia.development.TimeMeter;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.security.ejb.UserTree;

import java.util.Locale;

/**
 * Interface of Environment (Environment) class.
 */
public interface EnvironmentI {

  void setLocale(Locale locale) ;

  TimeMeter getTimeMeter();

  void setClientType(String clientType );

  Locale getLocale() ;

  /**
   * Returns DbBrowser for the client application.
   */
  DbBrowser getBrowser() ;

  /**
    Returns service for access to binary data.
   */
  BinData getBinData();

/** 
    Returns object for access to user preferences.
   */
  PrefsI getPrefs();

  UserTree getUserTree();

  PanelBuilder getPanelBuilder();

  /**
   * Returns name of current application
   */
  String getApplicationName();

  String getCurrentPrincipal();


  /**
   <p>This is the name of the file to be used for client's GUI localization (name for getBundle(clientSpecificBundleName ...) call).
   */
  String getClientBundleName();

  /**
   @return client type
   */
  String getClientType();

  /**
   Returns actual URL of Help file to show. If this URL is the empty string then it must be taken as null.
   */
  String getHelpFileURL();

  /**
     Returns identifier of deprecated ListValues item prefix.
   */
  String getDeprecatedListValuePrefix();

  /**
   * Read from a system property in Environment; a non-numeric value makes it throw.
   */
  int getToolTipDismissDelay();

  /**
   * Environment does not implement this or getDesk, so every concrete subclass must supply both.
   */
  String getUserUniqueIdentifier();

  /**
   * Returns EJB interface for Desk BlackBox.
   */
  Desk getDesk();

  /**
   * Registers generic messenger in client environment. This messenger is used for messages unbound to particular component.
   */
  void setMessenger( Messenger messenger );

  /**
   * Returns generic messenger from client environment. This messenger is used for messages unbound to particular component.
   */
  Messenger getMessenger();

};
