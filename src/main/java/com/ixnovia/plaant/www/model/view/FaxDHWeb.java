/*
 * Renders a one-row HTML table holding a single text input for a fax number, labelled and titled
 * from the ResourceBundle given to setBundle.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.util.ResourceBundleHelper;

import java.util.ResourceBundle;

public class FaxDHWeb {

	/**
	 * Source of the Fax label and title; it stays null until setBundle is called.
	 */
	ResourceBundle bundle;

	/*
	 * Prepare all html controls and
	 * return them as a string to be put in the html file. 
	 */
	public String prepareHtmlControls() {

		String pr = "fld_";
		StringBuffer retval = new StringBuffer();
		retval.append("<table class=deskReports>");

		retval.append("<tr>");
		retval.append("<td>");
		retval.append(ResourceBundleHelper.getString(this.bundle, "Fax") + ":");
		retval.append("</td>");
		retval.append("<td>");

		retval.append("<input type=text name=");
		retval.append(pr + "Fax");
		retval.append(" title=\"");
		retval.append(ResourceBundleHelper.getString(bundle, "Fax"));
		retval.append("\"");
		retval.append(" SIZE=30");
		// No value attribute is written, so the field always starts empty; it is posted as
		// fld_Fax.
		retval.append("/>");

		retval.append("</td>");
		retval.append("</tr>");

		retval.append("</table>");

		return retval.toString();
	}

	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}
}
