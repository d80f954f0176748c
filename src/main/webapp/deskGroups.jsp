<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.metadata.Group,com.ixnovia.plaant.metadata.Sort,com.ixnovia.plaant.metadata.Metadata,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%!
  String check(String name, boolean on) {
    return "<input type=\"checkbox\" name=\"fld_" + name + "\"" + (on ? " checked" : "") + ">";
  }
%><%
  // Groups on the page, in reports and per sort column (fld_fieldGroupEnabled<i>, i from 0).
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  DeskModel dm = mm.getDeskModel(request.getParameter("deskName"));
  ResourceBundle bundle = dm.getBundle();
  Metadata mtd = dm.getMetadataModel().getMetadata();
  Group group = mtd.getGroup();
  Sort sort = mtd.getSort();
%>
<table class="rules">
<tr><td><%= check("pageGroupEnabled", group.isGroupPage()) %> <%= ResourceBundleHelper.getString(bundle, "PageGroup") %></td>
<td><%= check("pageGroupCount", group.isCountForPage()) %> <%= ResourceBundleHelper.getString(bundle, "Count") %></td></tr>
<tr><td><%= check("reportGroupEnabled", group.isGroupReport()) %> <%= ResourceBundleHelper.getString(bundle, "ReportGroup") %></td>
<td><%= check("reportGroupCount", group.isCountForReport()) %> <%= ResourceBundleHelper.getString(bundle, "Count") %></td></tr>
<%
  for (int i = 0; sort != null && i < sort.getRulesCount(); i++) {
    String col = sort.getRule(i).getColumn().getColumnName();
%><tr><td><%= check("fieldGroupEnabled" + i, group.isGroupEnabled(col)) %> <%= Messages.filter(Messages.removeHtmlTags(sort.getRule(i).getColumn().getColumnAlias())) %></td>
<td><%= check("fieldGroupCount" + i, group.isCountForGroup(col)) %> <%= ResourceBundleHelper.getString(bundle, "Count") %></td></tr>
<%
  }
%></table>
