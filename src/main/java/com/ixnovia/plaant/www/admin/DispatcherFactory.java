package com.ixnovia.plaant.www.admin;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Instantiates the dispatcher that dispatches to the used JSPs.
 */
public class DispatcherFactory implements ServletContextListener
{
	/** the dispatcher instance */
    private static final Dispatcher dispatcher = new Dispatcher();

    public void contextDestroyed(ServletContextEvent servletContextEvent)
    {
    }

    /**
     * Stores the same static dispatcher that getInstance returns, so context lookups and direct
     * calls share one object.
     */
    public void contextInitialized(ServletContextEvent evt)
    {
        evt.getServletContext()
           .setAttribute(Dispatcher.class.getName(),
                         dispatcher);
    }

    /**
     * Gets the singleton instance of the dispatcher.
     *
     * @param servletContext not used
     * @return Dispatcher that can be used to dispatch to the used JSPs
     */
    public static Dispatcher getInstance(ServletContext servletContext)
    {
        // Ignores the context argument and never returns null.
        return dispatcher;
    }
}
