package com.ixnovia.statemachine;

import com.ixnovia.active.ActiveSession;
import com.ixnovia.repository.RepositoryAdministrator;

/**
 * A session holding state machines; its administrator keeps the registered models.
 */
public interface StateMachineSession extends ActiveSession {

    RepositoryAdministrator getMachineContainerAdministrator();
}
