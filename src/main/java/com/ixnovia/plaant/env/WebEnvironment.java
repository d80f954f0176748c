/*
 * SimpleEnvironment that also holds the current HTTP request, its session, the request event and a
 * business method in plain settable fields. Each getter returns null until its setter is called.
 * The no-arg parent constructor is used, so service lookups run with null context properties.
 */
package com.ixnovia.plaant.env;

import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.www.RequestEvent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebEnvironment extends SimpleEnvironment {
  private HttpSession session;
  private RequestEvent event;
  private HttpServletRequest request;
  private BusinessMethod bm;

  public RequestEvent getEvent()
  {
    return this.event;
  }
  public HttpServletRequest getRequest() {
    return this.request;
  }
  public HttpSession getSession() {
    return this.session;
  }

  public void setEvent(RequestEvent event) {
    this.event = event;
  }
  public void setRequest(HttpServletRequest request) {
    this.request = request;
  }
  public void setSession(HttpSession session) {
    this.session = session;
  }

  public BusinessMethod getBm()
  {
    return this.bm;
  }

  public void setBm(BusinessMethod bm)
  {
    this.bm = bm;
  }
}
