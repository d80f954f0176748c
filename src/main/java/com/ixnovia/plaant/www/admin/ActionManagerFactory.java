package com.ixnovia.plaant.www.admin;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Instantiates the Set of all known administrative actions.
 */
public class ActionManagerFactory implements ServletContextListener
{
    /** The action manager. */
    private static final ActionManager actionManager = new ActionManager();

    public void contextDestroyed(ServletContextEvent servletContextEvent)
    {
    }

    /**
     * Publishes the shared manager as a context attribute keyed by the class name, for code that
     * looks it up there.
     */
    public void contextInitialized(ServletContextEvent evt)
    {
        evt.getServletContext()
           .setAttribute(ActionManager.class.getName(),
                         actionManager);
    }

    /**
     * Gets the singleton instance of the ActionManager; it is always the same.
     *
     * @return ActionManager initialized Manager that manages all available
     *         actions
     */
    public static ActionManager getInstance(ServletContext servletContext)
    {
        // Returns the static instance whatever context is passed, so it works even before
        // contextInitialized has run.
        return actionManager;
    }
}
