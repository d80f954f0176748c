/*
 * Wraps a servlet request for choosing a preview view, returning the action, desk name, private
 * and public preview view names, and the list values and texts as raw parameter strings read on
 * each call.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;

import javax.servlet.http.HttpServletRequest;

public class SelectPreviewRequestEvent implements RequestEvent {
	HttpServletRequest request;

	public SelectPreviewRequestEvent(HttpServletRequest request) {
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
	
	public String getPreviewViewName() {
		return request.getParameter("previewViewName");
	}
	
	public String getPublicPreviewViewName() {
		return request.getParameter("publicPreviewViewName");
	}
	
	public String getListValues() {
		return request.getParameter("listValues");
	}
	
	public String getListTexts() {
		return request.getParameter("listTexts");
	}

	/**
	 * Uses the label QuickPreviewRequestEvent rather than the class name and appends only the
	 * action, so searches in logs must use that label.
	 */
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("QuickPreviewRequestEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		return retVal.toString();
	}
	

}
