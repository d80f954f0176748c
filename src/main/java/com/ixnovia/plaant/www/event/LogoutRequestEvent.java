/*
 * Represents a logout with a fixed action name; it holds no request, so getRequest returns null.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;

import javax.servlet.http.HttpServletRequest;

public class LogoutRequestEvent implements RequestEvent {
	public String toString() {
		return "LogOutEvent()";
	}

	public HttpServletRequest getRequest() {
		return null;
	}
	
	public String getAction() {
		return "logout";
	}

}
