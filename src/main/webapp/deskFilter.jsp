<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.model.FilterModel,com.ixnovia.plaant.www.util.Messages" %><%
  // Filter rules (edited one at a time in deskFilterRule.jsp) and the result size, fld_resultSetMaxSize.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  DeskModel dm = mm.getDeskModel(request.getParameter("deskName"));
  ResourceBundle bundle = dm.getBundle();
  FilterModel fm = dm.getFilterModel();
  Collection rules = fm.getFilterComplex();
%>
<table class="rules">
<%
  int n = 1;
  for (Iterator it = rules.iterator(); it.hasNext(); n++) {
    FilterModel.FilterRuleFormatted rule = (FilterModel.FilterRuleFormatted) it.next();
%><tr><td><input type="radio" name="selectedRule" value="<%= n %>"<%= n == 1 ? " checked" : "" %>></td>
<td><%= Messages.filter(rule.getLogOp()) %> <%= Messages.filter(rule.getLeftParenthesis()) %> <%= Messages.filter(rule.getColumn()) %>
 <%= Messages.filter(rule.getCriterium()) %> <%= Messages.filter(rule.getValue()) %> <%= Messages.filter(rule.getRightParenthesis()) %></td></tr>
<%
  }
%></table>
<div class="ruleButtons">
<select name="ruleColumnName"><%= fm.getFilterView().getFilterColumns(false) %></select>
<button type="button" onClick="showLoad(); actionCall('metadataFilterRuleCreate');"><%= ResourceBundleHelper.getString(bundle, "ButtonAdd") %></button>
<button type="button" onClick="showLoad(); actionCall('metadataFilterRuleEdit');"><%= ResourceBundleHelper.getString(bundle, "ButtonEdit").replaceFirst("&", "") %></button>
<button type="button" onClick="showLoad(); actionCall('metadataFilterRuleUp');">&#9650;</button>
<button type="button" onClick="showLoad(); actionCall('metadataFilterRuleDown');">&#9660;</button>
<button type="button" onClick="showLoad(); actionCall('metadataFilterRuleRemove');"><%= ResourceBundleHelper.getString(bundle, "ButtonDelete").replaceFirst("&", "") %></button>
<button type="button" onClick="showLoad(); actionCall('metadataFilterRemove');"><%= ResourceBundleHelper.getString(bundle, "ButtonDeleteAll") %></button>
</div>
<p><%= ResourceBundleHelper.getString(bundle, "ResultSetMaxSize") %>
<input type="text" size="5" name="fld_resultSetMaxSize" value="<%= fm.getResultSetMaxSize() %>"></p>
