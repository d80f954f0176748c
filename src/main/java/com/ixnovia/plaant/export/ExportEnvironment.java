/*
 * Supplies a minimal EnvironmentI for export code, holding a locale and a connector and passing
 * database browser lookups on to that connector. Most other environment services throw
 * UnsupportedOperationException. The desk, the messenger and the user identifier come back null,
 * and setMessenger discards its argument. Only the locale, the browser, the client bundle name and
 * the deprecated list prefix return usable values, and the locale stays null until setLocale is
 * called.
 */
package com.ixnovia.plaant.export;

import com.ixnovia.development.TimeMeter;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.Messenger;
import com.ixnovia.plaant.PanelBuilder;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.security.ejb.UserTree;

import java.util.Locale;

/**
 * EnvironmentI implementation used for exporting data to XML.
 */
public class ExportEnvironment implements EnvironmentI
{
   /**
    * Null until setLocale runs; PlaantTableExporter sets it right after construction.
    */
   private Locale loc;
   /**
    * Sole source of the DbBrowser handed out by getBrowser.
    */
   private final PlaantExportConnector con;

   public ExportEnvironment( PlaantExportConnector con)
   {
      this.con = con;
   }

   public void setLocale( Locale loc) {
      this.loc = loc;
   }

   @Override
   public TimeMeter getTimeMeter() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public Locale getLocale() {
      return this.loc;
   }

   @Override
   public DbBrowser getBrowser() {
      // The checked connector failure passes through a method that declares none, so callers see a
      // RuntimeException whose cause is the original PlaantExporterException.
      try {
         return con.getDbBrowser();
      } catch ( PlaantExporterException e) {
         throw new RuntimeException( e);
      }
   }

   @Override
   public BinData getBinData() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public PrefsI getPrefs() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public UserTree getUserTree() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public PanelBuilder getPanelBuilder() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public String getCurrentPrincipal() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public void setClientType( String clientType) {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public String getApplicationName() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public String getClientBundleName() {
      // Fixed name, independent of the locale and the connector.
      return "ClientBundle";
   }

   @Override
   public String getClientType() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public String getHelpFileURL() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public String getDeprecatedListValuePrefix() {
      return "";
   }

   @Override
   public int getToolTipDismissDelay() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   public PlaantMemoryContainer getCurrentMemoryContainer() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   public void setCurrentMemoryContainer( PlaantMemoryContainer container) {
      throw new UnsupportedOperationException( "unsupported atm");
   }


   public RecordTableModel getCurrentLayerRecordTableModel() {
      throw new UnsupportedOperationException( "unsupported atm");
   }

   @Override
   public String getUserUniqueIdentifier() {
      // Callers get null here and must check for it, as with getDesk and getMessenger.
      return null;
   }

   @Override
   public Desk getDesk() {
      return null;
   }

   /**
    * The messenger is dropped, so getMessenger still returns null afterwards.
    */
   @Override
   public void setMessenger( Messenger messenger) {
   }

   @Override
   public Messenger getMessenger() {
      return null;
   }
}
