<%@ page contentType="text/html; charset=UTF-8" import="java.io.StringWriter,java.util.ResourceBundle,com.ixnovia.plaant.www.control.ModelManager,com.ixnovia.plaant.www.taglib.Template,com.ixnovia.plaant.www.util.WebUtilities,com.ixnovia.plaant.www.util.Messages,com.ixnovia.plaant.www.model.view.ExceptionHandler" %><%@ taglib uri="/WEB-INF/plaant.tld" prefix="plaant" %><%
  // The screen of the request's action: its title and the pages of its parts.
  WebUtilities.prepareScreen(request);
  Template template = (Template) request.getAttribute("template");
  ModelManager mm = (ModelManager) session.getAttribute("modelManager");
  String res = mm.getResourcesUrl(request);
  ResourceBundle bundle = ResourceBundle.getBundle(mm.getEnvironment().getClientBundleName(), mm.getEnvironment().getLocale());

  // Errors the last action left in the session.
  StringWriter errors = new StringWriter();
  ExceptionHandler handler = new ExceptionHandler();
  handler.setClientBundle(bundle);
  handler.open(request, response, errors);
  handler.processPrint(session);
  handler.close();
%><!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.0 TRANSITIONAL//EN">
<html>
<head>
<title><% if (template.getParam("HtmlTitle") != null) { %><plaant:insert template="template" parameter="HtmlTitle"/><% } %></title>
<link rel="stylesheet" type="text/css" href="<%= res %>/css/styles.css">
<script type="text/javascript" src="<%= res %>/jsConstants"></script>
<script type="text/javascript" src="<%= res %>/js/plaant.js"></script>
</head>
<body>
<div id="loading" class="loading">...</div>
<% if (template.getParam("HtmlHeader") != null) { %><plaant:insert template="template" parameter="HtmlHeader"/><% } %>
<% if (errors.toString().trim().length() > 0) { %><div class="errors"><%= errors %></div><% } %>
<% if (template.getParam("HtmlBody") != null) { %><plaant:insert template="template" parameter="HtmlBody"/><% } %>
<% if (template.getParam("HtmlFooter") != null) { %><plaant:insert template="template" parameter="HtmlFooter"/><% } %>
<%= WebUtilities.createAlertBox(Messages.getMessages(session)) %>
</body>
</html>
