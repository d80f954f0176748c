/*
 * Remote EJB interface, created through ApplAdminHome, that declares calls for integrity checking,
 * data import as a DTD, as XML or as single XML records, report data, catalog lookup by field
 * type, and setting the locale. Every method may throw RemoteException. The single-record import
 * also declares ImportDataException, and getReportData also declares QueryException.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.MetadataImpl;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.ejb.EJBObject;

public interface ApplAdmin extends EJBObject {

	public Collection checkDbRefIntegrity(boolean correct)  throws RemoteException;


	/**
	 * Returns structure for data import.
	 */
	public Collection createImportDataDeskDTD(String deskName,boolean hierarchical) throws RemoteException;
	public Collection createImportDataDeskXML(String deskName,boolean hierarchical) throws RemoteException;
	public void importOneXMLRecord(String deskName,String recordXML,boolean append,boolean nearest)throws ImportDataException,RemoteException; 
	public String getReportData(String reportName,PlaantUniqueKey pk,MetadataImpl metadata) throws RemoteException,QueryException;
	public List getReportDataPKCol(String deskName,MetadataImpl metadata) throws RemoteException;
	public DbObject getCollectionsDbDsk(String dbFldType) throws RemoteException;
	public void setLocale(Locale locale) throws RemoteException;
}
