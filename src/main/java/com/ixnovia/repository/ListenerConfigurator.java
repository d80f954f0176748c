package com.ixnovia.repository;

import com.ixnovia.active.ExecutableActivity;

/**
 * Configuration bean of a session listener. It is an activity too, so the configuration can be
 * read and changed by running it.
 */
public interface ListenerConfigurator extends ExecutableActivity
{
}
