/*
 * Wraps a servlet request for desk table actions, reading desk name, search text and sort column
 * from parameters and collecting selected rows from parameters named selRow followed by a row
 * index. An action set through setProgrammaticAction overrides the submitted action parameter for
 * all later getAction calls, including the one in toString.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class DeskTableRequestEvent implements RequestEvent {
	HttpServletRequest request;
	private String programmaticAction;

	public DeskTableRequestEvent(HttpServletRequest request) {
		this.request = request;
	}

	public String getDeskName() {
		return request.getParameter("deskName");
	}

	public String getAction() {
		String action = request.getParameter("action");
		if (programmaticAction != null) {
			return programmaticAction;
		}
		return action;
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Keys are the row indexes parsed from each selRow<n> parameter name, each mapped to true, so
	 * selRow3 and selRow7 give {3=true, 7=true}; the text after selRow must be an integer or
	 * parseInt throws.
	 */
	public HashMap getSelPageModel() {
		//Get selected rows in this page (selRow index)
		HashMap selPageModel = new HashMap();
		Enumeration enumSel = request.getParameterNames();
		while (enumSel.hasMoreElements()) {
			String parName = (String) enumSel.nextElement();
			if (parName.startsWith("selRow")) {
				int selIdx = Integer.parseInt(parName.substring("selRow".length()));
				selPageModel.put(new Integer(selIdx), new Boolean(true));
			}
		}
		return selPageModel;
	}

	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("TableEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		retVal.append("deskName=").append(getDeskName());
		return retVal.toString();
	}

	// Search text 
	public String getSearchField() {
		return request.getParameter("searchField");
	}
	
	/**
	 * True when any selRow parameter was sent or tableWithSelection is present with any value,
	 * even with no rows selected.
	 */
	public static boolean withSelection(HttpServletRequest req) {
		Enumeration en = req.getParameterNames();
		while (en.hasMoreElements()) {
			String parName = (String) en.nextElement();
			if (parName.startsWith("selRow")) {
				return true;
			}
		}
		if (req.getParameter("tableWithSelection") != null) {
			return true;
		} else {
			return false;
		}
	}

	public String getSortColumnName() {
		return request.getParameter("sortColumnName");
	}

	public void setProgrammaticAction(String programmaticAction) {
		this.programmaticAction = programmaticAction;
	}

}
