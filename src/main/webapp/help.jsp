<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.util.Messages" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  ResourceBundle bundle = ResourceBundle.getBundle(mm.getEnvironment().getClientBundleName(), mm.getEnvironment().getLocale());
%>
<div class="dialog">
  <h2><%= ResourceBundleHelper.getString(bundle, "MenuHelp") %></h2>
  <p><%= Messages.filter(mm.getApplicationName()) %> <%= Messages.filter(mm.getApplicationVersion()) %></p>
  <p>plaant <%= Messages.filter(mm.getPlaantVersion()) %> (<%= Messages.filter(mm.getPlaantBuild()) %>)</p>
  <p><%= Messages.filter(mm.getAccountModel().getUserId()) %></p>
  <div class="dialogButtons"><button onClick="window.close(); return false;"><%= ResourceBundleHelper.getString(bundle, "Close") %></button></div>
</div>
