/*
 * Servlet that serves HTML test pages under the tmff path, for checking that submissions come back
 * correctly from several forms on one page and from forms inside inline frames. doGet and doPost
 * share the same dispatch on the type parameter: no type shows the link menu, multiForm and
 * inlineFrames render their pages, and any other value produces an empty response. Every form
 * posts back to tmff with a hidden type field, so a submission returns to the same view that sent
 * it.
 */
package com.ixnovia.development;

import com.ixnovia.plaant.www.util.WebUtilities;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet demonstrates roundtripping of form requests with multiple forms and inline frames.
 *
 */
public class TestMultiFrameForm extends HttpServlet{

    /**
     * Nothing to set up; the servlet keeps no state between requests.
     */
    public void init() throws ServletException{
        
    }

    // Escapes HTML special characters in echoed request values
    private static String escapeHtml(String s){
        // Example: a<b"c becomes a&lt;b&quot;c. The argument must not be null; both callers check
        // for null first.
        StringBuilder sb=new StringBuilder(s.length());
        for(int i=0;i<s.length();i++){
            char c=s.charAt(i);
            switch(c){
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void sendMenu(HttpServletResponse response) throws IOException{
        String mime="text/html";
        response.setContentType(mime);
        PrintWriter out = response.getWriter();
        out.println(WebUtilities.headWithTitle(""));
        out.println("<BODY>");
        out.println("<UL>");
        out.println("<LI>");
        out.println("<A HREF=\"tmff?type=multiForm\">Multiple forms, each with one text field</A>");
        out.println("</LI>");
        out.println("<LI>");
        out.println("<A HREF=\"tmff?type=inlineFrames\">Inline frames, each with one text field</A>");
        out.println("</LI>");
        out.println("</UL>");
        out.println("</BODY>");
        out.println("</HTML>");
    }

    private void sendMultipleForms(HttpServletRequest request,HttpServletResponse response) throws IOException{
        String mime="text/html";
        response.setContentType(mime);
        PrintWriter out = response.getWriter();
        out.println(WebUtilities.headWithTitle(""));
        out.println("<BODY>");
        // Each form submits only its own field, so at most one of these echo lines appears after a
        // submission, and neither appears on the first visit from the menu.
        if(request.getParameter("fld1")!=null)out.println("fld1="+escapeHtml(request.getParameter("fld1")));
        if(request.getParameter("fld2")!=null)out.println("fld2="+escapeHtml(request.getParameter("fld2")));

        out.println("<form name=\"frm1\" action=\"tmff\" method=\"POST\">");
        // Leaving the field fires onBlur, which submits this form without a submit button; the
        // field starts with the value ha1 and does not keep the submitted text.
        out.println("<input type=\"input\" name=\"fld1\" value=\"ha1\" onBlur=\"document.forms('frm1').submit()\"/>");
        out.println("<input type=\"hidden\" name=\"type\" value=\"multiForm\"/>");
        out.println("</form>");

        out.println("<form name=\"frm2\" action=\"tmff\" method=\"POST\">");
        out.println("<input type=\"input\" name=\"fld2\" value=\"ha2\" onBlur=\"document.forms('frm2').submit()\"/>");
        out.println("<input type=\"hidden\" name=\"type\" value=\"multiForm\"/>");
        out.println("</form>");
        
        out.println("<p>");
        out.println("<A HREF=\"tmff\">Menu</A>");
        out.println("</BODY>");
        out.println("</HTML>");
    }

    private void sendInlineFrames(HttpServletRequest request,HttpServletResponse response) throws IOException{
        String mime="text/html";
        response.setContentType(mime);
        PrintWriter out = response.getWriter();
        out.println(WebUtilities.headWithTitle(""));
        out.println("<BODY>");
        // A request with a form parameter is a frame's own content: it renders only that frame's
        // form and returns, while a request without it renders the outer page that holds both
        // frames.
        if(request.getParameter("form")!=null){
            String formName=request.getParameter("form");
            // The form name is written into the markup only after it equals 1 or 2; any other
            // value gives an empty body. The hidden form field makes the posted frame render its
            // own form again.
            if(formName.equals("1")){
                out.println("<form name=\"frm"+formName+"\" action=\"tmff\" method=\"POST\">");
                out.println("<input type=\"input\" name=\"fld"+formName+"\" value=\"ha"+formName+"\""
                         + " onBlur=\"document.forms('frm" + formName+"').submit()\"" + "/>");
                out.println("<input type=\"hidden\" name=\"type\" value=\"inlineFrames\"/>");
                out.println("<input type=\"hidden\" name=\"form\" value=\""+formName+"\"/>");
                out.println("</form>");
            }
            if(formName.equals("2")){
                out.println("<form name=\"frm"+formName+"\" action=\"tmff\" method=\"POST\">");
                out.println("<input type=\"input\" name=\"fld"+formName+"\" value=\"ha"+formName+"\""
                         + " onBlur=\"document.forms('frm" + formName+"').submit()\"" + "/>");
                out.println("<input type=\"hidden\" name=\"type\" value=\"inlineFrames\"/>");
                out.println("<input type=\"hidden\" name=\"form\" value=\""+formName+"\"/>");
                out.println("</form>");
            }
            out.println("</BODY>");
            out.println("</HTML>");
            return;
        }
        
        out.println("<TABLE>");
        
        out.println("<TR>");
        out.println("<TD>");
        // Each frame loads this servlet again with type=inlineFrames and its own form number,
        // which leads into the early-return branch above.
        out.println("<iframe src=\"tmff?type=inlineFrames&form=1\" width=\"200\" height=\"50\"></iframe>");
        out.println("</TD>");
        out.println("</TR>");
        
        out.println("<TR>");
        out.println("<TD>");
        // The paragraph inside the iframe element is fallback content, shown only by browsers that
        // cannot display frames.
        out.println("<iframe src=\"tmff?type=inlineFrames&form=2\" width=\"200\" height=\"50\"><p>inner frame!!!</iframe>");
        out.println("</TD>");
        out.println("</TR>");

        out.println("</TABLE>");

        out.println("<p>");
        out.println("<A HREF=\"tmff\">Menu</A>");
        out.println("</BODY>");
        out.println("</HTML>");
    }

    public void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
		Log.prn("DOGET invoked");
		if(request.getParameter("type")==null){
		    sendMenu(response);
        }
        else{
		    // doPost repeats this dispatch so that the menu links (GET) and the form submissions
		    // (POST) reach the same pages.
		    if(request.getParameter("type").equals("multiForm"))sendMultipleForms(request,response);
		    else if(request.getParameter("type").equals("inlineFrames"))sendInlineFrames(request,response);
        }
    }
    
    public void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
		Log.prn("DOPOST invoked");
		if(request.getParameter("type")==null){
		    sendMenu(response);
        }
        else{
		    if(request.getParameter("type").equals("multiForm"))sendMultipleForms(request,response);
		    else if(request.getParameter("type").equals("inlineFrames"))sendInlineFrames(request,response);
        }
    }
}
