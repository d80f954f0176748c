package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.util.Log;

import java.util.List;

/**
 * Class connecting report engine to plaant datastore.
 *
 * In most scenarios, there will be only one table data iterator needed. Firstly, there will be filled
 * all records of desired form. This form will be iteratively transferred to report as only one table. In
 * more detailed environments method getTableIterator could be modified to return other iterator if other
 * names are desired.
 *
 */
public class QuickReportConnector implements TableIterator {
  /**
   * Table name returned by method getTableIterator to report engine.
   */
  public static String koQuickReportTableName = "_qr";

  // records to report.
  private List records;

  // source: existing table model.
  private RecordTableModel rtm;

  private Desk desk;

  /**
   * Construct iterator iteratively filling required collection of records from specified metadata.
   *
   *
   * @param rtm Table to fill report with content. Metadata will be used to fill collection.
   */
  public QuickReportConnector(RecordTableModel rtm) {
    this.rtm = rtm;
    fRow = 0;
    desk = Environment.get().getDesk();
    try {
      // Records are fetched once, at construction. On failure the error is logged and records
      // stays null, so count() is 0 and getData returns "".
      records = desk.metadataChanged(rtm.getMetadata(),
                                     rtm.getCallSequence(),
                                     rtm.getReferrer(),
                                     new PlaantMemoryContainer(),
                                     true,
                                     true);
    }
    catch (Exception e) {
      Log.err(e);
    }
  }

  public TableIterator getTableIterator(String id) {
    // Only the fixed table name yields an iterator, and that iterator is this object. Any other
    // name gives null.
    if (id.equals(koQuickReportTableName))
      return this;
    else
      return null;
  }

  /**
   * For simplicity, there are absence of check of above operation count.
   */
  int fRow;

  public void seekFirst() {
    fRow = 0;
  }

  public void seekNext() {
    // There is no upper bound. Rows past the end read as "" in getData.
    fRow++;
  }

  public int count() {
    if (records == null) {
      return 0;
    }
    return records.size();
  }

  /**
   * Get data from current records and column.
   *
   */
  public Object getData(String column) {
    // Never returns null. A missing row, a missing field or a null value all give "".
    Object retval = null;
    RecordConnector rc = null;
    FieldConnector fc = null;

    if (records != null) {
      if (records.size() > fRow)
        rc = (RecordConnector) records.get(fRow);
    }

    if (rc != null)
      fc = rc.getFieldConnector(column);

    if (fc != null) {
      retval = fc.getValue();
    }

    if (retval != null)
      return retval;
    else
      return "";

  }

}
