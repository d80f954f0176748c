/*
 * Manages the reports list document in the reports folder. getDocument returns null when the
 * folder is missing, but logs an IO failure and raises it as an IllegalStateException, so absence
 * and failure reach callers differently. importOneDocument creates the folder and the document as
 * needed and copies all content of the given document into it. setRepositoryHandler must be called
 * first; getDocuments is always empty and importDocuments always throws.
 */
package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.util.Log;

import java.io.IOException;

/**
 * Reports : manage the reports list file
 * 
 */
public class Reports implements ProjectDocuments {

	public static final String DIR_PATH = "/reports";
	public static final String DOC_NAME = "reports.xml";
	
	private RepositoryHandler repository; 
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#getDocuments()
	 */
	public RepositoryDocument[] getDocuments() {
		// Empty, because the single reports list is reached through getDocument instead.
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
				return null;
			}
			return folder.getDocument(DOC_NAME);
		}
		catch (IOException e) {
			Log.err(e);
			throw new IllegalStateException("cannot get reports.xml file");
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
		// The target name is fixed, so the incoming document is copied into reports.xml whatever
		// its own name is.
		RepositoryDocument odoc = folder.getDocument(DOC_NAME);
		if (odoc == null) {
			odoc = folder.createDocument(DOC_NAME);
		}
		RepositoryUtils.copyDocumentToDocument(doc, odoc, new RepositoryUtils.AllFilter());
	}
}
