<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  // Uploads a file into the binary field chosen on the record form (multipart: action, deskName, binDataFile).
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
%>
<div class="dialog">
<form name="data" method="post" enctype="multipart/form-data" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="bindataUpload">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<p><input type="file" name="binDataFile" size="40"></p>
<div class="dialogButtons">
<button type="submit" name="b_bindataUpload" onClick="showLoad();"><%= ResourceBundleHelper.getString(bundle, "ButtonOK") %></button>
<button type="button" name="b_bindataUndo" onClick="location.href='<%= response.encodeURL("plaant?action=bindataUndo&deskName=" + Messages.filter(deskName)) %>';"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
