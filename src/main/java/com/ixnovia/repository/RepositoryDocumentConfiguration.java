package com.ixnovia.repository;

import com.ixnovia.security.SecuritySubjectConfiguration;

/**
 * Configuration of a single repository document (its security subject and state machine part).
 */
public interface RepositoryDocumentConfiguration extends SecuritySubjectConfiguration
{
}
