/*
 * Presents an application object as a repository folder and security subject whose real state
 * lives in a peer folder at peerPath in the current repository session. getPeerDocument looks that
 * folder up and, on first use, creates it and lets the subclass hang activities on it. Every
 * security, state machine and configuration method looks the peer up again and delegates to it.
 * Content, naming and child operations either throw UnsupportedOperationException or are hooks
 * that return null. Annotations are held locally, one value per namespace plus one unnamed slot.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.active.ActiveConfiguration;
import com.ixnovia.active.ActivityGuard;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.model.PriorityCondition;
import com.ixnovia.model.StateConditionException;
import com.ixnovia.model.StateMachine;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryDocumentConfiguration;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.RepositorySessionGroup;
import com.ixnovia.repository.Selection;
import com.ixnovia.repository.impl.AbstractFolder;
import com.ixnovia.repository.impl.LazyConfiguration;
import com.ixnovia.security.Role;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.SecuritySubjectAdministrator;
import com.ixnovia.security.SecuritySubjectAdministratorException;
import com.ixnovia.security.SecuritySubjectConfiguration;
import com.ixnovia.statemachine.impl.AbstractStateVertexInstance;
import com.ixnovia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ApplicationObject extends AbstractFolder implements Serializable, SecuritySubject {

	static final long serialVersionUID = 1001L;
	
	

	/**
	 * Transient, so it is null after deserialization until setRepositoryHandler runs again;
	 * getRepositoryHandler returns whatever is stored here.
	 */
	private transient PlaantRepositoryHandler handler;
	/**
	 * Repository path of the peer folder, expected to start with "/peers". getPath strips that
	 * prefix, and getId falls back to an identity hash while this is null.
	 */
	protected String peerPath;
	
	/**
	 * Namespace to annotation value; a put on an existing namespace replaces the earlier value,
	 * and getNamespaces lists the keys.
	 */
	private Map annotations = new HashMap();
	/**
	 * Slot for the namespace-less setAnnotation/getAnnotation pair, kept apart from the namespace
	 * map.
	 */
	private Object unnamedAnnotation;
	
	
	protected ApplicationObject() {
		
	}

	public void setRepositoryHandler(PlaantRepositoryHandler handler) {
		this.handler = handler;
	}
	
	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#deleteDocuments()
	 */
	public void deleteDocuments() throws IOException {
		throw new UnsupportedOperationException("unsupported");
		
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#createDocument(java.lang.String)
	 */
	public RepositoryDocument createDocument(String relativePath) throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("unsupported");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#createFolder(java.lang.String)
	 */
	public RepositoryFolder createFolder(String relativePath) throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("unsupported");
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#deleteDocument(com.ixnovia.repository.RepositoryDocument)
	 */
	public void deleteDocument(RepositoryDocument doc) throws IllegalArgumentException, IOException {
		throw new UnsupportedOperationException("unsupported");		
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getPath()
	 */
	public String getPath() {
		// Drops the first six characters, the length of "/peers", without checking that the prefix
		// is there: "/peers/orders/42" gives "/orders/42". peerPath must be set first.
		return peerPath.substring("/peers".length());
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#getName()
	 */
	public String getName() {
		return getNameInternal();
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.repository.RepositoryDocument#setName(java.lang.String)
	 */
	public void setName(String name) throws IOException {
		throw new UnsupportedOperationException("unsupported");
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
		// These objects have no URL form, so callers get null rather than an exception.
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
	 * @param peerPath The peerPath to set.
	 */
	public void setPeerPath(String peerPath) {
		this.peerPath = peerPath; 
	}

	/**
	 * Resolves the peer afresh on every call, inside its own attach/detach pair, so each
	 * delegating method below does one lookup. It works only where a current session can be
	 * attached.
	 */
	public RepositoryDocument getPeerDocument() {
		RepositoryController.attach();
		try {
			RepositoryHandler handler = RepositoryController.getCurrentSession();
			RepositoryDocument peer = handler.getDocument(peerPath);
			if(peer == null) {
				// On first access the peer is created as a folder at peerPath and the subclass
				// registers its activities on it; an existing peer is not passed to the hook
				// again.
				peer = handler.createFolder(peerPath);
				hangActivitiesOn(peer);
			}
			// Set as a transient annotation on every call, whether the peer was found or new, so
			// guards on the peer are interpreted in the always-true mode.
			peer.setTransientAnnotation("com.ixnovia.statemachine.guard_interpreter", AbstractStateVertexInstance.INTERPRETER_MODE_ALWAYS_RETURN_TRUE);
			return peer;
		} catch(Exception ex) {
			// Any failure, including one from hangActivitiesOn, is logged and rethrown unchecked,
			// so callers of the delegating methods see an IllegalStateException.
			Log.err(ex);
			throw new IllegalStateException(ex);
		} finally {
			// Runs on success and on failure, pairing with the attach above.
			RepositoryController.detach();		
		}
	}
	
	/**
	 * Called only from getPeerDocument, right after the peer folder is created, with the new peer
	 * as the subject to set up.
	 */
	protected abstract void hangActivitiesOn(SecuritySubject peer)
		throws SecuritySubjectAdministratorException, NoSuchActivityException ;

	public Object getId() {
		// Before a peer path is set, the id is the instance's identity hash as a string, so it
		// changes once setPeerPath is called.
		if(peerPath == null) return "" + System.identityHashCode(this);
		return peerPath;
	}
	
	///////////////////// state machine support
	
	public StateMachine getMachineModel() {
		// The state machine and the activity guard come from the peer, which this call may create.
		return getPeerDocument().getMachineModel();
	}

	public ActivityGuard getActivityGuard() {
		return getPeerDocument().getActivityGuard();
	}

	///////////////////// unimplemented document operations
	protected RepositoryDocument createDocumentInternal(String name, RepositoryDocumentConfiguration config) throws IOException {
		// These child hooks create nothing and delete nothing, while the public create and delete
		// methods above throw UnsupportedOperationException.
		return null;
	}

	protected RepositoryFolder createFolderInternal(String name, RepositoryDocumentConfiguration config) throws IOException {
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

	public Object getAnnotatedObject() {
		return this;
	}

	public Object getAnnotation() {
		return unnamedAnnotation;
	}


	public Object getAnnotation(String namespace) {
		return annotations.get(namespace);
	}


	public String[] getNamespaces() {
		// Returns a new array of the current keys, which is empty when no namespaced annotation
		// has been set.
		return (String[]) annotations.keySet().toArray(new String[annotations.size()]);
	}

	public void setAnnotation(Object annotation) {
		unnamedAnnotation = annotation;
	}
	

	public void setAnnotation(String namespace, Object annotation) {
		annotations.put(namespace,annotation);
	}

	public void groupIsClosing(RepositorySessionGroup group) {
	}

	public void selectionAddition(RepositorySessionGroup group, Selection selection) {
	}

	public void selectionRemoval(RepositorySessionGroup group, Selection selection) {
	}


	////////////////////////////////////////////////////////////////////
	// delegate SecuritySubject methods to its peer

	public SecuritySubject getSecuritySubject() {
		// The peer document is the security subject, so each security getter below triggers a peer
		// lookup.
		return getPeerDocument();
	}

	public SecuritySession getSecuritySession() {
		return getSecuritySubject().getSecuritySession();
	}

	public Role getOwnerRole() {
		return getSecuritySubject().getOwnerRole();
	}

	public PriorityCondition getActiveCondition() throws StateConditionException {
		return getSecuritySubject().getActiveCondition();
	}

	public SecuritySubjectAdministrator getSecurityAdministrator() {
		return getSecuritySubject().getSecurityAdministrator();
	}

	
	/**
	 * Unwraps a LazyConfiguration to its delegate so callers get the concrete configuration. The
	 * cast requires the peer's configuration to be a SecuritySubjectConfiguration.
	 */
	public SecuritySubjectConfiguration getPeerConfiguration() {
		RepositoryDocument peer = getPeerDocument();
		SecuritySubjectConfiguration conf = (SecuritySubjectConfiguration)peer.getConfiguration();
		if(conf instanceof LazyConfiguration) {
			conf = ((LazyConfiguration)conf).getDelegate();
		}
		return conf;		
	}
	
	public ActiveConfiguration getConfiguration() {
		return getPeerConfiguration();
	}
	
	public boolean isStateful() {
		SecuritySubjectConfiguration ssconf = getPeerConfiguration();
		if(ssconf == null) return false;
		String model = ssconf.getModelId();		
		// Stateful only with a real model id: null, "" and "Default" in any case give false, while
		// "OrderFlow" gives true.
		return model != null && !"".equals(model) && !"Default".equalsIgnoreCase(model);
	}

	public boolean useStateSecurity() {
		return isStateful();
	}

}
