/*
 * Loads every record of every domain in the container, then follows its reference and table fields
 * and loads each record they point to. Records are found through each domain's sort, and each
 * field is passed by type to checkReference or checkTable. Every ContainerException becomes a
 * handler error message and checking resumes, so all failures found in one pass are reported.
 */
package com.ixnovia.plaant.sync.checkers;

import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.util.Log;

/**
 * Checks that every {@link Record} of the container can be loaded and that
 * the records referenced by its reference and table fields can be loaded too.
 */
public class ReferencesChecker implements Checker {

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
                    Record rec = container.get(uk);
                    Field[] flds = rec.getFields();
                    for (int k = 0; k < flds.length; k ++) {
                        Field fld = flds[k];
                        if (fld instanceof ReferenceField) {
                            ReferenceField referenceField = (ReferenceField)fld;
                            checkReference(rec, referenceField, container, handler);
                        }
                        if (fld instanceof TableField) {
                            TableField tableField = (TableField)fld;
                            checkTable(rec, tableField, container, handler);
                        }
                    }
                }
                catch (ContainerException e) {
                    // If the record itself cannot be loaded, its fields are never examined; the
                    // error is reported and the next position is tried.
                    handler.error(e.getMessage());
                }
            }
        }
    }

    protected void checkReference(Record masterRecord, ReferenceField refField, Container container, CheckerHandler handler) {
        try {
            UniqueKey key = refField.getKey();
            // An unset reference with a null key is not looked up and raises no error.
            if (key == null) return;
            container.get(key);
        }
        catch (ContainerException e) {
            handler.error(e.getMessage());
        }
    }

    protected void checkTable(Record masterRecord, TableField tabField, Container container, CheckerHandler handler) {
        UniqueKey[] keys = tabField.getKeys();
        // Each table key is loaded in its own try block, so a failing entry is reported and the
        // remaining keys are still checked.
        for (int i = 0; i < keys.length; i ++) {
            try {
                UniqueKey key = keys[i];
                container.get(key);
            }
            catch (ContainerException e) {
                handler.error(e.getMessage());
            }
        }
    }
    
}
