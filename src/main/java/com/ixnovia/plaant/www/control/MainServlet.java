/*
 * Handles every GET and POST through three stages in fixed order: a login check that may redirect,
 * an Ajax branch that forwards to XMLHttpRequest.jsp, and otherwise action processing through
 * RequestProcessor and ActionMappings. Each session gets one ModelManager, created lazily under a
 * lock on the session and kept in its modelManager attribute. Action processing ends in a redirect
 * to a computed URL or, when none is produced, a forward to template.jsp.
 */
package com.ixnovia.plaant.www.control;

import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.desc.ActionMappings;
import com.ixnovia.util.Log;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Central servlet for plaant.  All kinds of actions can be performed using
 * this servlet (using action parameter).
 */
public class MainServlet extends HttpServlet 
{
    /**
     * Kept to reach the servlet context when forwarding to template.jsp and when initializing a
     * new ModelManager.
     */
    private ServletConfig servletConfig;

    public void init(ServletConfig servletConfig) throws ServletException 
    {
        // Calling super.init stores the config in GenericServlet, which getServletConfig in
        // handleAjax depends on.
        super.init(servletConfig); 
        this.servletConfig = servletConfig;
    }
    
    /**
     * Handles logins and Ajax requests, otherwise processes the requested action.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
               throws ServletException, IOException 
    {
        Log.deb("***MainServlet:selected action=" + request.getParameter("action"), 
                this.getClass().getName());

        // Login handling comes first so a fresh login is redirected before any action or Ajax
        // request is served.
        if (handleNewLogin(request, response))
        {
            return;
        }
        
        // Only requests that were not redirected reach here; a forwarded Ajax request must not
        // also run processRequest, since the response is already committed.
        if (handleAjax(request, response))
        {
            return;
        }
        
        processRequest(request, response);
    }

    /**
     * Process a requested action by calling the matching command, then
     * redirects to the resulting URL or forwards to template.jsp if there is none.
     * 
     * @param request * @param response
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response)
                         throws ServletException, IOException 
    {        
        String redirectURL;

        try 
        {
            RequestEvent requestEvent = RequestProcessor.processRequest(request);
            Log.deb("requestEvent:" + requestEvent, this.getClass().getName());
            // A URL left in the interactiveFilterUrl request attribute during processing takes
            // precedence over the mapping's redirect.
            redirectURL = (String)request.getAttribute("interactiveFilterUrl");

            if (redirectURL == null)
            {
                redirectURL = ActionMappings.createRedirectURL(requestEvent);
            }
        }
        catch (Exception ex)
        {
            // Only unchecked exceptions are logged here; every exception is still stored on the
            // request and mapped to a redirect URL.
            if (ex instanceof RuntimeException)
            {
                Log.err(ex);
            }

            RequestProcessor.storeRequestException(ex, request);
            redirectURL = ActionMappings.createRedirectURL(ex, request);
        }

        // A null URL, from the normal or the exception path, means render in place by forwarding
        // to template.jsp.
        if (redirectURL == null)
        {
            Log.deb(">>forward:" + request.getParameter("action"));
            this.servletConfig.getServletContext()
                              .getRequestDispatcher("/template.jsp")
                              .forward(request, response);
        }
        else
        {
            Log.deb(">>redirect:" + redirectURL);
            // encodeRedirectURL may add the session id to the URL when the client does not use
            // cookies.
            response.sendRedirect(response.encodeRedirectURL(redirectURL));
        }
    }
    
    /*
     * Handles Ajax contexts by forwarding to XMLHttpRequest.jsp
     */
    private boolean handleAjax(HttpServletRequest request, HttpServletResponse response)
    {
        try 
        {
            // The mere presence of the XMLHttpRequest parameter selects the Ajax branch; its value
            // is ignored.
            if (request.getParameter("XMLHttpRequest") == null)
            {
                return false;
            }
            
            getServletConfig().getServletContext().getRequestDispatcher("/XMLHttpRequest.jsp").forward(request, response);
            
            return true;
        }
        catch (Exception ex) 
        {
            throw new RuntimeException(ex);
        }
    }

    /*
     * New Login detected: depending on need redirect to another page.
     * 
     * @param request * @param response
     * 
     * @return Returns true if a new redirect was issued
     */
    private boolean handleNewLogin(HttpServletRequest request, HttpServletResponse response)
    {
        try 
        {
            // Ensures the session's ModelManager exists and is initialized before the new-login
            // check runs.
            getModelManager(request);
            // On a new login the desk tree is built up front; the user is then sent to
            // changePassword when the user tree's checkPassword accepts the principal's name with
            // an empty string, otherwise to crossroads.
            if (RequestProcessor.checkForNewLogin(request))
            {
                // init user environment
                getModelManager(request)
                    .getEnvironment()
                    .getBrowser()
                    .getDeskTree(); // force init
    
                if (getModelManager(request)
                    .getEnvironment()
                    .getUserTree()
                    .checkPassword(request.getUserPrincipal().getName(), "")) 
                {
                    response.sendRedirect(response.encodeRedirectURL("plaant?action=changePassword"));
                    Log.deb(">>redirect after new login:ChangePassword");
                    return true;
                }
                else 
                {
                    response.sendRedirect(response.encodeRedirectURL("plaant?action=crossroads"));
                    Log.deb(">>redirect after new login:Crossroads");
                    return true;
                }
            }
            else if (request.getParameter("action") != null 
                && request.getParameter("action").equals("login") ) 
            {
                // An explicit login action on a session that is not new goes straight to
                // crossroads without touching the user environment.
                response.sendRedirect(response.encodeRedirectURL("plaant?action=crossroads"));
                Log.deb(">>redirect after login on existing session:Crossroads");
                return true;
            }
            else 
            {
                return false;
            }
        }
        catch (Exception ex) 
        {
            Log.err(ex);
            throw new RuntimeException(ex);
        }
    }
    
    private ModelManager getModelManager(HttpServletRequest request)
    {
        HttpSession httpSession = request.getSession();
        // Locking on the session keeps concurrent requests from each creating a ModelManager; init
        // and parameter preparation finish before the lock is released.
        synchronized (httpSession)
        {
            ModelManager modelManager = (ModelManager)httpSession.getAttribute("modelManager");
    
            if (modelManager == null)
            {
                modelManager = new ModelManager();
                httpSession.setAttribute("modelManager", modelManager);
                modelManager.init(this.servletConfig.getServletContext(), request);
                modelManager.prepareApplicationParameters(request);
            }
    
            return modelManager;
        }
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp)
                throws ServletException, IOException
    {
        // POST is handled exactly like GET.
        doGet(req, resp);
    }
}
