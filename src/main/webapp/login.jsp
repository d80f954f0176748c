<%@ page contentType="text/html; charset=UTF-8" %><%-- The container's login form (realm "plaant"). --%><!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.0 TRANSITIONAL//EN">
<html>
<head><title>plaant</title><link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/css/styles.css"></head>
<body>
<div class="login">
<h2>plaant</h2>
<% if (request.getParameter("error") != null) { %><p class="error">Wrong user name or password.</p><% } %>
<form name="login" method="post" action="<%= response.encodeURL("j_security_check") %>">
<table>
<tr><td>User</td><td><input type="text" name="j_username" size="20"></td></tr>
<tr><td>Password</td><td><input type="password" name="j_password" size="20"></td></tr>
</table>
<p><input type="submit" value="Login"></p>
</form>
</div>
</body>
</html>
