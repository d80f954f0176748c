/*
 * Accepts a repository document only when its name ends in ".properties"; Bundles uses it to list
 * its folder.
 */
package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryDocumentFilter;

/**
 * Properties filter
 */
class PropertiesFilter implements RepositoryDocumentFilter {
	public boolean accept(RepositoryDocument document) {
		String name = document.getName();
		return name.endsWith(".properties");
	}
}
