package com.ixnovia.security;

import com.ixnovia.active.ActiveSession;
import com.ixnovia.active.ActiveSessionException;
import com.ixnovia.active.NoSuchActiveException;
import com.ixnovia.statemachine.StateMachineSession;

/**
 * A serializable link from which a session on the linked object is opened again.
 */
public interface SecuritySessionLink {

    ActiveSession connect(String alias) throws ActiveSessionException, NoSuchActiveException;

    SecuritySession createSecuritySession(String alias) throws NoSuchActiveException;

    StateMachineSession createMachineSession(String alias) throws NoSuchActiveException;

    Object getId();
}
