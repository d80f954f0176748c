/*
 * Renders the web form for a server printer storage handler: a one-row table with a localized
 * Printer label and a select named fld_Printer listing the handler's printers. The option matching
 * the handler's Printer parameter is preselected. If none matches, no option is marked and the
 * browser shows the first. setBundle must be called before prepareHtmlControls.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.swing.dialogs.reports.ServerPrinterDH;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.Iterator;
import java.util.ResourceBundle;

public class ServerPrinterDHWeb {
    ResourceBundle bundle;
    ServerPrinterDH serverPrinterDH;

    public ServerPrinterDHWeb(ServerPrinterDH serverPrinterDH) {
        this.serverPrinterDH = serverPrinterDH;
    }

    public String prepareHtmlControls() {
        String pr = "fld_";
        StringBuffer retval = new StringBuffer();
        retval.append("<table class=deskReports>");

        retval.append("<tr>");

        retval.append("<td>");
        retval.append(ResourceBundleHelper.getString(this.bundle, "Printer")
                + ':');
        retval.append("</td>");

        retval.append("<td>");
        retval.append("<select name=");
        retval.append(pr + "Printer");
        retval.append(" title=\"");
        // The title uses the literal key rather than the localized text.
        retval.append("Printer");
        retval.append("\"");
        retval.append(">");
        Iterator i = this.serverPrinterDH.getPrinterList().iterator();
        while (i.hasNext()) {
            String printer = (String) i.next();
            String sel = "";
            // Calling equals on the list entry keeps the comparison working when the parameter is
            // absent, since equals(null) is false.
            if (printer.equals(serverPrinterDH.getParams().get("Printer"))) {
                sel = " SELECTED ";
            }
            retval.append("<option");
            retval.append(" value=\"");
            // The printer name serves as both value and visible text, and is escaped in both
            // places.
            retval.append(escapeHtml(printer));
            retval.append("\"");
            retval.append(sel);
            retval.append('>');
            retval.append(escapeHtml(printer));
            retval.append("</option>");
        }
        retval.append("</select>");
        retval.append("</td>");

        retval.append("</tr>");

        retval.append("</table>");
        return (retval.toString());
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Escapes the five HTML-special characters. For example, a printer named A&B becomes A&amp;B.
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
