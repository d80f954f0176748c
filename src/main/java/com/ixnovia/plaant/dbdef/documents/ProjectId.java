package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;

import java.io.IOException;

/**
 * Gives access to the project id document at the repository root through getDocument. It raises an
 * IllegalStateException when the root folder is missing or an IO error occurs.
 * setRepositoryHandler must be called first. getDocuments returns null rather than an empty array,
 * so a caller that loops over it without a null check fails, and both import methods do nothing.
 */
public class ProjectId implements ProjectDocuments {
	public static final String PATH = "/";
	public static final String DOC_NAME = "projectid";
	private RepositoryHandler repository;
	
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#setRepositoryHandler(com.ixnovia.repository.RepositoryHandler)
	 */
	public void setRepositoryHandler(RepositoryHandler repository) {
		this.repository = repository;
	}

	public RepositoryDocument getDocument() {
		try {
			RepositoryFolder folder = (RepositoryFolder)repository.getDocument(PATH);
			if (folder == null) {
				throw new IllegalStateException("cannot get application-name file");
			}
			return folder.getDocument(DOC_NAME);
		}
		catch (IOException e) {
			throw new IllegalStateException("cannot get application-name file");
		}
	}

	public RepositoryDocument[] getDocuments() {
		return null;
	}

	public void importDocuments(RepositoryDocument[] documents) throws IOException {
	}

	public void importOneDocument(RepositoryDocument document) throws IOException {
	}

}
