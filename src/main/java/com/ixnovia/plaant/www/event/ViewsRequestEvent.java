/*
 * Wraps a servlet request for managing saved views, returning the action, desk name, view path and
 * the current and new view names as parameter strings read on each call.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;

import javax.servlet.http.HttpServletRequest;

public class ViewsRequestEvent implements RequestEvent {
	HttpServletRequest request;

	public ViewsRequestEvent(HttpServletRequest request) {
		this.request = request;
	}

	public String getAction() {
		return request.getParameter("action");
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}
	
	public String getDeskName() {
		return request.getParameter("deskName");
	}
	
	public String getViewPath() {
		return request.getParameter("viewPath");
	}
	
	public String getNewViewName() {
		return request.getParameter("newViewName");
	}
	
	public String getViewName() {
		return request.getParameter("viewName");
	}
	/**
	 * Only the exact string true in treeFolder counts; a missing parameter, TRUE or 1 all give
	 * false.
	 */
	public boolean isFolder() {
		String tf = request.getParameter("treeFolder");
		return tf != null && tf.equals("true");
	}

	
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("ViewsRequestEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		return retVal.toString();
	}
	

}
