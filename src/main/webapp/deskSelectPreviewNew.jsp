<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="selectPreviewCreator">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<p><%= ResourceBundleHelper.getString(bundle, "EnterPreviewName") %> <input type="text" name="previewViewName" size="30"></p>
<div class="dialogButtons">
<button type="button" name="b_selectPreviewCreatorSubmit" onClick="showLoad(); actionCall('selectPreviewCreatorSubmit');"><%= ResourceBundleHelper.getString(bundle, "ButtonOK") %></button>
<button type="button" name="b_selectPreviewCreatorUndo" onClick="showLoad(); actionCall('selectPreviewCreatorUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
