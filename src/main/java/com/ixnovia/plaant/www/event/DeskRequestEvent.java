/*
 * Wraps a servlet request for desk actions, exposing named parameters as strings and turning
 * key-bearing ones into PlaantUniqueKey objects through WebUtilities.createPuk. The posted form is
 * built by WebUtilities.createFormModel from the request alone. The submit field name is split
 * into an optional key and a field name. Values are read afresh from the request on each call;
 * nothing is cached.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.www.HtmlForm;
import com.ixnovia.plaant.www.HtmlFormField;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.util.WebUtilities;
import com.ixnovia.util.db.fsdb.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class DeskRequestEvent implements RequestEvent {
	HttpServletRequest request;

	public DeskRequestEvent(HttpServletRequest request) {
		this.request = request;
	}
	
	public HtmlForm getSendedForm() {
		return WebUtilities.createFormModel(request, null);
	}

	public String getDeskName() {
		return request.getParameter("deskName");
	}

	
	public String getBindataField() {
		return request.getParameter("binDataField");
	}
	
	public String getInnerDeskName() {
		return request.getParameter("innerDeskName");
	}

	public String getRefField() {
		return request.getParameter("referenceField");
	}
	
	public String getDeskReferenced() {
		return request.getParameter("deskReferenced");
	}
	
	/**
	 * Splits uniqueKeysReferenced on semicolons, sizing the array from countTokens before the loop
	 * and filling it in token order with one createPuk call per token.
	 */
	public PlaantUniqueKey[] getUniqueKeysReferenced() {
		String puks = request.getParameter("uniqueKeysReferenced");
		StringTokenizer st = new StringTokenizer(puks, ";");
		PlaantUniqueKey[] retVal = new PlaantUniqueKey[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			retVal[i] = WebUtilities.createPuk(st.nextToken());
			i++;
		}
		return retVal;
	}
	
	public String getViewType() {
		return request.getParameter("viewType");
	}
	
	public String getViewPath() {
		return request.getParameter("viewPath");
	}
	
	public String getViewName() {
		return request.getParameter("viewName");
	}
	
	
	public String getPanelName() {
		return request.getParameter("panelName");
	}
	
	public String getAction() {
		return request.getParameter("action");
	}
	
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("DeskManEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		retVal.append("deskName=").append(getDeskName());
		return retVal.toString();
	}


	/**
	 * Expects names like fld_<key>_<name>: after the fld_ prefix is dropped, the text before the
	 * first underscore builds the key and the rest is the field name, so fld_12_city gives a key
	 * from "12" and the name city. With no underscore, as in fld_city, the key stays null and city
	 * is the name. Names without the prefix give null, and the parameter must be present.
	 */
	public HtmlFormField getSubmitFieldName() {
		//example: fld_uniquekey_fieldname
		String fld = request.getParameter("submitFieldName");
		if (!fld.startsWith("fld_")) {
			return null;
		}
		String fldId = fld.substring("fld_".length());
		int pos = fldId.indexOf("_");
		PlaantUniqueKey puk = null;
		String name = null;
		if (pos != -1) {
			String pukString = fldId.substring(0, pos);
			puk = WebUtilities.createPuk(pukString);
			name = fldId.substring(pos + 1);
		} else {
			name = fldId;
		}
		return new HtmlFormField(name, puk, null, null);
	}
	
	public PlaantUniqueKey getOwnerUniqueKey() {
		return WebUtilities.createPuk(request.getParameter("ownerUniqueKey"));
	}
	
	public PlaantUniqueKey getUniqueKey() {
		return WebUtilities.createPuk(request.getParameter("uniqueKey"));
	}


	public HttpServletRequest getRequest() {
		return request;
	}
	

}
