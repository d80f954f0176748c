/*
 * Renders the four mail settings held by an EMailDH (sender, recipient, subject and intro) as an
 * HTML table of labelled text inputs. The constructor takes the EMailDH, whose getParams() map
 * supplies each field's starting value. setBundle supplies the ResourceBundle used for the labels
 * and tooltips. prepareHtmlControls reads both, so setBundle should be called before it. Each
 * value goes through escapeAttribute before it is placed in a double-quoted attribute.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.swing.dialogs.reports.EMailDH;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ResourceBundle;

public class EMailDHWeb {

	// the EMailDH from Desk
	EMailDH emailDH;
	/**
	 * Looked up for each row's label and title; it stays null until setBundle is called.
	 */
	ResourceBundle bundle;

	/** 
	 * 	Create an EMailDHWeb which will be used to read params from EMailDH 
	 *	@param emailDH
	 */
	public EMailDHWeb(EMailDH emailDH) {
		this.emailDH = emailDH;
	}

	/*
	 * Prepare all html controls and
	 * return them as a string to be put in the html file. 
	 */
	public String prepareHtmlControls() {

		// Prefix for every input name, so the MailFrom field is posted as fld_MailFrom, while the
		// bare key is used for both the bundle lookup and the params lookup.
		String pr = "fld_";
		StringBuffer retval = new StringBuffer();
		retval.append("<table class=deskReports>");

		retval.append("<tr>");
		retval.append("<td>");
		retval.append(ResourceBundleHelper.getString(this.bundle, "MailFrom") + ":");
		retval.append("</td>");
		retval.append("<td>");

		retval.append("<input type=text name=");
		retval.append(pr + "MailFrom");
		retval.append(" title=\"");
		retval.append(ResourceBundleHelper.getString(bundle, "MailFrom"));
		retval.append("\"");
		retval.append(" SIZE=30");
		retval.append(" value=\"");
		// The params entry under the same key fills the field; a missing entry shows as an empty
		// field after escaping.
		retval.append(escapeAttribute(emailDH.getParams().get("MailFrom")));
		retval.append("\"");
		retval.append("/>");

		retval.append("</td>");
		retval.append("</tr>");

		retval.append("<tr>");
		retval.append("<td>");
		retval.append(ResourceBundleHelper.getString(this.bundle, "MailTo") + ":");
		retval.append("</td>");
		retval.append("<td>");

		retval.append("<input type=text name=");
		retval.append(pr + "MailTo");
		retval.append(" title=\"");
		retval.append(ResourceBundleHelper.getString(bundle, "MailTo"));
		retval.append("\"");
		retval.append(" SIZE=30");
		retval.append(" value=\"");
		retval.append(escapeAttribute(emailDH.getParams().get("MailTo")));
		retval.append("\"");
		retval.append("/>");

		retval.append("</td>");
		retval.append("</tr>");

		retval.append("<tr>");
		retval.append("<td>");
		retval.append(ResourceBundleHelper.getString(this.bundle, "MailSubject") + ":");
		retval.append("</td>");
		retval.append("<td>");

		retval.append("<input type=text name=");
		retval.append(pr + "MailSubject");
		retval.append(" title=\"");
		retval.append(ResourceBundleHelper.getString(bundle, "MailSubject"));
		retval.append("\"");
		retval.append(" SIZE=30");
		retval.append(" value=\"");
		retval.append(escapeAttribute(emailDH.getParams().get("MailSubject")));
		retval.append("\"");
		retval.append("/>");

		retval.append("</td>");
		retval.append("</tr>");

		retval.append("<tr>");
		retval.append("<td>");
		retval.append(ResourceBundleHelper.getString(this.bundle, "MailIntro") + ":");
		retval.append("</td>");
		retval.append("<td>");

		retval.append("<input type=text name=");
		retval.append(pr + "MailIntro");
		retval.append(" title=\"");
		retval.append(ResourceBundleHelper.getString(bundle, "MailIntro"));
		retval.append("\"");
		retval.append(" SIZE=30");
		retval.append(" value=\"");
		retval.append(escapeAttribute(emailDH.getParams().get("MailIntro")));
		retval.append("\"");
		retval.append("/>");

		retval.append("</td>");
		retval.append("</tr>");

		retval.append("</table>");

		return retval.toString();
	}

	/*
	 * Escape a value so it can be placed inside a double-quoted html attribute.
	 */
	private static String escapeAttribute(Object value) {
		// A null parameter becomes an empty text here, so the field is shown empty.
		String text = value == null ? "" : String.valueOf(value);
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; for example a"b&c becomes a"b&amp;c and then a&quot;b&amp;c.
		return text.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}
}
