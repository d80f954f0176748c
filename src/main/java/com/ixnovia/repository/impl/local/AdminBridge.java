package com.ixnovia.repository.impl.local;

import com.ixnovia.active.ServiceConfiguration;
import com.ixnovia.repository.RepositoryAdministrator;

/**
 * The "adminBridge" service of a local repository. A session offering it (the application session
 * copies it from its link) takes the repository's administrator from it, so the identities, roles
 * and their properties it works with are the ones the repository keeps.
 */
public class AdminBridge implements ServiceConfiguration {

    public static final String NAME = "adminBridge";

    private final String mountingPoint;

    public AdminBridge(String mountingPoint) {
        this.mountingPoint = mountingPoint;
    }

    public String getName() {
        return NAME;
    }

    public RepositoryAdministrator getAdministrator() {
        return LocalRepositoryHandler.administrator(mountingPoint);
    }
}
