/*
 * Declares how a repository is administered, on top of ActiveContainerAdministrator: identities
 * and roles with their enabled flags, admin marks, supervised and default roles, and the logged
 * identity. It also covers the registries of state machine models, activities and annotation
 * namespaces, plus annotations and string properties per identity or role. Lookups by user or role
 * name declare NoSuchUserException or NoSuchRoleException. The create, remove and most set methods
 * for identities and roles declare no checked exception.
 */
package com.ixnovia.repository;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActiveContainerAdministrator;
import com.ixnovia.active.ActiveSession;
import com.ixnovia.active.Activity;
import com.ixnovia.active.NamespaceRegister;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.active.NoSuchNamespaceAliasException;
import com.ixnovia.active.NoSuchNamespaceException;
import com.ixnovia.active.Registry;
import com.ixnovia.model.StateMachine;
import com.ixnovia.repository.impl.PrivilegedModeSwitcher;
import com.ixnovia.security.Identity;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.NoSuchModelExeption;
import com.ixnovia.statemachine.StateMachineRegistryException;

import java.io.Reader;
import java.io.Writer;
import java.util.Properties;
import java.util.Set;

/**
 * Administrator of a repository: its identities and roles, the registered state machine models,
 * activities and annotation namespaces.
 */
public interface RepositoryAdministrator extends ActiveContainerAdministrator
{
  public NamespaceRegister getNamespaceRegister(String id);

  public ActiveSession getSession();

  public boolean isAdminRole(String role) throws NoSuchRoleException;

  public Set getAllRoles();

  public Set getSupervisedRoles(String role) throws NoSuchRoleException;

  /**
   * Both login overloads return a boolean: one takes the user name alone, the other adds a
   * password. Both throw NoSuchUserException for an unknown user.
   */
  public boolean login(String user) throws NoSuchUserException;

  public boolean login(String user, String pass) throws NoSuchUserException;

  public Set getAllIdentities();

  public boolean identityExists(String user);

  public String getDefaultRole(String user) throws NoSuchUserException;

  public Set getIdentityRoles(String user) throws NoSuchUserException;

  public void setPassword(String user, String pass) throws NoSuchUserException;

  public Properties getIdentityProperties(String user) throws NoSuchUserException;

  public void setIdentityProperties(String user, Properties props) throws NoSuchUserException;

  /**
   * initialize receives the security session, the credentials and a PrivilegedModeSwitcher.
   * Failure is reported only through SecuritySessionContainerAdministratorException.
   */
  public void initialize(SecuritySession session, UserCredentials uc, PrivilegedModeSwitcher switcher) throws SecuritySessionContainerAdministratorException;

  public Registry[] getModelRegistries();

  public Registry getModelRegistry(String registryId) throws NoSuchActivityException;

  public boolean hasModelRegistered(String id);

  /**
   * Models are identified by string ids, the ones getModels lists. unregisterModel and getModel
   * both declare NoSuchModelExeption and StateMachineRegistryException.
   */
  public void unregisterModel(String smmid) throws StateMachineRegistryException, NoSuchModelExeption;

  public StateMachine getModel(String smmid) throws StateMachineRegistryException, NoSuchModelExeption;

  public String[] getModels() throws StateMachineRegistryException;

  public void unregisterActivity(String id) throws NoSuchActivityException;

  public Activity[] getRegisteredActivities();

  public Registry[] getActivityRegistries();

  public Registry getActivityRegistry(String id) throws NoSuchActivityException;

  /**
   * An activity id is resolved against the given Active object, unlike getActivityRegistry, which
   * takes only an id.
   */
  public Activity getActivity(String id, Active active) throws NoSuchActivityException;

  public void setAdminRole(String role, boolean admin);

  public boolean isIdentityEnabled(String user) throws NoSuchUserException;

  public void setIdentityEnabled(String user, boolean enabled);

  public boolean isRoleEnabled(String role) throws NoSuchRoleException;

  public void setRoleEnabled(String role, boolean enabled);

  public void removeRoleFromIdentity(String user, String role) throws NoSuchRoleException, NoSuchUserException;

  public void addRoleToIdentity(String user, String role) throws NoSuchRoleException, NoSuchUserException;

  public void setDefaultRole(String user, String role);

  public void createIdentity(String user, String password, String defaultRole);

  public void removeIdentity(String user);

  public void createRole(String role, boolean adminRole);

  public void removeRole(String role);

  /**
   * addSupervisedRole and removeSupervisedRole take role first and srole second, matching
   * getSupervisedRoles(role).
   */
  public void addSupervisedRole(String role, String srole);

  public void removeSupervisedRole(String role, String srole);

  public String getDefaultDefaultRole();

  /**
   * This repository-wide default is separate from the per-identity role that setDefaultRole and
   * getDefaultRole handle.
   */
  public void setDefaultDefaultRole(String role);

  /**
   * Annotations are arbitrary Objects stored per user and namespace. The Namespaces getters list
   * the namespaces an identity or role has annotations in.
   */
  public Object getIdentityAnnotation(String user, String namespace) throws NoSuchUserException;

  public void setIdentityAnnotation(String user, String namespace, Object annotation) throws NoSuchUserException;

  public String[] getIdentityAnnotationNamespaces(String user) throws NoSuchUserException;

  public Object getRoleAnnotation(String role, String namespace) throws NoSuchRoleException;

  public void setRoleAnnotation(String role, String namespace, Object annotation) throws NoSuchRoleException;

  public String[] getRoleAnnotationNamespaces(String role) throws NoSuchRoleException;

  public NamespaceRegister[] getNamespaceRegistries();

  public NamespaceRegister getDefaultNamespaceRegister();

  public void unregisterNamespace(String ns) throws NoSuchNamespaceException;

  /**
   * Namespace and alias map both ways, and each direction has its own exception for an unknown
   * key.
   */
  public String getAliasForNamespace(String ns) throws NoSuchNamespaceException;

  public String getNamespaceForAlias(String alias) throws NoSuchNamespaceAliasException;

  public String[] getNamespaces();

  public void logoutIdentity();

  public Identity getLoggedIdentity();

  public void setLoggedIdentity(Identity ident);

  public void setConcurrentMode(boolean flag);

  public boolean getConcurrentMode();

  public boolean isSecurityForced();

  /**
   * Properties are strings keyed by namespace and key, for roles and identities alike. Unlike the
   * annotation methods, none declares a NoSuch exception.
   */
  public void setRoleProperty(String roleName, String namespace, String key, String value);

  public String getIdentityProperty(String identName, String namespace, String key);

  public void setIdentityProperty(String identName, String namespace, String key, String value);

  public String getRoleProperty(String roleName, String namespace, String key);

}
