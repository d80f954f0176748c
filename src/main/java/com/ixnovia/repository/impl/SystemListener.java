package com.ixnovia.repository.impl;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;

import java.io.IOException;

/**
 * Knows the system folders of a repository: each identity has a folder named after it under
 * /system/users, and each role one under /system/roles.
 */
public class SystemListener {

    public static final String USERS_PATH = "/system/users";
    public static final String ROLES_PATH = "/system/roles";

    private SystemListener() {
    }

    public static boolean isUserFolder(RepositoryDocument doc) {
        return isChildFolder(doc, USERS_PATH);
    }

    public static boolean isRoleFolder(RepositoryDocument doc) {
        return isChildFolder(doc, ROLES_PATH);
    }

    private static boolean isChildFolder(RepositoryDocument doc, String parentPath) {
        if (!(doc instanceof RepositoryFolder)) {
            return false;
        }
        try {
            RepositoryFolder p = doc.getParentDocument();
            return p != null && parentPath.equals(p.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
