package com.ixnovia.plaant.businessFunctions.services;

import java.io.Serializable;

/**
 * Generic service interface for all Plaant services 
 * 
 */
public interface PlaantService extends Serializable {
	
}
