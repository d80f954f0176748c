<%@ page contentType="text/html; charset=UTF-8" import="com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  String tree = dm.getQuickPreviewModel().getQuickPreviewView().getPreviewNamesTreeAsHtml(true);
  String selected = dm.getCatalogNodesModel().getCatalogNodesView().getSelectedItems(false, "preview");
%><%@ include file="/deskCnList.jspf" %>
