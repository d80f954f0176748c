package com.ixnovia.plaant.sync;

/**
 * Filter for getting array of domains.
 * @see Container#getDomains(com.ixnovia.plaant.sync.DomainFilter)
 */
public interface DomainFilter {

    /**
     * Accepts only domains that satisfy the condition of this filter.
     *
     * @param domain the domain to test
     * @return <code>true</code> if the domain satisfies the condition, <code>false</code> otherwise.
     */
    boolean accept(Domain domain);
}
