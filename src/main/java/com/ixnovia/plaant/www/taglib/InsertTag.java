/*
 * A JSP tag that inserts one named parameter of a page template. The Template is read from the
 * request attribute "template", and the tag's "parameter" attribute picks a TemplateParameter from
 * it. When that parameter is marked direct, its value is printed into the page as text. Otherwise
 * the value is taken as a path and included through the request dispatcher.
 */
package com.ixnovia.plaant.www.taglib;

import com.ixnovia.util.Log;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class represents insert tag (com.ixnovia.plaant.www.taglib.InsertTag).
 */
public class InsertTag extends TagSupport {
    private boolean                 directInclude  = false;
    private String                  parameter      = null;
    private String                  templateName   = null;
    private Template                template       = null;
    private TemplateParameter       templateParam  = null;

    /**
     * Sets template name
     */
    public void setTemplate(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Sets template parameter
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * Processes start tag actions
     */
    public int doStartTag() {
        // The result fields are reset on each start so that values from an earlier use of this
        // handler cannot leak into this one.
        template = null;
        templateParam = null;
        directInclude = false;
        try {
            if (templateName != null) {
                // The template is looked up only when a template attribute was set on the tag.
                template = (Template)pageContext.getRequest().getAttribute("template");
            }
        }
        catch (NullPointerException e) {
            Log.err("Error extracting template from session: " + e);
        }
        if (parameter != null && template != null) {
            templateParam = template.getParam(parameter);
        }
        if (templateParam != null) {
            directInclude = templateParam.isDirect();
        }
        // The tag body is never evaluated; all output is produced in doEndTag.
        return SKIP_BODY;
    }

    /**
     * Handles end tag
     */
    public int doEndTag() throws JspTagException {
        try {
            // Flushing first puts output already written by the page ahead of what the included
            // resource writes.
            pageContext.getOut().flush();
        } catch ( Exception e ) { }

        try {
            if (directInclude && templateParam != null) {
                pageContext.getOut().println(templateParam.getValue());
            } else {
                if (templateParam != null && templateParam.getValue() != null) {
                // If the parameter is missing or has a null value, nothing is inserted.
                pageContext.getRequest().getRequestDispatcher(templateParam.getValue()).include(pageContext.getRequest(), pageContext.getResponse());
                }
            }
        } catch (Throwable ex) {
            // Errors are logged and swallowed, and EVAL_PAGE lets the rest of the page render even
            // when the insert fails.
            Log.err(ex);
        }
        return EVAL_PAGE;
    }
}
