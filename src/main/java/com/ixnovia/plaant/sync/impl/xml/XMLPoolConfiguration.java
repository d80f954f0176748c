package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.local.LocalRepositoryHandler;

import java.io.IOException;

/**
 * XMLContainerProvider configuration. 
 * 
 *
 */
public class XMLPoolConfiguration  {

	/** default step value (in records) */
	public static final int DEFAULT_STEP = 100;
	
	/**
	 * Folder in which the container writes its cluster files.
	 */
	protected DocumentLink projectLink;
	
	/**
	 * Number of records that we are going to load instead cluster
	 */
	protected int step = DEFAULT_STEP;

	public DocumentLink getProjectLink() {
		return projectLink;
	}
	
	public void setProjectLink(DocumentLink handler) {
		this.projectLink = handler;
	}

	/**
	 * Points the project link at the root folder of a local repository.
	 *
	 * @param path full path on the file system
	 */
	public void setRootPath(String path) {
		// The handler is closed in all cases; the link taken from its root folder stays in
		// projectLink.
		RepositoryHandler newHandler = null;
		try {
			newHandler = LocalRepositoryHandler.newHandler(path);
			projectLink = newHandler.getRootFolder().createDocumentLink();
		} finally {
			if (newHandler != null) {
				newHandler.close();
			}
		}
	}
	
	public void setProjectLink(String path) {
		try {
			// The folder is created through the current session when needed; an IOException is
			// rethrown unchecked.
			projectLink = RepositoryController.getCurrentSession().createFolder(path, true).createDocumentLink();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}	

	/**
	 * Gets the number of records that will be loaded instead cluster.
	 *
	 * @return int
	 */
	public int getStep() {
		return step;
	}

	/**
	 * Sets the number of records that i want to be loaded instead cluster.
	 * 
	 * @param stepSize 
	 */
	public void setStep(int stepSize) {
		// Any int is accepted.
		this.step = stepSize;
	}


	
	/**
	 * Depends on the repository's current folder at call time.
	 */
	public static final XMLPoolConfiguration newDefault() {
		XMLPoolConfiguration pool = new XMLPoolConfiguration();
		pool.setStep(DEFAULT_STEP);
		pool.setProjectLink(RepositoryController.getCurrentFolder().createDocumentLink());		
		return pool;
	}

}
