/*
 * Wraps a servlet request for settings actions, returning the action, desk name and list values
 * and texts as raw parameter strings read on each call; toString shows the action and desk name.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;

import javax.servlet.http.HttpServletRequest;

public class SettingsRequestEvent implements RequestEvent {
	HttpServletRequest request;

	public SettingsRequestEvent(HttpServletRequest request) {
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
	
	/**
	 * Values and texts arrive as separate parameters; any pairing between them is left to the
	 * caller.
	 */
	public String getListValues() {
		return request.getParameter("listValues");
	}
	
	
	public String getListTexts() {
		return request.getParameter("listTexts");
	}
	
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("SettingsEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		retVal.append("deskName=").append(getDeskName());
		return retVal.toString();
	}
	

}
