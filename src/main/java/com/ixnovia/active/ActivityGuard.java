package com.ixnovia.active;

/**
 * Decides which activities may be run on an Active.
 */
public abstract class ActivityGuard {
    public abstract boolean allowed(Activity activity);
}
