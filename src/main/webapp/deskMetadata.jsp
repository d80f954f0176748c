<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.model.MetadataModel,com.ixnovia.plaant.www.util.Messages" %><%
  // The settings dialog of a desk: one tab page at a time; leaving a tab or pressing OK posts
  // the tab's fields (list tabs through saveList into listValues/listTexts).
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  MetadataModel mdm = dm.getMetadataModel();
  ResourceBundle bundle = dm.getBundle();
  String save = "if (document.data.entryList) " + MetadataModel.JS_SAVE_LIST;
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="metadata">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<input type="hidden" name="listValues">
<input type="hidden" name="listTexts">
<div class="tabs"><%= mdm.getMetadataView().getTabs(request, response) %></div>
<div class="tabPage">
<jsp:include page="<%= \"/\" + mdm.getTabJsp() %>" flush="true"/>
</div>
<div class="dialogButtons">
<button type="button" name="b_metadataSubmit" onClick="<%= save %> showLoad(); actionCall('metadataSubmit');"><%= ResourceBundleHelper.getString(bundle, "ButtonOK") %></button>
<button type="button" name="b_metadataUndo" onClick="showLoad(); actionCall('metadataUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
