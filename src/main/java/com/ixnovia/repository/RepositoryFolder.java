package com.ixnovia.repository;

import java.io.IOException;

/**
 * A document holding other documents. Relative paths are resolved against this folder.
 */
public interface RepositoryFolder extends RepositoryDocument
{
  /**
   * Returns the document under the relative path, null if there is none.
   */
  public RepositoryDocument getDocument(String relativePath) throws IOException;

  /**
   * Returns the direct children of this folder.
   */
  public RepositoryDocument[] getDocuments() throws IOException;

  public RepositoryDocument createDocument(String relativePath)
    throws IllegalArgumentException, IOException;

  /**
   * Creates the document; with createParents the missing folders on the path are created too.
   */
  public RepositoryDocument createDocument(String relativePath, boolean createParents)
    throws IllegalArgumentException, IOException;

  public RepositoryFolder createFolder(String relativePath)
    throws IllegalArgumentException, IOException;

  public void deleteDocument(RepositoryDocument doc) throws IllegalArgumentException, IOException;

  /**
   * Deletes all children of this folder.
   */
  public void deleteDocuments() throws IOException;

  /**
   * Hands each child to the visitor through its accept.
   */
  public void acceptChildren(RepositoryVisitor visitor, Object data);
}
