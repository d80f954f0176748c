/*
 * Produces the option elements for a select field, such as a combo box or a simple list. The list
 * comes from a custom ListSource on the field connector, or else from dbb under the dynamic or
 * default list name. A "list.subset" property can filter it. The option equal to the field's
 * current value is marked selected. An empty or null value instead gets a blank "[null]" option. A
 * value matching no shown option is appended as a selected option with the deprecated-value
 * prefix. appendPreview lists the default list with no selection.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a form fragment for a select list (eg: combo box or simple list).<p>
 */

public class ComboChunk extends WebFormChunk {

  /**
   *
   *
   * @param rc RecordConnector
   * @return String
   */
  private String getSelectBodyForSimpleComboOrList(RecordConnector rc) throws RemoteException {
    FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);
    // this list adheres to the subset
    List listSubset = null;
    String listName = null;
    if (fc != null) {
      // When present, the subset restricts which list values are offered; items whose trimmed
      // value is absent are skipped.
      listSubset = (List) fc.getProperty("list.subset");
      listName = (String) fc.getProperty("list.name");
    }
    // if there is a dynamic name, use it, better use it than the
    // original list name
    if (listName == null) {
      listName = listNameDef;
    }
    ListSource listSourceCustom = (fc == null) ? null : (ListSource) fc
        .getProperty("list.source.custom");
    List lvas;
    if (listSourceCustom != null) {
      ListSourceItem[] items = listSourceCustom.getList(listName);
      lvas = Arrays.asList(items);
    } else {
      lvas = dbb.getListValues(listName);
    }
    boolean setSelected = false;

    // The missing-list check runs before the hidden check, so an unknown list reports its error
    // even for a hidden field.
    if (lvas == null) {
      return "<option>#ERROR - unable to get list " + listName + "</option>";
    }
    // If hidden, return a mask
    if (SecurityApplication.isStateDependentHidden(rc)
        || SecurityApplication.isStateDependentHidden(fc)) {
      return "<option>*****</option>";
    }

    Iterator iter = lvas.iterator();
    StringBuffer opts = new StringBuffer();
    String val = null;
    // An empty string counts as no value. The blank "[null]" option is then selected, and
    // setSelected stops the deprecated fallback from running.
    if (fc != null) {
      Object temp = fc.getValue();
      val = (temp == null) ? null : temp.toString();
      if (val != null && val.length() == 0) {
        val = null;
      }
      if (val == null) {
        opts.append("<option value=\"[null]\" selected>");
        opts.append("</option>");
        setSelected = true;
      }
    }
    while (iter.hasNext()) {
      ListValue item = (ListValue) iter.next();
      // If the subset filters out the item that matches the current value, that value is later
      // shown through the deprecated fallback.
      if (listSubset != null) {
        String itValue = item.getValue().trim();
        if (!listSubset.contains(itValue)) {
          continue;
        }
      }
      opts.append("<option");
      // The value attribute is omitted when name and value are equal; the browser then submits the
      // option text, which is the same string.
      if (!item.getName().equals(item.getValue())) {
        opts.append(" value=\"" + escapeHtml(item.getValue()) + "\"");
      }
      // The match is exact string equality with no trimming, unlike the subset test.
      if (val != null && val.equals(item.getValue())) {
        opts.append(" selected");
        setSelected = true;
      }
      opts.append('>');
      opts.append(escapeHtml(item.getName()));
      opts.append("</option>");
    }

    // With no connector there is no value, so nothing is added. Example: stored "X" not in the
    // list gives a selected option with value "X", labelled with the deprecated prefix followed by
    // X.
    if (!setSelected && fc != null) {
      // The current value is not among the list values
      String deprecatedPrefix = dm.getModelManager().getEnvironment().getDeprecatedListValuePrefix();
      opts.append("<option");
      opts.append(" value=\"" + escapeHtml(val) + "\"");
      opts.append(" selected");
      opts.append('>');
      opts.append(deprecatedPrefix + escapeHtml(val));
      opts.append("</option>");
    }

    return opts.toString();
  }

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

  public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
    String val = getSelectBodyForSimpleComboOrList(rc);
    if (val != null) {
      buff.append(val);
    }
    return buff;
  }

  /**
   * The preview lists the default list as plain options with unescaped names and values; the
   * subset, the custom source and the current value are ignored.
   */
  public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {
    List lvas = dbb.getListValues(listNameDef);
    if (lvas == null) {
      return buff.append("<option>#ERROR - unable to get list " + listNameDef + "</option>");
    }
    Iterator iter = lvas.iterator();
    StringBuffer opts = new StringBuffer();
    String val = null;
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

}
