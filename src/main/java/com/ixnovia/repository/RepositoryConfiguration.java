package com.ixnovia.repository;

import com.ixnovia.active.ServiceConfiguration;

import java.io.Serializable;

/**
 * Configuration a repository session is created from.
 */
public interface RepositoryConfiguration extends Serializable
{
  /**
   * In multi-user mode one session serves several users at once, each thread with its own login.
   */
  public void setMultiUserMode(boolean multiUser);

  /**
   * Returns the service configuration of the given name, null if there is none.
   */
  public ServiceConfiguration getServiceConfiguration(String name);

  public void addServiceConfiguration(ServiceConfiguration config);
}
