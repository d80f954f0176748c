package com.ixnovia.security;

import com.ixnovia.statemachine.StateMachineConfiguration;

/**
 * Configuration of a security subject: its id, its model and its metastates.
 */
public interface SecuritySubjectConfiguration extends StateMachineConfiguration {

    void setId(Object id);

    Object clone();
}
