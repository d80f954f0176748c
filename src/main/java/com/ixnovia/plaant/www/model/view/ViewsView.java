/*
 * Renders the view-selection pages of a desk. These are two lists of personal and public view
 * names for loading, one list of personal views for removal, and a folder tree of view names that
 * the page expands one branch at a time. getViewNamesTreeAsHtml walks the tree once and stores
 * every HTML chunk in multiMap under its depth, tagged with the branch that contains it. The top
 * depth is returned at once, and later getBranchBody calls read one folder's children from the
 * same map, so they rely on state left by the last tree render on this instance. setDmm and setMm
 * must run before any render.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.model.DeskModel;
import com.ixnovia.repository.RepositoryDocumentTreeNode;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;
import com.ixnovia.util.collection.HashMultiMap;
import com.ixnovia.util.collection.MultiMap;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class ViewsView {
    private ResourceBundle bundle;
    private ModelManager mm;
    private DeskModel dmm;
    /**
     * Counts folders met during a render. Each folder gets the next number, so the first is
     * branch1 and branch0 stands for the root.
     */
    private int branchNumber;
    private String deskName;
    /**
     * Maps depth (an Integer) to chunks, each stored as branchN#html, where N is the folder that
     * contains the chunk. It is rebuilt on every tree render.
     */
    MultiMap multiMap;

    /**
     * Builds a two-column table of the current desk's personal and public view names, fetched
     * through the browser's remote calls. A RemoteException is logged and rethrown unchecked.
     */
    public String getLoadViewList() {
        try {
            StringBuffer retval = new StringBuffer();
            retval.append("<table>");

            retval.append("<tr>");

            retval.append("<th>");
            retval.append(ResourceBundleHelper.getString(this.bundle,
                    "PersonalViews"));
            retval.append("</th>");

            retval.append("<th>");
            retval.append(ResourceBundleHelper.getString(this.bundle,
                    "PublicViews"));
            retval.append("</th>");

            retval.append("</tr>");

            retval.append("<tr>");

            retval.append("<td>");
            // Focusing one list clears the other's selection, so only one list submits a choice.
            // This script relies on a form named frm in the page.
            retval
                    .append("<select onFocus=\"frm.loadViewPublic.selectedIndex=-1;\" name=loadView size=10>");
            String[] items = mm.getEnvironment().getBrowser().getViewNames(
                    dmm.getRecordTableModel().getDeskName());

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
                    .append("<select onFocus=\"frm.loadView.selectedIndex=-1;\" name=loadViewPublic size=10>");
            String[] itemsPublic = mm.getEnvironment().getBrowser()
                    .getPublicViewNames(dmm.getRecordTableModel().getDeskName());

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

    /**
     * Builds a single list of personal view names, named removeView, with the same remote fetch
     * and error handling as getLoadViewList.
     */
    public String getPersonalViewList() {
        try {
            StringBuffer retval = new StringBuffer();
            retval.append("<table>");

            retval.append("<tr>");
            retval.append("<td>");
            retval.append("<select name=removeView size=10>");
            String[] items = mm.getEnvironment().getBrowser().getViewNames(
                    dmm.getRecordTableModel().getDeskName());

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
            retval.append("</tr>");

            retval.append("</table>");
            return retval.toString();
        } catch (RemoteException ex) {
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * @param bundle
     *            The bundle to set.
     */
    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Caches the desk name used in the folder scripts, so this must be called before
     * getViewNamesTreeAsHtml.
     */
    public void setDmm(DeskModel model) {
        dmm = model;
        deskName = dmm.getRecordTableModel().getDeskName();
    }

    public void setMm(ModelManager manager) {
        mm = manager;
    }

    /**
     * HTML-escapes five characters. A null value becomes the text null.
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

    private static String escapeJs(Object value) {
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': out.append("\\\\"); break;
            case '\'': out.append("\\'"); break;
            case '"': out.append("\\\""); break;
            case '\n': out.append("\\n"); break;
            case '\r': out.append("\\r"); break;
            default:
                if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                    String hex = Integer.toHexString(c);
                    out.append("\\u");
                    for (int j = hex.length(); j < 4; j++) {
                        out.append('0');
                    }
                    out.append(hex);
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    /**
     * Fetches the view tree for the desk's original name, resets the counters and fills multiMap
     * by walking the tree. It returns only the depth-0 chunks, with their branch prefix cut off.
     */
    public String getViewNamesTreeAsHtml(HttpServletRequest req,
            boolean forView, HttpServletResponse response) {
        try {
            StringBuffer html = new StringBuffer();

            multiMap = new HashMultiMap();

            MutableTreeNode root = mm.getEnvironment().getBrowser()
                    .getViewNamesTree(
                            PlaantUtilities.getDeskOriginalName(dmm
                                    .getRecordTableModel().getDeskName()));
            // Both counters must be reset here. level starts at -1 because the walk increments it
            // on entry, which puts the root's children at depth 0.
            branchNumber = 0;
            level = -1;
            convertViewNamesTreeToHtml(html, root, 0, forView, response);

            StringBuffer retVal = new StringBuffer();
            // Chunks are joined in the order the multimap yields them for that key.
            Iterator it = multiMap.keyIterator(new Integer(0));
            while (it.hasNext()) {
                String htmlChunk = (String) it.next();
                // The prefix branchN contains no #, so the first # is always the separator, even
                // if the HTML after it holds more.
                String secondPart = htmlChunk.substring(htmlChunk.indexOf("#")
                        + 1);
                retVal.append(secondPart);
            }

            return retVal.toString();
        } catch (RemoteException e) {
            // Unlike the list methods, this path rethrows without logging.
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth of the node currently being walked. It is shared across recursive calls, so each
     * descent must be undone after it returns.
     */
    int level = -1;

    /**
     * Returns the HTML for the children of one folder, given the id written into its trigger, such
     * as branch3. It first finds the depth at which that folder's trigger chunk lies. It then
     * collects the chunks one level deeper whose prefix names that folder.
     */
    public String getBranchBody(String branchNumber,
            HttpServletResponse response) {
        StringBuffer retVal = new StringBuffer();
        // The trailing quote and comma keep branch1 from matching branch12. The URL encoding must
        // equal the one used when the tree was rendered, or no chunk matches.
        String headKey = "showTreeBranch('" + response.encodeUrl("plaant")
                + "','" + branchNumber + "','";
        Iterator it0 = multiMap.keySet().iterator();
        Integer key = null;
        outer: while (it0.hasNext()) {
            key = (Integer) it0.next();
            Iterator it = multiMap.keyIterator(key);
            while (it.hasNext()) {
                String htmlChunk = (String) it.next();
                if (htmlChunk.indexOf(headKey) == -1)
                    continue;
                else
                    break outer;
            }
        }
        // The children of the found folder were stored one depth below its trigger.
        Integer reqKey = new Integer(key.intValue() + 1);
        if (multiMap.containsKey(reqKey)) {
            it0 = multiMap.keyIterator(reqKey);
            while (it0.hasNext()) {
                String htmlChunk = (String) it0.next();
                String branchNum = htmlChunk.substring(0, htmlChunk
                        .indexOf("#"));
                String secondPart = htmlChunk.substring(htmlChunk.indexOf("#")
                        + 1);
                // Only chunks tagged with this folder are kept; the children of its siblings at
                // the same depth are skipped. Example: for branch3 at depth 1, the depth-2 chunks
                // prefixed branch3# are returned.
                if (branchNum.equals(branchNumber)) {
                    retVal.append(secondPart);
                }
            }
        }
        return retVal.toString();
    }

    /**
     * Recursively writes each child of root, appending to html and storing the same chunk in
     * multiMap at the current depth, tagged branch plus the branch argument.
     */
    private void convertViewNamesTreeToHtml(StringBuffer html,
            MutableTreeNode root, int branch, boolean forView,
            HttpServletResponse response) {
        level++;
        String chunk;
        // Image URLs come from the resources URL of the desk model's own model manager, not from
        // mm.
        String resUrl = dmm.getModelManager().getResourcesUrl(null);

        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode offspring = (DefaultMutableTreeNode) root
                    .getChildAt(i);

            // Every node must be a DefaultMutableTreeNode carrying a RepositoryDocumentTreeNode,
            // or the casts throw ClassCastException.
            RepositoryDocumentTreeNode repositoryDocumentTreeNode = (RepositoryDocumentTreeNode) offspring
                    .getUserObject();
            if (repositoryDocumentTreeNode.isFolder() == false) {
                // Leaf: an item image and a clickable name that reports the node's text and path,
                // with the folder flag off.
                chunk = "<img alt=\"treeItem\" src=\""
                        + resUrl
                        + "/images/controls/tree/treeItem.gif\">"
                        + "<span class=\"treeItem\""
                        + " onClick=\"setFolder(false);handleTreeSelection(this,'"
                        + escapeHtml(escapeJs(repositoryDocumentTreeNode))
                        + "'"
                        + ",'"
                        + escapeHtml(escapeJs(repositoryDocumentTreeNode.getPath()))
                        + "'"
                        + ");\">"
                        + escapeHtml(repositoryDocumentTreeNode)
                        + "</span>"
                        + "</a>" + "<br>\n";
                html.append(chunk);
                multiMap.put(new Integer(level), "branch" + branch + "#"
                        + chunk);
            } else {
                // The folder takes the next global number before its chunks are built, so its
                // trigger, image id and branch span all share it.
                branchNumber++;
                // The trigger's script asks the server for this branch of the desk's views and
                // toggles the folder image.
                chunk = "<div class=\"treeTrigger\" onClick=\"setFolder(true);"
                        + "showTreeBranch('"
                        + response.encodeUrl("plaant")
                        + "','"
                        + "branch"
                        + String.valueOf(branchNumber)
                        + "','"
                        + escapeHtml(escapeJs(deskName))
                        + "','"
                        + "views"
                        + "');"
                        + "swapTreeFolder('folder"
                        + String.valueOf(branchNumber) + "');";
                // Values are JavaScript-escaped first and HTML-escaped second, because the browser
                // decodes the attribute before running the script. Example: O'Hara becomes
                // O\'Hara, then O\&#39;Hara in the page, which the browser reads back as O\'Hara.
                String suff1 = "handleTreeSelection(this,'"
                        + escapeHtml(escapeJs(repositoryDocumentTreeNode))
                        + "'"
                        + ",'"
                        + escapeHtml(escapeJs(repositoryDocumentTreeNode.getPath())) + "'" + ");";
                String suff2 = "\">\n";
                // For a plain view listing (forView true) a folder only expands; otherwise
                // clicking it also selects it.
                if (!forView)
                    chunk += suff1;
                chunk += suff2;
                html.append(chunk);

                // Folder chunks go in at the folder's own depth with the parent's tag. The depth-0
                // page therefore holds the trigger, image, name and an empty branch span for each
                // top folder.
                multiMap.put(new Integer(level), "branch" + branch + "#"
                        + chunk);
                chunk = "<img alt=\"treeFolder\" src=\""
                        + resUrl
                        + "/images/controls/tree/treeFolderClosed.gif\" border=\"0\" id=\"folder"
                        + String.valueOf(branchNumber) + "\">\n";
                html.append(chunk);
                multiMap.put(new Integer(level), "branch" + branch + "#"
                        + chunk);
                html.append(escapeHtml(repositoryDocumentTreeNode.toString()));
                multiMap.put(new Integer(level), "branch" + branch + "#"
                        + escapeHtml(repositoryDocumentTreeNode.toString()));
                chunk = "</div>\n";
                multiMap.put(new Integer(level), "branch" + branch + "#"
                        + chunk);
                html.append(chunk);

                chunk = "<span class=\"treeBranch\" id=\"branch"
                        + String.valueOf(branchNumber) + "\">\n";
                multiMap.put(new Integer(level), "branch" + branch + "#"
                        + chunk);
                html.append(chunk);

                // The recursive call raises level by one for the children, tags them with this
                // folder's number, and leaves level raised on return.
                convertViewNamesTreeToHtml(html, offspring, branchNumber,
                        forView, response);
                chunk = "</span>\r\n";
                // Undoes the child's increment, so the closing span is stored at the folder's own
                // depth alongside the opening one.
                level--;
                multiMap.put(new Integer(level), "branch" + branch + "#"
                        + chunk);
                html.append(chunk);
            }
        }
    }

}
