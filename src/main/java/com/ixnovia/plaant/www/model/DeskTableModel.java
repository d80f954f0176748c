/*
 * Adapts a desk's record table model to web requests. It turns request events into selection,
 * paging, sorting and search calls on that model, and turns its rows into lists of formatted
 * strings for the view. The desk model is set after construction through setDeskModel, and most
 * methods reach the record table model through it. The page pointers are 1-based and are
 * recomputed from the row count by pageNavigation. Each page-reading method first calls
 * pageNavigation with the refresh command, so the indices and the emptyTable flag are current
 * before they are read.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.NoRowSelectedException;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.ui.formatter.FormattingException;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;
import com.ixnovia.plaant.ui.table.impl.AbstractRecordTableModel;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.DeskTableRequestEvent;
import com.ixnovia.plaant.www.model.view.DeskTableView;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListSelectionModel;

public class DeskTableModel implements Model {
  /**
   * Built from the environment's browser in setModelManager. search uses it to parse the search
   * text for the sort column's db field.
   */
  private GenericFormatter genericFormatter;
  private DeskModel deskModel;
  private DeskTableView tableView;
  private ModelManager modelManager;
  /**
   * 1-based first row of the page; resetPagePointers always sets it to 1.
   */
  private int pageStartIndex;
  /**
   * 1-based last row, equal to the row count, or 1 when the table has no rows.
   */
  private int pageEndIndex;
  /**
   * Set when the record table model has no rows. Page readers check it because pageEndIndex is
   * still 1 then, and they would otherwise read row 0 of an empty model.
   */
  private boolean emptyTable;

  /**
   * Creates a new DeskTableModel object.
   */
  public DeskTableModel(ModelManager modelManager, String deskName) {
    // This also creates the formatter. deskModel stays null until setDeskModel is called, so most
    // methods throw if they run before then.
    setModelManager(modelManager);
    tableView = new DeskTableView(this);
  }

  /**
   * Returns a collection of the names of all table columns.
   */
  public Collection getTableHeader() {
    // Names follow the record table model's column order, one entry per column.
    Collection tblHdr = new ArrayList();

    for (int i = 0; i < deskModel.getRecordTableModel().getColumnCount(); i++) {
      String columnName = deskModel.getRecordTableModel().getColumnName(i);
      tblHdr.add(columnName);
    }

    return tblHdr;
  }

  /**
   * True only when a sort rule names the column with the same direction. A rule for that column in
   * the other direction does not match, and a null sort gives false.
   */
  public boolean isSortedBy(String columnName, boolean isDescending) {
    Sort sort = deskModel.getMetadata().getSort();

    if (sort == null) {
      return false;
    }

    boolean found = false;

    for (int i = 0; i < sort.getRulesCount(); i++) {
      SortRule rule = sort.getRule(i);

      if (rule.getColumn().getColumnName().equals(columnName)) {
        if (rule.isDescending() == isDescending) {
          found = true;

          break;
        }
      }
    }

    return found;
  }

  public Collection getTableColumnNames() {
    Collection tblHdr = new ArrayList();

    for (int i = 0; i < deskModel.getRecordTableModel().getColumnCount(); i++) {
      tblHdr.add(deskModel.getRecordTableModel().getColumnName(i));
    }

    return tblHdr;
  }

  public void setDeskModel(DeskModel dm) {
    deskModel = dm;
    // The view takes the desk's bundle, so replacing the desk model also switches the view's
    // bundle.
    tableView.setBundle(dm.getBundle());
  }

  public DeskModel getDeskModel() {
    return deskModel;
  }

  /**
   * Shows the page with the first row matching the search text in the first sort column.
   */
  public void search(String searchField) throws NoRowSelectedException {
    // Null, empty or blank text does nothing, and so does metadata without a sort.
    if ((searchField == null) || (searchField.trim().length() == 0)) {
      return;
    }

    Metadata mtd = deskModel.getMetadata();

    if ((mtd != null) && mtd.hasSort()) {
      Columns cols = mtd.getColumns();

      // The search column is the column of the first sort rule, located by its index among the
      // metadata columns.
      int idx = cols.getColumnIndex(mtd.getSort().getRule(0).getColumn());

      try {
        // The text is parsed with the environment's locale and the desk bundle. A parse failure is
        // added to the session messages instead of being thrown.
        Object searchObj = genericFormatter.parse(searchField,
            cols.getColumn(idx).getDbField(),
            modelManager.getEnvironment().getLocale(),
            deskModel.getBundle());

        // A null key from getFirstMatchPK means that no row matched the parsed value in that
        // column.
        PlaantUniqueKey puk = deskModel.getRecordTableModel()
            .getFirstMatchPK(idx, searchObj);
        // The page is moved and the first row is taken before the null check, so a search with no
        // match still calls showPage with null and then first before throwing.
        deskModel.getRecordTableModel().showPage(puk);
        deskModel.getRecordTableModel().first();

        if (puk == null) {
          throw new NoRowSelectedException(ResourceBundleHelper.getString(
              deskModel.getBundle(), "Msg0084")); // no match
        }
      } catch (FormattingException fex) {
        Messages.addMessage(fex.getMessage(), modelManager.getSession());
      }
    }
  }

  /**
   * Returns the formatted rows of the current page, at most limit rows.
   */
  public Collection getPage(int limit) {
    Collection page = new ArrayList();

    RecordTableModel rtm = deskModel.getRecordTableModel();

    Metadata mtd = rtm.getMetadata();

    Column mtdColumn = null;

    Columns mtdColumns = mtd.getColumns();

    // Refresh recomputes the pointers from the current row count without moving the page.
    pageNavigation("deskRefresh");

    int counter = 0;
    if (!emptyTable)
      // begins from 1, so left- and right- offset needed
      {
        // i runs over 0-based rows. counter counts every row visited, so with 25 rows and limit
        // 10, rows 0 to 9 are formatted and the rest are skipped. A limit of zero or less yields
        // an empty page.
        for (int i = pageStartIndex - 1; i < pageEndIndex; i++)
        {
          if (++counter <= limit) {
            Collection row = new ArrayList();

            // iterating over the columns
            for (int j = 0; j < rtm.getColumnCount(); j++) {
              mtdColumn = mtdColumns.getColumn(j);

              FieldConnector fc = rtm.getFieldConnectorAt(i, j);

              String fldValue = null;
              try {
                // Each cell is formatted from the metadata column's db field, its field connector,
                // the environment and the row's record connector. The cast requires the record
                // table model to be an AbstractRecordTableModel.
                fldValue = PlaantTableFieldRenderer.getFormattedColumnValue(
                    mtdColumn.getDbField(), fc,
                    deskModel.getModelManager().getEnvironment(),
                    ((AbstractRecordTableModel) rtm).getRecordConnector(i));
              } catch (RecordNotFoundException e) {
                // A missing record is rethrown unchecked, so one missing row aborts the whole
                // page.
                throw new RuntimeException(e);
              }

              row.add(fldValue);
            }

            page.add(row);
          }
        }
      }
    return page;
  }

  /**
   * Returns the formatted rows of the current page of the RecordTableModel.
   */
  public Collection getPage() {
    Collection page = new ArrayList();

    RecordTableModel rtm = deskModel.getRecordTableModel();

    Metadata mtd = rtm.getMetadata();

    Column mtdColumn = null;

    Columns mtdColumns = mtd.getColumns();

    pageNavigation("deskRefresh");
    if (!emptyTable)
      // begins from 1, so left- and right- offset needed
      {
        // Works like getPage(limit) without a limit: it covers every row from pageStartIndex to
        // pageEndIndex, shifted to 0-based indices.
        for (int i = pageStartIndex - 1; i < pageEndIndex; i++) {
          Collection row = new ArrayList();

          // iterating over the columns
          for (int j = 0; j < rtm.getColumnCount(); j++) {
            mtdColumn = mtdColumns.getColumn(j);

            FieldConnector fc = rtm.getFieldConnectorAt(i, j);

            String fldValue = null;
            try {
              fldValue = PlaantTableFieldRenderer.getFormattedColumnValue(
                  mtdColumn.getDbField(), fc,
                  deskModel.getModelManager().getEnvironment(),
                  ((AbstractRecordTableModel) rtm).getRecordConnector(i));
            } catch (RecordNotFoundException e) {
              throw new RuntimeException(e);
            }

            row.add(fldValue);
          }
          page.add(row);
        }
      }
    return page;
  }

  /**
   * Returns the formatted rows for the given keys, not only those on the current page. Deleted keys are skipped.
   */
  public Collection getAllRows(List keys) {
    try {
      pageNavigation("deskRefresh");
      Collection page = new ArrayList();

      RecordTableModel rtm = deskModel.getRecordTableModel();

      Metadata mtd = rtm.getMetadata();

      Column mtdColumn = null;

      Columns mtdColumns = mtd.getColumns();
      // Rows come from the given keys rather than from page indices, so the result is not limited
      // to the current page. An empty table returns an empty collection whatever the keys.
      if (!emptyTable) {
        Iterator it = keys.iterator();

        while (it.hasNext()) {
          PlaantUniqueKey key = (PlaantUniqueKey) it.next();

          // Deleted keys produce no row, so the result can be shorter than the key list.
          if (key.isDeleted())
            continue;

          RecordConnector rc = rtm.getRecordConnector(key);

          Collection row = new ArrayList();

          // iterating over the columns
          for (int j = 0; j < rtm.getColumnCount(); j++) {
            mtdColumn = mtdColumns.getColumn(j);

            // Cells are fetched by column name from the key's record connector rather than by
            // position.
            FieldConnector fc = rc.getFieldConnector(mtdColumn.getColumnName());

            String fldValue = PlaantTableFieldRenderer.getFormattedColumnValue(
                mtdColumn.getDbField(), fc,
                deskModel.getModelManager().getEnvironment(), rc);

            row.add(fldValue);
          }

          page.add(row);
        }
      }
      return page;
    } catch (RecordNotFoundException e) {
      // A key with no record aborts the whole call with an unchecked exception.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the selection state of each row of the current page, keyed by the row index on the page.
   */
  public HashMap getPageSelection() {
    pageNavigation("deskRefresh");
    ListSelectionModel lsm = deskModel.getRecordTableModel()
        .getListSelectionModel();

    HashMap selPageModel = new HashMap();

    int sr = 0;

    // With pageStartIndex at 1, sr equals i, so the keys are 0-based page rows. On an empty table
    // pageEndIndex is 1, and the map still holds key 0.
    for (int i = 0; i < pageEndIndex; i++)
    {
      sr = pageStartIndex + i - 1; // pageStartIndex begins from 1
      if (lsm.isSelectedIndex(sr)) {
        selPageModel.put(new Integer(i), new Boolean(true));
      } else {
        selPageModel.put(new Integer(i), new Boolean(false));
      }
    }

    return selPageModel;
  }

  protected void setModelManager(ModelManager mm) {
    modelManager = mm;
    genericFormatter = new GenericFormatter(mm.getEnvironment().getBrowser());
  }

  public ModelManager getModelManager() {
    return modelManager;
  }

  /**
   * Unselects all selected rows in the RecordTableModel
   */
  public void unselectAll() {
    // This clears the selection of the whole record table model, not only the rows of the current
    // page.
    ListSelectionModel lsm = deskModel.getRecordTableModel()
        .getListSelectionModel();
    lsm.clearSelection();
  }

  /**
   * Applies the given selection to the rows of the current page.
   */
  protected void handlePageSelection(HashMap selPageModel,
      boolean singleSelected) {
    pageNavigation("deskRefresh");

    // An empty table keeps its existing selection and ignores the map.
    if (emptyTable) {
      return;
    }

    ListSelectionModel lsm = deskModel.getRecordTableModel()
        .getListSelectionModel();

    // Marking the change as adjusting lets listeners treat the clear and the additions as one
    // change, which ends when the flag is set back to false.
    lsm.setValueIsAdjusting(true);

    // The selection is cleared first, so rows that are absent from the map, or mapped to false,
    // end up unselected.
    unselectAll();

    Iterator it = (selPageModel.keySet()).iterator();

    while (it.hasNext()) {
      // Keys must be Integer and are taken as 1-based, so key 3 selects list index 2. A null value
      // in the map throws on booleanValue.
      int selIdx = (Integer) it.next();

      Boolean sel = (Boolean) selPageModel.get(new Integer(selIdx));

      if (sel.booleanValue()) {
        lsm.addSelectionInterval(selIdx - 1, selIdx - 1);
      }
    }

    lsm.setValueIsAdjusting(false);

    return;
  }

  /**
   * The four paging commands move the record table model's page. The refresh command and any other
   * command leave it unchanged, and every call then recomputes the page pointers.
   */
  public void pageNavigation(String cmd) {
    if (cmd.equals("deskTablePageFirst")) {
      deskModel.getRecordTableModel().firstPage();
    } else if (cmd.equals("deskTablePageUp")) {
      deskModel.getRecordTableModel().previousPage();
    } else if (cmd.equals("deskTablePageDown")) {
      deskModel.getRecordTableModel().nextPage();
    } else if (cmd.equals("deskTablePageLast")) {
      deskModel.getRecordTableModel().lastPage();
    } // everything stays the same on refresh
    else if (cmd.equals("deskRefresh")) {
    }

    resetPagePointers();
  }

  private void resetPagePointers() {
    // For example, 25 rows give start 1, end 25 and emptyTable false, while 0 rows give start 1,
    // end 1 and emptyTable true.
    int rowCount = deskModel.getRecordTableModel().getRowCount();
    emptyTable = false;
    pageStartIndex = 1;

    pageEndIndex = pageStartIndex + deskModel.getRecordTableModel().getRowCount() -
        1;

    if (pageEndIndex > rowCount) {
      pageEndIndex = rowCount;
    }

    //In case of not having any records on the Table Page, the default
    //page index will be set to 1 instead of 0.
    if (pageEndIndex == 0) {
      pageEndIndex = 1;
      emptyTable = true;
    }
  }

  public DeskTableView getTableView() {
    return tableView;
  }

  public int getPageStartIndex() {
    return pageStartIndex;
  }

  public int getPageEndIndex() {
    return pageEndIndex;
  }

  /**
   * A value set here or in setPageStartIndex lasts only until the next pageNavigation call resets
   * it.
   */
  public void setPageEndIndex(int pageEndIndex) {
    this.pageEndIndex = pageEndIndex;
  }

  public void setPageStartIndex(int pageStartIndex) {
    this.pageStartIndex = pageStartIndex;
  }

  /**
   * The page size is the record table model's current row count.
   */
  public int getPageSize() {
    return deskModel.getRecordTableModel().getRowCount();
  }

  public void setPageSize(int pageSize) {
    // page size is not applied here
  }

  /**
   * This is the central method to manipulate the RecordTableModel. It handles each table request event (selecting
   * rows, paging, sorting by column, searching).
   */
  public void performUpdate(RequestEvent event)
      throws NoRowSelectedException {
    // The event must be a DeskTableRequestEvent. Actions not listed here are ignored, and only the
    // search action can throw NoRowSelectedException.
    DeskTableRequestEvent tableRequestEvent = (DeskTableRequestEvent) event;

    if (tableRequestEvent.getAction().equals("deskTableRowSelection")) {
      handlePageSelection(tableRequestEvent.getSelPageModel(), false);
    } else if (tableRequestEvent.getAction().equals("deskTablePageFirst") ||
        tableRequestEvent.getAction().equals("deskTablePageDown") ||
        tableRequestEvent.getAction().equals("deskTablePageUp") ||
        tableRequestEvent.getAction().equals("deskTablePageLast")) {
      pageNavigation(tableRequestEvent.getAction());
    } else if (tableRequestEvent.getAction()
        .equals("deskTableSortOnColumn")) { //sort by column
      deskModel.doStartMetadata();
      deskModel.getSortModel()
          .sortByColumn(tableRequestEvent.getSortColumnName());
    } else if (tableRequestEvent.getAction().equals("deskTableSearch")) {
      search(tableRequestEvent.getSearchField());
    }
  }
}
