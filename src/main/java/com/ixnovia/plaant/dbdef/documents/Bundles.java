package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;

import java.io.IOException;

/**
 * archive and import bundles
 */
public class Bundles implements ProjectDocuments {
	public static final String PATH = "/bundles";
	public static final String BUNDLE_NAME = "ServerBundle";
	
	private RepositoryHandler repository;

    /* (non-Javadoc)
     * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#getDocuments()
     */
    public RepositoryDocument[] getDocuments() {
		try {
			RepositoryFolder folder = (RepositoryFolder)repository.getDocument(PATH);
			// Only documents whose names end in ".properties" are returned. An IO failure is
			// printed and raised as an unchecked exception.
			return RepositoryUtils.browseFolder(folder, false, new PropertiesFilter() );
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * return the specified bundle document
	 * @param documentName
	 * @return
	 */
	public RepositoryDocument getBundleDocument (String documentName){
		try {
			RepositoryFolder folder = (RepositoryFolder)repository.getDocument(PATH);
			return folder.getDocument(documentName);
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.dbdef.documents.ProjectDocuments#setRepositoryHandler(com.ixnovia.repository.RepositoryHandler)
	 */
	public void setRepositoryHandler(RepositoryHandler repository) {
		this.repository = repository;
	}

	/**
	 * Always null; bundles are only exported as a set through getDocuments.
	 */
	public RepositoryDocument getDocument() {
		return null;
	}

	public static String getFolderPath() {
		return PATH;
	}
	
	public static String getBundleName() {
		return BUNDLE_NAME;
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
			// The source path is looked up inside /bundles. A matching document is overwritten in
			// full; otherwise one is created first.
			RepositoryDocument odoc = folder.getDocument(docs[i].getPath());
			if (odoc == null) {
				odoc = folder.createDocument(docs[i].getPath());
			}
			RepositoryUtils.copyDocumentToDocument(docs[i], odoc, new RepositoryUtils.AllFilter());
		}
	}

    public void importOneDocument(RepositoryDocument doc) throws IOException {
		RepositoryFolder folder = (RepositoryFolder) repository.getDocument(PATH);
		if (folder == null) 
			folder = repository.createFolder(PATH);
		String str = doc.getName();
		// the locale suffix follows the first underscore of the name
		int index = str.indexOf("_");
		// A name with no underscore is taken as the default locale, so it is always stored as
		// ServerBundle.properties, whatever the incoming name.
		if (index < 0) {
			RepositoryDocument odoc = folder.getDocument(BUNDLE_NAME + ".properties");
			if (odoc == null) {
				odoc = folder.createDocument(BUNDLE_NAME + ".properties");
			}
			RepositoryUtils.copyDocumentToDocument(doc, odoc, new RepositoryUtils.AllFilter());
		}
        else { 
        	// The name must end in ".properties" (11 characters). The text after the first
        	// underscore is kept: "Labels_fr_FR.properties" gives "fr_FR", stored as
        	// ServerBundle_fr_FR.properties.
        	String localeString = str.substring(index+1, str.length() - ".properties".length());
			RepositoryDocument odoc = folder.getDocument(BUNDLE_NAME + "_" + localeString + ".properties");
			if (odoc == null) {
				odoc = folder.createDocument(BUNDLE_NAME + "_" + localeString + ".properties");
			}
			RepositoryUtils.copyDocumentToDocument(doc, odoc, new RepositoryUtils.AllFilter());        	
        }
		
	}

}
