package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.desk.container.impl.PlaantEJBContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.SessionContext;

/**
 * Queues domain names and handles them one at a time in insertion order.
 */
public class SynchronizationManager {
	
    protected PlaantMemoryContainer srcContainer;
    protected PlaantEJBContainer destContainer;
    protected SessionContext ctx;
    
    /** fullDeskNames names of domains
     */
    protected List fullDeskNames = new ArrayList();
    
    /**
     * Creates a new instance of SynchronizationManager.
     * 
     * @param srcContainer 
     * @param destContainer 
     */
    public SynchronizationManager(PlaantMemoryContainer srcContainer, PlaantEJBContainer destContainer) {
        this.srcContainer = srcContainer;
        this.destContainer = destContainer;
    }

    /** add a domain to list
     * 
     * @param fullDeskName 
     */
    public void addDomainToSynchronize(String fullDeskName) {
        fullDeskNames.add(fullDeskName);
    }
    
    /**
     * remove a domain from the list.
     * 
     * @param fdeskName 
     */
    public void removeDomainToSychronize(String fdeskName) {
        // Removes only the first occurrence of a duplicated name.
        fullDeskNames.remove(fdeskName);
    }
    
    /**
     * process the list.
     */
    public void process() {
        // Each name is taken off before it is handled. A name queued during startEposide is
        // therefore processed in the same call, and the list ends empty.
        while(!fullDeskNames.isEmpty()) {
            String fullDeskName = (String)fullDeskNames.remove(0);
            startEposide(fullDeskName);
        }
    }

    /**
     *  start.
     * 
     * @param fullDeskName 
     */
    public void startEposide(String fullDeskName) {
    }
    
   
}
