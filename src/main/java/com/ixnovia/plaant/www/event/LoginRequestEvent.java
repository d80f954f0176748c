/*
 * Represents a login on an authenticated request: the user id comes from the container's user
 * principal, the action is always login, and the role is looked up through the ModelManager held
 * in the session under modelManager.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

public class LoginRequestEvent implements RequestEvent {
	HttpServletRequest request;

	public LoginRequestEvent(HttpServletRequest request) {
		this.request = request;
	}

	public String getUserId() {
		return request.getUserPrincipal().getName();
	}

	public HttpServletRequest getRequest() {
		return request;
	}
	
	/**
	 * Requires the modelManager session attribute; a RemoteException from the environment call is
	 * rethrown unchecked.
	 */
	public String getRole() {
		ModelManager modelManager = (ModelManager) request.getSession().getAttribute("modelManager");
		try {
			return modelManager.getEnvironment().getBrowser().getCurrentRole();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("LoginEvent:");
		retVal.append("userid=").append(getUserId());
		return retVal.toString();
	}

	public String getAction() {
		return "login";
	}
}
