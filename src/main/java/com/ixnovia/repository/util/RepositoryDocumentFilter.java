package com.ixnovia.repository.util;

import com.ixnovia.repository.RepositoryDocument;

/**
 * Chooses repository documents, e.g. for RepositoryUtils.browseFolder.
 */
public interface RepositoryDocumentFilter
{
  public boolean accept(RepositoryDocument document);
}
