/*
 * Exposes the bundle names document in the bundles folder through getDocument, which reads it
 * directly by its full path. setRepositoryHandler must be called first. getDocuments is empty and
 * both import methods do nothing, so importing through this type leaves the repository unchanged.
 */
package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryHandler;

import java.io.IOException;

/**
 * Service that export the bundle names file
 */
public class ResourceBundleNamesDocument implements ProjectDocuments {
	
	public static final String PATH = "/bundles/";
	public static final String RESOURCEBUNDLE_NAMES_XML = "bundles.xml";
	
	/**
	 * This field is protected, unlike the private handler fields of the other document types, so
	 * subclasses can reach the repository directly.
	 */
	protected RepositoryHandler repositoryHandler;
	
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#setRepositoryHandler(com.ixnovia.repository.RepositoryHandler)
	 */
	public void setRepositoryHandler(RepositoryHandler repository) {
		this.repositoryHandler = repository;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#getDocuments()
	 */
	public RepositoryDocument[] getDocuments() {
		return new RepositoryDocument[0];
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#getDocument()
	 */
	public RepositoryDocument getDocument() {
		try {
			// The folder path ends in a slash, so the concatenation gives "/bundles/bundles.xml".
			// An IO failure is rethrown as an IllegalArgumentException that carries only its
			// message.
			return repositoryHandler.getDocument(PATH + RESOURCEBUNDLE_NAMES_XML);
		} 
		catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#importDocuments(com.ixnovia.repository.RepositoryDocument[])
	 */
	public void importDocuments(RepositoryDocument[] documents) throws IOException {
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#importOneDocument(com.ixnovia.repository.RepositoryDocument)
	 */
	public void importOneDocument(RepositoryDocument document) throws IOException {
	}


}
