/*
 * Acts as a security subject whose named members come from the record of the entity it stands for.
 * The PlaantUniqueKey inside the PlaantSMID id locates that record through the
 * StateMachineSession's context. The record is wrapped once in an EntityClassAccessor, which then
 * serves get, has and activity lookup. The names setOwner and getOwner are answered with owner
 * helper objects, and ownership itself is stored in the session under the same unique key.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.Activity;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.marshalling.objects.NameRegisterException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.security.Role;
import com.ixnovia.security.SecuritySubjectConfiguration;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.SecuritySubjectImpl;
import com.ixnovia.statemachine.StateMachine;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;

public class PlaantStateMachine
  extends SecuritySubjectImpl
{
  /**
   * Built on the first getThisClassAccessor call and reused afterwards, so the record is read at
   * most once per successful build.
   */
  private EntityClassAccessor thisCA;

  private List interpreterListeners = new ArrayList();

  public PlaantStateMachine(StateMachineSession session,
                            SecuritySubjectConfiguration config)
    throws StateMachineException, NoSuchActivityException
  {
      super(session, config);
  }

  /**
   * Passes state entry on to the session; leaving a state triggers nothing.
   */
  public void onEnter(StateMachine sm)
  {
    ((StateMachineSession)session).onStateEntered(sm);
  }

  public void onExit(StateMachine sm)
  {
  }

  public Object get(String name)
    throws NameRegisterException
  {
    // setOwner and getOwner are checked before the accessor, so record members with those names
    // are never reached, and each call returns a new helper bound to this machine.
    if ("setOwner".equals(name))
      return new OwnerSetter(this);
    else if ("getOwner".equals(name))
      return new OwnerGetter(this);

    EntityClassAccessor ca = getThisClassAccessor();
    return ca.get(name);
  }

  /**
   * Builds the accessor lazily, without synchronization. A missing record becomes an EJBException,
   * and the next call tries again because thisCA is still null.
   */
  public EntityClassAccessor getThisClassAccessor()
  {
    try {
        if (thisCA == null) {
          if (interpreterListeners == null) {
            interpreterListeners = new ArrayList();
          }
          PlaantUniqueKey key = ((PlaantSMID)getId()).getPlaantKey();
          StateMachineSession smsession = (StateMachineSession)session;
          Record rec = smsession.getContext().getRecord(key);
          thisCA = new EntityClassAccessor(rec, smsession.getEntity());
        }
    } catch (RecordNotFoundException e) {
        throw new EJBException(e);
    }
    return thisCA;
  }

  public boolean has(String name)
  {
    if ("setOwner".equals(name) || "getOwner".equals(name))
      return true;
    return getThisClassAccessor().has(name);
  }

  public void update(String name, Object value)
    throws NameRegisterException
  {
    Log.warn("TODO");
  }

  public Activity getActivityByName(String name)
    throws NoSuchActivityException
  {
    try {
      Object m = getThisClassAccessor().get(name);
      // A name that exists but is not an Activity is reported as missing, and the message includes
      // the desk name.
      if (!(m instanceof Activity)) {
        throw new NoSuchActivityException("Cannot find " + name +
                                          " activity in the " +
                                          this.getThisClassAccessor().
                                          getDeskName() + " desk.");
      }
      return (Activity)m;
    }
    catch (NameRegisterException e) {
      throw new NoSuchActivityException(e);
    }
  }

  public void setOwner(String ownerRole)
  {
    PlaantUniqueKey key = ((PlaantSMID)getId()).getPlaantKey();
    ((StateMachineSession)session).setOwner(key, ownerRole);
  }

  /**
   * Returns the role named by the session's stored owner only when that name is in the security
   * administrator's role set; in any other case the superclass's owner role is returned. Example:
   * a stored owner Clerk that is absent from getAllRoles yields super.getOwnerRole().
   */
  @Override
  public Role getOwnerRole()
  {
    StateMachineSession smSession = (StateMachineSession)session;
    Set allRoles = smSession.getSecurityAdministrator().getAllRoles();
    PlaantUniqueKey key = ((PlaantSMID)getId()).getPlaantKey();
    String owner = smSession.getOwner(key);
    if (allRoles.contains(owner)) {
      try {
        return smSession.getRoleFactory().getRole(owner);
      } catch (NoSuchRoleException e) {
        throw new RuntimeException(e);
      }
    }
    return super.getOwnerRole();
  }
}
