/*
 * Manages the locales list document in the bundles folder, which Bundles also lists for properties
 * files. getDocument returns null when the folder is absent or an IO failure has been printed;
 * otherwise it returns whatever the folder holds under the document name. importOneDocument
 * creates the folder and the document when absent and copies all content of the given document
 * into it. importDocuments always throws and getDocuments is empty, and setRepositoryHandler must
 * be called first.
 */
package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;

import java.io.IOException;

/**
 * LocalesDocument : manage the locales list file
 * 
 */
public class LocalesDocument implements ProjectDocuments {

	public static final String PATH = "/bundles/";
	/**
	 * The name ends in ".xml", so PropertiesFilter, used when Bundles lists this same folder, does
	 * not select it.
	 */
	public static final String DOC_NAME = "locales.xml";
	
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
			if (folder == null) 
				return null;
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
