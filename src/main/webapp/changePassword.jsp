<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.util.Messages" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  ResourceBundle bundle = ResourceBundle.getBundle(mm.getEnvironment().getClientBundleName(), mm.getEnvironment().getLocale());
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="changePassword">
<input type="hidden" name="userId" value="<%= Messages.filter(mm.getAccountModel().getUserId()) %>">
<table>
<tr><td><%= ResourceBundleHelper.getString(bundle, "UserName") %></td><td><%= Messages.filter(mm.getAccountModel().getUserId()) %></td></tr>
<tr><td><%= ResourceBundleHelper.getString(bundle, "Password") %></td><td><input type="password" name="password"></td></tr>
<tr><td><%= ResourceBundleHelper.getString(bundle, "NewPassword") %></td><td><input type="password" name="passwordNew"></td></tr>
<tr><td><%= ResourceBundleHelper.getString(bundle, "RepeatPassword") %></td><td><input type="password" name="passwordRepeated"></td></tr>
</table>
<div class="dialogButtons">
<button type="button" name="b_changePasswordSubmit" onClick="showLoad(); actionCall('changePasswordSubmit');"><%= ResourceBundleHelper.getString(bundle, "ButtonOK") %></button>
<button type="button" name="b_changePasswordUndo" onClick="showLoad(); actionCall('changePasswordUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
