package com.ixnovia.factory;

import java.util.Hashtable;
import java.util.Map;

/**
 * Base of the factories: each creates objects of one kind, with no argument, from one object or
 * from an argument list. Factories that serve a proxy register themselves in factories under the
 * proxy's class name when that class is loaded.
 */
public abstract class GenericFactory {

    /** Registered factories, keyed by the class name they serve. */
    public static final Map factories = new Hashtable();

    public GenericFactory() {
    }

    public abstract Object create() throws FactoryException;

    public abstract Object create(Object object) throws FactoryException;

    public abstract Object create(Class[] classesOfParams, Object[] params) throws FactoryException;
}
