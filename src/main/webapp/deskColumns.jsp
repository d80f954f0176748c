<%@ page contentType="text/html; charset=UTF-8" import="com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel" %><%
  // Columns of the table: the desk's fields on the left, the chosen columns in entryList.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  DeskModel dm = mm.getDeskModel(request.getParameter("deskName"));
%>
<table class="lists"><tr>
<td class="tree"><%= dm.getColumnsModel().getColumnsView().getDeskFieldsTreeAsHtml(request, response) %></td>
<td class="listButtons">
<button type="button" onClick="addToList(document.data.entryList)">&gt;</button><br>
<button type="button" onClick="removeFromList(document.data.entryList)">&lt;</button><br>
<button type="button" onClick="moveInList(document.data.entryList, true)">&#9650;</button><br>
<button type="button" onClick="moveInList(document.data.entryList, false)">&#9660;</button>
</td>
<td><select name="entryList" size="15" multiple><%= dm.getColumnsModel().getColumnsView().getColumns() %></select></td>
</tr></table>
