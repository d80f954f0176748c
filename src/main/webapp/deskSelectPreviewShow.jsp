<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="selectPreviewShower">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<div class="preview"><%= dm.getQuickPreviewModel().getQuickPreviewText() %></div>
<div class="dialogButtons">
<button type="button" onClick="window.print();"><%= ResourceBundleHelper.getString(bundle, "Print") %></button>
<button type="button" name="b_selectPreviewShowerUndo" onClick="showLoad(); actionCall('selectPreviewShowerUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonBack") %></button>
</div>
</form>
</div>
