/*
 * Looks up a JDBC DataSource through JNDI once, when constructed, and hands that same instance
 * back on every getDataSource call.
 */
package com.ixnovia.plaant.businessFunctions.services.datasource.impl;

import com.ixnovia.plaant.businessFunctions.services.datasource.DataSourceService;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/** Implementation of DataSourceService */
public class DataSourceServiceImpl implements DataSourceService {
	
	/** Datasource */
	private DataSource ds;
	
	/** @see DataSourceServiceImpl */
	public DataSourceServiceImpl(InitialContext ctx) throws NamingException {
		if (ctx == null) {
			throw new IllegalStateException("Cannot instantiate DataSourceService with null initial context.");
		}
		// The lookup runs only here, so a missing binding fails construction with NamingException
		// rather than failing at later use.
		ds = (DataSource) ctx.lookup("java:comp/env/jdbc/PlaantEJBDataSource");
	}

	/** @see DataSourceService#getDataSource() */
	public DataSource getDataSource() {
		return ds;
	}

}
