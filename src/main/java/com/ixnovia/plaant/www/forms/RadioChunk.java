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
 * Renders a list-bound field as a table of radio buttons whose grid is set by radioRows or
 * radioCols.
 */
public class RadioChunk extends WebFormChunk{

	/** Prefix of the name of the field*/
	private String webFieldPrefix;
	/** Number of rows to be shown*/
	private String radioRows;
	/** Number of columns to be shown*/
	private String radioCols;

	/**
	 * Renders a table with the values of a list as radio items
	 * @param rc The record whose values should be shown
	 * @return table of radio components, one per item on the list bound to the field
	 */
	private String getRadioItems(RecordConnector rc) throws RemoteException {
		String cssClass = " class=";
		if (dbFldComp.isComputed()) {
			if (dm.isLocalChanges())
				cssClass = cssClass + "\"editComputed\" ";
			else
				cssClass = cssClass + "\"viewComputed\" ";
		}
		else {
			if (dm.isLocalChanges())
				cssClass = cssClass + "\"edit\" ";
			else
				cssClass = cssClass + "\"view\" ";
		}
		FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);
		// A state-hidden record or field shows only the mask, and no list is looked up.
		if (SecurityApplication.isStateDependentHidden(rc) ||
            SecurityApplication.isStateDependentHidden(fc))
			return "*****"; 
		List listSubset = null;
		String listName = null;
		// Per-record field properties may override the list name; otherwise listNameDef is used.
		if (fc != null) {
			listSubset = (List) fc.getProperty("list.subset");
			listName = (String) fc.getProperty("list.name");
        }
		if (listName == null)
			listName = listNameDef;
        // A custom list source on the field replaces the list from dbb.
        ListSource listSourceCustom = (fc == null) ? null : (ListSource) fc.getProperty("list.source.custom");
        List lvas;
		if (listSourceCustom != null) {
            ListSourceItem[] items = listSourceCustom.getList(listName);
            lvas = Arrays.asList(items);
        }
        else
            lvas = dbb.getListValues(listName);
		if (lvas == null)
			return new StringBuilder().append("<p>").append(
							"#ERROR - unable to get list ").append(
							listName).append(" for radio items")
                    .append("</p>").toString();

		/*
		 * nrows, ncols defines the layout of the radiobuttons, on basis of
		 * number of items in the list and parameters 'radioRows', 'radioCols'
		 */
		int nrows, ncols;
		// When both are set and positive, radioRows wins. Columns come from a ceiling division: 7
		// items with radioRows "3" give 3 rows and 7/3+1 = 3 columns, so the last two cells stay
		// empty. A non-numeric value throws NumberFormatException.
		if (radioRows != null && (Integer.valueOf(radioRows)) > 0) {
			nrows = Integer.valueOf(radioRows);
			// An empty list clamps the count to 0 and then to 1, giving one row with zero columns.
			if (nrows > lvas.size()) /*Don't need more rows that elements */
				nrows = lvas.size();
			/* Guarantees at least a row */
			nrows = (nrows == 0) ? 1 : nrows;
			ncols = (lvas.size() / nrows) + (((lvas.size() % nrows) > 0) ? 1 : 0);
		} else if (radioCols != null && (Integer.valueOf(radioCols)) > 0) {
			ncols = Integer.valueOf(radioCols);
			if (ncols > lvas.size()) /*Don't need more Cols that elements */
				ncols = lvas.size();
			/* Guarantees at least a column */
			ncols = (ncols == 0) ? 1 : ncols;
			nrows = (lvas.size() / ncols) + (((lvas.size() % ncols) > 0) ? 1 : 0);
		}
		else {
			nrows = lvas.size();
			ncols = 1;
		}

		Iterator iter = lvas.iterator();
		StringBuffer opts = new StringBuffer();
		ListValue item;
		boolean setSelected;
		String val = null;

		// This flag stays false only if a non-empty value matched no item, and that adds the
		// fallback row below.
		setSelected = (fc == null);
		/* get field value */
		if(fc != null){
			// An empty string counts as no value, so nothing is checked and no fallback row is
			// added.
			Object temp = fc.getValue();
			val = ((temp==null)?null:temp.toString());
			if (val != null && val.length() == 0)
				val = null;
			/* If field value is null then no element is checked */
			if(val==null) setSelected = true;
		}
		opts.append("<table>");
		for (int i = 0; i < nrows; i++) {
			opts.append("<tr>");
			for (int j = 0; j < ncols; j++) {
				opts.append("<td>");
				// Cells past the last item are left empty, since nrows times ncols may exceed the
				// list size.
				if (iter.hasNext()) {
					item = (ListValue) iter.next();
					opts.append("<input" + cssClass + "type=radio" + " name=" + webFieldPrefix + fldId);
					// The value attribute is written only when the value differs from the
					// displayed name.
					if (! item.getName().equals(item.getValue()))
						opts.append(" value=\""+ escapeHtml(item.getValue()) + "\"");

					if (val != null && val.equals(item.getValue())) {
						opts.append(" checked");
						setSelected = true;
					}
					if (dbFldComp.getLocalizedFieldHelp() != null)
						opts.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
					if (dbFldComp.getTabIndex() > 0)
						opts.append(" tabindex=\"" + dbFldComp.getTabIndex() + "\"");
					if (!dbFldComp.isComputed())
						if (this.dbFldComp.isSubmitOnChange())
							opts.append(" onChange=" + "\"" + "fieldChanged(this,"
									+ "true" + ")\"");
						else
							opts.append(" onChange=" + "\"" + "fieldChanged(this,"
									+ "false" + ")\"");
                    // Without local changes every radio is disabled, so the form cannot change the
                    // value.
                    if (!this.dm.isLocalChanges())
							opts.append(" DISABLED ");
					opts.append('>');
					opts.append(escapeHtml(item.getName()));
				}
				opts.append("</td>");
			}
			opts.append("</tr>");
		} //End for all elements on item list
		/*If value is not among items of the list, then uncheck all radioboxes 
		 * and show the value without tagging it as one in the list*/
		if(!setSelected){
			String deprecatedPrefix;
			deprecatedPrefix 
			  = this.dm.getModelManager().getEnvironment().getDeprecatedListValuePrefix();
			opts.append("<tr>");
			opts.append("<td>");
			opts.append("<input"
					+ cssClass + "type=radio"
					+ " name=" + webFieldPrefix + fldId);
			opts.append(" value=\"" + escapeHtml(val) + "\"");
			if (this.dbFldComp.getTabIndex() > 0)
				opts.append(" tabindex=\""+
						this.dbFldComp.getTabIndex() + "\"");
			opts.append(" checked");
			if (!dbFldComp.isComputed())
				if (this.dbFldComp.isSubmitOnChange())
					opts.append(" onChange=" + "\"" + "fieldChanged(this,"
							+ "true" + ")\"");
				else
					opts.append(" onChange=" + "\"" + "fieldChanged(this,"
							+ "false" + ")\"");
			opts.append('>');
			opts.append(deprecatedPrefix + escapeHtml(val));
			opts.append("</input>");
			opts.append("</td>");
			opts.append("</tr>");
		}
		opts.append("</table>");
		return opts.toString();

	}
	/**
	 * Encodes a text value for use in html content or attributes
	 * @param s text to encode
	 * @return encoded text, or null if s is null
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Sets attribute radioCols
	 * @param radioCols number of columns to show list items 
	 */
	public void setRadioCols(String radioCols) {
		this.radioCols = radioCols;
	}
	/**
	 * Sets attribute radioRows
	 * @param radioRows number of rows to show list items
	 */
	public void setRadioRows(String radioRows) {
		this.radioRows = radioRows;
	}
	
	/**
	 * @see WebFormChunk#append
	 */
	public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
		String val = getRadioItems(rc);
		if (val != null) buff.append(val);
		return buff;
			
	}
	/**
	 * @see WebFormChunk#appendPreview
	 */
	public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {
		// The preview has no record. It always uses listNameDef and the "edit" class, names inputs
		// by the bare fldId, and checks nothing.
		String cssClass = " class=\"edit\" ";

		List lvas = dbb.getListValues(listNameDef);
		if (lvas == null)
			return buff.append("<p>").append("#ERROR - unable to get list ").append(listNameDef).
					append(" for radio items").append("</p>");

		int nrows, ncols;
		// Here any non-null radioRows wins over radioCols, without the positive check used in
		// getRadioItems; "0" still yields one row.
		if (radioRows == null)
			if (radioCols == null) {
				nrows = lvas.size();
				ncols = 1;
			}
			else {
				ncols = Integer.valueOf(radioCols);
				if (ncols > lvas.size()) /*Don't need more Cols that elements */
					ncols = lvas.size();
				/* Guarantees at least a column */
				ncols = (ncols == 0) ? 1 : ncols;
				nrows = (lvas.size() / ncols) + (((lvas.size() % ncols) > 0) ? 1 : 0);
			}
		else {
			nrows = Integer.valueOf(radioRows);
			if (nrows > lvas.size()) /*Don't need more rows that elements */
				nrows = lvas.size();
			/* Guarantees at least a row */
			nrows = (nrows == 0) ? 1 : nrows;
			ncols = (lvas.size() / nrows) + (((lvas.size() % nrows) > 0) ? 1 : 0);
		}

		Iterator iter = lvas.iterator();
		StringBuffer opts = new StringBuffer();
		ListValue item;
		String val = null;
		opts.append("<table>");
		for (int i = 0; i < nrows; i++) {
			opts.append("<tr>");
			for (int j = 0; j < ncols; j++) {
				opts.append("<td>");
				if (iter.hasNext()) {
					item = (ListValue) iter.next();
					opts.append("<input" + cssClass + "type=radio"
							+ " name=" + fldId);
					opts.append(" value=\"" + item.getValue() + "\"");
					if (this.dbFldComp.getTabIndex() > 0)
						opts.append(" tabindex=\"" + this.dbFldComp.getTabIndex() + "\"");
                    if (dbFldComp.getLocalizedFieldHelp() != null)
                        opts.append(" title=\"" + dbFldComp.getLocalizedFieldHelp() + "\"");
                    opts.append('>');
					opts.append(item.getName());
				}
				opts.append("</td>");
			}
			opts.append("</tr>");
		} //End for all elements on item list
		opts.append("</table>");
		return buff.append(opts);
	}
	/**
	 * Sets the prefix of the webfield
	 * @param webFieldPrefix
	 */
	public void setWebFieldPrefix(String webFieldPrefix) {
		this.webFieldPrefix = webFieldPrefix;
	}
}
