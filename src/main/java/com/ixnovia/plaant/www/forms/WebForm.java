/*
 * Contract for forms that return edit markup for a DeskModel and servlet response, optionally for
 * a given record, and preview markup from a resource URL.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.www.model.DeskModel;

import javax.servlet.http.HttpServletResponse;

public interface WebForm {
    public String getEditForm(DeskModel deskman,HttpServletResponse response) throws Exception;
    public String getEditForm(DeskModel deskman,HttpServletResponse response,RecordConnector rec) throws Exception;
    public String getPreviewForm(String resourceUrl) throws Exception;
}
