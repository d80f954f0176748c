<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  // The content of the binary field chosen on the record form.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
  String key = dm.getBindataModel().getBindataKey();
  // "/name": the file name as the last step of the content's path, so a browser saves it by that name
  String path = dm.getBindataModel().getFileName();
%>
<div class="dialog">
<h3><%= Messages.filter(path.substring(1)) %></h3>
<% if (key.length() > 0) { %><div class="bindata"><img alt="" src="<%= response.encodeURL("binDataRetriever" + path + "?binDataKey=" + Messages.filter(key) + "&getContentFull=true") %>"></div><% } %>
<div class="dialogButtons"><button type="button" onClick="window.close();"><%= ResourceBundleHelper.getString(bundle, "Close") %></button></div>
</div>
