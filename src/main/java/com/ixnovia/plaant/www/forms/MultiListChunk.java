/*
 * Renders the option elements for a list field that stores several values in one
 * semicolon-separated string. decompressValue splits the stored value. Each list entry that passes
 * the optional list.subset filter is marked selected when its value is among the parts. Any part
 * that matches no shown entry is appended as a selected option with the deprecated-value prefix.
 * The list name comes from list.name or listNameDef, and the entries come from dbb.getListValues.
 * appendPreview lists every entry of listNameDef with nothing selected.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.ListValue;
import com.ixnovia.plaant.www.util.Messages;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** chunk for multivalues list (semicolon separated)
 *
 */
public class MultiListChunk extends WebFormChunk {

  /**
   * get the string representation for select of multivalues list
   * @param rc current records, that is browsed by user
   * @return string representation of select
   * @throws RemoteException
   */
  private String getSelectBodyForMultilist(RecordConnector rc) throws RemoteException {
    FieldConnector fc = rc == null ? null : rc.getFieldConnector(fldId);

    List listSubset = null;
    String listName = null;
    if (fc != null) {
      listSubset = (List) fc.getProperty("list.subset");
      listName = (String) fc.getProperty("list.name");
    }
    List dbValues = null;

    boolean setSelected = false;

    if (listName == null) {
      listName = this.listNameDef;
    }
    List lvas = this.dbb.getListValues(listName);

    // The error option is returned before the hidden check, so a missing list shows even for
    // hidden fields.
    if (lvas == null) return "<option>#ERROR - unable to get list " + listName + "</option>";
    if (SecurityApplication.isStateDependentHidden(rc) || SecurityApplication.isStateDependentHidden(fc)) {
      return "<option>*****</option>";
    }

    StringBuffer opts = new StringBuffer();
    String val = null;
    if (fc != null) {
      final Object temp = fc.getValue();
      val = (temp == null ? null : temp.toString());
      // An empty value becomes null, so decompressValue returns an empty list and nothing is
      // selected.
      if (val != null && val.length() == 0) val = null;
    }
    dbValues = decompressValue(val);
    ArrayList tempList = new ArrayList();
    Iterator iter = lvas.iterator();
    while (iter.hasNext()) {
      ListValue item = (ListValue) iter.next();
      if (listSubset != null) {
        String itValue = item.getValue().trim();
        if (!listSubset.contains(itValue)) continue;
      }
      opts.append("<option");
      if (!item.getName().equals(item.getValue())) {
        opts.append(" value=\"" + Messages.filter(item.getValue()) + "\"");
      }
      // tempList records the value of every shown entry, so the loop below can find stored parts
      // that no shown entry covers.
      tempList.add(item.getValue().toString());
      // e.g. a stored value of "A;B" selects the entries whose values are A and B.
      if (!dbValues.isEmpty() && dbValues.contains(item.getValue())) {
        opts.append(" selected");
      }
      opts.append('>');
      opts.append(Messages.filter(item.getName()));
      opts.append("</option>");
    }

    final String deprecatedPrefix = dm.getModelManager().getEnvironment().getDeprecatedListValuePrefix();

    // e.g. a stored value of "A;X" with only A shown appends a selected option labelled with the
    // prefix followed by X.
    Iterator it1 = dbValues.iterator();
    while(it1.hasNext()){
      String dbVal = (String)it1.next();
      if(!tempList.contains(dbVal)){
        final String shownVal = Messages.filter(dbVal);
        opts.append("<option");
        opts.append(" value=\"" + shownVal + "\"");
        opts.append(" selected");
        opts.append('>');
        opts.append(deprecatedPrefix + shownVal);
        opts.append("</option>");
      }
    }

    return opts.toString();
  }

  /**
   * unpack the string that represents multivalues list in database
   * @param theValue String database representation of multivalues list
   * @return list of simple values
   */
  private List decompressValue(Object theValue) {
    // Only the whole string is trimmed before cutting at each semicolon; the parts are not trimmed
    // and empty parts are kept. For example, " A;;B " gives [A, "", B], "A;" gives [A, ""], and
    // null gives an empty list.
    List theValues = new ArrayList();
    if (theValue == null) {
      return theValues;
    }

    String multiValue = theValue.toString().trim();

  String firstPart = "";
  while (multiValue.indexOf(";") >= 0) {
    firstPart = multiValue.substring(0,multiValue.indexOf(";"));
    theValues.add(firstPart);
    multiValue = multiValue.substring(multiValue.indexOf(";")+1,multiValue.length());
  }
  theValues.add(multiValue);

    return theValues;
  }

  /**
   * append the multilist to string buffer
   * @param buff buffer to which the result will be appended
   * @param rc current record that is browsed by user
   * @return filled string buffer
   * @throws Exception
   */
  @Override
  public StringBuffer append(final StringBuffer buff, final RecordConnector rc) throws Exception {
    String val = this.getSelectBodyForMultilist(rc);
    if (val != null) buff.append(val);
    return buff;
  }

  @Override
  public StringBuffer appendPreview(final StringBuffer buff, final String resourceUrl) throws Exception {
    // Like ListChunk's preview, this writes every entry of listNameDef with a value attribute, no
    // selection and no Messages.filter.
    List lvas = this.dbb.getListValues(listNameDef);

    if (lvas == null) {
      return buff.append("<option>#ERROR - unable to get list " + this.listNameDef + "</option>");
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
}
