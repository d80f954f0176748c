/*
 * Builds the HTML shown in ErrorDialog's details pane. It has a paragraph with the exception
 * message and, for a ValidationException, a list of fields. Each field has an amber arrow if it is
 * a warning and a red arrow otherwise, plus a link whose href is fieldName and whose text is
 * fieldHumanName. A null exception gives an empty html body.
 */
package com.ixnovia.plaant.swing.dialogs.errors;

import com.ixnovia.plaant.businessFunctions.ValidationException;

import java.util.Collection;
import java.util.Iterator;

public class ExceptionHTMLCreator {

	
	public static String createHTML(Exception excp) {
		
		StringBuffer buffer = new  StringBuffer();
		buffer.append("<html><body>");
		if (excp != null) {
			buffer.append("<p>").append(excp.getMessage()).append("</p>");
		}
		
		if (excp instanceof ValidationException) {
			ValidationException vaxp = (ValidationException) excp;
			
			Collection collection = vaxp.getFields();
			
			if(collection != null && !collection.isEmpty()) {
				buffer.append("<ul>");
				Iterator iter = collection.iterator();
				while (iter.hasNext()) {
					ValidationException.Field field = (ValidationException.Field) iter.next();
					buffer.append("<li>");
					
					// The warning flag of the field alone picks the arrow colour, not the warning
					// state of the exception.
					if(field.warning) {
						buffer.append("<font color=\"#ffcc00\">---></font>");
					}else {
						buffer.append("<font color=\"red\">---></font>");
					}
					buffer.append("<a href=\"").append(field.fieldName).append("\">").append(field.fieldHumanName).append("</a>");
					buffer.append(" : ").append(field.msg).append("</li>");
				}
				buffer.append("</ul>");
			}
		}
		
		buffer.append("</body></html>");
		
		return buffer.toString();
	}
	
}
