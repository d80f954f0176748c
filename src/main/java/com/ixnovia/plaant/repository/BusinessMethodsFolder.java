/*
 * Exposes a domain object's business methods as a read-only repository folder named "methods"
 * beneath it. The constructor reads the parent's handler and method list once and wires each
 * method descriptor to this folder and that handler. It stores the descriptors in an array that
 * getDocumentsInternal returns from then on. Every create, delete, rename and content operation
 * either throws UnsupportedOperationException or is a hook that returns null or does nothing. The
 * folder's id is its path.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.plaant.dbdef.BusinessMethodDescriptor;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentConfiguration;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.AbstractFolder;
import com.ixnovia.repository.impl.LazyConfiguration;
import com.ixnovia.statemachine.StateMachineException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * BusinessMethodsFolder is a subfolder in dbobjects folder. Contains all business methods
 * of owning domain object.
 * 
 */
public class BusinessMethodsFolder extends AbstractFolder {

	public static int PLAANT_BUSINESS_METHODS_FOLDER_ID = -3;
	
	/**
	 * The parent's handler, cast to the Plaant type; getRepositoryHandler returns it, and each
	 * method descriptor is given it.
	 */
	private PlaantRepositoryHandler handler;
	private DbObject parent;
	/**
	 * Filled once in the constructor, so later changes to the parent's method list are not seen
	 * here.
	 */
	private RepositoryDocument[] docs;
	
	/**
	 * The configuration path is the parent's path plus "/methods", so "/db/Order" becomes
	 * "/db/Order/methods", matching getNameInternal. The parent's handler must be a
	 * PlaantRepositoryHandler, or the cast below throws ClassCastException.
	 */
	public BusinessMethodsFolder(DbObject parent) throws StateMachineException, NoSuchActivityException {
		// TODO pass parent transactional session rather than repositoryHandler
		super(parent.getRepositoryHandler(), new LazyConfiguration(null, parent.getPath()+"/methods", true));
		handler = (PlaantRepositoryHandler)parent.getRepositoryHandler();
		this.parent = parent;
		// Each element is cast to BusinessMethodDescriptor; an empty list gives an empty folder.
		ArrayList methods = this.parent.getBussinesMethods();
		docs = new RepositoryDocument[methods.size()];
		int i = 0;
		for (Iterator iterator = methods.iterator(); iterator.hasNext();) {
			BusinessMethodDescriptor method = (BusinessMethodDescriptor) iterator.next();
			// After this, each descriptor reports this folder, not the domain object, as its
			// parent, and uses the same handler.
			method.setRepositoryHandler(handler);
			method.setParent(this);
			// The array was sized to the list, so the running index fills every slot in list
			// order.
			docs[i] = method;
			i++;
		}
	}

    /**
     * This method is not supported by this implementation.
     * 
     * @throws UnsupportedOperationException
     */
    protected RepositoryDocument createDocumentInternal(String name, RepositoryDocumentConfiguration config) throws IOException {
        // The configured form of child creation is refused outright, unlike the hooks further
        // down, which return null.
        throw new UnsupportedOperationException();
    }

    /**
     * This method is not supported by this implementation.
     * 
     * @throws UnsupportedOperationException
     */
    protected RepositoryFolder createFolderInternal(String name, RepositoryDocumentConfiguration config) throws IOException {
        throw new UnsupportedOperationException();
    }

	/**
	 * @see com.ixnovia.repository.impl.AbstractFolder#getDocumentsInternal()
	 */
	public RepositoryDocument[] getDocumentsInternal() throws IOException {
		// Hands out the array itself, not a copy, in the order of the parent's method list.
		return docs;
	}
	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#deleteDocuments()
	 */
	public void deleteDocuments() throws IOException {
		throw new UnsupportedOperationException("Documents cannot be deleted in Plaant repository.");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#createDocument(java.lang.String)
	 */
	public RepositoryDocument createDocument(String relativePath) throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("Documents cannot be created in Plaant repository.");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#createFolder(java.lang.String)
	 */
	public RepositoryFolder createFolder(String relativePath) throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("Documents cannot be deleted in Plaant repository.");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#deleteDocument(com.ixnovia.repository.RepositoryDocument)
	 */
	public void deleteDocument(RepositoryDocument doc) throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("Documents cannot be deleted in Plaant repository.");		
	}

	protected String getNameInternal() {
		// Matches the "/methods" suffix used for the configuration path in the constructor.
		return "methods";
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#setName(java.lang.String)
	 */
	public void setName(String name) throws IOException {
		throw new UnsupportedOperationException("Document names cannot be changed in Plaant repository.");
	}

	public RepositoryFolder getParentDocument() throws IllegalStateException, IOException {
		// The domain object given to the constructor, which owns these methods.
		return parent;
	}
	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#createDocumentLink()
	 */
	public DocumentLink createDocumentLink() {
		return new PlaantLinkHandler(this);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getURL()
	 */
	public String getURL() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getInputStream()
	 */
	public InputStream getInputStream() throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getOutputStream(boolean)
	 */
	public OutputStream getOutputStream(boolean append) throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getDOMDocument()
	 */
	public Document getDOMDocument() throws IOException, ParserConfigurationException,
			SAXException {
		throw new UnsupportedOperationException("unsupported");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#parse(org.xml.sax.helpers.DefaultHandler)
	 */
	public void parse(DefaultHandler handler) throws IOException,
			ParserConfigurationException, SAXException {
		throw new UnsupportedOperationException("unsupported");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getRepositoryHandler()
	 */
	public RepositoryHandler getRepositoryHandler() {
		return handler;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#copyContent(com.ixnovia.repository.RepositoryDocument)
	 */
	public void copyContent(RepositoryDocument document)
			throws IOException, IllegalArgumentException {
		throw new UnsupportedOperationException("unsupported");
		
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getBytes()
	 */
	public byte[] getBytes() throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getModificationDate()
	 */
	public Date getModificationDate() {
		// TODO: implement
		return new Date();
	}

	/**
	 * These hooks return null or do nothing, while the public create and delete methods above
	 * throw.
	 */
	protected RepositoryDocument createDocumentInternal(RepositoryFolder parent, String name) throws IOException {
		return null;
	}

	protected RepositoryFolder createFolderInternal(RepositoryFolder parent, String name) throws IOException {
		return null;
	}

	protected void deleteDocumentInternal(RepositoryDocument doc) throws IOException {
	}

	protected RepositoryDocument createDocumentInternal(String name) {
		return null;
	}

	protected RepositoryFolder createFolderInternal(String name) {
		return null;
	}
	
	public Object getId() {		
		try {
			// The id is the folder path, so two folders built for the same parent have equal ids.
			// A path failure is rethrown unchecked because getId declares no IOException.
			return getPathInternal();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
