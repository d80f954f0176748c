package com.ixnovia.repository;

/**
 * A selection of documents made within a session group, announced to the group's listeners.
 */
public interface Selection
{
}
