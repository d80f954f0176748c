<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  // Columns of a quick preview: the desk's fields on the left, the preview's in entryList.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="selectPreviewEditor">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<input type="hidden" name="listValues">
<input type="hidden" name="listTexts">
<table class="lists"><tr>
<td class="tree"><%= dm.getColumnsModel().getColumnsView().getDeskFieldsTreeAsHtml(request, response) %></td>
<td class="listButtons">
<button type="button" onClick="addToList(document.data.entryList)">&gt;</button><br>
<button type="button" onClick="removeFromList(document.data.entryList)">&lt;</button><br>
<button type="button" onClick="moveInList(document.data.entryList, true)">&#9650;</button><br>
<button type="button" onClick="moveInList(document.data.entryList, false)">&#9660;</button>
</td>
<td><select name="entryList" size="15" multiple><%= dm.getQuickPreviewModel().getQuickPreviewView().getColumns() %></select></td>
</tr></table>
<div class="dialogButtons">
<button type="button" name="b_selectPreviewEditorSubmit" onClick="saveList(document.data.entryList,document.data.listValues,document.data.listTexts); showLoad(); actionCall('selectPreviewEditorSubmit');"><%= ResourceBundleHelper.getString(bundle, "ButtonOK") %></button>
<button type="button" name="b_selectPreviewEditorUndo" onClick="showLoad(); actionCall('selectPreviewEditorUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
