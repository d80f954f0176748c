package com.ixnovia.repository.impl.local;

import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.impl.DefaultListenerConfiguration;

/**
 * Configuration of a repository kept as files and folders under a mounting point of the file
 * system.
 */
public interface LocalRepositoryConfiguration extends RepositoryConfiguration {

    /**
     * The file system folder the repository root is mounted on.
     */
    String getMountingPoint();

    /**
     * The session listeners a session on the repository is created with, in order.
     */
    DefaultListenerConfiguration[] getListenerConfigurations();
}
