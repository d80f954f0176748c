package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryHandler;

import java.io.IOException;

/**
 * ProjectDocuments : abstraction of a service that provide a list of documents
 * to export...
 */
public interface ProjectDocuments {

	/**
	 * Must be called before any other method; implementations use the handler without a null
	 * check.
	 */
	public void setRepositoryHandler(RepositoryHandler repository);

	/**
	 * Implementations fill either this or getDocument; the other gives empty or null.
	 */
	public RepositoryDocument[] getDocuments();
	public RepositoryDocument getDocument();

	public void importDocuments(RepositoryDocument[] documents) throws IOException;
	
	public void importOneDocument(RepositoryDocument document) throws IOException;
}
