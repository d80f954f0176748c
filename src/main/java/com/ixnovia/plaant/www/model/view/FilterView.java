/*
 * Builds HTML fragments for a web filter editor: option lists of filter columns and aggregate
 * functions, and form controls for the rule currently selected in the FilterModel, such as its
 * AND/OR operator, parentheses, criterion, value and flags. Each rule control reads the rule at
 * index getSelectedRule() - 1 of the current filter, so the selected rule number is 1-based. Each
 * control names its input with the pr prefix, giving names like fld_value. The constructor only
 * stores the model, so setMm and setDmm must run before the methods that use mm, dmm or the
 * formatter that setMm creates, and setBundle before any labels are produced.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.ListSourceItem;
import com.ixnovia.plaant.metadata.AggregatedConditionColumn;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterHelper;
import com.ixnovia.plaant.swing.forms.DbListSource;
import com.ixnovia.plaant.ui.formatter.Formatter;
import com.ixnovia.plaant.ui.formatter.GenericFormatter;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.FilterModel;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Class which holds methods which output to HTML code.
 * 
 */

public class FilterView {
	/**
	 * Prefix for the names of the generated inputs, so a submitted rule arrives as fld_or,
	 * fld_criterium, fld_value and so on.
	 */
	private String pr = "fld_";

	private FilterModel filterModel;

	/**
	 * Created by setMm from the environment's browser and null until then; getCurrentValue uses it
	 * to format text and date values.
	 */
	private Formatter formatter;

	private ModelManager mm;

	private DeskModel dmm;

	private ResourceBundle bundle;

	public FilterView(FilterModel filterModel) {
		this.filterModel = filterModel;
	}

	/**
	 * Builds a SELECT named val plus the row count, so row 3 gives val3, filled from the list
	 * named on the field's DbField, which is found through dmm's metadata by column name. A
	 * trailing [empty] option is marked SELECTED when no list item matched fldValue.
	 */
	public String getHtmlSelectElement(String fldName, int rowCount,
			String fldValue) {
		String selEl = "";
		boolean found = false;
		StringBuffer sb = new StringBuffer();

		DbListSource dbls = new DbListSource(mm.getEnvironment());

		String listName = dmm.getMetadataModel().getMetadata().getColumns()
				.getColumn(fldName).getDbField().getListName();

		sb.append("<SELECT NAME=val");

		sb.append(String.valueOf(rowCount) + ">\n");

		ListSourceItem[] items = dbls.getList(listName);

		for (int k = 0; k < items.length; k++) {
			sb.append("<OPTION VALUE=" + items[k].getValue() + " ");

			if (items[k].equals(fldValue)) {
				sb.append("SELECTED");
				found = true;
			}

			sb.append(">" + items[k].getName() + "\n");
		}

		sb.append("<OPTION VALUE=[empty] ");

		if (!found) {
			sb.append("SELECTED");
		}
		sb.append(">\n");

		sb.append("</SELECT>");

		selEl = sb.toString();

		return selEl;
	}

	/**
	 * Uses the same list lookup as getHtmlSelectElement, but names the select fld_value, quotes
	 * the option values and adds no empty option, so when nothing is marked SELECTED the browser
	 * shows the first item.
	 */
	private String getValueCombo(DbField dbf, String fldValue) {
		String selEl = "";
		boolean found = false;
		StringBuffer sb = new StringBuffer();

		DbListSource dbls = new DbListSource(mm.getEnvironment());

		String listName = dbf.getListName();

		sb.append("<select name=");
		sb.append(pr + "value");
		sb.append(">");

		ListSourceItem[] items = dbls.getList(listName);

		for (int k = 0; k < items.length; k++) {

			sb.append("<OPTION VALUE=\"" + items[k].getValue() + "\" ");

			if (items[k].equals(fldValue)) {
				sb.append("SELECTED");
				found = true;
			}

			sb.append(">" + items[k].getName() + "</OPTION>\n");
		}

		sb.append("</SELECT>");

		selEl = sb.toString();

		return selEl;
	}

	/**
	 * Emits one option per filter column, with the column name as the value and the DbField's
	 * string form as the text.
	 */
	public String getFilterColumns(boolean forView) {
		StringBuffer html = new StringBuffer();
		for (Iterator it = filterModel.getFilterColumns().iterator(); it
				.hasNext();) {
			Column col = (Column) it.next();

			html.append("<option" + " value=\"" + col.getColumnName() + "\">"
					+ col.getDbField() + "</option>");
		}
		return html.toString();
	}

	/**
	 * FUNC_NAMES and FUNC_IDS are read by the same index, so they must match in length and order.
	 * Labels come from bundle.getString, which needs the bundle set and throws
	 * MissingResourceException for a missing key.
	 */
	public String getAggregatedFunctionNames() {
		StringBuffer html = new StringBuffer();
		for (int i = 0; i < AggregatedConditionColumn.FUNC_NAMES.length; i++) {
			html
					.append("<option"
							+ " value=\""
							+ AggregatedConditionColumn.FUNC_IDS[i]
							+ "\">"
							+ bundle
									.getString(AggregatedConditionColumn.FUNC_NAMES[i])
							+ "</option>");
		}
		return html.toString();
	}

	/**
	 * Returns the alias of the selected rule's column, turning the 1-based selected rule into a
	 * list index.
	 */
	public String getCurrentColumnName() {
		Column col = filterModel.getCurrFilter().getRule(
				filterModel.getSelectedRule() - 1).getColumn();
		return col.getColumnAlias();
	}
/**
 * Get either an empty string or the AND/OR label and select box.
 */
	public String getCurrentOrLine() {
		int i = filterModel.getSelectedRule();
		if (i==1) return ""; //empty before first rule
		
		// Emits two table rows: the AND/OR label with the select from getCurrentOr, then a
		// separator row spanning both columns.
		StringBuffer retval = new StringBuffer();
		retval.append("<tr>");
		retval.append("<td>");
		retval.append(
			ResourceBundleHelper.getString(bundle, "And") +"/"+
			ResourceBundleHelper.getString(bundle, "Or") + ":");
		retval.append("</td>");
		retval.append("<td>");
		retval.append(getCurrentOr());
		retval.append("</td>");
		retval.append("</tr>");
		retval.append("<tr>");
		retval.append("<td colspan=2>");
		retval.append("--------------------------------------------");
		retval.append("</td>");
		retval.append("</tr>");
		return retval.toString();
	}
	
	/**
	 * Builds a select named fld_or with and/or options. OR is preselected only when the rule's
	 * logical op equals Filter.OR_OP, and any other value preselects AND.
	 */
	public String getCurrentOr() {
		StringBuffer retval = new StringBuffer();
		retval.append("<select name=");
		retval.append(pr + "or");
		retval.append(">");

		String selectedOr = "";
		String selectedAnd = "";

		int i = filterModel.getSelectedRule();

		// logical operator 2 means OR
		if (filterModel.getCurrFilter().getRule(i - 1).getLogicalOp() == Filter.OR_OP) {
			selectedOr = " SELECTED ";
		} else selectedAnd = " SELECTED ";

		retval.append("<option");
		retval.append(" value=\"");
		retval.append("and");
		retval.append("\"");
		retval.append(selectedAnd);
		retval.append('>');
		retval.append(ResourceBundleHelper.getString(bundle, "And"));
		retval.append("</option>");

		retval.append("<option");
		retval.append(" value=\"");
		retval.append("or");
		retval.append("\"");
		retval.append(selectedOr);
		retval.append('>');
		retval.append(ResourceBundleHelper.getString(bundle, "Or"));
		retval.append("</option>");
		retval.append("</select>");
		return retval.toString();
	}

	/**
	 * Shows the rule's left parenthesis count as that many characters in a small text box, so a
	 * count of 3 gives the value (((, and a count of zero or less gives an empty box.
	 */
	public String getCurrentLeftParenthesis() {
		StringBuffer retval = new StringBuffer();

		int leftParth = filterModel.getCurrFilter().getRule(
				filterModel.getSelectedRule() - 1).getLeftParenthesis();

		String val = "";
		for (int i = 0; i < leftParth; i++) {
			val += "(";
		}

		retval.append("<input type=text size=2 name=");
		retval.append(pr + "leftParenthesis");
		retval.append(" value=\"");
		retval.append(val);
		retval.append("\"");
		retval.append("/>");
		return retval.toString();
	}
	/**
	 * Emits a label and a text box named fld_resultSetMaxSize holding the filter model's current
	 * maximum; it does not depend on the selected rule.
	 */
	public String getResultSetMaxSize() {
		StringBuffer retval = new StringBuffer();
		String label=ResourceBundleHelper.getString(bundle, "ResultSetMaxSize")+":";
		String val = String.valueOf(filterModel.getResultSetMaxSize());
		
		retval.append(label);
		retval.append("<input type=text size=10 name=");
		retval.append(pr + "resultSetMaxSize");
		retval.append(" value=\"");
		retval.append(val);
		retval.append("\"");
		retval.append("/>");
		return retval.toString();
	}

	/**
	 * Works like getCurrentLeftParenthesis, so a count of 2 gives the value )).
	 */
	public String getCurrentRightParenthesis() {
		StringBuffer retval = new StringBuffer();

		int rightParth = filterModel.getCurrFilter().getRule(
				filterModel.getSelectedRule() - 1).getRightParenthesis();
		
		String val = "";
		for (int i = 0; i < rightParth; i++) {
			val += ")";
		}

		retval.append("<input type=text size=2 name=");
		retval.append(pr + "rightParenthesis");
		retval.append(" value=\"");
		retval.append(val);
		retval.append("\"");
		retval.append("/>");
		return retval.toString();
	}
	/**
	 * A checkbox is submitted only when checked, so an unchecked box sends no fld_interactive
	 * parameter at all.
	 */
	public String getCurrentInteractive() {
		StringBuffer retval = new StringBuffer();
		String checked = "";
		if (filterModel.getCurrFilter().getRule(
				filterModel.getSelectedRule() - 1).isInteractive()) {
			checked = " CHECKED ";
		}

		retval.append("<input type=checkbox name=");
		retval.append(pr + "interactive");
		retval.append(checked );
		retval.append(" />");
		return retval.toString();
	}
	/**
	 * Behaves the same way for the ignoreUppercase flag, which is sent as fld_ignoreUppercase only
	 * when checked.
	 */
	public String getCurrentIgnoreUppercase() {
		StringBuffer retval = new StringBuffer();
		String checked = "";
		if (filterModel.getCurrFilter().getRule(
				filterModel.getSelectedRule() - 1).isIgnoreUppercase()) {
			checked = " CHECKED ";
		}

		retval.append("<input type=checkbox name=");
		retval.append(pr + "ignoreUppercase");
		retval.append(checked );
		retval.append(" />");
		return retval.toString();
	}

	/**
	 * Chooses the criteria offered by the column's field type, testing list or state machine
	 * first, then boolean, numeric and timestamp, and falling back to ALL_CRITERIA. Each entry
	 * indexes CRIT_NAMES for the label key and CRIT_NAMES_ID for the submitted value.
	 */
	public String getCurrentCriterium() {
		Column col = filterModel.getCurrFilter().getRule(
				filterModel.getSelectedRule() - 1).getColumn();
		int[] critarray = null;
		
		if (col.getDbField().isListType() || col.getDbField().isStateMachineType()) {
			critarray = Filter.LIST_CRITERIA;
		} else if (col.getDbField().isBooleanType()) {
			critarray = Filter.BOOLEAN_CRITERIA;
		} else if (col.getDbField().isNumericType()) {
			critarray = Filter.NUMBER_CRITERIA;
		} else if (col.getDbField().isTimestampType()) {
			critarray = Filter.DATE_TIME_CRITERIA;
		} else {
			critarray = Filter.ALL_CRITERIA;
		}

		StringBuffer retval = new StringBuffer();
		retval.append("<select name=");
		retval.append(pr + "criterium");
		retval.append(">");
		for (int i = 0; i < critarray.length; i++) {
			String cnd = Filter.CRIT_NAMES[critarray[i]];
			String cndNick = Filter.CRIT_NAMES_ID[critarray[i]];
			String sel = "";
			// The current criterion is compared by name, so an option is preselected only if the
			// rule's criterion is in the chosen array; otherwise no option carries SELECTED.
			String currCnd = Filter.CRIT_NAMES[filterModel.getCurrFilter()
					.getRule(filterModel.getSelectedRule() - 1).getCriterium()];
			if (cnd.equals(currCnd)) {
				sel = " SELECTED ";
			}
			retval.append("<option");
			retval.append(" value=\"");
			retval.append(cndNick);
			retval.append("\"");
			retval.append(sel);
			retval.append('>');
			retval.append(ResourceBundleHelper.getString(bundle, cnd));
			retval.append("</option>");
		}
		retval.append("</select>");
		return retval.toString();
	}

	/**
	 * Picks the value control by field type. List and state machine fields get getValueCombo,
	 * boolean fields a checkbox, and all other fields a text box holding the formatted,
	 * HTML-escaped value.
	 */
	public String getCurrentValue() {
		StringBuffer retval = new StringBuffer();
		Column col = filterModel.getCurrFilter().getRule(
				filterModel.getSelectedRule() - 1).getColumn();
		Object val = filterModel
				.getCurrFilter().getRule(
						filterModel.getSelectedRule() - 1).getValue();

		boolean isListVal = col.getDbField().isListType();
		String strVal = null;
		// Only text-field and combo-date representations are formatted; for any other
		// representation strVal stays null.
		if (col.getDbField().getRepresentation().equals(
				DbFieldRepresentation.TEXT_FIELD)
				|| col.getDbField().getRepresentation().equals(
						DbFieldRepresentation.COMBO_DATE)) {
			// Formatting uses val before the array is unwrapped below, so the formatter sees the
			// whole array.
			strVal = FilterHelper.formatFilterValue(val, col.getDbField(), mm.getEnvironment()
					.getLocale(), formatter);
		}
		// When the rule holds an Object[], the checkbox and combo use only its first element; an
		// empty array is left as it is.
		if (val instanceof Object[]) {
			if (((Object[]) val).length > 0) {
					val =((Object[]) val)[0];
			}
		}

		if ((!isListVal) && (!col.getDbField().isStateMachineType())) {

			if (col.getDbField().getType().equals(DbFieldType.BOOLEAN_TYPE)) {
				String checked = "";
				// A non-null value must be a Boolean here, or the cast throws ClassCastException.
				if (val !=null && ((Boolean) val).booleanValue()) {
					checked = " CHECKED ";
				}
				retval.append("<input type=checkbox" + " name=");
				retval.append(pr + "value");
				retval.append(checked);
				retval.append(" />");
			} else {
				retval.append("<input type=text name=");
				retval.append(pr + "value");
				retval.append(" value=\"");
				retval.append(escapeHtml(strVal));
				retval.append("\"");
				retval.append("/>");
			}
		}
		else {
			// Passes null when there is no value and otherwise the value's string form, so an
			// Integer 5 becomes "5".
			String combo = getValueCombo(col.getDbField(), val==null ? null: val.toString() );
			retval.append(combo);
		}
		

		return retval.toString();
	}

	public void setDmm(DeskModel model) {
		dmm = model;
	}

	/**
	 * Also builds the formatter, so it must run before getCurrentValue.
	 */
	public void setMm(ModelManager manager) {
		mm = manager;
		formatter = new GenericFormatter(mm.getEnvironment().getBrowser());
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Replaces the five HTML-special characters with entities so the text stays inside its quoted
	 * attribute, so a"b becomes a&quot;b. A null input gives null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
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

	
}
