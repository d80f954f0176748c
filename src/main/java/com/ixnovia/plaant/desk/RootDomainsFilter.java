package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DomainFilter;

/**
 * Rozliseni pouze rootovych domen pro jeden desk.
 */
public class RootDomainsFilter implements DomainFilter {
    
    private String myFullDeskName;
    
    /**
     * @param myFullDeskName plne jmeno desky.
     */
    public RootDomainsFilter(String myFullDeskName) {
        this.myFullDeskName = myFullDeskName;
    }

    /**
     * Vraci true jen pro rootovou domenu.
     */
    public boolean accept(Domain domain) {
        // Exact match on the qualified name, so any other domain name, even one starting with the
        // desk name, is rejected.
        String qDomainName = domain.getQName();
        if(qDomainName.equals(myFullDeskName)) {
            return true;
        } else {
            return false;
        }
        
    }
    
    
}
