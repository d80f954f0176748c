package com.ixnovia.plaant.sync.impl.xml.v1;

import com.ixnovia.plaant.sync.impl.xml.XMLPoolConfiguration;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * A tool for create an InputStream later used to parse the index.
 */
public class IndexInputStream {
	/**
	 * @param xpConf
	 * @return header, body and closing tag of the index as one stream, or null if a file does not exist.
	 * @throws NoSuchUserException 
	 * @throws NoSuchRoleException 
	 * @throws IOException 
	 */
	public static InputStream createInputStream(XMLPoolConfiguration xpConf) throws NoSuchRoleException, NoSuchUserException, IOException {
		RepositoryHandler session = xpConf.getProjectLink().createSession(null, null);
		RepositoryFolder pfolder = (RepositoryFolder) session.getCurrentDocument();
		RepositoryDocument bodyDocument = pfolder.getDocument("index.xml");
		// Both documents are checked before any stream is opened, so returning null here leaves
		// nothing open; IndexLoader.parse then builds an empty model.
		if(bodyDocument == null) return null;
		
		RepositoryDocument headerDocument = pfolder.getDocument("index-header.xml");
		if(headerDocument == null) return null;

		InputStream header = headerDocument.getInputStream();
		InputStream body = bodyDocument.getInputStream();
		// Order matters: the header comes first, then the entries from index.xml, and the footer
		// closes the root element, giving one well-formed document.
		SequenceInputStream sis = new SequenceInputStream(header, body);
		ByteArrayInputStream footer = new ByteArrayInputStream("</pe:index>".getBytes());
		sis = new SequenceInputStream(sis, footer);
		
		return sis;
	}

	
}
