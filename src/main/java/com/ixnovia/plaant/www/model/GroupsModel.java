package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Group;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.www.HtmlForm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class purpose is the maintenance of the {<b><code>Group</code></b>} object of the desk metadata.
 */
public class GroupsModel {
  // Request parameters
  public static final String PAGE_GROUP_ENABLED = "pageGroupEnabled";
  /**
   * Each setting is treated as on when its parameter is present at all. The value is not read.
   */
  public static final String PAGE_GROUP_COUNT = "pageGroupCount";
  public static final String PAGE_GROUP_COLUMNS = "pageGroupColumns";

  public static final String REPORT_GROUP_ENABLED = "reportGroupEnabled";
  public static final String REPORT_GROUP_COUNT = "reportGroupCount";
  public static final String REPORT_GROUP_COLUMNS = "reportGroupColumns";

  public static final String FIELD_GROUP_ENABLED = "fieldGroupEnabled";
  public static final String FIELD_GROUP_COUNT = "fieldGroupCount";
  /**
   * The field settings are sent once per sort rule, with the rule index appended, e.g.
   * "fieldGroupEnabled0" for the first rule.
   */
  public static final String FIELD_GROUP_COLUMNS = "fieldGroupColumns";

  private DeskModel deskModel;

  private ResourceBundle bundle;

  /**
   * Creates a new instance of GroupModel.
   *
   * @param deskModel -
   *                  {<B><code>DeskModel</code></B>} to which belongs the {<B><code>GroupModel</code></B>}
   * @param bundle    - {<B><code>ResourceBundle</code></B>} for supplying the messages
   */
  public GroupsModel(DeskModel deskModel, ResourceBundle bundle) {
    this.deskModel = deskModel;

    this.bundle = bundle;
  }

  /**
   * Applies the group settings of the given form to the metadata and adjusts them.
   *
   * @param groupsSettings the submitted group settings
   */
  public void setGroups(HtmlForm groupsSettings) {
    MetadataModel metadataModel = deskModel.getMetadataModel();

    Metadata metadata = metadataModel.getMetadata();

    // The view name is touched before any group setting is changed.
    metadata.touchMetadataViewName();

    Group group = metadata.getGroup();

    group.setGroupPage(groupsSettings.get(PAGE_GROUP_ENABLED) != null);
    group.setCountForPage(groupsSettings.get(PAGE_GROUP_COUNT) != null);
    group.setGroupReport(groupsSettings.get(REPORT_GROUP_ENABLED) != null);
    group.setCountForReport(groupsSettings.get(REPORT_GROUP_COUNT) != null);

    Sort sorts = metadata.getSort();

    if (sorts != null) {
      // Fields group data
      for (int i = 0; i < sorts.getRulesCount(); i++) {
        Column column = sorts.getRule(i).getColumn();

        if (groupsSettings.get(FIELD_GROUP_ENABLED + String.valueOf(i)) != null) {
          group.setGroupEnabled(column.getColumnName(), true);
        } else {
          group.setGroupEnabled(column.getColumnName(), false);
        }

        if (groupsSettings.get(FIELD_GROUP_COUNT + String.valueOf(i)) != null) {
          group.setCountForGroup(column.getColumnName(), true);
        } else {
          group.setCountForGroup(column.getColumnName(), false);
        }
      }
    }

    // Numeric columns are the possible group function targets
    ArrayList colsList = new ArrayList();
    Columns cols = metadata.getColumns();

    for (int i = 0; i < cols.getColumnCount(); i++) {
      Column col = cols.getColumn(i);
      if (col.getDbField().getType().equals(DbFieldType.INTEGER_TYPE) ||
          col.getDbField().getType().equals(DbFieldType.NUMERIC_TYPE)) {
        colsList.add(col);
      }
    }

    int counter;
    // Page group functions settings
    if (groupsSettings.get(PAGE_GROUP_COLUMNS) != null) {
      String pageGroupColumns = groupsSettings.get(PAGE_GROUP_COLUMNS).value;
      // Entry n sets the function of numeric column n. With numeric columns qty and price,
      // "SUM;AVG" gives qty SUM and price AVG, and ";AVG" gives price AVG and leaves qty as it is.
      // Each delimiter moves on to the next column; entries past the numeric columns are ignored.
      StringTokenizer pageGroupColumnsTokenizer = new StringTokenizer(pageGroupColumns, ";", true);
      counter = 0;

      while (pageGroupColumnsTokenizer.hasMoreTokens() && counter < colsList.size()) {
        String fldToken = pageGroupColumnsTokenizer.nextToken();

        if (fldToken.equals(";")) {
          counter++;
        } else {
          ((Column) colsList.get(counter)).setGroupFunction("__pageGroup__", fldToken);
        }
      }
    }

    // Report group functions settings
    if (groupsSettings.get(REPORT_GROUP_COLUMNS) != null) {
      String reportGroupColumns = groupsSettings.get(REPORT_GROUP_COLUMNS).value;
      StringTokenizer reportGroupColumnsTokenizer = new StringTokenizer(reportGroupColumns, ";", true);
      counter = 0;

      while (reportGroupColumnsTokenizer.hasMoreTokens() && counter < colsList.size()) {
        String fldToken = reportGroupColumnsTokenizer.nextToken();

        if (fldToken.equals(";")) {
          counter++;
        } else {
          ((Column) colsList.get(counter)).setGroupFunction("__reportGroup__", fldToken);
        }
      }
    }

    // Field groups functions settings
    if (sorts != null) {
      for (int i = 0; i < sorts.getRulesCount(); i++) {
        Column column = sorts.getRule(i).getColumn();

        if (groupsSettings.get(FIELD_GROUP_COLUMNS + String.valueOf(i)) != null) {
          String fieldGroupColumns = groupsSettings.get(FIELD_GROUP_COLUMNS + String.valueOf(i)).value;
          StringTokenizer fieldGroupColumnsTokenizer = new StringTokenizer(fieldGroupColumns, ";", true);
          counter = 0;

          while (fieldGroupColumnsTokenizer.hasMoreTokens() && counter < colsList.size()) {
            String fldToken = fieldGroupColumnsTokenizer.nextToken();

            if (fldToken.equals(";")) {
              counter++;
            } else {
              ((Column) colsList.get(counter)).setGroupFunction(column.getColumnName(), fldToken);
            }
          }
        }
      }
    }

    // Runs last, so entries switched off or no longer valid are pruned from the new settings.
    adjust();
  }

  /**
   * Adjusts the {<b><code>Group</code></b>} object to the current {<b><code>Sort</code></b>}  and {<b><code>Columns</code></b>}  objects.
   */
  public void adjust() {
    MetadataModel metadataModel = deskModel.getMetadataModel();

    Metadata metadata = metadataModel.getMetadata();

    Group group = metadata.getGroup();

    Sort sorts = metadata.getSort();

    // A missing Group is created, so later calls always find one.
    if (group == null) {
      group = new Group();
      metadata.setGroup(group);
    }

    // Group info adjusting
    Map groupInfo = group.getGroupInfo();

    if (groupInfo != null) {
      Iterator it = groupInfo.keySet().iterator();
      // Keys are gathered first and removed after the loop, because removing while iterating the
      // key set would throw ConcurrentModificationException.
      ArrayList toRemove = new ArrayList();

      while (it.hasNext()) {
        String key = (String) it.next();

        // If the field is no longer selected
        if (!(Boolean) groupInfo.get(key)) {
          toRemove.add(key);
          continue;
        }

        // If the field is no longer the sort field
        if (sorts != null) {
          boolean found = false;

          for (int i = 0; i < sorts.getRulesCount(); i++) {
            Column column = sorts.getRule(i).getColumn();

            if (column.getColumnName().equals(key)) {
              found = true;

              break;
            }
          }

          if (!found) {
            toRemove.add(key);
          }
        } else {
          // Without a Sort, every field group is removed.
          toRemove.add(key);
        }
      }

      // Removing fields marked for deletion
      it = toRemove.iterator();

      while (it.hasNext()) {
        String key = (String) it.next();
        groupInfo.remove(key);
      }
    }

    // Group count adjusting
    Map countForGroup = group.getCountForGroup();

    if (countForGroup != null) {
      Iterator it = countForGroup.keySet().iterator();
      ArrayList toRemove = new ArrayList();

      while (it.hasNext()) {
        String key = (String) it.next();

        // If the field is no longer selected for count
        if (!(Boolean) countForGroup.get(key)) {
          toRemove.add(key);
          continue;
        }

        // If the field is no longer the group field
        if (groupInfo.containsKey(key)) {
          if (!(Boolean) groupInfo.get(key)) {
            toRemove.add(key);
          }
        } else {
          toRemove.add(key);
        }
      }

      // Removing fields marked for deletion
      it = toRemove.iterator();

      while (it.hasNext()) {
        String key = (String) it.next();
        countForGroup.remove(key);
      }

      // Page and report counts are cleared when their grouping is off. This only happens when a
      // countForGroup map exists.
      if (group.isCountForPage() && !group.isGroupPage()) {
        group.setCountForPage(false);
      }

      if (group.isCountForReport() && !group.isGroupReport()) {
        group.setCountForReport(false);
      }
    }

    Columns columns = metadata.getColumns();

    // Group functions adjusting
    if (columns != null) {
      // Only the first getDataColumnCount columns are adjusted.
      for (int i = 0; i < metadata.getDataColumnCount(); i++) {
        Column column = columns.getColumn(i);

        Map groupInfoColumns = column.getGroupInfo();

        ArrayList toRemove = new ArrayList();
        Iterator it = groupInfoColumns.keySet().iterator();

        while (it.hasNext()) {
          String key = (String) it.next();

          // The reserved keys stay only while page or report grouping is enabled. Any other key
          // must be a field group that is still enabled.
          if (key.equals("__pageGroup__")) {
            if (!group.isGroupPage()) {
              toRemove.add(key);
            }

            continue;
          }

          if (key.equals("__reportGroup__")) {
            if (!group.isGroupReport()) {
              toRemove.add(key);
            }

            continue;
          }

          if (!groupInfo.containsKey(key)) {
            toRemove.add(key);

            continue;
          }

          if (groupInfo.containsKey(key) && !(Boolean) groupInfo.get(key)) {
            toRemove.add(key);
          }
        }

        //Removing fields marked for deletion
        it = toRemove.iterator();

        while (it.hasNext()) {
          String key = (String) it.next();
          groupInfoColumns.remove(key);
        }
      }
    }
  }
}
