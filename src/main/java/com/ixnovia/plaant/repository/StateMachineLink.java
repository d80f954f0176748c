/*
 * A serializable link that stores the String id of an Active, so the link can be passed around in
 * place of that object. Both session factory methods call connect with the alias and cast its
 * result to the requested session type.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveSession;
import com.ixnovia.active.ActiveSessionException;
import com.ixnovia.active.NoSuchActiveException;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySessionLink;

import java.io.Serializable;

public class StateMachineLink implements SecuritySessionLink, Serializable
{
  String id;

  public StateMachineLink(Active act)
  {
    // A ClassCastException is thrown here if the Active's id is not a String.
    id = (String)act.getId();
  }

  public SecuritySession createSecuritySession(String alias)
    throws NoSuchActiveException
  {
    return (SecuritySession)connect(alias);
  }

  public com.ixnovia.statemachine.StateMachineSession createMachineSession(String alias)
      throws NoSuchActiveException {
      return (com.ixnovia.statemachine.StateMachineSession)connect(alias);
  }

  public ActiveSession connect(String alias) throws ActiveSessionException, NoSuchActiveException {
      throw new UnsupportedOperationException("todo");
  }

  public Object getId() {
      return id;
  }
}
