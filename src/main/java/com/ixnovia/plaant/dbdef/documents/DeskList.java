/*
 * Manages the single desks list document kept in the desks folder: getDocument looks it up, and
 * importOneDocument creates the folder and the document when absent, then copies all content of
 * the incoming document into it. setRepositoryHandler must be called first, because every other
 * method reaches the repository through that field and throws a NullPointerException while it is
 * null. getDocuments returns an empty array and importDocuments always throws, so this type
 * supports only single-document import.
 */
package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;

import java.io.IOException;

/**
 * DeskList : manage the desks list file
 * 
 */
public class DeskList implements ProjectDocuments {
	public static final String DIR_PATH = "/desks";
	public static final String DOC_NAME = "DesksList.xml";

	private RepositoryHandler repository; 
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#getDocuments()
	 */
	public RepositoryDocument[] getDocuments() {
		return new RepositoryDocument[0];
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#setRepositoryHandler(com.ixnovia.repository.RepositoryHandler)
	 */
    public void setRepositoryHandler(RepositoryHandler repository) {
		this.repository = repository;
	}

	public RepositoryDocument getDocument() {
		try {
			RepositoryFolder folder = (RepositoryFolder)repository.getDocument(DIR_PATH);
			if (folder == null) {
				// A missing folder and an IO failure raise the same unchecked exception, so
				// callers cannot tell them apart. When the folder exists but holds no such
				// document, the result of folder.getDocument is returned as is.
				throw new IllegalStateException("cannot get DesksList.xml file");
			}
			return folder.getDocument(DOC_NAME);
		}
		catch (IOException e) {
			throw new IllegalStateException("cannot get DesksList.xml file");
		}
	}

	public static final String getFolderPath() {
		return DIR_PATH;
	}
	public static final String getDocumentName() {
		return DOC_NAME;
	}
	

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#importDocuments(com.ixnovia.repository.RepositoryDocument[])
	 */
	public void importDocuments(RepositoryDocument[] docs) throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}

    public void importOneDocument(RepositoryDocument doc) throws IOException {
		RepositoryFolder folder = (RepositoryFolder) repository.getDocument(DIR_PATH);
		if (folder == null) 
			folder = repository.createFolder(DIR_PATH);
		RepositoryDocument odoc = folder.getDocument(DOC_NAME);
		if (odoc == null) {
			odoc = folder.createDocument(DOC_NAME);
		}
		RepositoryUtils.copyDocumentToDocument(doc, odoc, new RepositoryUtils.AllFilter());
	}
}
