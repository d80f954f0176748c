/*
 * A local repository handler with no behaviour of its own; the constructor passes the
 * configuration to the superclass and lets its user, role and security exceptions propagate.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.impl.local.LocalRepositoryHandler;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

public class ProjectRepositoryHandler extends LocalRepositoryHandler
{
  public ProjectRepositoryHandler(RepositoryConfiguration config)
    throws NoSuchUserException, NoSuchRoleException, SecuritySessionContainerAdministratorException
  {
    super(config);
  }
}
