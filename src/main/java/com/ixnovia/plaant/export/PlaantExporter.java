/*
 * Exporter contract: produce DTD text that describes the export format, and turn one record into a
 * dom4j document under the shared exporter namespace.
 */
package com.ixnovia.plaant.export;

import com.ixnovia.plaant.RecordConnector;

import java.rmi.RemoteException;

import org.dom4j.Document;
import org.dom4j.Namespace;

public interface PlaantExporter
{
   public static final Namespace PLAANT_EXPORTER_2003_NS = Namespace.get( "pe", "http://www.vendor.example/plaant/exporter/2003");

   public String generateDTD() throws PlaantExporterException;

   public Document exportOneRecord( RecordConnector record, int[] xrefIdCounter) throws PlaantExporterException, RemoteException;
}
