package com.ixnovia.plaant.www.admin;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that allows to perform administrative actions on a plaant application.
 */
public class AdminConsoleServlet extends HttpServlet
{
    /** prefix used for form actions */
    private static final String ACTION_PREFIX = "action_";

    /** manager that is used to execute administrative actions */
    private ActionManager actionManager;

    /** manager that is used to dispatch to JSPs */
    private Dispatcher dispatcher;

    /**
     * Initializes the servlet and gets all necessary dependencies.
     *
     * @param servletConfig registers to be able to access dependencies registered as attributes in the context
     */
    public void init(ServletConfig servletConfig) throws ServletException
    {
    	// Both factories hand out their static instances, so these calls do not depend on the
    	// listeners having stored anything yet.
    	actionManager = ActionManagerFactory.getInstance(servletConfig.getServletContext());
        dispatcher = DispatcherFactory.getInstance(servletConfig.getServletContext());
    }

    /**
     * Performs a new GET request and displays the GUI of the administration console.
     *
     * @param httpServletRequest used to get request specific dependencies
     * @param httpServletResponse used to write the response to the client
     */
    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
                  throws ServletException, IOException
    {
        Messages msgs = new Messages();
        // The console page reads the messages from this request attribute. A GET performs no
        // action, so the list stays empty.
        httpServletRequest.setAttribute(Messages.class.getName(), msgs);
        dispatcher.dispatch(null, httpServletRequest, httpServletResponse, msgs);
    }

    /**
     * Performs a new POST request.  Tries to find the action that should be
     * performed, gets the action object and lets it perform the action.
     *
     * @param httpServletRequest used to get request specific dependencies
     * @param httpServletResponse used to write the response to the client
     */
    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
                   throws ServletException, IOException
    {
        String actionName;
        Action action;
        Messages msgs;

        // Only the first parameter starting with "action_" counts. The order of parameter names is
        // up to the container, so a form should submit just one such parameter.
        actionName = findActionName(httpServletRequest.getParameterNames());
        action = actionManager.getAction(actionName);
        msgs = new Messages();

        try
        {
            String nextPage;

            // A POST with no name or an unknown name still renders the console, with no messages.
            if (action != null)
            {
                nextPage = action.perform(httpServletRequest, msgs);
            }
            else
            {
                nextPage = null;
            }

            // This must be set before forwarding, because the page reads it while the forward
            // runs.
            httpServletRequest.setAttribute(Messages.class.getName(), msgs);
            dispatcher.dispatch(nextPage, httpServletRequest, httpServletResponse, msgs);
        }
        catch (ActionException e)
        {
            dispatcher.dispatchException(e, httpServletRequest, httpServletResponse, msgs);
        }
    }

    /**
     * Finds the name of the action that should be performed.
     *
     * @param e with the parameter names
     * @return name of the action that corresponds to the first value in the parameter names starting with
     *         "action_". Null if we have not found any action name.
     */
    private static String findActionName(Enumeration e)
    {
        String name;

        while (e.hasMoreElements())
        {
            name = (String)e.nextElement();

            // For example, "action_resetMemoryRepository" yields "resetMemoryRepository". A
            // parameter named just "action_" yields an empty name, which matches no registered
            // action.
            if (name.startsWith(ACTION_PREFIX))
            {
                return name.substring(ACTION_PREFIX.length());
            }
        }

        return null;
    }
}
