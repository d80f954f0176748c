package com.ixnovia.repository;

import com.ixnovia.security.SecuritySessionLink;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

/**
 * A serializable reference to a repository document from which a new session on that document's
 * repository can be opened; the new session's current document is the linked one.
 */
public interface DocumentLink extends SecuritySessionLink
{
  /**
   * Opens a new session logged in with the credentials (the repository's default ones when null).
   */
  public RepositoryHandler createSession(String alias, UserCredentials credentials)
    throws NoSuchUserException, NoSuchRoleException;

  public RepositoryConfiguration getConfiguration();
}
