package com.ixnovia.plaant.sync;

import java.io.Serializable;

/**
 * Domain interface.<br/>
 * A <tt>Domain</tt> determines the class a record belongs to.
 */
public interface Domain extends Serializable {
    /**
     * Gets the qualified name of this <code>Domain</code>.
     */
    public String getQName();

    /**
     * Gets the local name of this <code>Domain</code>.
     */
    public String getLocalName();
    
    /**
     * Checks if the specified domain is this domain or one of the domains
     * in this domain's hierarchy of root domains.<br/>
     * If the specified domain is null, the method invocation returns false.
     * @return true if the specified domain is this domain or one of its root domains
     */
    public boolean instanceOf(Domain compDomain);
    
    /**
     * Gets the root domain of this domain.
     * @return The root domain of this domain or null if this is itself the root domain.
     */
    public Domain getRootDomain();
}
