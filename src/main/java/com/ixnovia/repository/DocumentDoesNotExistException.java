package com.ixnovia.repository;

/**
 * Thrown when a document asked for by its path is not in the repository.
 */
public class DocumentDoesNotExistException extends RuntimeException
{
  public DocumentDoesNotExistException(String path)
  {
    super("Document does not exist: " + path);
  }
}
