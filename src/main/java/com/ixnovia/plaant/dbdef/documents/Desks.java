/*
 * Exports and imports desktop definition documents stored in the desks folder, the same folder
 * DeskList uses for its list document. getDocuments browses that folder with DesksFilter, so only
 * names ending in ".def" are returned. Each import creates the folder when absent, then finds or
 * creates a target under the incoming document's path and copies all of its content.
 * setRepositoryHandler must be called before any other method.
 */
package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;

import java.io.IOException;

/**
 * Desks : archive and import Desktop files
 * 
 */
public class Desks implements ProjectDocuments {
	public static final String PATH = "/desks";
	
	private RepositoryHandler repository; 
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#getDocuments()
	 */
	public RepositoryDocument[] getDocuments() {
		try {
			RepositoryFolder folder = (RepositoryFolder)repository.getDocument(PATH);
			// Only ".def" documents are returned. An IO failure is printed and raised as an
			// unchecked exception.
			return RepositoryUtils.browseFolder(folder, true, new DesksFilter());
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#setRepositoryHandler(com.ixnovia.repository.RepositoryHandler)
	 */
	public void setRepositoryHandler(RepositoryHandler repository) {
		this.repository = repository;
	}

	public static String getFolderPath() {
		return PATH;
	}

	/**
	 * Returns null because this type has no single document; callers use getDocuments instead.
	 */
	public RepositoryDocument getDocument() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#importDocuments(com.ixnovia.repository.RepositoryDocument[])
	 */
	public void importDocuments(RepositoryDocument[] docs) throws IOException {
		RepositoryFolder folder = (RepositoryFolder) repository.getDocument(PATH);
		if (folder == null) 
			folder = repository.createFolder(PATH);
		int ll = docs.length;
		for(int i=0; i < ll; i++) {
			// Unlike importOneDocument, this loop looks up and creates targets through the
			// repository handler by full path rather than through the folder. The folder found or
			// created above is therefore not what places these documents.
			RepositoryDocument odoc = repository.getDocument(docs[i].getPath());
			if (odoc == null) {
				odoc = repository.createDocument(docs[i].getPath());
			}
			RepositoryUtils.copyDocumentToDocument(docs[i], odoc, new RepositoryUtils.AllFilter());
		}
	}

    public void importOneDocument(RepositoryDocument doc) throws IOException {
		RepositoryFolder folder = (RepositoryFolder) repository.getDocument(PATH);
		if (folder == null) 
			folder = repository.createFolder(PATH);
		RepositoryDocument odoc = folder.getDocument(doc.getPath());
		if (odoc == null) {
			odoc = folder.createDocument(doc.getPath());
		}
		RepositoryUtils.copyDocumentToDocument(doc, odoc, new RepositoryUtils.AllFilter());
	}

}
