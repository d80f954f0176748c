<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.WizardControllerModel,com.ixnovia.plaant.www.model.view.WebWizardView,com.ixnovia.plaant.www.util.Messages" %><%
  // The current step of a business method's wizard; its buttons post wizardPrevious, wizardNext
  // and wizardSubmit (the ...InMainWindow forms when the method opens in the main window).
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  String wizardName = request.getParameter("wizardName");
  WizardControllerModel wcm = mm.getWizardModel(deskName, wizardName, false);
  WebWizardView view = wcm.getWizardView();
  boolean mainWindow = wcm.getBusinessMethod().isOpenInMainWindow();
  ResourceBundle bundle = ResourceBundle.getBundle(mm.getEnvironment().getClientBundleName(), mm.getEnvironment().getLocale());
  String panel = view.getWizardPanel();
%>
<div class="dialog">
<form name="data" method="post"<%= view.isCurrentPanelBinary() ? " enctype=\"multipart/form-data\"" : "" %> action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="<%= mainWindow ? "wizardInMainWindow" : "wizard" %>">
<input type="hidden" name="deskName" value="<%= Messages.filter(deskName) %>">
<input type="hidden" name="wizardName" value="<%= Messages.filter(wizardName) %>">
<%= panel %>
<div class="dialogButtons">
<button type="button" name="b_wizardUndo" onClick="showLoad(); actionCall('<%= mainWindow ? "wizardUndoInMainWindow" : "wizardUndo" %>');"><%= ResourceBundleHelper.getString(bundle, "ButtonCancel") %></button>
</div>
</form>
</div>
