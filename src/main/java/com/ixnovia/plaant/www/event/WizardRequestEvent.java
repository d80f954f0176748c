/*
 * Wraps a servlet request for wizard steps. By default every getter reads plain request
 * parameters. Once setBindataRequestEvent supplies an upload-aware event, parameters and the
 * posted form come from that event instead, so it must be set before the getters are used for
 * values sent in an upload. getRequest always returns the original request.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.util.WebUtilities;

import javax.servlet.http.HttpServletRequest;

public class WizardRequestEvent implements RequestEvent {
	HttpServletRequest request;
	
	BindataRequestEvent bindataRequestEvent;

	public WizardRequestEvent(HttpServletRequest request) {
		this.request = request;
	}

	public String getDeskName() {
		if (bindataRequestEvent != null) {
			return bindataRequestEvent.getDeskName();
		} else {
			return request.getParameter("deskName");
		}
	}
	
	public String getWizardName() {
		if (bindataRequestEvent != null) {
			return bindataRequestEvent.getParameter("wizardName");
		} else {
			return request.getParameter("wizardName");
		}
	}
	
	public String getReportName() {
		if (bindataRequestEvent != null) {
			return bindataRequestEvent.getParameter("reportName");
		} else {
			return request.getParameter("reportName");
		}
	}
	

	
	/**
	 * A wizardInit parameter with any value, even an empty one, marks the request as an init
	 * request.
	 */
	public boolean isInitRequest() {
		if (bindataRequestEvent != null) {
			return bindataRequestEvent.getParameter("wizardInit") != null;
		} else {
			return request.getParameter("wizardInit") != null;
		}
	}
	

	public String getAction() {
		if (bindataRequestEvent != null) {
			return bindataRequestEvent.getParameter("action");
		} else {
			return request.getParameter("action");
		}
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}
	

	/**
	 * With an upload event the form is built from its ImageUpload alone, passing a null request;
	 * otherwise it is built from the request alone.
	 */
	public HtmlForm getSendedForm() {
		if (bindataRequestEvent != null) {
			return WebUtilities.createFormModel(null, bindataRequestEvent.getImageUpload());
		} else {
			return WebUtilities.createFormModel(request, null);
		}
	}
	
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("WizardRequestEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		retVal.append("deskName=").append(getDeskName());
		return retVal.toString();
	}
	
	public void setBindataRequestEvent(BindataRequestEvent bindataRequestEvent) {
		this.bindataRequestEvent = bindataRequestEvent;
	}

}
