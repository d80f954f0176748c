package com.ixnovia.plaant.repository;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveConfiguration;
import com.ixnovia.active.ActiveSessionException;
import com.ixnovia.active.NoSuchActiveException;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.model.ModelElementMissingException;
import com.ixnovia.model.Stamp;
import com.ixnovia.model.StampVisitor;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.businessFunctions.BusinessFunctionContext;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.desk.Entity;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PKAssignationListener;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.security.Identity;
import com.ixnovia.security.SecuritySubjectConfiguration;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.security.impl.SecuritySessionImpl;
import com.ixnovia.security.impl.SecuritySubjectAdministratorImpl;
import com.ixnovia.security.impl.SecuritySubjectImpl;
import com.ixnovia.statemachine.StateMachine;
import com.ixnovia.statemachine.StateMachineConfiguration;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.statemachine.impl.MetastatesInconsistencyException;
import com.ixnovia.statemachine.impl.StateMachineAdministratorImpl;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Service used to store and load state machines stored in a relational database.
 */
//TODO lire la base de donnée et le cache comme les link en read-only (bien sur le cache serait readOnly=false, voir les objet applicatif !).
//TODO introduire une notiron de repository factory ? plus permissif que singleton, avec les read only etc...
//TODO Rendre thread safe, ou assurer qu'ils restent entre un setActive et un getActive...
public class StateMachineSession extends SecuritySessionImpl implements PKAssignationListener {

    //this is the name by which plaant machines should be registered
    public static final String STATE_MACHINE_DESK_NAME = "com.ixnovia.plaant.statemachine.StateMachine";

    /**
     * Only PlaantUniqueKeyImpl keys go in here. updateCache replaces the whole map, which drops
     * every entry put in earlier.
     */
    private Map metastatesCache = new HashMap(); //map of Map(pkPrimaryKey, metastates)

    private final Entity entity;
    private final BusinessFunctionContext ctx; //context under which we are operating (default null)

    /**
     * This class is related to transient key handling.
     */
    static class TransientKeyEntry {
        final PlaantTransientKeyImpl tkey;
        Map metastates;
        List states;
        String owner;

        public TransientKeyEntry(PlaantTransientKeyImpl tkey, Map metastates, List states) {
            this.tkey = tkey;
            this.metastates = metastates;
            this.states = states;
        }
    }

    //cache of transient keys encountered during the transaction <PlaantTransientKeyImpl, TransientKeyEntry>
    final Map tkMap = new HashMap();

    /**
     * Called once the transient key gets its real primary key. The states, metastates and owner
     * held for that key are then written under the new key. The entry must already be in tkMap. It
     * is removed before any write, so a second call for the same key throws IllegalStateException.
     */
    public void assigned(PlaantTransientKeyImpl tkey, PlaantUniqueKey assignedPK) throws Exception {
        TransientKeyEntry e = (TransientKeyEntry)tkMap.get(tkey);
        if (e==null) {
            throw new IllegalStateException ("Cannot find entry in the transient key cache (key="+tkey+")");
        }
        tkMap.remove(tkey);

        StateMachinesDbAdapter adapter = new StateMachinesDbAdapter("java:comp/env/jdbc/PlaantEJBDataSource", true, this); // reuse security session
        try {
            // The row has to exist before update can write states and metastates into it.
            adapter.create(assignedPK, null);//no generation scheme supported
            adapter.update(assignedPK, e.states, e.metastates);
            // The owner is written only when one was recorded for the transient key.
            if (e.owner!=null) {
                adapter.setOwner(assignedPK, e.owner);
            }
            adapter.commit();
        } finally {
            adapter.close();
        }
    }

    public StateMachineSession(Entity entity, BusinessFunctionContext ctx) {
        // Needs a current repository session, because its security administrator and concurrent
        // mode are reused here.
        super(RepositoryController.getCurrentSession().getSecurityAdministrator(),
                RepositoryController.getCurrentSession().getSecurityAdministrator().getConcurrentMode());
        this.entity = entity;
        this.ctx = ctx;
    }

    Entity getEntity() {
        return entity;
    }

    public BusinessFunctionContext getContext() {
        return ctx;
    }

    /**
     * Not sure about the transactional behaviour here...
     */
    public void updateCache(String desk, List pkCol) {
        StateMachinesDbAdapter adapter = null;
        try {
            adapter = new StateMachinesDbAdapter("java:comp/env/jdbc/PlaantEJBDataSource", true, this); // reuse security session
            metastatesCache = adapter.getMetastates(desk, pkCol);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (adapter != null) {
                try {
                    adapter.close();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Get the state machine corresponding to the given id.
     * The machine is retrieved when:
     * <ul>
     *  <li>The object is found in the cache (metastatesCache)</li>
     *  <li>The object can be found in the DB</li>
     * </ul>
     * @param id PlaantSMID
     */
    public Active getActive(Object id) throws NoSuchActiveException {
        PlaantSMID smid = (PlaantSMID) id;
        PlaantUniqueKey key = smid.getPlaantKey();
        ApplicationObject appObj = smid.getApplicationObject();
        // The id, administrator class and link class are set on a clone, not on the application
        // object's own configuration.
        SecuritySubjectConfiguration config = (SecuritySubjectConfiguration)appObj.getPeerConfiguration().clone();
        StateMachinesDbAdapter adapter = null;

        try {
            config.setAdministratorClass(SecuritySubjectAdministratorImpl.class);
            config.setId(id);
            config.setLinkClass(StateMachineLink.class); // this is specific...

            // Stateless objects never reach the cache or the database and get no metastates.
            if (!appObj.isStateful()) {
                // application object is stateless and no constraint has been specified, return default security subject
                return new SecuritySubjectImpl(this, config);
            }

            //is there a cached entry?
            Map metastates = null;
            // try from cache

            if (key instanceof PlaantUniqueKeyImpl) {
                // Lookup order is the cache, then the metastate carried by the key, then the
                // database. Keys that are not PlaantUniqueKeyImpl always go to the database.
                metastates = (Map) metastatesCache.get(((PlaantUniqueKeyImpl) key).getPrimaryKey());

                //no -> was there a metastate set?
                if (metastates == null && key.getMetastate() != null) {
                    //yes -> use it to set initial state machine state
                    metastates = key.getMetastate();
                    // The key's metastate is cached, so later lookups for this primary key use it
                    // instead of the database.
                    metastatesCache.put(((PlaantUniqueKeyImpl) key).getPrimaryKey(), metastates);
                }
            }

            //no -> try to find it in the DB
            if (metastates == null) {
                adapter = new StateMachinesDbAdapter("java:comp/env/jdbc/PlaantEJBDataSource", true, this); // reuse security session

                //not in DB -> no state machine
                if (!adapter.exists(key)) {
                    adapter.close();
                    // Nulled so the finally block does not close the adapter a second time.
                    adapter = null;
                    // A null return means no state machine is attached, so callers must handle
                    // null.
                    return null;
                }

                metastates = adapter.getMetastate(key);

                //DB access error -> we don't know if there was a state machine attached... for the moment, do not handle
                if (metastates == null) {
                    // Nothing is cached here, so the next call queries the database again.
                    Log.warn("No metastates found for state machine (id=" + key + ")");
                    return null;
                }

                //put it in the cache
                if (key instanceof PlaantUniqueKeyImpl)
                    metastatesCache.put(((PlaantUniqueKeyImpl)key).getPrimaryKey(), metastates);

            }
            //reactivate with metastate information as configuration
            config.setMetastates(metastates);
            // Can be null when the metastates refer to an activity that no longer exists.
            return createInstance(config);
        } catch (ModelElementMissingException e) {
            // A missing model element gives null instead of an exception.
            Log.err(e.getMessage());
            return null;
        } catch (RuntimeException e) {
            // Rethrown as is so the catch below does not wrap it a second time.
            throw e; //resend, do not rollback the transaction
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (adapter != null) {
                try {
                    adapter.close();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private SecuritySubjectImpl createInstance(SecuritySubjectConfiguration config) throws StateMachineException, NoSuchActivityException {
        try {
            return new PlaantStateMachine(this, config);
        } catch (MetastatesInconsistencyException e) {
            //should not occur
            //this is the case when we have an activity that does not exists anymore (we cannot delete activities because of tactical rollback)
            Log.err(e.getMessage());
            return null;
        }
    }

    public Active create(ActiveConfiguration config) throws ActiveSessionException, NoSuchActivityException {
        StateMachinesDbAdapter adapter = null;
        try {
            adapter = new StateMachinesDbAdapter("java:comp/env/jdbc/PlaantEJBDataSource", true, this); // reuse security session
            config.setLinkClass(StateMachineLink.class); // this is specific...
            ((StateMachineConfiguration)config).setMetastates(null);

            PlaantSMID id = (PlaantSMID) config.getId();
            adapter.create(id.getPlaantKey(), null); //no generation scheme supported
            // The row is committed before the instance is built, so a failure in createInstance
            // leaves the row in place.
            adapter.commit();
            adapter.close();
            // Nulled so the catch below does not roll back committed work, and the finally block
            // does not close twice.
            adapter = null;

            // The administrator class is set only after the database row exists.
            config.setAdministratorClass(StateMachineAdministratorImpl.class);
            return createInstance((SecuritySubjectConfiguration)config);
        } catch (Exception e) {
            // Rollback happens only while the adapter is still open, which means before the
            // commit.
            if (adapter!=null) {
                try {
                    adapter.rollback();
                } catch (SQLException e1) {
                    throw new RuntimeException(e1);
                }
            }
            throw new ActiveSessionException(e);
        } finally {
            if (adapter != null) {
                try {
                    adapter.close();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public void remove(Object id) throws ActiveSessionException {
        StateMachinesDbAdapter adapter = null;
        try {
            adapter = new StateMachinesDbAdapter("java:comp/env/jdbc/PlaantEJBDataSource", true, this); // reuse security session
            // Only SQLException is caught. An id that is not a PlaantSMID fails with
            // ClassCastException.
            adapter.remove(((PlaantSMID)id).getPlaantKey());
            adapter.commit();
        } catch (SQLException e) {
            try {
                if (adapter!=null)
                    adapter.rollback();
            } catch (SQLException e1) {
                throw new RuntimeException(e1);
            }
            throw new ActiveSessionException(e);
        } finally {
            if (adapter != null) {
                try {
                    adapter.close();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Set the owner of an object
     *
     * 
     * @param owner identity login
     */
    public void setOwner(PlaantUniqueKey key, String owner) {
        StateMachinesDbAdapter adapter = null;
        try {
            adapter = new StateMachinesDbAdapter("java:comp/env/jdbc/PlaantEJBDataSource", true, this); // reuse security session
            adapter.setOwner(key, owner);
            adapter.commit();
        } catch (SQLException e) {
            try {
                if (adapter!=null)
                    adapter.rollback();
            } catch (SQLException e1) {
                throw new RuntimeException(e1);
            }
            // This method has no throws clause, so ActiveSessionException must be unchecked.
            throw new ActiveSessionException(e);

        }  finally {
            if (adapter != null) {
                try {
                    adapter.close();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public String getOwner(PlaantUniqueKey key) {
        StateMachinesDbAdapter adapter = null;
        try {
            adapter = new StateMachinesDbAdapter("java:comp/env/jdbc/PlaantEJBDataSource", true, this); // reuse security session
            // Read only, so no commit or rollback.
            return adapter.getOwner(key);
        } catch (SQLException e) {
            throw new ActiveSessionException(e);
        } finally {
            if (adapter != null) {
                try {
                    adapter.close();
                } catch (SQLException e) {
                    throw new ActiveSessionException(e);
                }
            }
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public Identity login(String user) throws NoSuchUserException {
        // Logs in as the DbBrowser administrator first, then as the requested user. Only the
        // user's identity is returned.
        login(DbBrowserData.getAdminName(), DbBrowserData.getAdminPassword());
        return super.login(user);
    }


/* ==========================================================================================================
 
                                    Private section
    
   ==========================================================================================================*/

    /**
     * Called by a state machine when a state has been entered.
     * @param sm the state machine whose stamp has changed
     */
    void onStateEntered(StateMachine sm) {
        PlaantUniqueKey key = ((PlaantSMID) sm.getId()).getPlaantKey();
        StateMachinesDbAdapter adapter = null;

        try {
            //get the status machine states
            Stamp stamp = sm.getStamp();
            // Each visited stamp adds its name to the shared list passed as data. For example,
            // visits to "Open" then "Draft" give [Open, Draft]. A null stamp writes null states.
            List states = stamp == null ? null : (List) stamp.acceptChildren(new StampVisitor() {
                public Object visit(Stamp s, Object data) {
                    List l = (List) data;
                    l.add(s.getName());
                    return l;
                }
            }, new ArrayList());

            //and write them
            adapter = new StateMachinesDbAdapter("java:comp/env/jdbc/PlaantEJBDataSource", true, this); // reuse security session
            Map metastates = ((StateMachineConfiguration)sm.getConfiguration()).getMetastates();
            // The cache is updated before the database write, so it already holds the new
            // metastates if the write fails.
            if (key instanceof PlaantUniqueKeyImpl)
                metastatesCache.put(((PlaantUniqueKeyImpl)key).getPrimaryKey(), metastates);
            adapter.update(key, states, metastates);
            adapter.commit();

        } catch (SQLException e) {
            try {
                if (adapter!=null)
                    adapter.rollback();
            } catch (SQLException e1) {
                throw new RuntimeException(e1);
            }
            throw new ActiveSessionException(e);
        } catch (IOException e) {
            // Wrapped without a rollback, unlike the SQLException case.
            throw new ActiveSessionException(e);
        } finally {
            if (adapter != null) {
                try {
                    adapter.close();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Get access to the repository db.
     * @return standard interface
     */
    DbBrowser getDbBrowser() {
        try {
            InitialContext ctx = new InitialContext();
            // The JNDI lookup is repeated on every call.
            Object objref = ctx.lookup("DbBrowserBean");

            DbBrowserHome browserHome = (DbBrowserHome)
                    PortableRemoteObject.narrow(objref, DbBrowserHome.class);

            // Each call creates a new DbBrowser bean. Naming, remote and create failures are
            // rethrown unchecked.
            return browserHome.create();
        } catch (NamingException e) {
            throw new RuntimeException(e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } catch (CreateException e) {
            throw new RuntimeException(e);
        }
    }
}
