<%-- The application's entry: the main servlet's login action, which leads to the crossroads. --%><%
  response.sendRedirect(response.encodeRedirectURL("plaant?action=login"));
%>
