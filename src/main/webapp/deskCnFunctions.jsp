<%@ page contentType="text/html; charset=UTF-8" import="com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel,com.ixnovia.plaant.www.model.view.CatalogNodesView" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  CatalogNodesView view = mm.getDeskModel(deskName).getCatalogNodesModel().getCatalogNodesView();
  String tree = view.getDeskFunctionSubtreeAsHtml(deskName);
  String selected = view.getSelectedItems(false, "businessMethod");
%><%@ include file="/deskCnList.jspf" %>
