/*
 * Implements the repository administrator for the Plaant repository by combining two remote back
 * ends. initialize opens a JNDI context with the caller's credentials, creates a DbBrowser session
 * bean, then builds a RepositoryHandlerStub peer from the same configuration. Role, identity,
 * login, model and activity queries pass straight through to the peer's own administrator.
 * collectDesks turns the browser's objects into repository documents bound to a handler. Both
 * browser and peer stay null until initialize succeeds, so initialize must run before any
 * forwarding method or collectDesks.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveSession;
import com.ixnovia.active.Activity;
import com.ixnovia.active.NamespaceRegister;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.active.NoSuchNamespaceAliasException;
import com.ixnovia.active.NoSuchNamespaceException;
import com.ixnovia.active.Registry;
import com.ixnovia.model.StateMachine;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.repository.RepositoryAdministrator;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.impl.PrivilegedModeSwitcher;
import com.ixnovia.repository.impl.ejb.EJBRepositoryConfiguration;
import com.ixnovia.repository.impl.ejb.RepositoryAdministratorStub;
import com.ixnovia.repository.impl.ejb.RepositoryHandlerStub;
import com.ixnovia.security.Identity;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.NoSuchModelExeption;
import com.ixnovia.statemachine.StateMachineRegistryException;
import com.ixnovia.util.Log;

import java.io.Reader;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PlaantRepositoryAdministrator implements RepositoryAdministrator
{
    RepositoryAdministratorStub delegate;

    /**
     * Configuration given at construction; initialize reads its JNDI environment and hands it to
     * the peer stub.
     */
    EJBRepositoryConfiguration config;

    /**
     * Remote DbBrowser bean created by initialize; collectDesks reads its object list and
     * PlaantRepositoryHandler exposes it via getBrowser.
     */
    private DbBrowser browser;

    /**
     * Plaant delegate to basic EJB repository services (security, etc.) 
     */
    private RepositoryHandlerStub peer;
    
    /**
     * Only stores the configuration; no remote call happens until initialize is invoked.
     */
    public PlaantRepositoryAdministrator(EJBRepositoryConfiguration config)
    {
        super();
        this.config = config;
    }

    public NamespaceRegister getNamespaceRegister(String id)
    {
        return null;
    }

    public ActiveSession getSession()
    {
        return null;
    }

    public boolean isAdminRole(String role) throws NoSuchRoleException
    {
        // Like the other one-line methods that call peer.getRepositoryAdministrator(), this
        // forwards arguments and exceptions unchanged and needs initialize to have set peer first.
        return peer.getRepositoryAdministrator().isAdminRole(role);
    }

    public Set getAllRoles()
    {
        return peer.getRepositoryAdministrator().getAllRoles();
    }

    public Set getSupervisedRoles(String role) throws NoSuchRoleException
    {
        return peer.getRepositoryAdministrator().getSupervisedRoles(role);
    }

    /**
     * Login is decided entirely by the peer's administrator; this class keeps no login state of
     * its own.
     */
    public boolean login(String user) throws NoSuchUserException
    {
        return peer.getRepositoryAdministrator().login(user);
    }

    public boolean login(String user, String pass)
            throws NoSuchUserException
    {
        return peer.getRepositoryAdministrator().login(user, pass);
    }

    public Set getAllIdentities()
    {
        return peer.getRepositoryAdministrator().getAllIdentities();
    }

    public boolean identityExists(String user)
    {
        return peer.getRepositoryAdministrator().identityExists(user);
    }

    public String getDefaultRole(String user) throws NoSuchUserException
    {
        return peer.getRepositoryAdministrator().getDefaultRole(user);
    }

    public Set getIdentityRoles(String user) throws NoSuchUserException
    {
        return peer.getRepositoryAdministrator().getIdentityRoles(user);
    }

    public void setPassword(String user, String pass)
            throws NoSuchUserException
    {
        peer.getRepositoryAdministrator().setPassword(user, pass);
    }

    public Properties getIdentityProperties(String user)
            throws NoSuchUserException
    {
        return peer.getRepositoryAdministrator().getIdentityProperties(user);
    }

    public void setIdentityProperties(String user, Properties props)
            throws NoSuchUserException
    {
        peer.getRepositoryAdministrator().setIdentityProperties(user, props);
    }
    
    /**
     * Sets browser first and peer second, so if the bean lookup or creation fails, peer is never
     * built. Naming, creation and remote failures become unchecked RuntimeExceptions. Role and
     * user lookup failures are rethrown as the declared
     * SecuritySessionContainerAdministratorException.
     */
    public void initialize(SecuritySession session, UserCredentials uc, PrivilegedModeSwitcher switcher) throws SecuritySessionContainerAdministratorException, SecuritySessionContainerAdministratorException
    {
    	try
        {
	    	Hashtable envir = config.getEnvironment();
	
	    	// The caller's name and password go into the Hashtable returned by getEnvironment, so
	    	// the lookup below authenticates as that user.
	    	envir.put(Context.SECURITY_PRINCIPAL, uc.getName());
	    	envir.put(Context.SECURITY_CREDENTIALS, uc.getPassword());
	
	    	InitialContext initialCtx = new InitialContext(envir);
	    	try
	    	{
	    	
	        // The bean is found under the JNDI name DbBrowserBean. The result is narrowed, as
	        // RMI-IIOP requires, before it is cast to the home interface.
	        Object objref = initialCtx.lookup("DbBrowserBean");
	    	
			DbBrowserHome browserHome = (DbBrowserHome)
				PortableRemoteObject.narrow(objref, DbBrowserHome.class);
	
			browser = browserHome.create();
	    	}
	    	finally
	    	{
	    		// The context is closed in finally, whether the lookup or create succeeds or
	    		// throws. The created bean reference stays usable after the close.
	    		initialCtx.close();
	    	}
			
			// The peer is built from the configuration, not from the context above, so it performs
			// its own connection setup.
			peer = new RepositoryHandlerStub(config);
	
        }
        catch (NamingException e)
        {
            throw new RuntimeException(e);
        }
        catch (CreateException e)
        {
            throw new RuntimeException(e);
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e);
        }
        catch (NoSuchRoleException e)
        {
            throw new SecuritySessionContainerAdministratorException(e);
        }
        catch (NoSuchUserException e)
        {
            throw new SecuritySessionContainerAdministratorException(e);
        }
    }
    
    /**
     * Returns one document per browser object, in the collection's iteration order. For example,
     * three objects yield an array of length 3. Each DbObject is first bound to the given handler,
     * so the documents resolve repository calls through it.
     */
    public RepositoryDocument[] collectDesks(PlaantRepositoryHandler session)
    {
        Collection objects = null;
        try
        {
            objects = browser.getObjects();
        }
        catch (RemoteException e)
        {
            Log.err(e);
            // Only the message of the remote failure is kept in the unchecked exception; the full
            // stack trace is written to the log just before.
            throw new IllegalStateException(e.getMessage());
        }

        RepositoryDocument[] docs = new RepositoryDocument[objects.size()];
        int i=0;
        for (Iterator iterator = objects.iterator(); iterator.hasNext();)
        {
            DbObject dbObject = (DbObject) iterator.next();
            // The handler must be set before the object is handed out as a document, since the
            // documents depend on it for repository access.
            dbObject.setRepositoryHandler(session);
            docs[i] = dbObject;
            i++;
        }
        return docs;
    }

    public DbBrowser getBrowser()
    {
        return this.browser;
    }

    
    /**
     * Returns the stub created in initialize, or null before that.
     * PlaantRepositoryHandler.getHandlerStub reaches the peer through this method.
     */
    public RepositoryHandlerStub getPeer()
    {
        return peer;
    }

    /**
     * Model and activity registries are kept by the peer. This class only forwards these calls and
     * keeps no registry state itself.
     */
    public Registry[] getModelRegistries()
    {
        return peer.getRepositoryAdministrator().getModelRegistries();
    }

    public Registry getModelRegistry(String registryId)
            throws NoSuchActivityException
    {
        return peer.getRepositoryAdministrator().getModelRegistry(registryId);
    }

    public boolean hasModelRegistered(String id)
    {
        return peer.getRepositoryAdministrator().hasModelRegistered(id);
    }

    public void unregisterModel(String smmid)
            throws StateMachineRegistryException, NoSuchModelExeption
    {
        peer.getRepositoryAdministrator().unregisterModel(smmid);
    }

    public StateMachine getModel(String smmid)
            throws StateMachineRegistryException, NoSuchModelExeption
    {
        return peer.getRepositoryAdministrator().getModel(smmid);
    }

    public String[] getModels() throws StateMachineRegistryException
    {
        return peer.getRepositoryAdministrator().getModels();
    }

    public void registerFormalActivity(String id, String name,
            String description)
    {
        peer.getRepositoryAdministrator().registerFormalActivity(id, name, description);
    }

    public void unregisterActivity(String id) throws NoSuchActivityException
    {
        peer.getRepositoryAdministrator().unregisterActivity(id);
    }

    public boolean hasActivityRegistered(String id)
    {
        return peer.getRepositoryAdministrator().hasActivityRegistered(id);
    }

    public Activity[] getRegisteredActivities()
    {
        return peer.getRepositoryAdministrator().getRegisteredActivities();
    }

    public Registry[] getActivityRegistries()
    {
        return peer.getRepositoryAdministrator().getActivityRegistries();
    }

    public Registry getActivityRegistry(String id)
            throws NoSuchActivityException
    {
        return peer.getRepositoryAdministrator().getActivityRegistry(id);
    }

    public Activity getActivity(String id, Active active)
            throws NoSuchActivityException
    {
        return peer.getRepositoryAdministrator().getActivity(id, active);
    }

    public void setAdminRole(String role, boolean admin)
    {
    }

    public boolean isIdentityEnabled(String user) throws NoSuchUserException
    {
        return false;
    }

    public void setIdentityEnabled(String user, boolean enabled)
    {
    }

    public boolean isRoleEnabled(String role) throws NoSuchRoleException
    {
        return false;
    }

    public void setRoleEnabled(String role, boolean enabled)
    {
    }

    public void removeRoleFromIdentity(String user, String role)
            throws NoSuchRoleException, NoSuchUserException
    {
    }

    public void addRoleToIdentity(String user, String role)
            throws NoSuchRoleException, NoSuchUserException
    {
    }

    public void setDefaultRole(String user, String role)
    {
    }

    public void createIdentity(String user, String password, String defaultRole)
    {
    }

    public void removeIdentity(String user)
    {
    }

    public void createRole(String role, boolean adminRole)
    {
    }

    public void removeRole(String role)
    {
    }

    public void addSupervisedRole(String role, String srole)
    {
    }

    public void removeSupervisedRole(String role, String srole)
    {
    }

    public String getDefaultDefaultRole()
    {
        return null;
    }

    public void setDefaultDefaultRole(String role)
    {
    }

    public Object getIdentityAnnotation(String user, String namespace)
            throws NoSuchUserException
    {
        return null;
    }

    public void setIdentityAnnotation(String user, String namespace,
            Object annotation) throws NoSuchUserException
    {
    }

    public String[] getIdentityAnnotationNamespaces(String user)
            throws NoSuchUserException
    {
        return new String[0];
    }

    public Object getRoleAnnotation(String role, String namespace)
            throws NoSuchRoleException
    {
        return null;
    }

    public void setRoleAnnotation(String role, String namespace,
            Object annotation) throws NoSuchRoleException
    {
    }

    public String[] getRoleAnnotationNamespaces(String role)
            throws NoSuchRoleException
    {
        return new String[0];
    }

    public NamespaceRegister[] getNamespaceRegistries()
    {
        return new NamespaceRegister[0];
    }

    public NamespaceRegister getDefaultNamespaceRegister()
    {
        return null;
    }

    public void unregisterNamespace(String ns)
            throws NoSuchNamespaceException
    {
    }

    public String getAliasForNamespace(String ns)
            throws NoSuchNamespaceException
    {
        return null;
    }

    public String getNamespaceForAlias(String alias)
            throws NoSuchNamespaceAliasException
    {
        return null;
    }

    public String[] getNamespaces()
    {
        return new String[0];
    }

    public void logoutIdentity()
    {
    }

    public Identity getLoggedIdentity()
    {
        return null;
    }

    public void setLoggedIdentity(Identity ident)
    {
    }

    public void setConcurrentMode(boolean flag)
    {
    }

    public boolean getConcurrentMode()
    {
        return false;
    }

    public boolean isSecurityForced()
    {
        return false;
    }

    public void setRoleProperty(String roleName, String namespace, String key, String value)
    {
    }

    public String getIdentityProperty(String identName, String namespace, String key)
    {
        return null;
    }

    public void setIdentityProperty(String identName, String namespace, String key, String value)
    {
    }

    public String getRoleProperty(String roleName, String namespace, String key)
    {
		return null;
	}

	public Reader getIdentityPropsReader(String user, String namespace) throws NoSuchUserException
	{
		return null;
	}

	public Writer getIdentityPropsWriter(String user, String namespace) throws NoSuchUserException
	{
		return null;
	}

	public Reader getRolePropsReader(String role, String namespace) throws NoSuchRoleException
	{
		return null;
	}

	public Writer getRolePropsWriter(String role, String namespace) throws NoSuchRoleException
	{
		return null;
	}
	
}
