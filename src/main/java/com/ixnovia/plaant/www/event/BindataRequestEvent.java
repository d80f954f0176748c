/*
 * Reads request parameters for binary data uploads, choosing the source once in the constructor. A
 * multipart/form-data request is parsed into an ImageUpload, and every getter then reads
 * parameters, file names and content from it. Any other request is read through plain
 * getParameter. File name and content exist only for multipart requests, so for other requests
 * those two getters return null.
 */
package com.ixnovia.plaant.www.event;

import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.util.ImageUpload;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class BindataRequestEvent implements RequestEvent {
	HttpServletRequest request;
	ImageUpload imageUpload;

	public BindataRequestEvent(HttpServletRequest request) {
		this.request = request;
		// getContentType may be null for a request without a body, hence the null check before
		// startsWith; an IOException from parsing is rethrown unchecked so the constructor
		// declares no exception.
		if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
			try {
				imageUpload =  new ImageUpload(request);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public String getAction() {
		if (imageUpload != null) {
			return imageUpload.getParameter("action");
		} else {
			return request.getParameter("action");
		}
	}
	

	public HttpServletRequest getRequest() {
		return request;
	}
	

	public String getDeskName() {
		if (imageUpload != null) {
			return imageUpload.getParameter("deskName");
		} else {
			return request.getParameter("deskName");
		}
	}

	public String getParameter(String parameterName) {
		if (imageUpload != null) {
			return imageUpload.getParameter(parameterName);
		} else {
			return request.getParameter(parameterName);
		}
	}

	public String getFileName(String parameterName) {
		if (imageUpload != null) {
			return imageUpload.getFileName(parameterName);
		} else {
			return null;
		}
	}
	
	public byte[] getContent(String parameterName) {
		if (imageUpload != null) {
			return imageUpload.getImageContent(parameterName);
		} else {
			return null;
		}
	}

	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("BindataRequestEvent:");
		retVal.append("actionType=").append(getAction()).append(";");
		return retVal.toString();
	}
	
	public ImageUpload getImageUpload() {
		return imageUpload;
	}
	

}
