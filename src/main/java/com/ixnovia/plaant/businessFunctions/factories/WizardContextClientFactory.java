/*
 * Creates WizardContextClientSystemImpl instances through a typed five-argument create. The three
 * generic create overloads all throw.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.WizardContextClient;
import com.ixnovia.plaant.businessFunctions.WizardController;
import com.ixnovia.plaant.businessFunctions.impl.WizardContextClientSystemImpl;
import com.ixnovia.plaant.dbdef.BusinessMethod;

public class WizardContextClientFactory extends GenericFactory {

    private static final String SYSTEM_ID_STRING = "BfPx_PlSys_";
    private static final String _5KEY_ID_STRING = "5key"; 

    /* (non-Javadoc)
     * @see com.ixnovia.factory.GenericFactory#create()
     */
    public Object create() throws FactoryException {
        throw new FactoryException("no argument create isn't supported");
    }
    
    /**
     * The arguments are handed to the constructor in the same order. The method returns
     * WizardContextClient rather than Object, which makes it a separate overload instead of one of
     * the generic create methods.
     */
    public WizardContextClient create(RecordTableModel rtm, WizardController wc, Environment env, RecordConnector rc, BusinessMethod bm) {
        return new WizardContextClientSystemImpl(rtm, wc, env, rc, bm);
    }
    
    /**
     * Matches when the business method's ID contains SYSTEM_ID_STRING anywhere or ends with
     * _5KEY_ID_STRING. For example, an ID ending in "5key" qualifies without the other marker. A
     * null ID throws NullPointerException.
     */
    private boolean isMarkedAsSystem(BusinessMethod bm) {
        return bm.getID().indexOf(SYSTEM_ID_STRING) != -1 || bm.getID().endsWith(_5KEY_ID_STRING);
    }

    
    /* (non-Javadoc)
     * @see com.ixnovia.factory.GenericFactory#create(java.lang.Object)
     */
    public Object create(Object object) throws FactoryException {
        throw new FactoryException("one argument create isn't supported");
    }
    
    /* (non-Javadoc)
     * @see com.ixnovia.factory.GenericFactory#create(java.lang.Class[], java.lang.Object[])
     */
    public Object create(Class[] classesOfParams, Object[] parmas)
            throws FactoryException {
        // Unlike the other two generic overloads, this one throws the unchecked
        // UnsupportedOperationException instead of FactoryException.
        throw new UnsupportedOperationException();
    }
}
