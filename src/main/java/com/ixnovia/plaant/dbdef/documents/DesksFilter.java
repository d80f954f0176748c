/*
 * Accepts a repository document only when its name ends in ".def"; Desks uses it to select
 * documents while browsing its folder.
 */
package com.ixnovia.plaant.dbdef.documents;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.util.RepositoryDocumentFilter;

/**
 * Desktop definition files
 */
class DesksFilter implements RepositoryDocumentFilter {
	
	public boolean accept(RepositoryDocument document) {
		String name = document.getName();
		return name.endsWith(".def");
	}
}
