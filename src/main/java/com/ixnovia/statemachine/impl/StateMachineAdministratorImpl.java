package com.ixnovia.statemachine.impl;

import com.ixnovia.statemachine.StateMachine;
import com.ixnovia.statemachine.StateMachineConfiguration;

/**
 * Administrator of a state machine: sets the model it runs.
 */
public class StateMachineAdministratorImpl {

    private final StateMachine machine;

    public StateMachineAdministratorImpl(StateMachine machine) {
        this.machine = machine;
    }

    /**
     * Puts the machine on the model of the given id (null for none); its stored state is dropped,
     * so it starts again in the initial state of the model.
     */
    public void setMachineModel(String modelId) {
        StateMachineConfiguration config = machine.getMachineConfiguration();
        config.setModelId(modelId);
        config.setMetastates(null);
    }
}
