/*
 * Exposes a business object's fields as a read-only repository folder. The constructor copies the
 * object's members into a fixed array once, attaching each field to this folder and to the
 * repository handler. The folder lists that array and answers navigation and identity queries such
 * as parent, path id and link. Every create, delete, rename and content method either throws
 * UnsupportedOperationException or, for the internal hooks, does nothing or returns null.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.plaant.dbdef.DbField;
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
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * {@link RepositoryFolder} implementation used to access the Plaant fields folder
 * which contains all fields generated for a business
 * object. All fields are represented as a descendant of {@link DbField}
 * class, which implements {@link RepositoryDocument} interface. Fields cannot be created
 * in this folder or in any folder in Plaant as every field is associated with
 * a particular business entity. Fields can also not be deleted or renamed. Currently
 * Plaant repository does not also offer a view to a content of a field.
 * 
 */
public class FieldsFolder extends AbstractFolder {

	public static int PLAANT_FIELDS_FOLDER_ID = -2;
	
	private PlaantRepositoryHandler handler;
	private DbObject parent;
	private RepositoryDocument[] docs;
	
	/**
	 * Creates fields folder for the given business object.
	 * @param parent the business object whose fields are listed.
     * @throws StateMachineException
     * @throws NoSuchActivityException
	 */
	public FieldsFolder(DbObject parent) throws StateMachineException, NoSuchActivityException {
		// The superclass is built first with a lazy configuration whose path is the parent's path
		// plus "/fields". For example, a parent at "/crm/customer" gives "/crm/customer/fields",
		// which getId later returns.
		super(parent.getRepositoryHandler(),
				new LazyConfiguration(null,
						parent.getPath()+"/fields",true));
		// The handler is cast so it can be handed to each field; a parent whose handler is not a
		// PlaantRepositoryHandler fails here with ClassCastException.
		this.handler = (PlaantRepositoryHandler)parent.getRepositoryHandler();
		this.parent = parent;
		Collection fields = null;
		fields = this.parent.getMembers();
		// The array is sized once from the collection's size, and the loop below fills it in
		// iteration order, so both must see the same members.
		docs = new RepositoryDocument[fields.size()];
		
		int i = 0;
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			// Every member must be a DbField; any other type throws ClassCastException and the
			// folder is not created.
			DbField dbField = (DbField) iterator.next();
			// Each field gets this folder's handler and this folder as parent before it is stored,
			// so documents returned by the listing are already attached to it.
			dbField.setRepositoryHandler(handler);
			dbField.setParent(this);
			docs[i] = dbField;
			i++;
		}
	}
	/**
	 * Returns the array built in the constructor rather than re-reading the parent's members.
	 * Fields added later appear only in a newly built folder, and every caller shares this one
	 * array instance.
	 */
	public RepositoryDocument[] getDocumentsInternal() throws IOException {
		return docs;
	}
	protected RepositoryDocument createDocumentInternal(String name,
			RepositoryDocumentConfiguration config) throws IOException {
		throw new UnsupportedOperationException();
	}
	protected RepositoryFolder createFolderInternal(String name,
			RepositoryDocumentConfiguration config) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void deleteDocuments() throws IOException {
		throw new UnsupportedOperationException("Documents cannot be deleted in Plaant repository.");
	}
	
	public RepositoryDocument createDocument(String relativePath)
			throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("Documents cannot be created in Plaant repository.");
	}
	
	public RepositoryFolder createFolder(String relativePath)
			throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("Documents cannot be deleted in Plaant repository.");
	}
	
	public void deleteDocument(RepositoryDocument doc)
			throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("Documents cannot be deleted in Plaant repository.");
	}
	
	/**
	 * Unlike the configuration variants above, which throw, these name-only and parent-plus-name
	 * creation hooks return null and create nothing.
	 */
	protected RepositoryDocument createDocumentInternal(String name) {
		return null;
	}
	
	protected RepositoryFolder createFolderInternal(String name) {
		return null;
	}
	
	protected RepositoryDocument createDocumentInternal(
			RepositoryFolder parentDocument, String name) throws IOException {
		return null;
	}
	
	protected RepositoryFolder createFolderInternal(
			RepositoryFolder parentDocument, String name) throws IOException {
		return null;
	}
	
	/**
	 * Deletion hook is a no-op; the public delete methods throw before any deletion can happen.
	 */
	protected void deleteDocumentInternal(RepositoryDocument doc) throws IOException {
	}
	
	@Override
	protected String getNameInternal() {
		// Fixed name, matching the "/fields" suffix used for the path in the constructor.
		return "fields";
	}
	public void setName(String name) throws IOException {
		throw new UnsupportedOperationException("Document names cannot be changed in Plaant repository.");
	}
	public RepositoryFolder getParentDocument() throws IllegalStateException,
			IOException {
		// The parent is the business object itself, held directly, with no repository lookup.
		return parent;
	}
	public DocumentLink createDocumentLink() {
		// The link captures the repository configuration, this folder's path and id, and marks
		// itself as a folder link because this is a RepositoryFolder.
		return new PlaantLinkHandler(this);
	}
	public String getURL() {
		return null;
	}
	
	public InputStream getInputStream() throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}
	
	public Object getId() {
		try {
			// The folder's id is its path. The IOException is rethrown unchecked because getId
			// declares no checked exception.
			return getPathInternal();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}	
	
	public OutputStream getOutputStream() throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}
	public OutputStream getOutputStream(boolean append) throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}
	public Document getDOMDocument() throws IOException,
			ParserConfigurationException, SAXException {
		throw new UnsupportedOperationException("unsupported");
	}
	public void parse(DefaultHandler handler) throws IOException,
			ParserConfigurationException, SAXException {
		throw new UnsupportedOperationException("unsupported");
	}
	public RepositoryHandler getRepositoryHandler() {
		return handler;
	}
	public void copyContent(RepositoryDocument document) throws IOException,
			IllegalArgumentException {
		throw new UnsupportedOperationException("unsupported");
	}
	public byte[] getBytes() throws IOException {
		throw new UnsupportedOperationException("unsupported");
	}
	public Date getModificationDate() {
		// A new Date is created on each call, so the value is the time of the query and differs
		// between calls.
		return new Date();
	}
	

}
