/*
 * Builds a standalone HTML page that previews a form definition. createWebPanel switches the
 * renderer into preview mode and renders the form container. It takes the preview markup and wraps
 * it in html, head and body with a stylesheet link, two nested divs (main and desktop) and a form
 * named data.
 */
package com.ixnovia.plaant.www.util;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.www.forms.WebForm;
import com.ixnovia.plaant.www.forms.WebFormRenderer;

/**
 * Helper class for forms in web builder
 */
public class WebXMLFormBuilderHelper {
  
	public static final String URL_PREFIX = "file:///";
  
	public static String createWebPanel(FormContainer form, String resUrl) throws Exception{
	  // The preview flag is set through the class, not through the renderer built on the next
	  // line.
	  WebFormRenderer.setForPreview(true);
	  WebFormRenderer xfrm = new WebFormRenderer(form, Environment.get());
	  xfrm.setEnvironment(Environment.get());
	  xfrm.setWebResourcesUrl(resUrl);
	  WebForm wfrm = xfrm.produceForm();
	  String frmSt = wfrm.getPreviewForm(resUrl);

	  StringBuffer htmlForm = new StringBuffer();
	    htmlForm.append("<html>");
		htmlForm.append("<head>");
		htmlForm.append("<link type=text/css href=");
		if (resUrl.endsWith("/")) {
			htmlForm.append(URL_PREFIX).append(resUrl).append("css/styles.css").append(" rel=StyleSheet>");
		} else {
			htmlForm.append(URL_PREFIX).append(resUrl).append("/css/styles.css").append(" rel=StyleSheet>");
		}
		htmlForm.append("</head>");
	    htmlForm.append("<body>");
	    htmlForm.append("<div id=main>");
	    htmlForm.append("<div id=desktop class=forms>");
	    htmlForm.append("<form name=data>");
	    htmlForm.append(frmSt);
	    htmlForm.append("</form>");
	    htmlForm.append("</div>");
	    htmlForm.append("</div>");
	    htmlForm.append("</body>");
	    htmlForm.append("</html>");

	  return htmlForm.toString();
	}

 
}
