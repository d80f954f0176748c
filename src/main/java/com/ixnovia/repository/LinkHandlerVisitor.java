package com.ixnovia.repository;

/**
 * Marshalling visitor that wants to see document links.
 */
public interface LinkHandlerVisitor
{
  public void visit(DocumentLink link, Object data);
}
