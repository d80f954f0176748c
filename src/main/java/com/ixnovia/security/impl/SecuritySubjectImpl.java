package com.ixnovia.security.impl;

import com.ixnovia.active.ActiveConfiguration;
import com.ixnovia.active.Activity;
import com.ixnovia.active.ActivityGuard;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.marshalling.objects.NameRegisterException;
import com.ixnovia.model.PriorityCondition;
import com.ixnovia.model.Stamp;
import com.ixnovia.model.State;
import com.ixnovia.model.StateCondition;
import com.ixnovia.model.StateMachine;
import com.ixnovia.model.Transition;
import com.ixnovia.security.Identity;
import com.ixnovia.security.Role;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.SecuritySubjectAdministrator;
import com.ixnovia.security.SecuritySubjectConfiguration;
import com.ixnovia.statemachine.StateMachineConfiguration;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.statemachine.TransitionActivity;
import com.ixnovia.statemachine.impl.AbstractStateVertexInstance;
import com.ixnovia.statemachine.impl.MetastatesInconsistencyException;
import com.ixnovia.statemachine.impl.TransitionActivityImpl;
import com.ixnovia.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A security subject running the state machine model named by its configuration. The current
 * state is kept in the metastates of the configuration (key "state"); a machine without model
 * (none, "" or "Default") has no state and no transitions.
 */
public class SecuritySubjectImpl implements SecuritySubject {

    static final String STATE_KEY = "state";

    protected final SecuritySessionImpl session;
    protected final SecuritySubjectConfiguration config;
    private final SecuritySubjectAdministratorImpl administrator;
    protected Object guardMode = AbstractStateVertexInstance.INTERPRETER_MODE_NORMAL;

    /**
     * A machine given no metastates enters the initial state of its model; given metastates, it
     * must find their state in the model.
     */
    public SecuritySubjectImpl(SecuritySessionImpl session, SecuritySubjectConfiguration config)
        throws StateMachineException, NoSuchActivityException
    {
        this.session = session;
        this.config = config;
        this.administrator = new SecuritySubjectAdministratorImpl(this);
        StateMachine model = getModel();
        if (model == null) {
            return;
        }
        Map metastates = config.getMetastates();
        if (metastates == null) {
            if (model.getInitialState() == null) {
                throw new StateMachineException("The model " + model.getId() + " has no state");
            }
            metastates = new HashMap();
            metastates.put(STATE_KEY, model.getInitialState().getName());
            config.setMetastates(metastates);
            onEnter(this);
        } else if (model.getTop().getChild((String) metastates.get(STATE_KEY)) == null) {
            throw new MetastatesInconsistencyException("No state " + metastates.get(STATE_KEY) + " in the model " + model.getId());
        }
    }

    /**
     * The model of the machine, null when it runs none.
     */
    public StateMachine getModel() throws StateMachineException {
        String id = config.getModelId();
        if (id == null || "".equals(id) || "Default".equalsIgnoreCase(id)) {
            return null;
        }
        return session.getModel(id);
    }

    private StateMachine model() {
        try {
            return getModel();
        } catch (StateMachineException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * The current state, null when the machine runs no model.
     */
    public State getState() {
        StateMachine model = model();
        if (model == null) {
            return null;
        }
        return model.getState((String) config.getMetastates().get(STATE_KEY));
    }

    public Object getId() {
        return config.getId();
    }

    public ActiveConfiguration getConfiguration() {
        return config;
    }

    public StateMachineConfiguration getMachineConfiguration() {
        return config;
    }

    public SecuritySession getSession() {
        return session;
    }

    public SecuritySession getSecuritySession() {
        return session;
    }

    public SecuritySubjectAdministrator getSecurityAdministrator() {
        return administrator;
    }

    public Stamp getStamp() {
        State state = getState();
        if (state == null) {
            return null;
        }
        Stamp stamp = new Stamp(config.getModelId());
        stamp.addChild(new Stamp(state.getName()));
        return stamp;
    }

    public Set getTransitions() {
        Set ret = new LinkedHashSet();
        State state = getState();
        if (state != null) {
            List l = model().getTransitions(state);
            for (Iterator it = l.iterator(); it.hasNext();) {
                ret.add(new TransitionActivityImpl((Transition) it.next()));
            }
        }
        return ret;
    }

    public TransitionActivity getTransition(String id) {
        for (Iterator it = getTransitions().iterator(); it.hasNext();) {
            TransitionActivity t = (TransitionActivity) it.next();
            if (t.getId().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * A transition leaving the current state, else an activity offered through the administrator,
     * else the activity the subclass knows by that name.
     */
    public Activity getActivity(String id) throws NoSuchActivityException {
        TransitionActivity t = getTransition(id);
        if (t != null) {
            return t;
        }
        if (administrator.hasActivity(id)) {
            return session.getContainerAdministrator().getActivity(id, this);
        }
        return getActivityByName(id);
    }

    public Activity getActivityByName(String name) throws NoSuchActivityException {
        throw new NoSuchActivityException("No activity " + name + " on " + getId());
    }

    /**
     * The role of the identity logged in the session; without a login of the session's own, that
     * of the identity logged in its repository (as inside an attached block).
     */
    public Role getOwnerRole() {
        Identity ident = session.getIdentity();
        if (ident == null) {
            ident = session.getSecurityAdministrator().getLoggedIdentity();
        }
        if (ident == null) {
            throw new IllegalStateException("No identity logged in");
        }
        return ident.getRole();
    }

    public PriorityCondition getActiveCondition() {
        StateMachine model = model();
        if (model == null) {
            return null;
        }
        Stamp stamp = getStamp();
        PriorityCondition ret = null;
        for (Iterator it = model.getConditions().iterator(); it.hasNext();) {
            PriorityCondition c = (PriorityCondition) it.next();
            if ((ret == null || c.getPriority() > ret.getPriority()) && c.getCondition().probe(stamp)) {
                ret = c;
            }
        }
        return ret;
    }

    /**
     * A transition is allowed when it leaves the current state and its guard holds. Any other
     * activity is allowed to an administrator role, and to other roles unless the active condition
     * denies it.
     */
    public ActivityGuard getActivityGuard() {
        return new ActivityGuard() {
            public boolean allowed(Activity activity) {
                if (activity instanceof TransitionActivityImpl) {
                    Transition t = ((TransitionActivityImpl) activity).getTransition();
                    return getState() == t.getSource() && guardHolds(t);
                }
                Identity ident = session.getIdentity();
                if (ident == null) {
                    ident = session.getSecurityAdministrator().getLoggedIdentity();
                }
                if (ident != null && ident.getRole().isAdministrator()) {
                    return true;
                }
                PriorityCondition c = getActiveCondition();
                return c == null || !c.denies(activity.getName());
            }
        };
    }

    boolean guardHolds(Transition t) {
        return AbstractStateVertexInstance.guardHolds(guardMode, t.getGuard(), new StateCondition.Valuation() {
            public boolean holds(String name) {
                if ("true".equals(name) || "false".equals(name)) {
                    return "true".equals(name);
                }
                try {
                    if (!has(name)) {
                        throw new IllegalArgumentException("Unknown name in guard: " + name);
                    }
                    Object v = get(name);
                    return v instanceof Boolean ? ((Boolean) v).booleanValue() : "true".equalsIgnoreCase(String.valueOf(v));
                } catch (NameRegisterException e) {
                    throw new IllegalArgumentException(e.toString());
                }
            }
        });
    }

    /**
     * Values the guards of the model may name; this machine has none.
     */
    public boolean has(String name) {
        return false;
    }

    public Object get(String name) throws NameRegisterException {
        throw new IllegalArgumentException("No value " + name + " on " + getId());
    }

    /**
     * Moves the machine along the transition when it is in the source state and the guard holds;
     * otherwise throws and the machine stays where it is.
     */
    public void fire(Transition t, Object data) throws ExecutableActivityException {
        if (getState() != t.getSource()) {
            throw new ExecutableActivityException("Transition " + t.getId() + " does not leave the state " + getStamp());
        }
        if (!guardHolds(t)) {
            throw new ExecutableActivityException("The guard of the transition " + t.getId() + " does not hold");
        }
        onExit(this);
        Map metastates = new HashMap(config.getMetastates());
        metastates.put(STATE_KEY, t.getTarget().getName());
        config.setMetastates(metastates);
        onEnter(this);
    }

    /**
     * Called when the machine has entered a state.
     */
    public void onEnter(com.ixnovia.statemachine.StateMachine sm) {
        Log.deb(sm.getId() + " entered " + sm.getStamp());
    }

    /**
     * Called when the machine is about to leave its state.
     */
    public void onExit(com.ixnovia.statemachine.StateMachine sm) {
        Log.deb(sm.getId() + " leaves " + sm.getStamp());
    }
}
