package com.ixnovia.model;

import java.io.Serializable;
import java.util.Set;

/**
 * A state condition of a model with a priority and the activities (by name) it denies while it
 * holds.
 */
public class PriorityCondition implements Serializable {

    private final StateCondition condition;
    private final int priority;
    private final Set denied;

    public PriorityCondition(StateCondition condition, int priority, Set denied) {
        this.condition = condition;
        this.priority = priority;
        this.denied = denied;
    }

    public StateCondition getCondition() {
        return condition;
    }

    public int getPriority() {
        return priority;
    }

    public boolean denies(String activityName) {
        return denied.contains(activityName);
    }
}
