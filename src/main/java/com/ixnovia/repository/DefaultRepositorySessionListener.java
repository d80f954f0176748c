package com.ixnovia.repository;

import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.model.PriorityCondition;
import com.ixnovia.statemachine.StateMachine;

import java.util.Set;

/**
 * Base of the listeners a repository session is configured with (see ListenerConfigurator). A
 * listener is created for a session with its configurator, is known by its alias, offers
 * activities of its own, adds activities to the documents of the session and is told about state
 * machine changes of those documents.
 */
public abstract class DefaultRepositorySessionListener
{
  public DefaultRepositorySessionListener()
  {
  }

  /**
   * The alias the listener is registered under in its session.
   */
  public abstract String getAlias();

  /**
   * The configuration the listener was created with.
   */
  public abstract ListenerConfigurator getConfigBean();

  /**
   * Activities the listener itself offers.
   */
  public abstract ExecutableActivity[] getActivities();

  /**
   * Called when the activities of a document are listed; returns the set with the listener's
   * activities for the document added.
   */
  public abstract Set onGetActivities(RepositoryDocument doc, Set activities);

  /**
   * Called after a state machine model was set on a document.
   */
  public abstract void onSetStateMachineModel(StateMachine sm, com.ixnovia.model.StateMachine model);

  public abstract void onStateConditionAdded(StateMachine sm, PriorityCondition cond);

  public abstract void onStateConditionRemoved(StateMachine sm, PriorityCondition cond);

  public abstract void onStateConditionChanged(StateMachine sm, PriorityCondition oldCond,
                                               PriorityCondition newCond);
}
