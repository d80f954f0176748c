package com.ixnovia.plaant;

import com.ixnovia.plaant.metadata.Metadata;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.EJBObject;

/**
* Abstraction of some part of client preferences. There can be more classes which realize different access to client
* preferences stored in different medium (server side BLOB, Database table attributes, text file, etc.).
* <p>Access is organized hierarchical - section (e.g. "ListMonitor.Table1"), key ("FilterString"), value
*/


public interface PrefsI extends EJBObject
{


  /** The primary key under which is this Prefs object stored in database. */
  String PREFS_PRIMARY_KEY = "prefs";

	/**
	 * Taken from JNDINames, so both constants always hold the same name.
	 */
	public static final String PREFS_JNDI_NAME = JNDINames.PREFS_JNDI_NAME;


  /**
   * Predefined key names for client locale, main window size and filter mode; each key is looked
   * up within a section.
   */
  public final static String CLIENT_LOCALE = "gui.client.locale";

  public final static String WINDOW_SIZE = "main.window.size";

  public final static String FILTER_SIMPLE_MODE = "filter.simplemode";

  /**
   * Every method is a remote call and can throw RemoteException when the transport fails.
   */
  public String getString(String section, String key) throws RemoteException;

  public String getStringDB(String section, String key) throws RemoteException;

  public void setString(String section, String key, String value) throws RemoteException;

  /** Lists all the key and values under section as value to the key at returned collection. */
  public Collection listObjectsDB(String section, String key, boolean includeDefaultValue) throws RemoteException;

  /** Called whan the client is shutting down. */
  public void clientQuit() throws RemoteException;

  /** Reads new preferences data from the hashmap and update localy and on the server. */
  public void prefsUpdate(HashMap map) throws RemoteException;

  /** Returns metadata object for given section [String section] and keyd [String key]. */
  public Metadata getMetadata(String section, String key) throws RemoteException;
}
