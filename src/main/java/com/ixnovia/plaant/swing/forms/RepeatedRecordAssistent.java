/*
 * A callback contract for forms that show the repeated records of a field. It supplies their table
 * model and associated keys, builds sub-forms over a record table model, and handles requests to
 * create, duplicate or remove a record, each returning a UniqueKey.
 */
package com.ixnovia.plaant.swing.forms;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.sync.UniqueKey;

public interface RepeatedRecordAssistent {
    RecordTableModel getRecordTableModel(RecordConnector conn, String fieldName);

    Object[] getAssociatedKeys(RecordConnector conn, String fieldName);

    ScreenForm createSubForm(String className, String formName, RecordTableModel rtm);

    UniqueKey createNewRecordRequest(RecordConnector conn, String className, String formName);

    UniqueKey duplicateRecordRequest(RecordConnector conn, UniqueKey key, String className, String formName);

    UniqueKey removeRecordRequest(RecordConnector conn, UniqueKey key, String className, String formName);
}
