<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.util.Messages" %><%
  // Downloads the content of the binary field chosen on the record form.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  ResourceBundle bundle = dm.getBundle();
  String key = dm.getBindataModel().getBindataKey();
%>
<div class="dialog">
<% if (key != null) { %><p><a href="<%= response.encodeURL("binDataRetriever/?binDataKey=" + Messages.filter(key) + "&getContentFull=true") %>"><%= Messages.filter(dm.getBindataModel().getFileName()) %></a></p><% } %>
<div class="dialogButtons"><button type="button" onClick="window.close();"><%= ResourceBundleHelper.getString(bundle, "Close") %></button></div>
</div>
