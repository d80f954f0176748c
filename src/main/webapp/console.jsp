<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ixnovia.plaant.www.admin.Message,com.ixnovia.plaant.www.admin.Messages,com.ixnovia.plaant.www.admin.ActionManager" %><%!
  String filter(String s) {
    return s == null ? "" : s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
  }
%><%
  // The admin console: the messages of the last action and one button per administrative action
  // (posted as action_<name>).
  Messages msgs = (Messages) request.getAttribute(Messages.class.getName());
%><!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.0 TRANSITIONAL//EN">
<html>
<head><title>plaant console</title><link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/css/styles.css"></head>
<body>
<h2>plaant console</h2>
<ul class="consoleMessages">
<%
  if (msgs != null) {
    for (Iterator it = msgs.getMessages().iterator(); it.hasNext();) {
      Message m = (Message) it.next();
      String cls = m.getType() == Message.ERROR ? "error" : (m.getType() == Message.WARNING ? "warning" : "info");
%><li class="<%= cls %>"><%= filter(m.getMessage()) %><% if (m.getException() != null) { %> (<%= filter(m.getException().toString()) %>)<% } %></li>
<%
    }
  }
%></ul>
<form method="post" action="<%= response.encodeURL(request.getContextPath() + "/console") %>">
<%
  for (Iterator it = ActionManager.actions.keySet().iterator(); it.hasNext();) {
    String name = (String) it.next();
%><p><input type="submit" name="action_<%= filter(name) %>" value="<%= filter(name) %>"></p>
<%
  }
%></form>
</body>
</html>
