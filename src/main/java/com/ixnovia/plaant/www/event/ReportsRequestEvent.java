package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.util.WebUtilities;

import javax.servlet.http.HttpServletRequest;

/**
 * Exposes the action and deskName parameters and the dialog's fields of the request; toString
 * shows only the action.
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
	
	/**
	 * The dialog's fields (fld_ReportsList, fld_ReportStorage, the destination's fields, ...).
	 */
	public HtmlForm getParamForm() {
		return WebUtilities.createFormModel(request, null);
	}
	
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("ReportsRequestEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		return retVal.toString();
	}
	

}
