<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.view.CatalogNodesView" %><%
  // The desks shown on the crossroads: all desks on the left, the chosen ones in entryList.
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  ResourceBundle bundle = ResourceBundle.getBundle(mm.getEnvironment().getClientBundleName(), mm.getEnvironment().getLocale());
  CatalogNodesView view = mm.getSettingsModel().getCatalogNodesView();
  String tree = view.getDesksTreeAsHtml();
  String selected = view.getSelectedItems(true, "desk");
%>
<div class="dialog">
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="settingsCrossroads">
<input type="hidden" name="listValues">
<input type="hidden" name="listTexts">
<%@ include file="/deskCnList.jspf" %>
<div class="dialogButtons">
<button type="button" name="b_settingsCrossroadsSubmit" onClick="saveList(document.data.entryList,document.data.listValues,document.data.listTexts); showLoad(); actionCall('settingsCrossroadsSubmit');"><%= ResourceBundleHelper.getString(bundle, "ButtonOK") %></button>
<button type="button" name="b_settingsCrossroadsUndo" onClick="showLoad(); actionCall('settingsCrossroadsUndo');"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
