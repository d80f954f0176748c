package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * Exposes the action and deskName parameters of the request; toString shows only the action.
 */
public class ReportsRequestEvent implements RequestEvent {
	HttpServletRequest request;

	public ReportsRequestEvent(HttpServletRequest request) {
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
	
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("ReportsRequestEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		return retVal.toString();
	}
	

}
