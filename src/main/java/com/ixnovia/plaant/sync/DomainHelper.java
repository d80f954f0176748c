/*
 * Base Domain that stores a qualified name and bases identity on it alone. The final hashCode and
 * equals compare only qnames, accept any Domain, and treat null as equal to null. Subclasses
 * supply getLocalName and getRootDomain.
 */
package com.ixnovia.plaant.sync;

public abstract class DomainHelper implements Domain {

    private final String qname;

    public DomainHelper(String qname) {
        this.qname = qname;
    }

    public final String getQName() {
        return qname;
    }

    public final int hashCode() {
        return qname == null ? 0 : qname.hashCode();
    }

    public final boolean equals(Object obj) {
        if (obj instanceof Domain) {
            Domain other = (Domain) obj;
            String name = other.getQName();
            return qname == null ? name == null : qname.equals(name);
        } else {
            return false;
        }
    }
    
    /**
     * For C whose root is B, and B whose root is A, C.instanceOf(A) is true but A.instanceOf(C) is
     * false.
     */
    public boolean instanceOf(Domain compDomain) {
        if(compDomain == null) {
            return false;
        }
        //walk up the chain of root domains
        for(Domain temp = this; temp != null; temp = temp.getRootDomain()) {
            if(temp.equals(compDomain)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return qname;
    }
}
