package com.ixnovia.active;

/**
 * Session opened on a container of Active objects.
 */
public interface ActiveSession {
}
