<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.model.ReportsModel,com.ixnovia.plaant.www.model.view.ReportsView,com.ixnovia.plaant.www.util.Messages" %><%
  // The reports dialog of a desk: the chains, language, output format and destination, the
  // desk's settings to use and the destination's own fields (all written by ReportsView).
  // Choosing another destination posts the form (destinationChanged in plaant.js).
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
  ReportsModel rm = dm.getReportsModel();
  ReportsView rv = rm.getReportsView();
  String misc = rv.getMiscParamGroup();
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="reports">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<table class="deskReports">
<tr><td valign="top"><%= rv.getReportsList() %></td>
<td valign="top"><%= misc %>
<%= rv.getFilterParamGroup() %>
<%= rv.getDestinationParamGroup() %>
<%
  // the last report run for the browser is kept by the model and served by syncReporter
  if (ReportsModel.DEST_BROWSER.equals(rm.getCurrentDestination()) && rm.getSyncReport() != null) {
%><p><a href="<%= response.encodeURL("syncReporter?deskName=" + deskName).replaceAll("&", "&amp;") %>" target="_blank"><%= ResourceBundleHelper.getString(bundle, "Browser") %>: <%= ResourceBundleHelper.getString(bundle, rm.getCurrentConvertor()) %></a></p><%
  }
%></td></tr>
</table>
<div class="dialogButtons">
<button type="button" name="b_reportsRun" onClick="showLoad(); actionCall('reportsRun');"><%= ResourceBundleHelper.getString(bundle, "ButtonOK") %></button>
<button type="button" name="b_reportsUndo" onClick="showLoad(); actionCall('reportsUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonClose") %></button>
</div>
</form>
</div>
