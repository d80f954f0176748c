/*
 * Implements the Plaant environment interface on the server side for a DeskEJB. Only the locale,
 * the browser, the client bundle name and the deprecated list-value prefix return real values.
 * Several members return null or do nothing, getDesk throws IllegalStateException, and most others
 * throw UnsupportedOperationException.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.development.TimeMeter;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.Messenger;
import com.ixnovia.plaant.PanelBuilder;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Locale;

public class DeskEnvironment implements EnvironmentI {

    /**
     * Source of the DbBrowser that getBrowser and getLocale read.
     */
    private DeskEJB deskEJB;

    public DeskEnvironment(DeskEJB dejb){
        this.deskEJB = dejb;
    }

    @Override
    public void setLocale(Locale loc){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public TimeMeter getTimeMeter(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    /**
     * The locale comes from the desk's browser. If the remote call fails, it is logged and the JVM
     * default locale is returned.
     */
    @Override
    public Locale getLocale(){
        try {
            return getBrowser().currentUserLocale();
        }
        catch (RemoteException e) {
            Log.err("Cannot get user locale, returning default.", e);
            return Locale.getDefault();
        }
    }

    @Override
    public DbBrowser getBrowser(){
        // Returns the bean's own dbBrowser field, so environment and bean share one browser.
        return deskEJB.dbBrowser;
    }

    @Override
    public BinData getBinData(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public PrefsI getPrefs(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public UserTree getUserTree(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public PanelBuilder getPanelBuilder(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public String getCurrentPrincipal(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public void setClientType(String clientType){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public String getApplicationName(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public String getClientBundleName(){
        // A fixed bundle name that does not depend on the desk.
        return "ClientBundle";
    }

    @Override
    public String getClientType(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public String getHelpFileURL(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public String getDeprecatedListValuePrefix(){
        // Delegates to the static value in Environment.
        return Environment.getDeprecatedListValuePrefixStatic();
    }

    @Override
    public int getToolTipDismissDelay(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    public PlaantMemoryContainer getCurrentMemoryContainer(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    public void setCurrentMemoryContainer(PlaantMemoryContainer container){
        throw new UnsupportedOperationException("unsupported atm");
    }

    public RecordTableModel getCurrentLayerRecordTableModel(){
        throw new UnsupportedOperationException("unsupported atm");
    }

    @Override
    public String getUserUniqueIdentifier(){
        // No per-user identifier is available in this environment.
        return null;
    }

    /**
     * Always fails; this environment provides no Desk.
     * @throws IllegalStateException always
     */
    @Override
    public Desk getDesk(){
        throw new IllegalStateException("DeskEnvironment.getDesk() must not be called.");
    }

  public void setMessenger(Messenger messenger) {
  }

  /**
   * setMessenger discards its argument, so this always returns null.
   */
  public Messenger getMessenger() {
    return null;
  }
}
