/*
 * Manages the single lists document in the lists folder. getDocument returns null both when the
 * folder is missing and after printing an IO failure. importOneDocument creates the folder and the
 * document as needed, then copies all content of the incoming document into it.
 * setRepositoryHandler must be called first; getDocuments yields an empty array and
 * importDocuments always throws.
 */
package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;

import java.io.IOException;

/**
 * Lists : manage the lists file
 * 
 */
public class Lists implements ProjectDocuments {

	/**
	 * The trailing slash stays part of the path passed to both getDocument and createFolder,
	 * unlike the desks and reports folder paths.
	 */
	public static final String PATH = "/lists/";
	public static final String DOC_NAME = "Lists.xml";
	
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
			RepositoryFolder folder = (RepositoryFolder)repository.getDocument(PATH);
			if (folder == null) {
				return null;
			}
			return folder.getDocument(DOC_NAME);
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final String getFolderPath() {
		return PATH;
	}
	public static final String getDocumentName() {
		return DOC_NAME;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#importDocuments(com.ixnovia.repository.RepositoryDocument[])
	 */
	public void importDocuments(RepositoryDocument[] docs) throws IOException {
		// Always fails: this type holds a single document, which is imported through
		// importOneDocument.
		throw new UnsupportedOperationException("unsupported");
	}

    public void importOneDocument(RepositoryDocument doc) throws IOException {
		RepositoryFolder folder = (RepositoryFolder) repository.getDocument(PATH);
		if (folder == null) 
			folder = repository.createFolder(PATH);
		RepositoryDocument odoc = folder.getDocument(DOC_NAME);
		if (odoc == null) {
			odoc = folder.createDocument(DOC_NAME);
		}
		RepositoryUtils.copyDocumentToDocument(doc, odoc, new RepositoryUtils.AllFilter());
	}

}
