/*
 * Wraps a servlet request for account actions, reading the action, user id and the current, new
 * and repeated password straight from request parameters on each call; toString reports only the
 * action and user id.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;

import javax.servlet.http.HttpServletRequest;

public class AccountRequestEvent implements RequestEvent {
	HttpServletRequest request;

	public AccountRequestEvent(HttpServletRequest request) {
		this.request = request;
	}

	public String getAction() {
		return request.getParameter("action");
	}

	public String getUserId() {
		return request.getParameter("userId");
	}
	
	public String getPassword() {
		return request.getParameter("password");
	}

	public String getNewPassword() {
		return request.getParameter("passwordNew");
	}
	
	public String getRepeatedPassword() {
		return request.getParameter("passwordRepeated");
	}
	

	/**
	 * Password values are never appended, so logging this event does not print them.
	 */
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("AccountEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		retVal.append("userName=").append(getUserId());
		return retVal.toString();
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}
	

}
