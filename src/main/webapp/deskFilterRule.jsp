<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.model.view.FilterView,com.ixnovia.plaant.www.util.Messages" %><%
  // One filter rule: the selected rule of the desk's filter model, fields written by FilterView.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
  FilterView fv = dm.getFilterModel().getFilterView();
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="metadataFilterRule">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<table class="filterRule">
<tr><td colspan="2"><%= fv.getCurrentOrLine() %></td></tr>
<tr><td><%= ResourceBundleHelper.getString(bundle, "Column") %></td><td><%= fv.getCurrentLeftParenthesis() %> <b><%= fv.getCurrentColumnName() %></b></td></tr>
<tr><td><%= ResourceBundleHelper.getString(bundle, "Criterium") %></td><td><%= fv.getCurrentCriterium() %></td></tr>
<tr><td><%= ResourceBundleHelper.getString(bundle, "Value") %></td><td><%= fv.getCurrentValue() %> <%= fv.getCurrentRightParenthesis() %></td></tr>
<tr><td></td><td><%= fv.getCurrentInteractive() %> <%= fv.getCurrentIgnoreUppercase() %></td></tr>
</table>
<div class="dialogButtons">
<button type="button" name="b_metadataFilterRuleSubmit" onClick="showLoad(); actionCall('metadataFilterRuleSubmit');"><%= ResourceBundleHelper.getString(bundle, "ButtonOK") %></button>
<button type="button" name="b_metadataFilterRuleUndo" onClick="showLoad(); actionCall('metadataFilterRuleUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
