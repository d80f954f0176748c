/*
 * Prints a debug dump of a record connector to standard output. It prints the qualified name and
 * primary key first, then the name of each field with a non-null value, looked up in the DbObject
 * definition. For reference key fields it also prints the runtime class of the value, and for
 * table and component fields the runtime class of every primary key in the field's collection. The
 * class has no instances and no state.
 */
package com.ixnovia.plaant.desk.container.utils;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NormalizeRecordConnectorUtil {

    /**
     * Private, so the class is used only through its static method.
     */
    private NormalizeRecordConnectorUtil() {

    }
    
    public static void dumpRecordConnector(RecordConnector conn, DbObject object, String qname) {
        System.out.println("@@@@ QNAME IS [" + qname + "] {" + conn.getPrimaryKey() + "}");
        Collection connectorsCol = conn.getFields();
        // The typed array makes toArray fail with ArrayStoreException if the collection holds
        // anything that is not a FieldConnector.
        FieldConnector[] fields = (FieldConnector[]) connectorsCol
                .toArray(new FieldConnector[connectorsCol.size()]);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getValue() != null) {
                // Assumes the definition has a member for every field id that carries a value; the
                // name is read from it straight away.
                DbField f = object.getMember(fields[i].getId());
                System.out.println("@@@@ FIELD IS [" + f.getName() + "]");
                switch (f.getType().getId()) {
                case DbFieldType.REFKEY_TYPE_ID:
                    Object val = fields[i].getValue();
                    System.out.println("@@@@ REFKEY VALUE IS [" + val.getClass().getName() + "]");
                    break;
                case DbFieldType.TABLE_TYPE_ID:
                    String domainName = qname + '_' + f.getName() + '_' + f.getRefClass();
                    // Table field values must be PrimaryKeyCollection instances, or the cast
                    // throws ClassCastException.
                    PrimaryKeyCollection oldcollection = (PrimaryKeyCollection) fields[i].getValue();
                    List oldKeys = oldcollection.getPrimaryKeys();
                    Iterator iter = oldKeys.iterator();
                    while (iter.hasNext()) {
                        val = iter.next();
                        System.out.println("@@@@ TABLE VALUE IS [" + val.getClass().getName() + "]");
                    }
                    break;
                // Handled like the table case; only the printed label differs.
                case DbFieldType.COMPONENT_TYPE_ID:
                    domainName = qname + '_' + f.getName() + '_' + f.getRefClass();
                    oldcollection = (PrimaryKeyCollection) fields[i].getValue();
                    oldKeys = oldcollection.getPrimaryKeys();
                    iter = oldKeys.iterator();
                    while (iter.hasNext()) {
                        val = iter.next();
                        System.out.println("@@@@ COMPOSITE VALUE IS [" + val.getClass().getName() + "]");
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
    
}
