/*
 * Wraps a servlet request for desk metadata edits such as sort, filter, groups, rules, value lists
 * and aggregates. The sort, filter and groups getters all build the same form with
 * WebUtilities.createFormModel from the whole request, so they differ only in how the caller uses
 * the result. Other values are raw parameter strings, read anew on each call.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.util.WebUtilities;

import javax.servlet.http.HttpServletRequest;

public class MetadataRequestEvent implements RequestEvent {
	HttpServletRequest request;

	public MetadataRequestEvent(HttpServletRequest request) {
		this.request = request;
	}

	public String getDeskName() {
		return request.getParameter("deskName");
	}
	
	public HtmlForm getSortProperties() {
		return WebUtilities.createFormModel(request, null);
	}
	
	public HtmlForm getFilterProperties() {
		return WebUtilities.createFormModel(request, null);
	}
	
	public HtmlForm getGroupsProperties() {
		return WebUtilities.createFormModel(request, null);
	}

	
	public String getAction() {
		return request.getParameter("action");
	}
	
	
	public String getRuleColumnName() {
		return request.getParameter("ruleColumnName");
	}
	
	public String getListValues() {
		return request.getParameter("listValues");
	}
	
	public String getListTexts() {
		return request.getParameter("listTexts");
	}
	
	
	/**
	 * Returns -1 when selectedRule is absent and otherwise its parsed integer, so "2" gives 2; a
	 * non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	public int getSelectedRule() {
		String rule = request.getParameter("selectedRule");
		int retVal = -1;
		if (rule != null) {
			retVal = Integer.valueOf(rule);
		}
		return retVal;
	}
	
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("MetadataEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		retVal.append("deskName=").append(getDeskName());
		return retVal.toString();
	}

	public String getPanelName() {
		return request.getParameter("panelName");
	}

	public String getColumnFunctionAggregate() {
		return request.getParameter("columnFunctionAggregate");
	}
	
	public String getColumnNameAggregate() {
		return request.getParameter("columnNameAggregate");
	}

	public String getColumnNameAggregateGroup() {
		return request.getParameter("columnNameAggregateGroup");
	}

	public HttpServletRequest getRequest() {
		return request;
	}
	

}
