package com.ixnovia.repository.impl.local;

import com.ixnovia.repository.RepositoryConfiguration;

/**
 * Configuration of a repository kept as files and folders under a mounting point of the file
 * system.
 */
public interface LocalRepositoryConfiguration extends RepositoryConfiguration {

    /**
     * The file system folder the repository root is mounted on.
     */
    String getMountingPoint();
}
