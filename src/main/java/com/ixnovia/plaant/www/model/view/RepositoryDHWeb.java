/*
 * Renders the web form for a repository storage handler: a one-row table with a localized
 * DocumentName label and a 30-character text field named fld_DocumentName. The field is prefilled
 * from the handler's DocumentName parameter. setBundle must be called before prepareHtmlControls
 * so the label can be looked up.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.swing.dialogs.reports.RepositoryDH;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ResourceBundle;

public class RepositoryDHWeb {
    ResourceBundle bundle;
    RepositoryDH repDH;

    public RepositoryDHWeb(RepositoryDH repDH) {
        this.repDH = repDH;
    }

    public String prepareHtmlControls() {
        String pr = "fld_";
        StringBuffer retval = new StringBuffer();
        retval.append("<table class=deskReports>");

        retval.append("<tr>");

        retval.append("<td>");
        retval.append(ResourceBundleHelper.getString(this.bundle,
                "DocumentName") + ':');
        retval.append("</td>");

        retval.append("<td>");
        retval.append("<input type=text name=");
        retval.append(pr + "DocumentName");
        retval.append(" title=\"");
        // The title is the literal key, not the localized label.
        retval.append("DocumentName");
        retval.append("\"");
        retval.append(" SIZE=30");
        retval.append(" value=\"");
        // The current value is escaped so quotes or angle brackets in a name cannot end the value
        // attribute early.
        retval.append(escapeHtml(repDH.getParams().get(
                "DocumentName")));
        retval.append("\"");
        retval.append("/>");
        retval.append("</td>");

        retval.append("</tr>");

        retval.append("</table>");
        return (retval.toString());
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Same five-character HTML escaping as the other views. A null value becomes the text null.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }
}
