/*
 * Produces a parsed DTD for exporting a desk by running FullPlaantExporter with the default locale
 * and parsing the text it generates. The inner Connector lets the exporter look up desks by class
 * name in the browser's object map, and it turns RemoteException into PlaantExporterException.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.export.FullPlaantExporter;
import com.ixnovia.plaant.export.PlaantExportConnector;
import com.ixnovia.plaant.export.PlaantExporterException;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDParser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.Locale;

public class DeskExportDTDFactory
{
  private final DbBrowser browser;
  private final Connector connector;
  
  public DeskExportDTDFactory(DbBrowser browser)
  {
    this.browser = browser;
    this.connector = new Connector();
  }
  
  public DTD newDTD(String desk, MetadataImpl mtd) throws IOException, PlaantExporterException
  {
    FullPlaantExporter exporter = new FullPlaantExporter(connector, desk, mtd, Locale.getDefault());
    String dtd = exporter.generateDTD();
    Reader reader = new StringReader(dtd);
    return new DTDParser(reader).parse();
  }
  
  /**
   * One instance is made per factory, and it calls getObjectsAsMap on each lookup instead of
   * keeping its own copy.
   */
  class Connector implements PlaantExportConnector
  {
    public DbObject getDbObject(String deskClassName) throws PlaantExporterException
    {
      try
      {
        return (DbObject) browser.getObjectsAsMap().get(deskClassName);
      }
      catch (RemoteException e)
      {
        throw new PlaantExporterException(e);
      }
    }

    public DbBrowser getDbBrowser() throws PlaantExporterException
    {
      return browser;
    }
  }
}
