<%@ page contentType="text/html; charset=UTF-8" import="com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.model.DeskModel" %><%
  // Answers the page scripts' requests (plaant?XMLHttpRequest=..): the body of a tree branch
  // (showTreeBranch: branch, deskName, type "columns" or "views").
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String type = request.getParameter("type");
  String branch = request.getParameter("branch");
  DeskModel dm = mm.getDeskModel(request.getParameter("deskName"));
  if ("columns".equals(type)) {
    out.print(dm.getColumnsModel().getColumnsView().getBranchBody(branch, response));
  } else if ("views".equals(type)) {
    out.print(dm.getViewsModel().getViewsView().getBranchBody(branch, response));
  }
%>
