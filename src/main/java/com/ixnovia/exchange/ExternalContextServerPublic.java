/*
 * Extends ExternalContextServer and exposes its inherited desk, browser and container. It adds
 * lookups built on them: key queries for a Metadata through the desk, and a FilterMetadataHelper,
 * created when first needed, that finds DbObjects by domain name. getRecordFast wraps the desk's
 * record connector in a new PlaantRecord without going through getRecord.
 */
package com.ixnovia.exchange;

import com.ixnovia.exchange.io.FilterMetadataHelper;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.UniqueKey;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Just make all necessary objects public.
 * 
 */
public class ExternalContextServerPublic extends ExternalContextServer
{
  /**
   * Null until the first getFilterHelper call, then reused for the life of this object.
   */
  private FilterMetadataHelper helper;

  
  /**
	 * 
	 * @param initialContext
	 * @throws RemoteException
	 * @throws NamingException
	 * @throws CreateException
	 */
	public ExternalContextServerPublic(InitialContext initialContext) throws RemoteException, NamingException, CreateException
	{
		super(initialContext);
	}

	/**
	 * 
	 * @param metadata
	 */
	public List<UniqueKey> getKeys(Metadata metadata) throws RemoteException, QueryException
	{
		// Runs the same desk query as findKeys except for the last flag, which is false here and
		// true there; both use the inherited container.
		return desk.metadataChanged(metadata, null, null, container, false, false);
	}

	public FilterMetadataHelper getFilterHelper() {
	  if (helper == null) {
	    helper = new FilterMetadataHelper(browser);
	  }
	  return helper;
	}

	public List<PlaantUniqueKey> findKeys(Metadata metadata) throws RemoteException, QueryException
	{
		return desk.metadataChanged(metadata, null, null, container, false, true);
	}

	public PlaantRecord getRecordFast(PlaantUniqueKey key) throws RecordNotFoundException, RemoteException {

    Domain domain = key.getDomain();
    String domainName = domain.getQName();
    FilterMetadataHelper filterHelper = getFilterHelper();
    // The DbObject is found by the domain's qualified name, which is also the name the new record
    // gets.
    DbObject dbObject = filterHelper.getDbObject(domainName);

    RecordConnector recordConnector = desk.getRecordConnector(key);
    // Each record gets its own new in-memory container rather than the shared one.
    PlaantRecord record = new PlaantRecord(domainName, recordConnector, dbObject, new PlaantMemoryContainer());
    return record;
  }

	/**
	 * 
	 * @return The <code>DbBrowser</code>
	 */
	final public DbBrowser getDbBrowser()
	{
		// Inherited field exposed as-is; the getter is final, so subclasses cannot replace it.
		return browser;
	}

	/**
	 * 
	 * @return The <code>Desk</code>
	 */
	final public Desk getDesk()
	{
		return desk;
	}
	
	/**
	 * 
	 * @return The <code>Container</code>
	 */
	final public Container getContainer()
	{
		return container;
	}
}
