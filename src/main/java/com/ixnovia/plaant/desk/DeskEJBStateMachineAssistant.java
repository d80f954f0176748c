/*
 * Provides a DeskEJB with the state machines attached to rows of stateful tables. It creates a
 * machine when a row is inserted, reads the machine's state and owner, lists transitions and their
 * arguments, runs a transition and removes the machine. A row's machine is always found through a
 * PlaantSMID built from the table's DbObject and the row's key, so the machine's identity follows
 * the table primary key. Every public method opens its StateMachineSession between
 * RepositoryController.attach and detach and releases both in finally blocks. Read-only queries
 * use a fresh ExternalContextServer as the session context. Creation and doTransition use the
 * desk's shared smcx, which doTransition commits or rolls back.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.active.Activity;
import com.ixnovia.active.DispatchEvent;
import com.ixnovia.active.DispatchStatus;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.active.NoSuchActiveException;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.marshalling.objects.DataObject;
import com.ixnovia.model.Attribute;
import com.ixnovia.model.CallEvent;
import com.ixnovia.model.Comment;
import com.ixnovia.model.Event;
import com.ixnovia.model.Feature;
import com.ixnovia.model.SignalEvent;
import com.ixnovia.model.StateConditionException;
import com.ixnovia.model.StateConditionFactory;
import com.ixnovia.model.impl.DefaultModelVisitor;
import com.ixnovia.plaant.DefaultApplicationBundle;
import com.ixnovia.plaant.businessFunctions.BusinessFunctionContext;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbBrowserEJB;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.plaant.dbdef.DbFieldToDataObjectAdapter;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.dbdef.UMLParameterFactory;
import com.ixnovia.plaant.desk.container.MessageQueue;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.repository.PlaantSMID;
import com.ixnovia.plaant.repository.PlaantStateMachine;
import com.ixnovia.plaant.repository.StateMachineSession;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.SecuritySubjectConfiguration;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.statemachine.TransitionActivity;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.NamingException;

public class DeskEJBStateMachineAssistant implements Serializable {
    /**
     * Owning bean. It supplies the project id, the per-table user entity, the shared smcx context,
     * the caller context ctx and the container association hooks.
     */
    private DeskEJB deskEJB;

    public DeskEJBStateMachineAssistant (DeskEJB deskEJB) {
        this.deskEJB = deskEJB;
    }

    /**
     * Resolves the table through the localized getDbObject lookup, with both extra arguments null,
     * and pairs it with the row key. Every machine lookup, creation and removal here goes through
     * this, so the same row always maps to the same machine id.
     */
    private PlaantSMID createSMID (PlaantUniqueKey key) {
        String deskName = key.getDomain().getQName ();
        DbObject dbObject = DbBrowserPool.getDbBrowserData( deskEJB.getProjectId() ).getDbObject (deskName, null, null);
        return new PlaantSMID (dbObject, key);
    }
    
    /**
     * Does nothing for non-stateful tables. Otherwise it logs in as the caller and creates a
     * machine whose id is the new row's key. A NoSuchActivityException aborts with a
     * RuntimeException, while a missing user only gets logged.
     */
    public void createStateMachine (Record newRec) {
        StateMachineSession session = null;
        DbObject dbo = DbBrowserPool.getDbBrowserData( deskEJB.getProjectId() ).getNonLocalizedDbObject (newRec.getDomain().getQName());
        if (dbo.isStateful()) {
            RepositoryController.attach ();
            try {
                // Uses the shared smcx context, not a throwaway ExternalContextServer like the
                // query methods.
                session = new StateMachineSession (deskEJB.initUserEntity(newRec.getDomain().getQName()), deskEJB.smcx);
                String princ = deskEJB.ctx.getCallerPrincipal().getName();
                // Logs in with the principal name alone, without the admin step that
                // oneArgumentLogin performs.
                session.login (princ);
                // The id is set on a clone, not on the configuration held by the DbObject.
                SecuritySubjectConfiguration config = (SecuritySubjectConfiguration) dbo.getPeerConfiguration().clone();
                config.setId (createSMID((PlaantUniqueKey)newRec.getKey())); // SM identifier is !!! the table PK !!!
                session.create (config);
            } catch (NoSuchActivityException e) {
                Log.err (e);
                throw new RuntimeException (e);
            } catch (NoSuchUserException e) {
                // a missing user is tolerated; the state machine is then not created
                Log.err (e);
            } finally {
                // The nested finally makes detach run even if session.close throws.
                try {
                    if (session!=null)
                        session.close ();
                } finally {
                    RepositoryController.detach ();
                }
            }
        }
    }

    /**
     * Logs in with the repository admin credentials from system properties (the user falls
     * back to admin, the password must be set), then switches to the given user. Only the memento of the admin
     * login is returned, and callers in this class ignore it.
     */
    public Object oneArgumentLogin (SecuritySession session, String user) throws NoSuchUserException {
        // log in as the repository admin first, then switch to the given user
        String adminUser = System.getProperty( "com.ixnovia.repository.user", "admin");
        String adminPassword = DbBrowserData.getAdminPassword();
        Object memento = session.login( adminUser, adminPassword );
        session.login( user );
        return memento;
    }

    /**
     * Returns null when the table is not stateful or the row has no machine. Otherwise it parses
     * the machine stamp's expression as a state condition and localizes it with the default
     * application bundle. For example, a row in domain Order passes the prefix "Order." to
     * localize.
     */
    public String getCurrentState (PlaantUniqueKey pk) throws StateMachineException {
        DbObject dbo = DbBrowserPool.getDbBrowserData(deskEJB.getProjectId() ).getNonLocalizedDbObject(pk.getDomain().getQName());
        if (!dbo.isStateful())
            return null;

        StateMachineSession smsession = null;
        ExternalContextServer ectx = null;
        RepositoryController.attach();
        try {
            ectx = new ExternalContextServer ();
            // No login is done here, so the subject is read with the session's initial identity.
            smsession = new StateMachineSession (deskEJB.initUserEntity(pk.getDomain().getQName()), ectx);
            SecuritySubject sm = smsession.getSubject (createSMID (pk));
            if (sm==null)
                return null;
            String expr = sm.getStamp().getExpression();
            String prefix = pk.getDomain().getQName()+".";
            ResourceBundle bundle = new DefaultApplicationBundle();
            return StateConditionFactory.newInstance().parse(expr).localize(bundle, prefix);
        } catch (NoSuchActiveException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NamingException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (RemoteException e) {
            throw new EJBException (e);
        } catch (CreateException e) {
            throw new EJBException (e);
        } catch (StateConditionException e) {
            throw new EJBException (e);
        } finally {
            RepositoryController.detach();
            if (smsession!=null)
                smsession.close ();
        }
    }

    /**
     * Follows the same null rules as getCurrentState, but returns the name of the machine's owner
     * role instead of its state.
     */
    public String getOwner (PlaantUniqueKey pk) throws StateMachineException {
        DbObject dbo = DbBrowserPool.getDbBrowserData(deskEJB.getProjectId()).getNonLocalizedDbObject(pk.getDomain().getQName());
        if (!dbo.isStateful())
            return null;

        StateMachineSession smsession = null;
        ExternalContextServer ectx = null;
        RepositoryController.attach();
        try {
            ectx = new ExternalContextServer ();
            smsession = new StateMachineSession (deskEJB.initUserEntity(pk.getDomain().getQName()), ectx);
            SecuritySubject sm = smsession.getSubject (createSMID (pk));
            if (sm==null)
                return null;
            return sm.getOwnerRole().getName();
        } catch (NoSuchActiveException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NamingException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (RemoteException e) {
            throw new EJBException (e);
        } catch (CreateException e) {
            throw new EJBException (e);
        } finally {
            RepositoryController.detach();
            if (smsession!=null)
                smsession.close ();
        }
    }

    /**
     * Logs in as the caller and sets the states bundle prefix to the domain QName plus a dot. It
     * then wraps the machine subject in a TransitionList. Unlike getCurrentState, it does not
     * check whether the table is stateful. Remote and create failures surface as RuntimeException,
     * not EJBException.
     */
    public ListSource getAvailableTransitions (PlaantUniqueKey pk) throws StateMachineException {
        StateMachineSession smsession = null;
        ExternalContextServer ectx = null;

        RepositoryController.attach();
        try {
            ectx = new ExternalContextServer ();
            smsession = new StateMachineSession (deskEJB.initUserEntity(pk.getDomain().getQName()), ectx);
            oneArgumentLogin (smsession, deskEJB.ctx.getCallerPrincipal().getName());
            SecuritySubject sm = smsession.getSubject (createSMID (pk));
            sm.getMachineConfiguration().setStatesBundlePrefix (pk.getDomain().getQName()+".");
            return new TransitionList (sm);
        } catch (NoSuchActiveException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NoSuchUserException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NamingException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (RemoteException e) {
            throw new RuntimeException (e);
        } catch (CreateException e) {
            throw new RuntimeException (e);
        } finally {
            RepositoryController.detach();
            if (smsession!=null)
                smsession.close ();
        }
    }

    /**
     * Runs one transition as the caller and commits the shared smcx. The commit result gets a
     * ROW_UPDATE NewsEvent for the row and is returned with the wizard text. Any exception rolls
     * smcx back first. Wizard and validation errors are rethrown unchanged, and a RuntimeException
     * wrapping an ExecutableActivityException is unwrapped to that checked exception.
     */
    public TransitionResult doTransition (PlaantUniqueKey pk, String transitionId, Map params, String userUniqueIdentifier) throws ExecutableActivityException, WizardException,ValidationException {
        StateMachineSession smsession = null;
        PlaantMemoryContainer container = null;
        RepositoryController.attach();
        try {
            // The container is tied to userUniqueIdentifier for this transition and is
            // disassociated when the call ends.
            container = new PlaantMemoryContainer ();
            deskEJB.associateSMContextContainer (container, userUniqueIdentifier);
            // Turns the wizard's field map into the DataObject form that doTransitionNow passes to
            // the transition.
            DataObject paramsFromWizard = (DataObject)DbFieldToDataObjectAdapter.toMarshalled (params);

            smsession = new StateMachineSession (deskEJB.initUserEntity(pk.getDomain().getQName()), deskEJB.smcx);
            oneArgumentLogin (smsession, deskEJB.ctx.getCallerPrincipal().getName());

            WizardMessage msg = doTransitionNow (pk, transitionId, smsession, paramsFromWizard);

            // Runs only after doTransitionNow returns. An unknown transition id produces a
            // WizardMessage rather than an exception, so the commit still happens in that case.
            UpdateResult updateResult = deskEJB.smcx.commit ();


            // The event carries the row key and the caller's unique identifier and is queued with
            // the messages from the commit.
            NewsEvent ne = new NewsEvent (pk);
            ne.setUserUniqueIdentifier (userUniqueIdentifier);
            ne.setEventType (NewsEvent.ROW_UPDATE);
            MessageQueue messageQueue = updateResult.getMessages();
            messageQueue.addMessage (ne);
            // return the accumulated execution results and wizard messages as a single transaction result
            return new TransitionResult (updateResult,msg);
        } catch (WizardException e) {
            deskEJB.smcx.rollback ();
            throw e;
        } catch (ValidationException e) {
            deskEJB.smcx.rollback ();
            throw e;
        } catch (NoSuchActiveException e) {
            deskEJB.smcx.rollback ();
            Log.err(e);
            throw new EJBException (e);
        } catch (NoSuchUserException e) {
            deskEJB.smcx.rollback ();
            Log.err(e);
            throw new EJBException (e);
        } catch (RemoteException e) {
            deskEJB.smcx.rollback ();
            Log.err(e);
            throw new EJBException (e);
        } catch (RuntimeException e) {
            deskEJB.smcx.rollback ();
            if (e.getCause() instanceof ExecutableActivityException)
                throw (ExecutableActivityException)e.getCause();
            else {
                Log.err(e);
                throw e;
            }

        } catch (NoSuchActivityException e) {
            deskEJB.smcx.rollback ();
            Log.err (e);
            throw new EJBException (e);
        } finally {
            // The container is disassociated before detach and close, on success and failure
            // alike.
            if (container!=null)
                deskEJB.disassociateSMContextContainer(container);
            RepositoryController.detach();
            if (smsession!=null)
                smsession.close ();
        }
    }

    /**
     * Builds the input fields for a transition's trigger. A call event yields an empty list. A
     * signal event yields one parameter per Attribute feature of its signal, in feature order. The
     * list is then converted to display fields with the domain prefix and the current user's
     * locale.
     */
    public List getActionArguments (PlaantUniqueKey pk, String transitionId) throws StateMachineException,ExecutableActivityException {
        StateMachineSession smsession = null;
        ExternalContextServer ectx = null;
        RepositoryController.attach();
        try {
            ectx = new ExternalContextServer ();
            smsession = new StateMachineSession (deskEJB.initUserEntity(pk.getDomain().getQName()), ectx);
            oneArgumentLogin (smsession, deskEJB.ctx.getCallerPrincipal().getName());
            SecuritySubject sm = smsession.getSubject (createSMID (pk));
            TransitionActivity ta = sm.getTransition (transitionId);
            final Event trigger = ta.getTrigger ();
            // The empty ArrayList passed as data is the list that the signal branch fills and
            // returns.
            List args = (List)trigger.accept (new DefaultModelVisitor () {
                @Override
                public Object visit(CallEvent ce, Object data) {
                    return new ArrayList();
                }

                @Override
                public Object visit(SignalEvent elem, Object data) {
                    List args = (List)data;
                    final Feature[] features = elem.getSignal ().getFeature ();
                    for (int i=0; i<features.length; i++) {
                        Feature feature = features[i];
                        // For example, a signal with features [Attribute a, non-Attribute x,
                        // Attribute b] yields two parameters, for a and b.
                        if (feature instanceof Attribute) { // only attributes become parameters
                            Attribute attr = (Attribute)feature;
                            Object arg = UMLParameterFactory.getParameter(attr, null);
                            args.add (arg);
                        }
                    }
                    return args;
                }
            }, new ArrayList ());
            Locale locale = DbBrowserEJB.getDbBrowser().currentUserLocale();
            return DbFieldToDataObjectAdapter.toDbFields (args, pk.getDomain().getQName()+".", new DefaultApplicationBundle(), locale);
        } catch (NoSuchActiveException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NoSuchUserException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (RuntimeException e) {
            Log.err(e);
            throw e;
        } catch (NamingException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (RemoteException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (CreateException e) {
        	throw new RuntimeException(e);
        } finally {
            RepositoryController.detach();
            if (smsession!=null)
                smsession.close ();
        }
    }

    /**
     * Answers whether the trigger takes input. A call event does when its operation has at least
     * one parameter, and a signal event does as soon as one Attribute feature is found.
     */
    public boolean hasAction (PlaantUniqueKey pk, String transitionId) throws StateMachineException {
        StateMachineSession smsession = null;
        ExternalContextServer ectx = null;
        RepositoryController.attach();
        try {
            ectx = new ExternalContextServer ();
            smsession = new StateMachineSession (deskEJB.initUserEntity(pk.getDomain().getQName()), ectx);
            oneArgumentLogin (smsession, deskEJB.ctx.getCallerPrincipal().getName());
            SecuritySubject sm = smsession.getSubject (createSMID (pk));
            TransitionActivity ta = sm.getTransition (transitionId);
            final Event trigger = ta.getTrigger ();
            Boolean has = (Boolean)trigger.accept (new DefaultModelVisitor () {
                @Override
                public Object visit(CallEvent ce, Object data) {
                    // The int comparison autoboxes to a Boolean, matching what the signal branch
                    // returns.
                    return ce.getOperation().getParameters().length > 0;
                }

                @Override
                public Object visit(SignalEvent elem, Object data) {
                    final Feature[] features = elem.getSignal ().getFeature ();
                    for (int i=0; i<features.length; i++) {
                        Feature feature = features[i];
                        if (feature instanceof Attribute) { // any attribute means the action has arguments
                            return Boolean.TRUE;
                        }
                    }
                    // Reached only when the signal has no features or none of them is an
                    // Attribute.
                    return Boolean.FALSE;
                }
            }, Boolean.FALSE);
            return has.booleanValue();
        } catch (NoSuchActiveException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NoSuchUserException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NamingException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (RemoteException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (CreateException e) {
            Log.err(e);
            throw new EJBException (e);
        } finally {
            RepositoryController.detach();
            if (smsession!=null)
                smsession.close ();
        }
    }

    /**
     * Returns the body of the trigger's comment, or an empty string when the trigger has no
     * comment.
     */
    public String getActionDescription (PlaantUniqueKey pk, String transitionId) throws StateMachineException {
        StateMachineSession smsession = null;
        ExternalContextServer ectx = null;
        RepositoryController.attach();
        try {
            ectx = new ExternalContextServer ();
            smsession = new StateMachineSession (deskEJB.initUserEntity(pk.getDomain().getQName()), ectx);
            oneArgumentLogin (smsession, deskEJB.ctx.getCallerPrincipal().getName());
            SecuritySubject sm = smsession.getSubject (createSMID (pk));
            TransitionActivity ta = sm.getTransition (transitionId);
            final Event trigger = ta.getTrigger ();
            final Comment comment = trigger.getComment ();
            return comment != null ? comment.getBody() : "";
        } catch (NoSuchActiveException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NoSuchUserException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NamingException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (RemoteException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (CreateException e) {
            Log.err(e);
            throw new EJBException (e);
        } finally {
            RepositoryController.detach();
            if (smsession!=null)
                smsession.close ();
        }
    }

        /**
         * Looks up the activity on the row's machine after setting its states bundle prefix and
         * bundle name. Only a TransitionActivity is run, and a missing or other activity gives a
         * two-line error message. The outcome is formatted into a WizardMessage from the first
         * DispatchStatus alone.
         */
        private WizardMessage doTransitionNow (PlaantUniqueKey pk, String transitionId, StateMachineSession smsession, DataObject paramsFromWizard) throws NoSuchActiveException, NoSuchActivityException, ExecutableActivityException, java.rmi.RemoteException {
            PlaantStateMachine sm = (PlaantStateMachine)smsession.getSubject (createSMID (pk));
            sm.getMachineConfiguration().setStatesBundlePrefix (pk.getDomain().getQName()+".");
            sm.getMachineConfiguration().setBundleName (DefaultApplicationBundle.class.getName());
            Activity t = sm.getActivity (transitionId);
            // A null activity also fails the instanceof test and lands here.
            if (!(t instanceof TransitionActivity)) {
                WizardMessage wm = new WizardMessage ();
                wm.addLine("Cannot execute the transition: "+ transitionId);
                wm.addLine("No such transition found.");
                return wm;
            }
            DispatchStatus[] result;
            // A single data element is passed unwrapped; zero or several elements are passed as
            // the whole DataObject.
            if (paramsFromWizard.getData().length==1) {
                result = ((TransitionActivity)t).run (sm, paramsFromWizard.getData()[0]);
            } else {
                result = ((TransitionActivity)t).run (sm, paramsFromWizard);
            }
            WizardMessage wm_result = new WizardMessage ();
            // A null result leaves the returned message empty.
            if (result != null) {
                Locale locale = DbBrowserEJB.getDbBrowser().currentUserLocale();
                for (int i=0; i<result.length && i<1; i++) {// only the first result is displayed
                    DispatchStatus status = result[i];
                    DispatchEvent[] events;
                    // A dispatched status shows only INFO events, while a failed one shows its
                    // full log.
                    if (status.isDispatched()) {
                        // dispatched: only INFO events are shown
                        events =  status.getLog().getEvents(DispatchEvent.Severity.INFO);
                    } else
                        events = status.getLog().getEvents();
                    for (int j=0; j<events.length; j++) {
                        DispatchEvent event = events[j];
                        String lines[] = event.toLines();
                        for (int k=0; k<lines.length; k++) {
                            String line = lines[k];
                            // For example, an event with lines ["a", "b"] produces "<localized
                            // severity>[<event id>] : a" followed by "b".
                            if (k==0) {
                                //first line contains severity and id
                                wm_result.addLine (event.getSeverity().toString(locale)+"["+event.getEventId()+"] : "+line);
                            } else {
                                wm_result.addLine (line);
                            }
                        }
                    }
                }
            }
            return wm_result;
        }

    /**
     * Returns the name of the transition's trigger event.
     */
    public String getActionName(PlaantUniqueKey pk, String transitionId) throws StateMachineException {
        StateMachineSession smsession = null;
        ExternalContextServer ectx = null;
        RepositoryController.attach();
        try {
            ectx = new ExternalContextServer ();
            smsession = new StateMachineSession (deskEJB.initUserEntity(pk.getDomain().getQName()), ectx);
            oneArgumentLogin (smsession, deskEJB.ctx.getCallerPrincipal().getName());
            SecuritySubject sm = smsession.getSubject (createSMID (pk));
            TransitionActivity ta = sm.getTransition (transitionId);
            final Event trigger = ta.getTrigger ();
            return trigger.getName();
        } catch (NoSuchActiveException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NoSuchUserException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (NamingException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (RemoteException e) {
            Log.err(e);
            throw new EJBException (e);
        } catch (CreateException e) {
            Log.err(e);
            throw new EJBException (e);
        } finally {
            RepositoryController.detach();
            if (smsession!=null)
                smsession.close ();
        }
    }

    void notifyStateMachine (PlaantUniqueKey rowPK) {
    }

    /**
     * Deletes the row's machine using the caller's BusinessFunctionContext, and only for stateful
     * tables. With no catch block, anything that remove throws propagates after detach and close.
     */
    public void removeStateMachine (PlaantUniqueKey rowPK, BusinessFunctionContext ctx) {
        // remove state machine
        StateMachineSession session = null;
        DbObject dbo = DbBrowserPool.getDbBrowserData(deskEJB.getProjectId() ).getNonLocalizedDbObject(rowPK.getDomain().getQName());
        if (dbo.isStateful()) {
            RepositoryController.attach();
            try {
                session = new StateMachineSession (deskEJB.initUserEntity(rowPK.getDomain().getQName()) ,ctx);
                session.remove (createSMID (rowPK));
            } finally {
                RepositoryController.detach();
                if (session!=null)
                    session.close ();
            }
        }
    }
}
