package com.ixnovia.active;

import java.io.Serializable;

/**
 * Configuration of a service offered by a session; sessions keep it under its name.
 */
public interface ServiceConfiguration extends Serializable {
    String getName();
}
