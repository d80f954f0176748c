/*
 * Renders the HTML fragments of a report-parameter page from a ReportsModel. The fragments are a
 * list of report chains, a table of locale, convertor and storage selectors, the controls of the
 * current storage handler, and four checkboxes for reusing the desk's sort, filter, column and row
 * settings. Each public getter builds its markup in a StringBuffer and returns it as a string.
 * When the model has a parameter form, preselection follows that form; otherwise defaults apply.
 * The bundle, and for the locale list the model manager, must be set through the setters before
 * the getters that use them run.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.swing.dialogs.reports.DestHandler;
import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.ReportsModel;
import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class ReportsView {
    private ResourceBundle bundle;
    private ModelManager mm;
    private DeskModel dmm;
    private ReportsModel reportsModel;
    /**
     * Prefix put before every control name this class emits, e.g. ReportsList becomes
     * fld_ReportsList. Lookups in the parameter form use the bare name.
     */
    private String pr = "fld_";

    public ReportsView(ReportsModel reportsModel) {
        this.reportsModel = reportsModel;
    }

    /**
     * Builds an 18-row select of all chains. Each chain's name is the submitted value and its
     * localized name is the visible text, both HTML-escaped.
     */
    public String getReportsList() {
        StringBuffer retval = new StringBuffer();
        retval.append("<select name=");
        retval.append(pr + "ReportsList");
        retval.append(" size=18>");

        HtmlForm parForm = reportsModel.getParamForm();
        Iterator it = reportsModel.getChains().iterator();
        boolean first = true;
        while (it.hasNext()) {
            Chain chain = (Chain) it.next();
            String sel = "";
            // With a parameter form, only the chain whose name equals the form's ReportsList value
            // is preselected. If the form lacks that entry, no option is marked.
            if (parForm != null) {
                if (parForm.get("ReportsList") != null && chain.getName().equals(parForm.get("ReportsList").value)) {
                    sel = " SELECTED ";
                }
            } else {
                // Without a form the first chain is preselected, so a fresh page shows a choice
                // whenever at least one chain exists.
                if (first) {
                    sel = " SELECTED ";
                    first = false;
                }
            }
            retval.append("<option");
            retval.append(" value=\"");
            retval.append(escapeHtml(chain.getName()));
            retval.append("\"");
            retval.append(sel);
            retval.append('>');
            retval.append(escapeHtml(chain.getLocalizedName()));
            retval.append("</option>");
        }

        retval.append("</select>");
        return retval.toString();
    }

    /**
     * Builds a three-row table of labelled selects for locale, convertor and storage. Labels come
     * from the bundle with a colon appended and are reused as the select titles.
     */
    public String getMiscParamGroup() {
        StringBuffer retval = new StringBuffer();
        String localeLab = ResourceBundleHelper.getString(this.bundle,
                "Locale") + ":";
        Locale[] locales = reportsModel.getLocales();
        // Default locale of the environment. It needs mm set beforehand, because it is read here
        // even when a form exists.
        Locale defLoc = mm.getEnvironment().getLocale();
        String convertorLab = ResourceBundleHelper.getString(this.bundle,
                "ReportConvertor") + ":";
        String destinationLab = ResourceBundleHelper.getString(this.bundle,
                "ReportStorage") + ":";
        HtmlForm parForm = reportsModel.getParamForm();

        retval.append("<table class=deskReports>");

        retval.append("<tr>");

        retval.append("<td>");
        retval.append(localeLab);
        retval.append("</td>");

        retval.append("<td>");
        retval.append("<select name=");
        retval.append(pr + "Locale");
        retval.append(" title=\"");
        retval.append(localeLab);
        retval.append("\"");
        retval.append(">");

        for (int i = 0; i < locales.length; i++) {
            Locale lc = locales[i];
            String sel = "";
            // Fresh page: preselect the locale equal to the environment default.
            if (parForm == null) {
                if (lc.equals(defLoc)) {
                    sel = " SELECTED ";
                }
            } else {
                // With a form, the submitted value is compared with Locale.toString(), the same
                // text written as the option value. For example, a German-Germany locale is
                // written and matched as de_DE.
                if (parForm.get("Locale") != null && lc.toString().equals(parForm.get("Locale").value)) {
                    sel = " SELECTED ";
                }
            }
            retval.append("<option value=");
            retval.append("\"" + lc.toString() + "\"");
            retval.append(sel);
            retval.append(">");
            retval.append(lc.getDisplayName());
            retval.append("</option>");
        }

        retval.append("</select>");
        retval.append("</td>");

        retval.append("</tr>");

        retval.append("<tr>");

        retval.append("<td>");
        retval.append(convertorLab);
        retval.append("</td>");

        retval.append("<td>");
        retval.append("<select name=");
        retval.append(pr + "ReportConvertor");
        retval.append(" title=\"");
        retval.append(convertorLab);
        retval.append("\"");
        retval.append(">");

        // The option list is built separately; see getConvertorComboBody for its selection rule.
        retval.append(getConvertorComboBody());

        retval.append("</select>");

        retval.append("</td>");

        retval.append("</tr>");

        retval.append("<tr>");

        retval.append("<td>");
        retval.append(destinationLab);
        retval.append("</td>");

        retval.append("<td>");
        retval.append("<select name=");
        retval.append(pr + "ReportStorage");
        retval.append(" title=\"");
        retval.append(destinationLab);
        retval.append("\"");
        // Changing storage calls a destinationChanged script function, which the surrounding page
        // must define.
        retval.append(" onChange=\"destinationChanged()\"");
        retval.append(">");

        retval.append(getDestinationComboBody());

        retval.append("</select>");

        retval.append("</td>");

        retval.append("</tr>");
        retval.append("</table>");
        return retval.toString();
    }

    /**
     * Returns the markup of the handler registered under the current destination key. That key
     * must be present in the destinations map, because a missing entry yields null and the call on
     * it then throws.
     */
    public String getDestinationParamGroup() {
        DestHandler dh = (DestHandler) reportsModel.getDestinations().get(
                reportsModel.getCurrentDestination());
        return (dh.prepareHtmlControls());
    }

    /**
     * Emits one option per convertor key, labelled with the bundle text for that key.
     */
    private String getConvertorComboBody() {
        HtmlForm parForm = reportsModel.getParamForm();
        StringBuffer retval = new StringBuffer();

        List convertors = reportsModel.getConvertors();
        Iterator it = convertors.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String sel = "";
            // A convertor is preselected only when the form carries a matching ReportConvertor
            // value. There is no default, so on a fresh page no option is marked and the browser
            // shows the first.
            if (parForm != null && parForm.get("ReportConvertor") != null && key.equals(parForm.get("ReportConvertor").value)) {
                sel = " SELECTED ";
            }
            retval.append("<option value=");
            retval.append("\"" + key + "\"");
            retval.append(sel);
            retval.append(">");
            retval.append(ResourceBundleHelper.getString(this.bundle, key));
            retval.append("</option>");
        }

        return retval.toString();
    }

    /**
     * Emits one option per destination key, labelled from the bundle. Options appear in the map's
     * key order, which a HashMap leaves unspecified.
     */
    private String getDestinationComboBody() {
        StringBuffer retval = new StringBuffer();

        HashMap destinations = reportsModel.getDestinations();
        Iterator it = destinations.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String sel = "";
            // Selection follows the model's current destination rather than the form, so it
            // matches what getDestinationParamGroup renders.
            if (key.equals(reportsModel.getCurrentDestination())) {
                sel = " SELECTED ";
            }
            retval.append("<option value=");
            retval.append("\"" + key + "\"");
            retval.append(sel);
            retval.append(">");
            retval.append(ResourceBundleHelper.getString(this.bundle, key));
            retval.append("</option>");
        }

        return retval.toString();
    }

    /**
     * Builds a table of four checkbox rows, each with a localized title and label.
     */
    public String getFilterParamGroup() {
        StringBuffer retval = new StringBuffer();
        String useCurrentSortSettings = ResourceBundleHelper.getString(
                this.bundle, "UseCurrentSortSettings");
        String useCurrentFilterSettings = ResourceBundleHelper.getString(
                this.bundle, "UseCurrentFilterSettings");
        String useCurrentlySelectedColumns = ResourceBundleHelper.getString(
                this.bundle, "UseCurrentlySelectedColumns");
        String useCurrentlySelectedRows = ResourceBundleHelper.getString(
                this.bundle, "UseCurrentlySelectedRows");
        retval.append("<table class=deskReports>");

        HtmlForm parForm = reportsModel.getParamForm();
        String checked = "";
        // The box is checked when its key is present in the form at all; the value is not
        // examined. This fits the browser rule that an unchecked box is not submitted.
        if (parForm != null && parForm.get("UseCurrentSortSettings") != null) {
            checked = " CHECKED ";
        }

        retval.append("<tr>");

        retval.append("<td>");
        retval.append("<input type=checkbox name=");
        retval.append(pr + "UseCurrentSortSettings");
        retval.append(" title=\"");
        retval.append(useCurrentSortSettings);
        retval.append("\"");
        retval.append(checked);
        retval.append("/>");
        retval.append("</td>");

        retval.append("<td>");
        retval.append(useCurrentSortSettings);
        retval.append("</td>");

        retval.append("</tr>");

        // Reset before each box so one box's state does not carry into the next.
        checked = "";
        if (parForm != null && parForm.get("UseCurrentFilterSettings") != null) {
            checked = " CHECKED ";
        }

        retval.append("<tr>");

        retval.append("<td>");
        retval.append("<input type=checkbox name=");
        retval.append(pr + "UseCurrentFilterSettings");
        retval.append(" title=\"");
        retval.append(useCurrentFilterSettings);
        retval.append("\"");
        retval.append(checked);
        retval.append("/>");
        retval.append("</td>");

        retval.append("<td>");
        retval.append(useCurrentFilterSettings);
        retval.append("</td>");

        retval.append("</tr>");

        checked = "";
        if (parForm != null
                && parForm.get("UseCurrentlySelectedColumns") != null) {
            checked = " CHECKED ";
        }

        retval.append("<tr>");

        retval.append("<td>");
        retval.append("<input type=checkbox name=");
        retval.append(pr + "UseCurrentlySelectedColumns");
        retval.append(" title=\"");
        retval.append(useCurrentlySelectedColumns);
        retval.append("\"");
        retval.append(checked);
        retval.append("/>");
        retval.append("</td>");

        retval.append("<td>");
        retval.append(useCurrentlySelectedColumns);
        retval.append("</td>");

        retval.append("</tr>");

        checked = "";
        if (parForm != null && parForm.get("UseCurrentlySelectedRows") != null) {
            checked = " CHECKED ";
        }

        retval.append("<tr>");

        retval.append("<td>");
        retval.append("<input type=checkbox name=");
        retval.append(pr + "UseCurrentlySelectedRows");
        retval.append(" title=\"");
        retval.append(useCurrentlySelectedRows);
        retval.append("\"");
        retval.append(checked);
        retval.append("/>");
        retval.append("</td>");

        retval.append("<td>");
        retval.append(useCurrentlySelectedRows);
        retval.append("</td>");

        retval.append("</tr>");

        retval.append("</table>");
        return retval.toString();
    }

    /**
     * Bundle for every label; set it before any getter runs.
     */
    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public void setDmm(DeskModel model) {
        dmm = model;
    }

    /**
     * Source of the environment locale used by getMiscParamGroup.
     */
    public void setMm(ModelManager manager) {
        mm = manager;
    }

    /**
     * Makes text safe for element content and quoted attributes. A null turns into the text
     * "null". Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The apostrophe maps to &#39; as well, so values also fit inside single-quoted
            // attributes.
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
