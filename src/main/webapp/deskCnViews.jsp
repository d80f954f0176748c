<%@ page contentType="text/html; charset=UTF-8" import="com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String deskName = request.getParameter("deskName");
  DeskModel dm = mm.getDeskModel(deskName);
  String tree = dm.getViewsModel().getViewsView().getViewNamesTreeAsHtml(request, true, response);
  String selected = dm.getCatalogNodesModel().getCatalogNodesView().getSelectedItems(false, "view");
%><%@ include file="/deskCnList.jspf" %>
