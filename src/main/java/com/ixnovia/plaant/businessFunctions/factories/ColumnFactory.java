/*
 * Creates metadata Column objects: an empty one, one named from a String, or one bound to a
 * DbField. The class-array overload throws UnsupportedOperationException.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.metadata.Column;

public class ColumnFactory extends GenericFactory {

    public Object create() throws FactoryException {
        return new Column();
    }

    public Object create(Object object) throws FactoryException {
        // A String sets only the column name, and a DbField sets only the field. Any other type,
        // including null, returns null rather than throwing.
        if (object instanceof String) {
            String str = (String) object;
            Column column = new Column();
            column.setColumnName(str);
            return column;
        } else if (object instanceof DbField) {
            Column column = new Column();
            DbField dbField = (DbField) object;
            column.setDbField(dbField);
            return column;
        }
        return null;
    }

    public Object create(Class[] classesOfParams, Object[] parmas) {
        throw new UnsupportedOperationException("this method is unsupported !");
    }
}
