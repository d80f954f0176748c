<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.metadata.Columns,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  // Sort rules: fld_desc<n> and fld_offset<n> per rule, selectedRule counts from 1.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  DeskModel dm = mm.getDeskModel(request.getParameter("deskName"));
  ResourceBundle bundle = dm.getBundle();
  Collection rules = dm.getSortModel().getSort();
  Columns cols = dm.getMetadataModel().getMetadata().getColumns();
%>
<table class="rules">
<tr><th></th><th><%= ResourceBundleHelper.getString(bundle, "Column") %></th><th><%= ResourceBundleHelper.getString(bundle, "Descending") %></th><th><%= ResourceBundleHelper.getString(bundle, "Offset") %></th></tr>
<%
  int n = 1;
  for (Iterator it = rules.iterator(); it.hasNext(); n++) {
    List rule = (List) it.next();
%><tr><td><input type="radio" name="selectedRule" value="<%= n %>"<%= n == 1 ? " checked" : "" %>></td>
<td><%= Messages.filter((String) rule.get(0)) %></td>
<td><input type="checkbox" name="fld_desc<%= n %>"<%= ((Boolean) rule.get(1)).booleanValue() ? " checked" : "" %>></td>
<td><input type="text" size="4" name="fld_offset<%= n %>" value="<%= rule.get(2) %>"></td></tr>
<%
  }
%></table>
<div class="ruleButtons">
<select name="ruleColumnName">
<% for (int i = 0; cols != null && i < cols.getColumnCount(); i++) { %><option value="<%= Messages.filter(cols.getColumn(i).getColumnName()) %>"><%= Messages.filter(Messages.removeHtmlTags(cols.getColumn(i).getColumnAlias())) %></option>
<% } %></select>
<button type="button" onClick="showLoad(); actionCall('metadataSortRuleCreate');"><%= ResourceBundleHelper.getString(bundle, "ButtonAdd") %></button>
<button type="button" onClick="showLoad(); actionCall('metadataSortRuleUp');">&#9650;</button>
<button type="button" onClick="showLoad(); actionCall('metadataSortRuleDown');">&#9660;</button>
<button type="button" onClick="showLoad(); actionCall('metadataSortRuleRemove');"><%= ResourceBundleHelper.getString(bundle, "ButtonDelete").replaceFirst("&", "") %></button>
<button type="button" onClick="showLoad(); actionCall('metadataSortRemove');"><%= ResourceBundleHelper.getString(bundle, "ButtonDeleteAll") %></button>
</div>
