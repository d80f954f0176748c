/*
 * Creates a DomainImpl from the string form of a single argument. The no-argument and class-array
 * overloads throw UnsupportedOperationException.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.sync.impl.DomainImpl;

/**
 * Factory for Domain
 * 
 * @see com.ixnovia.plaant.sync.Domain
 * @see com.ixnovia.plaant.sync.impl.DomainImpl
 */
public class DomainFactory extends GenericFactory {

    public Object create() throws FactoryException {
        throw new UnsupportedOperationException("unsupported, use method create with argument");
    }

    public Object create(Object object) throws FactoryException {
        if (object == null) {
            throw new NullPointerException("given argument cannot be null");
        }
        // Any non-null object is accepted and its toString() is passed to DomainImpl. For example,
        // a StringBuilder holding "a.b" passes "a.b".
        return new DomainImpl(object.toString());
    }

    public Object create(Class[] classesOfParams, Object[] parmas) {
        throw new UnsupportedOperationException("still unsupported !");
    }
}
