<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.util.Messages,com.ixnovia.plaant.businessFunctions.CustomHtmlModel" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  ResourceBundle bundle = ResourceBundle.getBundle(mm.getEnvironment().getClientBundleName(), mm.getEnvironment().getLocale());
  String appName = mm.getAppParameter("plaant.app.name");
  CustomHtmlModel banner = mm.getCustomBannerHtmlModel();
%>
<div class="header">
  <span class="appName"><%= Messages.filter(appName) %></span>
  <span class="user"><%= Messages.filter(mm.getAccountModel().getUserId()) %></span>
  <span class="menu">
    <a href="<%= response.encodeURL("plaant?action=crossroads") %>" onClick="showLoad()"><%= ResourceBundleHelper.getString(bundle, "Crossroads") %></a>
    | <a href="<%= response.encodeURL("plaant?action=settingsCrossroads") %>" target="plaantModalWindow" onClick="openModalWindow()"><%= ResourceBundleHelper.getString(bundle, "Settings") %></a>
    | <a href="<%= response.encodeURL("plaant?action=changePassword") %>" target="plaantModalWindow" onClick="openModalWindow()"><%= ResourceBundleHelper.getString(bundle, "ChangePassword") %></a>
    | <a href="<%= response.encodeURL("plaant?action=help") %>" target="plaantModalWindow" onClick="openModalWindow()"><%= ResourceBundleHelper.getString(bundle, "MenuHelp") %></a>
    | <a href="<%= response.encodeURL("plaant?action=logout") %>"><%= ResourceBundleHelper.getString(bundle, "Logout") %></a>
  </span>
</div>
<%
  if (banner != null) {
    try {
      out.println(banner.runBusinessMethod().toHtmlString());
    } catch (Exception e) {
      out.println(Messages.filter(e.getMessage()));
    }
  }
%>
