/*
 * Wraps every request to log how long it took, along with the via header, the path info, the
 * request parameters and the user principal. Timing covers the whole downstream chain, and the log
 * line is built only after the chain returns. If the chain throws, nothing is logged for that
 * request. Requests over 20000 ms get a critical marker.
 */
package com.ixnovia.plaant.www.util;

import com.ixnovia.util.Log;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Filter that logs the duration, path, parameters and principal of each request.
 */
public final class RequestLogFilter implements Filter {
  private void logMessage(String msg) throws IOException {
    Log.deb(msg, getClass().getName());
  }

  private void logCriticalMessage(String message) throws IOException {
    // The ";!CRITICAL!" suffix is the only thing that distinguishes slow requests in the log.
    logMessage(message + ";!CRITICAL!");
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest httpServRequest = (HttpServletRequest)request;

    long startTime = System.currentTimeMillis();
    // Timing brackets the whole remaining chain, including the servlet and any later filters.
    chain.doFilter(request, response);
    long stopTime = System.currentTimeMillis();

    StringBuffer buffer = new StringBuffer();

    long diff = stopTime-startTime;
    // A 35 ms request to path "/list" with id=7 and no user logs "
    // time:35;/list;id=7;NO_PRINCIPAL".
    buffer.append(" time:" + diff);
    if (httpServRequest.getHeader("via")!=null) {
        buffer.append(";" + httpServRequest.getHeader("via"));
    }

    String pathinfo = httpServRequest.getPathInfo();
    if (pathinfo!=null) {
        buffer.append(";" + pathinfo);
    }
    // Parameters are left out for multipart/form-data bodies; for other requests only the first
    // value of each parameter is logged.
    if (!(request.getContentType()!=null&&request.getContentType().startsWith("multipart/form-data"))) {
        Enumeration en = httpServRequest.getParameterNames();
        while (en.hasMoreElements()) {
            String name  = (String)en.nextElement();
            Object object = httpServRequest.getParameter(name);
            buffer.append(";" + name +"=" + object);
        }
    }
    Principal userPrincipal = httpServRequest.getUserPrincipal();

    if (userPrincipal!=null) {
        buffer.append(";"+userPrincipal.getName());
    } else {
        buffer.append(";NO_PRINCIPAL");
    }

    // requests slower than 20 seconds are flagged as critical
    if (diff>20000L) {
        logCriticalMessage(buffer.toString());
    } else {
        logMessage(buffer.toString());
    }
  }

  public void destroy() {
  }

  public void init(FilterConfig filterConfig) throws ServletException {
  }
}
