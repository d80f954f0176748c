package com.ixnovia.repository;

import java.io.Serializable;

/**
 * Serializable picture of a repository document for a tree shown by a client: its path, the name
 * shown and whether it is a folder.
 */
public class RepositoryDocumentTreeNode implements Serializable
{
  static final long serialVersionUID = 1001L;

  private final String path;
  private final String name;
  private final boolean folder;

  public RepositoryDocumentTreeNode(RepositoryDocument doc)
  {
    this(doc, doc.getName());
  }

  /**
   * A node for the folder shown under the given name instead of its own.
   */
  public RepositoryDocumentTreeNode(RepositoryFolder folder, String name)
  {
    this((RepositoryDocument)folder, name);
  }

  private RepositoryDocumentTreeNode(RepositoryDocument doc, String name)
  {
    this.path = doc.getPath();
    this.name = name;
    this.folder = doc instanceof RepositoryFolder;
  }

  public String getPath()
  {
    return path;
  }

  public String getName()
  {
    return name;
  }

  public boolean isFolder()
  {
    return folder;
  }

  public String toString()
  {
    return name;
  }
}
