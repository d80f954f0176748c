/*
 * Produces HTML for the quick preview screen: an option list of the preview metadata's columns, a
 * collapsible tree of personal and public preview view names, and a two-list table of the same
 * names. View names are fetched for the desk named by dmm's record table model through mm's
 * environment browser. For that reason setMm and setDmm must be called before the tree and list
 * methods, and setBundle before their labels. Names are HTML-escaped wherever they reach markup,
 * and in the tree they are JavaScript-escaped first. RemoteException from the browser is rethrown
 * as RuntimeException.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.plaant.www.model.QuickPreviewModel;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

/**
 * Class which holds methods which return HTML code.
 * 
 */

public class QuickPreviewView {

    private ModelManager mm;

    private DeskModel dmm;

    private ResourceBundle bundle;

    private QuickPreviewModel quickPreviewModel;

    public QuickPreviewView(QuickPreviewModel quickPreviewModel) {
        this.quickPreviewModel = quickPreviewModel;
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Returns an empty string when the loaded metadata has no columns; otherwise emits one option
     * per column, with the column name as the value and the DbField's string form as the label.
     */
    public String getColumns() {
        StringBuffer html = new StringBuffer();
        Columns cols = quickPreviewModel.loadMetadata().getColumns();
        if (cols != null) {
            for (int i = 0; i < cols.getColumnCount(); i++) {
                html
                        .append("<option" + " value=\""
                                + cols.getColumn(i).getColumnName() + "\">"
                                + cols.getColumn(i).getDbField() + "</option>");
            }
        }
        return html.toString();
    }

    /**
     * Puts the personal branch first and then the public one, passing forView to both.
     */
    public String getPreviewNamesTreeAsHtml(boolean forView) {
        StringBuffer html = new StringBuffer();
        html.append(getPreviewNamesTreeHelper(true, forView));
        html.append(getPreviewNamesTreeHelper(false, forView));
        return html.toString();
    }

    /**
     * Builds one branch: a trigger div holding a folder image and a label, then a span of items.
     * The mark, private or public, ties these together as the span id, as the folder image id
     * folderprivate or folderpublic, and as the argument to showTreeBranchClassics.
     */
    private String getPreviewNamesTreeHelper(boolean privat, boolean forView) {
        try {
            String mark = (privat ? "private" : "public");
            String resUrl = dmm.getModelManager().getResourcesUrl(null);
            StringBuffer html = new StringBuffer();

            //tree trigger
            String chunk1 = "<div class=\"treeTrigger\" onClick=\"showTreeBranchClassics('"
                    + mark + "','','');swapTreeFolder"
                    + "('folder" + mark + "');\">\n";
            html.append(chunk1);

            //folder
            String chunk2 = "<img alt=\"treeFolder\" src=\"" + resUrl
                    + "/images/controls/tree/treeFolderClosed.gif\" border=\"0\" id=\"folder"
                    + mark + "\">\n";
            html.append(chunk2);
            if (privat) {
                html.append(ResourceBundleHelper.getString(bundle,
                        "PersonalViews"));
            } else {
                html
                        .append(ResourceBundleHelper.getString(bundle,
                                "PublicViews"));
            }
            //folder end
            String chunk3 = "</div>\n";
            html.append(chunk3);

            //span
            String chunk4 = "<span class=\"treeBranch\" id=\"" + mark + "\">\n";
            html.append(chunk4);

            // Personal and public names come from different browser calls but are rendered the
            // same way.
            String[] items;
            if (privat) {
                items = mm
                        .getEnvironment()
                        .getBrowser()
                        .getPreviewNames(dmm.getRecordTableModel().getDeskName());
            } else {
                items = mm
                        .getEnvironment()
                        .getBrowser()
                        .getPublicPreviewNames(
                                dmm.getRecordTableModel().getDeskName());
            }
            for (int i = 0; i < items.length; i++) {
                // JS escaping must come before HTML escaping. The name sits in a single-quoted JS
                // string inside a double-quoted onClick attribute, and the browser decodes
                // entities before parsing the script. O'Neil becomes O\'Neil and then O\&#39;Neil,
                // which the script again reads as O\'Neil.
                String jsName = escapeHtml(escapeJs(items[i]));
                String chunk0 = "<img alt=\"treeItem\" src=\"" + resUrl
                        + "/images/controls/tree/treeItem.gif\">"
                        + "<span class=\"treeItem\"" + " onClick=\"handleTreeSelection(this,'"
                        + jsName + "'" + ",'" + jsName + "'" + ");";
                //if preview + onclick
                if (!forView) {
                    if (privat) {
                        chunk0 += "document.data.previewViewName.value='"
                                + jsName + "'";
                    } else {
                        chunk0 += "document.data.publicPreviewViewName.value='"
                                + jsName + "'";
                    }
                }
                // The visible text is not inside a script, so it needs only HTML escaping.
                String chunk01 = "\">" + escapeHtml(items[i]) + "</span>" + "<br>\n";
                chunk0 += chunk01;
                html.append(chunk0);
            }

            //span end
            String chunk5 = "</span>\r\n";
            html.append(chunk5);

            return html.toString();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds two side-by-side select lists of size 10. Focusing one list sets the other's
     * selectedIndex to -1, so at most one list holds a selection, and onBlur passes the list to
     * saveSelectedItem.
     */
    public String getPreviewViewList() {
        try {
            StringBuffer retval = new StringBuffer();
            retval.append("<table>");
            retval.append("<tr>");
            retval.append("<th>");
            retval.append(ResourceBundleHelper.getString(bundle,
                    "PersonalViews"));
            retval.append("</th>");
            retval.append("<th>");
            retval.append(ResourceBundleHelper.getString(bundle, "PublicViews"));
            retval.append("</th>");
            retval.append("</tr>");
            retval.append("<tr>");
            retval.append("<td>");
            retval
                    .append("<select onBlur=\"saveSelectedItem(previewViewName);\" onFocus=\"data.publicPreviewViewName.selectedIndex=-1;\" name=previewViewName size=10>");

            String[] items = mm
                    .getEnvironment()
                    .getBrowser()
                    .getPreviewNames(dmm.getRecordTableModel().getDeskName());
            for (int i = 0; i < items.length; i++) {
                retval.append("<option");
                retval.append(" value=\"");
                retval.append(escapeHtml(items[i]));
                retval.append("\"");
                retval.append('>');
                retval.append(escapeHtml(items[i]));
                retval.append("</option>");
            }

            retval.append("</select>");
            retval.append("</td>");

            retval.append("<td>");
            retval
                    .append("<select onBlur=\"saveSelectedItem(publicPreviewViewName);\"  onFocus=\"data.previewViewName.selectedIndex=-1;\" name=publicPreviewViewName size=10>");

            String[] itemsPublic = mm
                    .getEnvironment()
                    .getBrowser()
                    .getPublicPreviewNames(
                            dmm.getRecordTableModel().getDeskName());
            for (int i = 0; i < itemsPublic.length; i++) {
                retval.append("<option");
                retval.append(" value=\"");
                retval.append(escapeHtml(itemsPublic[i]));
                retval.append("\"");
                retval.append('>');
                retval.append(escapeHtml(itemsPublic[i]));
                retval.append("</option>");
            }

            retval.append("</select>");
            retval.append("</td>");
            retval.append("</tr>");
            retval.append("</table>");

            return retval.toString();
        } catch (RemoteException ex) {
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }

    public void setDmm(DeskModel model) {
        dmm = model;
    }

    public void setMm(ModelManager manager) {
        mm = manager;
    }

    /**
     * Does the same entity replacement as the escapeHtml in FilterView for &, <, >, double quote
     * and single quote, so A&B becomes A&amp;B.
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

    /**
     * Backslash-escapes backslash, both quote marks, newline and carriage return so a name cannot
     * end a JavaScript string literal early. Each character is mapped only once, so a\b becomes
     * a\\b. A null input gives null.
     */
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
