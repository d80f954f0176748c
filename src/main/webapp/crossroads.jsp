<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,javax.swing.tree.DefaultMutableTreeNode,com.ixnovia.util.ResourceBundleHelper,com.ixnovia.plaant.dbdef.CatalogNode,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.util.Messages,com.ixnovia.plaant.www.model.view.CrossroadsView,com.ixnovia.plaant.businessFunctions.CustomHtmlModel" %><%!
  // Writes the desks of the desk tree as links to their tables, folders as nested lists.
  void writeDesks(DefaultMutableTreeNode node, StringBuffer sb, HttpServletResponse response) {
    sb.append("<ul>");
    for (int i = 0; i < node.getChildCount(); i++) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
      CatalogNode cn = (CatalogNode) child.getUserObject();
      sb.append("<li>");
      if ("desk".equals(cn.getType())) {
        sb.append("<a class=\"desk\" href=\"" + response.encodeURL("plaant?action=desk&deskName=" + cn.getName()
            + "&viewType=table&panelName=table").replaceAll("&", "&amp;") + "\" onClick=\"showLoad()\">"
            + Messages.filter(cn.toString()) + "</a>");
      } else {
        sb.append(Messages.filter(cn.toString()));
      }
      if (child.getChildCount() > 0) {
        writeDesks(child, sb, response);
      }
      sb.append("</li>");
    }
    sb.append("</ul>");
  }
%><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  ResourceBundle bundle = ResourceBundle.getBundle(mm.getEnvironment().getClientBundleName(), mm.getEnvironment().getLocale());
  CustomHtmlModel custom = mm.getCustomCrossroadsHtmlModel();
  StringBuffer desks = new StringBuffer();
  writeDesks((DefaultMutableTreeNode) mm.getEnvironment().getBrowser().getDeskTree(), desks, response);
%>
<form name="data" method="post" action="<%= response.encodeURL("plaant") %>">
<input type="hidden" name="action" value="crossroads">
</form>
<div class="crossroads">
  <h2><%= ResourceBundleHelper.getString(bundle, "Crossroads") %></h2>
  <div class="preferred"><%= CrossroadsView.getHtmlCrossroadsBody(request, response) %></div>
  <div class="deskTree"><h3><%= ResourceBundleHelper.getString(bundle, "Desks") %></h3><%= desks %></div>
<%
  if (custom != null) {
    try {
      out.println(custom.runBusinessMethod().toHtmlString());
    } catch (Exception e) {
      out.println(Messages.filter(e.getMessage()));
    }
  }
%>
</div>
