/*
 * Supplies list definitions by asking the environment's DbBrowser for the values of a list id and
 * returning them as an array. A missing list becomes a one-item array holding a marker text with
 * the id, and any failure during the lookup is logged and gives a null result.
 */
package com.ixnovia.plaant.swing.forms;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.util.Log;

import java.util.List;

/**
 * Retrieves a definition of lists from a database.
 * 
 */
public class DbListSource implements ListSource {
    EnvironmentI environment;
    
    public DbListSource(EnvironmentI environment) {
        this.environment = environment;
    }
    
    public ListSourceItem[] getList(String listId) {
        // A null id is rejected here instead of being passed to the browser.
        if(listId == null) throw new NullPointerException("given argument cannot be null !");
        
        DbBrowser browser;
        try {
            browser = environment.getBrowser();
            List vals = browser.getListValues(listId);

            // A null result means the browser knows no such list. Instead of failing, the caller
            // gets one placeholder item; for id "colors" its text is "#LIST NOT EXISTS - colors".
            if(vals == null){
                ListSourceItem errVal[] = new ListValue[1];
                errVal[0] = new ListValue("#LIST NOT EXISTS - " + listId, null);
                return errVal;
            }
            
            ListSourceItem[] items = new ListSourceItem[vals.size()];
            for(int i = 0; i < vals.size(); i++) {
                // Each element must already be a ListSourceItem; any other type raises a
                // ClassCastException, which the catch below handles.
                ListSourceItem item = (ListSourceItem)vals.get(i);
                items[i] = item;
            }
            return items;
            
        } catch (Exception ex) {
            // Every exception, including a cast failure, yields null, so callers must handle a
            // null array as well as an empty one.
            Log.err(ex);
            return null;
        }
    }
}
