/*
 * Gets a DbBrowser bean from the DbBrowserBean home found in JNDI and has it reset its memory
 * repository, then adds an info message for the console. Each checked failure from lookup, bean
 * creation or the remote call becomes an ActionException for the admin servlet's error path. The
 * finally block releases the naming context whether or not the reset succeeded.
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
 * Action that resets the memory repository.
 */
public class ResetMemoryRepositoryAction implements Action
{
    public String perform(HttpServletRequest request, Messages messages) throws ActionException
    {
        InitialContext ctx = null;
        try
        {
            ctx = new InitialContext();
            // The lookup result is narrowed rather than cast directly, since it may be a remote
            // stub of the home interface.
            DbBrowserHome dbHome = (DbBrowserHome)PortableRemoteObject.narrow(ctx.lookup("DbBrowserBean"),
                                                                              DbBrowserHome.class);
            DbBrowser dbb = dbHome.create();
            dbb.resetMemoryRepository();
            messages.addInfo("Memory repository reset");

            // The returned outcome only reaches Dispatcher.dispatch, which forwards to console.jsp
            // whatever the value is.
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
            // Skipped when creating the InitialContext failed, because ctx was never assigned.
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    // Closing the context is best effort.
                }
            }
        }
    }
}
