<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.dbdef.CatalogNode,com.ixnovia.plaant.dbdef.DbObject,com.ixnovia.plaant.dbdef.BusinessMethod,com.ixnovia.plaant.metadata.Columns,com.ixnovia.plaant.util.PlaantUtilities,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.model.DeskTableModel,com.ixnovia.plaant.www.util.Messages" %><%!
  // A button calling an action of the desk through the page's form.
  String button(String action, String text) {
    return "<button type=\"button\" name=\"b_" + action + "\" onClick=\"showLoad(); actionCall('" + action + "');\">" + text + "</button> ";
  }
  // A button opening a dialog of the desk in the dialog window.
  String dialogButton(String action, String text) {
    return "<button type=\"button\" name=\"b_" + action + "\" onClick=\"dialogCall('" + action + "');\">" + text + "</button> ";
  }
  // A label of the bundle without the mnemonic mark "&" the desktop client's labels carry.
  String label(ResourceBundle bundle, String key) {
    return ResourceBundleHelper.getString(bundle, key).replaceFirst("&", "");
  }
  String url(HttpServletResponse response, String url) {
    return response.encodeURL(url).replaceAll("&", "&amp;");
  }
%><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  DeskTableModel tm = dm.getTableModel();
  ResourceBundle bundle = dm.getBundle();
  DbObject dbo = mm.getEnvironment().getBrowser().findObject(PlaantUtilities.getDeskOriginalName(deskName));
  String viewType = dm.getViewType();
  boolean tableView = viewType == null || viewType.equals("table") || "table".equals(dm.getCurrentPanelName());
  String enc = Messages.filter(deskName);
%>
<div class="desk">
<h2><%= Messages.filter(dbo.getHumanReadableName()) %><% if (!tableView) { %> &raquo; <%= dm.getCurrentRowRepresentative() %><% } %></h2>
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="<%= (!tableView && dm.isLocalChanges()) ? "deskFormSubmit" : "desk" %>">
<input type="hidden" name="deskName" value="<%= enc %>">
<%
  if (tableView) {
    // the desk's records, one page; the check boxes selRow<n> (n from 1) select rows
    Columns cols = dm.getRecordTableModel().getMetadata().getColumns();
    Collection header = tm.getTableHeader();
    Collection rows = tm.getPage();
    HashMap selection = tm.getPageSelection();
    String firstPanel = dm.getFirstPanelName();
%>
<input type="hidden" name="tableWithSelection" value="true">
<div class="toolbar">
<% if (dm.isReferencedDesk()) { %><%= button("deskReferenceSelect", label(bundle, "ButtonSelect")) %><% } %>
<%= button("deskCreate", label(bundle, "ButtonNew")) %>
<%= button("deskEdit", label(bundle, "ButtonEdit")) %>
<%= button("deskCopy", label(bundle, "ButtonCopy")) %>
<%= button("deskRemove", label(bundle, "ButtonDelete")) %>
<%= button("deskRefresh", label(bundle, "ButtonRefresh")) %>
<%= dialogButton("deskMetadata", ResourceBundleHelper.getString(bundle, "Settings")) %>
<%= dialogButton("deskViews", ResourceBundleHelper.getString(bundle, "Views")) %>
<%= dialogButton("deskSelectPreview", ResourceBundleHelper.getString(bundle, "QuickView")) %>
<% if (mm.isFajfky()) { %><%= dialogButton("deskReports", ResourceBundleHelper.getString(bundle, "Reports")) %><% } %>
<%= button("deskReturn", label(bundle, "ButtonBack")) %>
&nbsp;
<%= button("deskTablePageFirst", "|&lt;") %><%= button("deskTablePageUp", "&lt;") %><%= button("deskTablePageDown", "&gt;") %><%= button("deskTablePageLast", "&gt;|") %>
&nbsp;
<input type="text" name="searchField" size="12"><%= button("deskTableSearch", ResourceBundleHelper.getString(bundle, "Search")) %>
</div>
<table class="deskTable">
<tr><th></th><th></th>
<%
    int j = 0;
    for (Iterator it = header.iterator(); it.hasNext(); j++) {
      String colName = cols.getColumn(j).getColumnName();
      String h = (String) it.next();
%><th><a href="#" onClick="setParameter('sortColumnName','<%= Messages.filter(colName) %>'); showLoad(); actionCall('deskTableSortOnColumn'); return false;"><%= Messages.filter(h) %></a><%= tm.isSortedBy(colName, false) ? " &#9650;" : (tm.isSortedBy(colName, true) ? " &#9660;" : "") %></th>
<%
    }
%></tr>
<%
    int i = 0;
    for (Iterator it = rows.iterator(); it.hasNext(); i++) {
      Collection row = (Collection) it.next();
      Boolean sel = (Boolean) selection.get(new Integer(i));
      String open = "plaant?action=desk&deskName=" + deskName + "&viewType=form"
          + (firstPanel == null ? "" : "&panelName=" + firstPanel) + "&tableWithSelection=true&selRow" + (i + 1) + "=on";
%><tr class="<%= (sel != null && sel.booleanValue()) ? "selected" : (i % 2 == 0 ? "even" : "odd") %>">
<td><input type="checkbox" name="selRow<%= i + 1 %>"<%= (sel != null && sel.booleanValue()) ? " checked" : "" %>></td>
<td><a class="open" href="<%= url(response, open) %>" onClick="showLoad()">&raquo;</a></td>
<%
      for (Iterator c = row.iterator(); c.hasNext();) {
        String v = (String) c.next();
%><td><%= v == null ? "" : v %></td><%
      }
%></tr>
<%
    }
%>
</table>
<%
  } else {
    // one record in a form; in edit mode the fields post as fld_<key>_<field>
%>
<div class="panels">
<%
    Collection panels = dm.getPanelNames();
    if (panels != null && !dm.isLocalChanges()) {
      for (Iterator it = panels.iterator(); it.hasNext();) {
        CatalogNode cn = (CatalogNode) it.next();
        if (cn.getName().equals(dm.getCurrentPanelName())) {
%><span class="activePanel"><%= Messages.filter(cn.toString()) %></span> <%
        } else {
%><a href="<%= url(response, "plaant?action=desk&deskName=" + deskName + "&viewType=form&panelName=" + cn.getName()) %>" onClick="showLoad()"><%= Messages.filter(cn.toString()) %></a> <%
        }
      }
    }
%>
</div>
<div class="toolbar">
<%
    if (dm.isLocalChanges()) {
%>
<%= button("deskFormSubmit", label(bundle, "ButtonSave")) %>
<%= button("deskFormUndo", label(bundle, "ButtonCancel")) %>
<%
    } else {
%>
<%= button("deskEdit", label(bundle, "ButtonEdit")) %>
<%= button("deskCreate", label(bundle, "ButtonNew")) %>
<%= button("deskCopy", label(bundle, "ButtonCopy")) %>
<%= button("deskRemove", label(bundle, "ButtonDelete")) %>
<%= button("deskRefresh", label(bundle, "ButtonRefresh")) %>
<%= button("deskReturn", label(bundle, "ButtonBack")) %>
<%
    }
%>
</div>
<div class="record">
<%
    if ("previewForm".equals(viewType)) {
      out.println(dm.getQuickPreviewModel().getQuickPreviewText());
    } else {
      out.println(dm.getCurrentWebPanelForCurrentRow(response));
    }
%>
</div>
<%
  }
%>
</form>
<div class="functions">
<%
  // the desk's business methods the web may run
  for (Iterator it = dm.getLayerModel().getFunctionNames().iterator(); it.hasNext();) {
    CatalogNode cn = (CatalogNode) it.next();
    if (!cn.getType().equals("businessMethod")) {
      continue;
    }
    BusinessMethod bm = dm.getBusinessMethod(cn.getName());
    if (bm == null || !bm.isWebAccess()) {
      continue;
    }
    String wizardUrl = url(response, "plaant?action=" + (bm.isOpenInMainWindow() ? "wizardInMainWindow" : "wizard")
        + "&deskName=" + deskName + "&wizardName=" + bm.getID() + "&wizardInit=true");
    if (bm.isOpenInMainWindow()) {
%><a href="<%= wizardUrl %>" onClick="showLoad()"><%= Messages.filter(cn.toString()) %></a> <%
    } else {
%><a href="<%= wizardUrl %>" target="plaantModalWindow" onClick="openModalWindow()"><%= Messages.filter(cn.toString()) %></a> <%
    }
  }
%>
</div>
</div>
