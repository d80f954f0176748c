package com.ixnovia.plaant.businessFunctions.services.datasource;

import com.ixnovia.plaant.businessFunctions.services.PlaantService;

import javax.sql.DataSource;

/**
 * Obtain DataSource
 * */
public interface DataSourceService extends PlaantService {
	
	/** return DataSource implementation */
	public DataSource getDataSource();
	
}
