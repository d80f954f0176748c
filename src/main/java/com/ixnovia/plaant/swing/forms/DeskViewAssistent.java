/*
 * A callback contract through which a form obtains table models and associated keys for a field of
 * a connected record, creates cell renderers for a column type, and requests a zoom on a named
 * table.
 */
package com.ixnovia.plaant.swing.forms;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public interface DeskViewAssistent {

    RecordTableModel getRecordTableModel(RecordConnector conn, String fieldName);

    Object[] getAssociatedKeys(RecordConnector conn, String fieldName);
   
    TableCellRenderer createCellRenderer(Class type, TableModel model, Environment env);
    
    void doZoomTable(String tableName);

}
