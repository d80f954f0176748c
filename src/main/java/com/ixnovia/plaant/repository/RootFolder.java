/*
 * Serves as a read-only root folder at path / over a fixed array of documents, and also acts as an
 * Active and a SecuritySubject. The public create, delete, rename and content methods throw
 * UnsupportedOperationException, while the internal create hooks return null and the internal
 * delete hook does nothing. On the security side, every activity is allowed, and the owner role is
 * named Default and reports itself as special, default and administrator. Activities are kept in a
 * lazily created, insertion-ordered set that callers fill through getActivities.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.Active;
import com.ixnovia.active.Activity;
import com.ixnovia.active.ActivityGuard;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.model.PriorityCondition;
import com.ixnovia.model.StateConditionException;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentConfiguration;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.AbstractFolder;
import com.ixnovia.repository.impl.LazyConfiguration;
import com.ixnovia.security.Role;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.SecuritySubjectAdministrator;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.statemachine.StateMachineException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RootFolder extends AbstractFolder implements Active, SecuritySubject
{
  public static int PLAANT_ROOT_FOLDER_ID = -1;

  private final PlaantRepositoryHandler handler;
  /**
   * getDocumentsInternal hands this array back unchanged, so any later change the creator makes to
   * it shows through.
   */
  private final RepositoryDocument[] docs;

  public RootFolder(PlaantRepositoryHandler handler, RepositoryDocument[] docs)
    throws StateMachineException, NoSuchActivityException
  {
    // The configuration is given the path /; the folder's name is empty, and it reports no parent.
    super(handler, new LazyConfiguration(null, "/", true));
    this.handler = handler;
    this.docs = docs;
  }

  public RepositoryDocument[] getDocumentsInternal() throws IOException
  {
    return docs;
  }

  protected RepositoryDocument createDocumentInternal(String name,
                                                      RepositoryDocumentConfiguration config)
    throws IOException
  {
    throw new UnsupportedOperationException();
  }

  protected RepositoryFolder createFolderInternal(String name,
                                                  RepositoryDocumentConfiguration config)
    throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public void deleteDocument(RepositoryDocument doc)
    throws IllegalArgumentException, IOException
  {
    throw new UnsupportedOperationException("Documents cannot be deleted in Plaant repository.");
  }

  /**
   * The root's name is empty, while its path and its id are both /.
   */
  @Override
  protected String getNameInternal()
  {
    return "";
  }

  public void setName(String name) throws IOException
  {
    throw new UnsupportedOperationException("Document names cannot be changed in Plaant repository.");
  }

  public RepositoryFolder getParentDocument() throws IllegalStateException, IOException
  {
    return null;
  }

  public DocumentLink createDocumentLink()
  {
    return new PlaantLinkHandler(this);
  }

  public String getURL()
  {
    return null;
  }

  public InputStream getInputStream() throws IOException
  {
    throw new UnsupportedOperationException("unsupported");
  }

  public OutputStream getOutputStream() throws IOException
  {
    throw new UnsupportedOperationException("unsupported");
  }

  public OutputStream getOutputStream(boolean append) throws IOException
  {
    throw new UnsupportedOperationException("unsupported");
  }

  public Document getDOMDocument() throws IOException, ParserConfigurationException, SAXException
  {
    throw new UnsupportedOperationException("unsupported");
  }

  public void parse(DefaultHandler handler) throws IOException, ParserConfigurationException, SAXException
  {
    throw new UnsupportedOperationException("unsupported");
  }

  public RepositoryHandler getRepositoryHandler()
  {
    return handler;
  }

  public void copyContent(RepositoryDocument document) throws IOException, IllegalArgumentException
  {
    throw new UnsupportedOperationException("unsupported");
  }

  public byte[] getBytes() throws IOException
  {
    throw new UnsupportedOperationException("unsupported");
  }

  /**
   * Reports the current time on every call, so the folder always appears just modified.
   */
  public Date getModificationDate() {
    return new Date();
  }

  /**
   * Returns null instead of throwing, unlike the public create methods.
   */
  protected RepositoryDocument createDocumentInternal(RepositoryFolder parent, String name) throws IOException {
    return null;
  }

  protected RepositoryFolder createFolderInternal(RepositoryFolder parent, String name) throws IOException {
    return null;
  }

  protected void deleteDocumentInternal(RepositoryDocument doc) throws IOException {
  }

  /**
   * Null until getActivities is first called; access is not synchronized.
   */
  Set acts;

  public Set getActivities() {
    if (acts == null) {
      acts = new LinkedHashSet();
    }
    return acts;
  }

  /**
   * Searches linearly by id in insertion order; an unknown id, including any lookup while the set
   * is empty, throws IllegalArgumentException instead of returning null.
   */
  public Activity getActivity(String id) {
    for (Iterator iterator = getActivities().iterator(); iterator.hasNext();) {
      Activity activity = (Activity)iterator.next();
      if (activity.getId().equals(id)) {
        return activity;
      }
    }
    throw new IllegalArgumentException("no such activity " + id);
  }

  protected RepositoryDocument createDocumentInternal(String name) {
    return null;
  }

  protected RepositoryFolder createFolderInternal(String name) {
    return null;
  }

  /**
   * The repository handler also serves as the security session.
   */
  public SecuritySession getSecuritySession()
  {
    return handler;
  }

  /**
   * Each call returns a new guard that allows every activity.
   */
  public ActivityGuard getActivityGuard() {
    return new ActivityGuard() {
      public boolean allowed(Activity activity) {
        return true;
      }
    };
  }

  /**
   * Each call returns a new role. Its setters and supervised-role changes do nothing, and its
   * getters return null, false or empty arrays, apart from the flags set to true below.
   */
  public Role getOwnerRole() {
    return new Role() {
      public String getName() {
        return "Default";
      }

      public boolean isAll() {
        return false;
      }

      public boolean isNoneButMe() {
        return false;
      }

      public boolean isDefault() {
        return true;
      }

      public boolean isSpecial() {
        return true;
      }

      public boolean isAdministrator() {
        return true;
      }

      public boolean isSupervisedRole(Role role) {
        return false;
      }

      public Role[] getSupervisedRoles(boolean includeSpecials) {
        return new Role[0];
      }

      public void setAdministrator(boolean isAdministratorRole) {
      }

      // Reported as disabled even though the same role reports itself as administrator.
      public boolean isEnabled() {
        return false;
      }

      public void setEnabled(boolean enabled) {
      }

      public void addSupervisedRole(String srole) throws NoSuchRoleException {
      }

      public void addSupervisedRole(Role srole) throws NoSuchRoleException {
      }

      public void removeSupervisedRole(String srole) throws NoSuchRoleException {
      }

      public void removeSupervisedRole(Role srole) throws NoSuchRoleException {
      }

      public void setProperty(String namespace, String key, String value) {
      }

      public String getProperty(String namespace, String key) {
        return null;
      }

      public boolean isSupervisedRole(String role) throws NoSuchRoleException {
        return false;
      }

      public Object getAnnotation() {
        return null;
      }

      public void setAnnotation(Object annotation) {
      }

      public Object getAnnotation(String namespace) {
        return null;
      }

      public void setAnnotation(String namespace, Object annotation) {
      }

      public Object getAnnotatedObject() {
        return null;
      }

      public String[] getNamespaces() {
        return new String[0];
      }

      public void addAnnotatedListener(AnnotatedListener l) {
      }

      public void removeAnnotatedListener(AnnotatedListener l) {
      }
    };
  }

    public String getStateMachineModelID() {
        return "Default";
    }

  public PriorityCondition getActiveCondition() throws StateConditionException {
    return null;
  }

  public SecuritySubjectAdministrator getSecurityAdministrator() {
    throw new UnsupportedOperationException();
  }

  @Override
  protected String getPathInternal() throws IOException
  {
    return "/";
  }

  public Object getId()
  {
    return "/";
  }
}
