/*
 * Renders the option elements for a single-value list field. The list name comes from the field's
 * list.name property or from listNameDef. The entries come from a custom ListSource set on the
 * field, or else from dbb.getListValues, and a list.subset property narrows which entries appear.
 * The current value is marked selected, and an empty value selects a leading [null] option. A
 * value not among the entries is appended as an extra selected option with the environment's
 * deprecated-value prefix. appendPreview lists every entry of listNameDef with nothing selected.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.www.util.Messages;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** chunk for list field
 *
 */
public class ListChunk extends WebFormChunk {

  /**
   * get the string representation for select of simple one value list (combo)
   * @param rc current record
   * @return string representation of combo
   * @throws RemoteException
   */
  private String getSelectBodyForSimpleComboOrList(RecordConnector rc)
          throws RemoteException {
    // With no record there is no connector, which means the default list name, no subset, no
    // custom source and no selected option.
    FieldConnector fc = rc == null ? null
            : rc.getFieldConnector(fldId);

    List listSubset = null;
    String listName = null;
    if (fc != null) {
      listSubset = (List) fc.getProperty("list.subset");
      listName = (String) fc.getProperty("list.name");
    }
    if (listName == null) {
      listName = this.listNameDef;
    }

    List lvas;

    final ListSource listSourceCustom = fc == null ? null : (ListSource) fc.getProperty("list.source.custom");

    // A custom source replaces the database lookup; Arrays.asList wraps its array as a fixed-size
    // List view.
    if (listSourceCustom != null) {
      final ListSourceItem[] items = listSourceCustom.getList(listName);
      lvas = Arrays.asList(items);
    } else {
      lvas = this.dbb.getListValues(listName);
    }

    boolean setSelected = false;
    // A missing list yields one error option naming the list; this check runs before the hidden
    // check.
    if (lvas == null)
      return "<option>#ERROR - unable to get list " + listName + "</option>";

    // When the record or the field is hidden by state, a single masked option replaces all entries
    // and the value.
    if (SecurityApplication.isStateDependentHidden(rc)
            || SecurityApplication.isStateDependentHidden(fc)) {
      return "<option>*****</option>";
    }

    Iterator iter = lvas.iterator();
    StringBuffer opts = new StringBuffer();
    String val = null;
    if (fc != null) {
      final Object temp = fc.getValue();
      val = (temp == null ? null : temp.toString());
      // An empty string is treated like null, so a value of "" puts the selected [null] option
      // first.
      if (val != null && val.length() == 0)
        val = null;
      if (val == null) {
        opts.append("<option value=\"[null]\" selected></option>");
        setSelected = true;
      }
    }
    while (iter.hasNext()) {
      ListValue item = (ListValue) iter.next();
      if (listSubset != null) {
        // The subset is matched against the trimmed entry value, while the selection check below
        // compares the untrimmed value.
        String itValue = item.getValue().trim();
        if (!listSubset.contains(itValue)) {
          continue;
        }
      }
      opts.append("<option");
      // The value attribute is written only when name and value differ; otherwise, by HTML rules,
      // the option text is submitted.
      if (!item.getName().equals(item.getValue())) {
        opts.append(" value=\"" + Messages.filter(item.getValue()) + "\"");
      }
      if (val != null && val.equals(item.getValue())) {
        opts.append(" selected");
        setSelected = true;
      }
      opts.append('>');
      opts.append(Messages.filter(item.getName()));
      opts.append("</option>");
    }

    // A stored value that matches no shown entry, e.g. one excluded by the subset, is still shown
    // selected, labelled with the deprecated prefix.
    if(!setSelected && val != null){
      final String deprecatedPrefix = dm.getModelManager().getEnvironment().getDeprecatedListValuePrefix();
      final String shownVal = Messages.filter(String.valueOf(val));
      opts.append("<option");
      opts.append(" value=\"" + shownVal + "\"");
      opts.append(" selected");
      opts.append('>');
      opts.append(deprecatedPrefix + shownVal);
      opts.append("</option>");
    }

    return opts.toString();
  }

  /**
   * append the simple one value list to string buffer
   * @param buff buffer to which the result will be appended
   * @param rc current record, that is browsed by user
   * @return filled string buffer
   * @throws Exception
   */
  @Override
  public StringBuffer append(StringBuffer buff, RecordConnector rc)
          throws Exception {
    String val = this.getSelectBodyForSimpleComboOrList(rc);
    if (val != null) buff.append(val);
    return buff;
  }

  @Override
  public StringBuffer appendPreview(final StringBuffer buff, final String resourceUrl) throws Exception {
    // The preview ignores field properties and custom sources, always writes a value attribute,
    // and does not pass names or values through Messages.filter.
    List lvas = this.dbb.getListValues(this.listNameDef);

    if (lvas == null) {
      return buff.append("<option>#ERROR - unable to get list " + this.listNameDef + "</option>");
    }
    Iterator iter = lvas.iterator();
    StringBuffer opts = new StringBuffer();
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
