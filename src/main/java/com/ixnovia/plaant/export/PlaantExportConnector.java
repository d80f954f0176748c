/*
 * Gives exporters database objects looked up by whole desk name, and a database browser.
 */
package com.ixnovia.plaant.export;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.dbdef.DbObject;

public interface PlaantExportConnector
{
   public DbObject getDbObject( String wholeDeskName) throws PlaantExporterException;
   public DbBrowser getDbBrowser() throws PlaantExporterException;
}
