/*
 * Looks up the DbBrowserBean home through JNDI, creates a bean from it and asks it to reload the
 * project, recording success as an info message. Naming, remote and create failures are wrapped in
 * ActionException, which AdminConsoleServlet routes to the dispatcher's error page. Once opened,
 * the JNDI context is closed on every path.
 */
package com.ixnovia.plaant.www.admin.actions;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.www.admin.Action;
import com.ixnovia.plaant.www.admin.ActionException;
import com.ixnovia.plaant.www.admin.Messages;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpServletRequest;

/**
 * Action that reloads the application.
 */
public class ReloadApplicationAction implements Action
{
    public String perform(HttpServletRequest request, Messages messages) throws ActionException
    {
        InitialContext ctx = null;
        try
        {
            ctx = new InitialContext();
            // narrow turns the looked-up object, which may be a remote stub, into the home type; a
            // plain cast alone can fail for such stubs.
            DbBrowserHome dbHome = (DbBrowserHome)PortableRemoteObject.narrow(ctx.lookup("DbBrowserBean"),
                                                                              DbBrowserHome.class);
            DbBrowser dbb = dbHome.create();
            dbb.reloadProject();
            messages.addInfo("Project reloaded");

            // This outcome goes to Dispatcher.dispatch, which forwards to console.jsp for null and
            // non-null outcomes alike.
            return "projectReloaded";
        }
        catch (NamingException e)
        {
            throw new ActionException(e);
        }
        catch (RemoteException e)
        {
            throw new ActionException(e);
        }
        catch (CreateException e)
        {
            throw new ActionException(e);
        }
        finally
        {
            // ctx stays null if the InitialContext constructor throws, so close is tried only on a
            // context that exists.
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    // Closing the context does not change the outcome of the action.
                }
            }
        }
    }
}
