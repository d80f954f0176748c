/*
 * Finds records of a desk whose column equals a given value. The constructor resolves the desk's
 * Domain through the trigger context's factory and its DbObject through DbObjectService.
 * findRecords builds Metadata for that DbObject, attaches a filter parsed from an equality
 * expression and runs it through the trigger context. The static findRecords creates a helper per
 * call; if construction fails, it logs the error and returns null.
 */
package com.ixnovia.plaant.sync.util;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.businessFunctions.TriggerContext;
import com.ixnovia.plaant.businessFunctions.factories.filter.FilterParser;
import com.ixnovia.plaant.businessFunctions.services.PlaantService;
import com.ixnovia.plaant.businessFunctions.services.ServiceException;
import com.ixnovia.plaant.businessFunctions.services.dbobjects.DbObjectService;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.util.Log;

public class SearchHelper {
	
	protected String fullDeskName;
	protected TriggerContext triggerContext;
	protected Domain domain;
	protected DbObject dbObject;
	
	public SearchHelper(
		String fullDeskName,
		TriggerContext triggerContext
	) 
		throws FactoryException, ServiceException 
	{
		this.fullDeskName = fullDeskName;
		this.triggerContext = triggerContext;
		
		domain =
			(Domain) this.triggerContext
				.getFactory(Domain.class)
				.create(fullDeskName);
				
		PlaantService plaantService =
			this.triggerContext.getService(
				DbObjectService.class.getName());

		// findRecords needs this DbObject both to create the Metadata and to parse the filter
		// against.
		dbObject = (DbObject) 
			((DbObjectService) plaantService).execute(fullDeskName);
	}


	public RecordsIterator findRecords(
		String columnName,
		Object value
	) throws QueryException {
		Metadata mtd = null;
		Filter filter = null;
		
		try {
			mtd = (Metadata) triggerContext
				.getFactory(Metadata.class)
				.create(dbObject);
				
			// The expression is built by concatenating value.toString() in single quotes. For
			// example, column CODE with value 42 gives CODE = '42'.
			FilterParser parser = new FilterParser(
				columnName + " = '" + value.toString() + "'", dbObject);
			filter = parser.parse();
			
			mtd.setFilter(filter);
		} catch (Exception e) {
			// Any failure while creating the metadata, parsing or setting the filter is logged and
			// returns null, so callers must handle null as well as QueryException.
			Log.err(e);
			return null;
		}
		
		return triggerContext.applyMetadata(mtd);
	}
	
	public static RecordsIterator findRecords(
		String fullDeskName,		
		TriggerContext triggerContext,
		String columnName,
		Object value
	) throws QueryException {
	
		try {
			SearchHelper helper = new SearchHelper(
				fullDeskName, triggerContext);
		
			return helper.findRecords(columnName, value);
		} catch (FactoryException e) {
			Log.err(e);
		} catch (ServiceException e) {
			Log.err(e);
		}
		
		return null;
	}
}
