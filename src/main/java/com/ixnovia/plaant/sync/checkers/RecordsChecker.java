/*
 * Tries to load every record of every domain, reporting each load failure to the handler. Records
 * are found through each domain's sort, taken from the container with a null first argument, and
 * fetched by key from position 0 to size minus one.
 */
package com.ixnovia.plaant.sync.checkers;

import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.util.Log;

/**
 * Checks the ability of <code>Container</code> to load every individual record
 */
public class RecordsChecker implements Checker {
    
    public void check(Container container, CheckerHandler handler) {
        Domain[] domains = container.getDomains();
        for (int i = 0; i < domains.length; i ++) {
            Domain domain = domains[i];
            Log.deb("checking consistency for '" + domain.getQName() + "'");
            Sort sort = container.getSort(null, domain);
            int numberOfRecords = sort.getSize();
            for (int j = 0; j < numberOfRecords; j ++) {
                try {
                    UniqueKey uk = sort.getKey(j);
                    container.get(uk);
                }
                catch (ContainerException e) {
                    // A failed lookup is reported and the loop goes on to the next position, so
                    // one bad record does not stop the check.
                    handler.error(e.getMessage());
                }
            }
        }
    }

}
