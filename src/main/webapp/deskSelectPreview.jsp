<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  // Quick previews of the current record: private (previewViewName) and public (publicPreviewViewName).
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="selectPreview">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<%= dm.getQuickPreviewModel().getQuickPreviewView().getPreviewViewList() %>
<div class="dialogButtons">
<button type="button" name="b_selectPreviewView" onClick="showLoad(); actionCall('selectPreviewView');"><%= ResourceBundleHelper.getString(bundle, "QuickView") %></button>
<button type="button" name="b_selectPreviewViewDefault" onClick="showLoad(); actionCall('selectPreviewViewDefault');"><%= ResourceBundleHelper.getString(bundle, "Default") %></button>
<button type="button" name="b_selectPreviewEdit" onClick="showLoad(); actionCall('selectPreviewEdit');"><%= ResourceBundleHelper.getString(bundle, "ButtonEdit").replaceFirst("&", "") %></button>
<button type="button" name="b_selectPreviewCreate" onClick="showLoad(); actionCall('selectPreviewCreate');"><%= ResourceBundleHelper.getString(bundle, "ButtonNew").replaceFirst("&", "") %></button>
<button type="button" name="b_selectPreviewRemove" onClick="showLoad(); actionCall('selectPreviewRemove');"><%= ResourceBundleHelper.getString(bundle, "ButtonDelete").replaceFirst("&", "") %></button>
<button type="button" name="b_selectPreviewUndo" onClick="showLoad(); actionCall('selectPreviewUndo');"><%= ResourceBundleHelper.getString(bundle, "Close") %></button>
</div>
</form>
</div>
