<%@ page contentType="text/html; charset=UTF-8" import="com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.util.Messages" %><%
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
%>
<div class="footer">
  <%= Messages.filter(mm.getApplicationName()) %> <%= Messages.filter(mm.getApplicationVersion()) %>
  <% if (mm.getApplicationLicensedFor() != null) { %>&middot; <%= Messages.filter(mm.getApplicationLicensedFor()) %><% } %>
  &middot; plaant <%= Messages.filter(mm.getPlaantVersion()) %> (<%= Messages.filter(mm.getPlaantBuild()) %>)
</div>
