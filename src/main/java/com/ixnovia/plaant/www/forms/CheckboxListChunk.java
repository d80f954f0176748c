/*
 * Renders a multi-valued field as an HTML table of checkboxes, one per list item, laid out in a
 * grid of configured rows or columns. The list comes from a custom ListSource on the field
 * connector if one is set, otherwise from dbb under the dynamic or default list name. The stored
 * value is a semicolon-separated string. decompressValue splits it, and each part that matches an
 * item value checks that box. Stored parts that match no item get their own checked rows, labelled
 * with the environment's deprecated-value prefix. appendPreview instead emits option elements for
 * the default list.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a form fragment for a list of checkboxes.
 */

public class CheckboxListChunk extends WebFormChunk {

  private String checkboxListRows;
  private String checkboxListCols;
  private String webFieldPrefix;

  private String getCheckboxItems(RecordConnector rc) throws RemoteException {
    // Picks one of four classes: editComputed or viewComputed for computed fields, otherwise edit
    // or view, depending on whether the model is taking local changes.
    String cssClass = " class=";
    // Computed fields never push back and are always readonly
    if (dbFldComp.isComputed()) {
      // detect readonly currently:
      if (dm.isLocalChanges()) {
        // computed hack
        cssClass += "\"editComputed\" ";
      } else {
        cssClass += "\"viewComputed\" ";
      }
    } else if (dm.isLocalChanges()) {
      cssClass += "\"edit\" ";
    } else {
      cssClass += "\"view\" ";
    }

    FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);
    // If hidden, return a mask
    if (SecurityApplication.isStateDependentHidden(rc)
        || SecurityApplication.isStateDependentHidden(fc)) {
      // The mask is returned before any list lookup, so a hidden field never reaches the list
      // source.
      return "*****";
    }

    List listSubset = null;
    String listName = null;
    if (fc != null) {
      listSubset = (List) fc.getProperty("list.subset");
      listName = (String) fc.getProperty("list.name");
    }

    // A name set dynamically through the "list.name" property wins; otherwise the name configured
    // for the chunk is used.
    if (listName == null) {
      listName = listNameDef;
    }

    List lvas;
    ListSource listSourceCustom = (fc == null) ? null : (ListSource) fc
        .getProperty("list.source.custom");
    if (listSourceCustom != null) {
      ListSourceItem[] items = listSourceCustom.getList(listName);
      lvas = Arrays.asList(items);
    } else {
      lvas = dbb.getListValues(listName);
    }
    List dbValues = null;
    boolean setSelected = false;

    // A missing list produces an inline error paragraph instead of a table.
    if (lvas == null) {
      return ("<p>#ERROR - unable to get list " + listName + " for checkbox items" + "</p>");
    }
    // Rows take precedence over columns, and the strings are parsed each time; non-numeric text
    // throws NumberFormatException. Example: 7 items with rows "3" gives rows 3 and cols 7/3 = 2,
    // plus 1 for the remainder, so 3. That is a 3x3 grid with two empty cells. With an empty list,
    // rows is clamped to 0 and then raised to 1, giving one row and 0 columns.
    int rows;
    int cols;
    if (checkboxListRows != null && Integer.valueOf(checkboxListRows).intValue() > 0) {
      rows = Integer.valueOf(checkboxListRows).intValue();
      if (rows > lvas.size()) {
        rows = lvas.size();
      }
      if (rows == 0) {
        rows = 1;
      }
      cols = lvas.size() / rows;
      cols += ((lvas.size() % rows) > 0) ? 1 : 0;
    } else if (checkboxListCols != null && Integer.valueOf(checkboxListCols).intValue() > 0) {
      cols = Integer.valueOf(checkboxListCols).intValue();
      if (cols > lvas.size()) {
        cols = lvas.size();
      }
      if (cols == 0) {
        cols = 1;
      }
      rows = lvas.size() / cols;
      rows += ((lvas.size() % cols) > 0) ? 1 : 0;
    } else {
      // With neither setting, each item gets its own row in a single column.
      rows = lvas.size();
      cols = 1;
    }
    StringBuffer opts = new StringBuffer();
    String val = null;
    // An empty stored string is treated like null, so decompressValue returns an empty list and no
    // box is checked.
    if (fc != null) {
      Object temp = fc.getValue();
      val = (temp == null) ? null : temp.toString();
      if (val != null && val.length() == 0) {
        val = null;
      }
    }
    dbValues = decompressValue(val);
    // Collects the string form of every rendered item value, so that stored values with no
    // matching item can be found afterwards.
    ArrayList tempList = new ArrayList();
    Iterator iter = lvas.iterator();
    opts.append("<table>");
    // Items fill the grid row by row from a single iterator. Cells past the last item are emitted
    // as empty td elements.
    for (int i = 0; i < rows; i++) {
      opts.append("<tr>");
      for (int j = 0; j < cols; j++) {
        opts.append("<td>");
        if (iter.hasNext()) {
          ListValue item = (ListValue) iter.next();
          // Each box name joins prefix, field id, item value and the "_chklAnnotation" suffix, so
          // each item submits under its own parameter.
          String name = webFieldPrefix + fldId + "_" + item.getValue()
              + "_chklAnnotation";
          opts.append("<input" + cssClass + "type=checkbox name=\"" + escapeHtml(name) + "\" ");
          tempList.add(item.getValue().toString());
          // contains compares the item value with the split string parts using equals, so the
          // match is exact and sensitive to case and inner spaces.
          if (!dbValues.isEmpty() && dbValues.contains(item.getValue())) {
            opts.append(" checked");
          }
          if (dbFldComp.getLocalizedFieldHelp() != null) {
            opts.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
          }
          if (dbFldComp.getTabIndex() > 0) {
            opts.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
          }
          if (!dbFldComp.isComputed()) {
            if (dbFldComp.isSubmitOnChange()) {
              opts.append(" onChange=\"fieldChanged(this,true)\"");
            } else {
              opts.append(" onChange=\"fieldChanged(this,false)\"");
            }
          }
          // disabled
          if (!dm.isLocalChanges()) {
            opts.append(" DISABLED ");
          }

          opts.append('>');
          opts.append(escapeHtml(item.getName()));
        }
        opts.append("</td>");
      }
      opts.append("</tr>");
    }
    String deprecatedPrefix = dm.getModelManager().getEnvironment().getDeprecatedListValuePrefix();
    // display unused selected values
    Iterator it1 = dbValues.iterator();
    String dbVal;
    while (it1.hasNext()) {
      dbVal = (String) it1.next();
      if (!(tempList.contains(dbVal))) {
        opts.append("<tr>");
        opts.append("<td>");
        String name = webFieldPrefix + fldId + "_" + dbVal
            + "_chklAnnotation";
        opts.append("<input" + cssClass + "type=checkbox name=\"" + escapeHtml(name) + "\" ");
        if (dbFldComp.getTabIndex() > 0) {
          opts.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
        }
        opts.append(" checked");
        if (!dbFldComp.isComputed()) {
          if (dbFldComp.isSubmitOnChange()) {
            opts.append(" onChange=\"fieldChanged(this,true)\"");
          } else {
            opts.append(" onChange=\"fieldChanged(this,false)\"");
          }
        }
        opts.append('>');
        opts.append(deprecatedPrefix + escapeHtml(dbVal));
        opts.append("</input>");
        opts.append("</td>");
        opts.append("</tr>");
      }
    }
    opts.append("</table>");
    return opts.toString();
  }

  /**
   * Replaces <, >, &, double quote and apostrophe with their entities, so item names and values
   * can sit in attribute values and text. A null input returns null.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Splits on every semicolon after trimming the whole string. Example: "a;b;c" gives [a, b, c]
   * and "a;" gives [a, ""]. A blank string gives [""], and null gives an empty list.
   */
  private List decompressValue(Object theValue) {
    List theValues = new ArrayList();
    if (theValue == null) {
      return theValues;
    }
    String multiValue = theValue.toString().trim();
    while (multiValue.indexOf(";") >= 0) {
      String firstPart = multiValue.substring(0, multiValue.indexOf(";"));
      theValues.add(firstPart);
      multiValue = multiValue.substring(multiValue.indexOf(";") + 1, multiValue.length());
    }
    theValues.add(multiValue);
    return theValues;
  }

  public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
    String val = getCheckboxItems(rc);
    if (val != null) {
      buff.append(val);
    }
    return buff;
  }

  /**
   * The preview lists the default list as plain options with unescaped names and values, and
   * selects nothing.
   */
  public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {
    List lvas = dbb.getListValues(listNameDef);
    if (lvas == null) {
      return buff.append("<option>#ERROR - unable to get list " + listNameDef + "</option>");
    }
    StringBuffer opts = new StringBuffer();
    Iterator iter = lvas.iterator();
    while (iter.hasNext()) {
      ListValue item = (ListValue) iter.next();
      opts.append("<option");
      opts.append(" value=\"" + item.getValue() + "\"");
      opts.append('>');
      opts.append(item.getName());
      opts.append("</option>");
    }
    return buff.append(opts);
  }

  public void setCheckboxListRows(String checkboxListRows) {
    this.checkboxListRows = checkboxListRows;
  }

  public void setCheckboxListCols(String checkboxListCols) {
    this.checkboxListCols = checkboxListCols;
  }

  /**
   *  Sets the web prefix for annotating the field names.
   */
  public void setWebFieldPrefix(String webFieldPrefix) {
    this.webFieldPrefix = webFieldPrefix;
  }

}
