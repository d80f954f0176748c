package com.ixnovia.plaant.www.admin;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatches to JSPs depending on administrative action.
 */
public class Dispatcher
{
    /**
     * Dispatches to the JSP that displays information about the
     * performed action.
     *
     * @param path outcome of the performed action, may be null; currently the console JSP is always used
     * @param httpServletRequest request that should be dispatched
     * @param httpServletResponse used to write output to the client
     * @param msgs produced by action
     */
    public void dispatch(String path, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Messages msgs)
                  throws IOException, ServletException
    {
        // Both branches forward to /console.jsp, so the outcome an action returns does not change
        // the page shown.
        if (path == null)
        {
            httpServletRequest.getRequestDispatcher("/console.jsp").forward(httpServletRequest, httpServletResponse);
        }
        else
        {
            httpServletRequest.getRequestDispatcher("/console.jsp").forward(httpServletRequest, httpServletResponse);
        }
    }

    /**
     * Gets the Dispatcher stored as an attribute in the servlet context.
     *
     * @return Dispatcher instance
     */
    public static Dispatcher getInstance(ServletContext servletContext)
    {
        // Returns null until DispatcherFactory.contextInitialized has stored the attribute.
        return (Dispatcher)servletContext.getAttribute(Dispatcher.class.getName());
    }

    /**
     * Dispatches to a JSP and displays that an execution failed.
     *
     * @param e produced exception
     * @param httpServletRequest request that should be dispatched
     * @param httpServletResponse used to write output to the client
     * @param msgs produced by action
     */
    public void dispatchException(ActionException e, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Messages msgs)
                           throws IOException, ServletException
    {
        // The exception is kept with the error message so the page can reach its details through
        // Message.getException.
        msgs.addError(e.getMessage(), e);
        httpServletRequest.getRequestDispatcher("/console.jsp").forward(httpServletRequest, httpServletResponse);
    }
}
