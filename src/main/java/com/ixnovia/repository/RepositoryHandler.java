package com.ixnovia.repository;

import com.ixnovia.security.SecuritySession;
import com.ixnovia.statemachine.StateMachineSession;

import java.io.IOException;
import java.util.Set;

/**
 * A session on a repository. Paths are absolute ("/defs/model.xml"); relative paths are resolved
 * against the current document. The session is also the security, state machine and activity
 * session of its documents.
 */
public interface RepositoryHandler extends SecuritySession, StateMachineSession
{
  /**
   * Returns the document under the path, null if there is none.
   */
  public RepositoryDocument getDocument(String path) throws IOException;

  /**
   * Returns the children of the folder under the path.
   */
  public RepositoryDocument[] getDocuments(String path) throws IOException;

  public RepositoryDocument createDocument(String path) throws IOException;

  public RepositoryFolder createFolder(String path) throws IOException;

  /**
   * Creates the folder; with createParents the missing folders on the path are created too.
   */
  public RepositoryFolder createFolder(String path, boolean createParents) throws IOException;

  public void deleteDocument(RepositoryDocument document) throws IOException;

  public RepositoryFolder getRootFolder();

  /**
   * The document relative paths start from; the root folder unless set.
   */
  public RepositoryDocument getCurrentDocument();

  public void setCurrentDocument(RepositoryDocument document);

  /**
   * Returns the session listeners that are instances of the given class.
   */
  public Object[] getListeners(Class listenerClass);

  /**
   * Returns the activities the session's listeners offer for the document.
   */
  public Set getActivities(RepositoryDocument doc);

  /**
   * Ends the session; its documents are not usable afterwards.
   */
  public void close();
}
