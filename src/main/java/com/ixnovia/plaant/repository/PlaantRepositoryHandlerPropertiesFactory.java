/*
 * Adds no behaviour of its own; the constructor passes the given properties unchanged to the
 * standard stub factory.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.repository.impl.ejb.RepositoryHandlerStubPropertiesFactory;

import java.util.Properties;

/**
 * Specialization of the standard factory for PlaantRepositoryHandlers. 
 * 
 */
public class PlaantRepositoryHandlerPropertiesFactory extends
        RepositoryHandlerStubPropertiesFactory
{
    public PlaantRepositoryHandlerPropertiesFactory(Properties props)
    {
        super(props);
    }
}
