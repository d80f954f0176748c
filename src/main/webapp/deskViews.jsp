<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  // The desk's saved views: a click in the tree fills viewName, viewPath and treeFolder.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="views">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<input type="hidden" name="viewName">
<input type="hidden" name="viewPath">
<input type="hidden" name="treeFolder" value="false">
<div class="tree"><%= dm.getViewsModel().getViewsView().getViewNamesTreeAsHtml(request, false, response) %></div>
<p><%= ResourceBundleHelper.getString(bundle, "NewName") %> <input type="text" name="newViewName" size="30"></p>
<div class="dialogButtons">
<button type="button" name="b_viewsUse" onClick="showLoad(); actionCall('viewsUse');"><%= ResourceBundleHelper.getString(bundle, "ButtonUse") %></button>
<button type="button" name="b_viewsEdit" onClick="showLoad(); actionCall('viewsEdit');"><%= ResourceBundleHelper.getString(bundle, "ButtonEdit").replaceFirst("&", "") %></button>
<button type="button" name="b_viewsSave" onClick="showLoad(); actionCall('viewsSave');"><%= ResourceBundleHelper.getString(bundle, "ButtonSave").replaceFirst("&", "") %></button>
<button type="button" name="b_viewsCreateFolder" onClick="showLoad(); actionCall('viewsCreateFolder');"><%= ResourceBundleHelper.getString(bundle, "NewFolder") %></button>
<button type="button" name="b_viewsRemove" onClick="showLoad(); actionCall('viewsRemove');"><%= ResourceBundleHelper.getString(bundle, "ButtonDelete").replaceFirst("&", "") %></button>
<button type="button" name="b_viewsUndo" onClick="showLoad(); actionCall('viewsUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
