package com.ixnovia.repository;

/**
 * Visitor of repository documents, see RepositoryDocument.accept and RepositoryFolder.acceptChildren.
 * An implementation may also declare a public visit(RepositoryFolder, Object); folders are then
 * handed to that method, which steers the descent itself.
 */
public interface RepositoryVisitor
{
  public void visit(RepositoryDocument doc, Object data);
}
