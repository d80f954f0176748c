/*
 * Serves one desk's sync report as a download for the current HTTP session. doGet reads the desk
 * name from the request and finds the session's model manager. It takes the report bytes from that
 * desk's reports model and picks a content type from the converter name. A missing manager, a
 * missing report or a failed write all end in a 404 through reportError.
 */
package com.ixnovia.plaant.www.util;

import com.ixnovia.plaant.www.control.ModelManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SyncReporterServlet  extends HttpServlet {
  
	public void init() throws ServletException {
	}	

		private void deliverThumbnail(HttpServletResponse response, String fileName) throws IOException{
		}
		
		/** Processes HTTP GET requests.
		* @param request servlet request
		*  @param response servlet response
		*/
		
		public void doGet(HttpServletRequest request,
					HttpServletResponse response) throws ServletException, IOException {

			String deskName = request.getParameter("deskName");
			// The manager lives in the session under "modelManager"; without it there is no desk
			// model to ask, so the request stops with a 404.
			ModelManager modelManager = (ModelManager)request.getSession().getAttribute("modelManager");
			if(modelManager == null) {
				reportError(response, "Report not available");
				return;
			}
            byte[] data = modelManager.getDeskModel(deskName).getReportsModel().getSyncReport();

			// A null report gets the same 404 and message as a missing manager, so the client
			// cannot tell the two cases apart.
			if(data == null) {
				reportError(response, "Report not available");
				return;
			}
			
            String convertor = modelManager.getDeskModel(deskName).getReportsModel().getCurrentConvertor();
            String mime;
            // The match is exact and case-sensitive: "pdf" gives application/pdf and "rtf" gives
            // application/msword, while "PDF", null or any other name falls through to
            // application/octet-stream.
            if( convertor != null && convertor.equals("pdf") ) {
                mime = "application/pdf";
            }
            else if( convertor != null && convertor.equals("rtf") ) {
                mime = "application/msword";
            }
            else {
                mime = "application/octet-stream";
            }

			try 
			{
				// The buffer is sized to the report, filled, and then copied to the response
				// stream; the content type is set before the first byte is written.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        		baos.write(data);
				//write to the response stream.
        		response.setContentType(mime);
        		baos.writeTo(response.getOutputStream());

    		}catch (IOException ioex) {
    			// A write failure is also answered with a 404, carrying the exception's message.
    			reportError(response, ioex.getMessage());
    		} 		
		}

		/**
		 * Every error path goes through here, so all of them use SC_NOT_FOUND.
		 */
		private void reportError(HttpServletResponse response, final String message) throws IOException {
			response.sendError(HttpServletResponse.SC_NOT_FOUND,message);
		}

}
