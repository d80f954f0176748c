package com.ixnovia.repository.impl;

/**
 * Handed by a repository session to its administrator's initialize at the first login; it marks
 * the session that set the administrator up.
 */
public interface PrivilegedModeSwitcher {
}
