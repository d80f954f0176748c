package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.GenericFactory;
import com.ixnovia.util.Log;

public class GetFactoryHelper {

    public static final String FACTORY_PACKAGE = "com.ixnovia.plaant.businessFunctions.factories";

    /**
     * Finds the factory based on the given clazz parameter. <br>
     * Example argument: <code>getFactory(com.ixnovia.plaant.sync.Domain.class)</code>
     * 
     * @param clazz
     *            the <code>Class</code> used to finds the factory.
     * @return the found factory instance based on the given <code>clazz</code> parameter
     */
    public static GenericFactory getFactory(Class clazz) {
        try {
            String objectClazzName = clazz.getName();
            int dotIndex = objectClazzName.lastIndexOf(".");
            // The substring keeps the leading dot, e.g. com.ixnovia.plaant.sync.Domain gives
            // ".Domain" and then com.ixnovia.plaant.businessFunctions.factories.DomainFactory. Only
            // the simple name matters.
            objectClazzName = objectClazzName.substring(dotIndex, objectClazzName.length());
            String factoryName = FACTORY_PACKAGE + objectClazzName + "Factory";
            Class factoryClazz = Class.forName(factoryName);
            // The factory class needs an accessible no-argument constructor.
            return (GenericFactory) factoryClazz.newInstance();
        } catch (ClassNotFoundException e) {
            Log.err(e);
        } catch (InstantiationException e) {
            Log.err(e);
        } catch (IllegalAccessException e) {
            Log.err(e);
        }
        // Lookup and instantiation failures are only logged, so callers must handle null.
        return null;
    }

}
