package com.ixnovia.plaant.repository;

import com.ixnovia.active.ActiveSession;
import com.ixnovia.active.ActiveSessionException;
import com.ixnovia.active.NoSuchActiveException;
import com.ixnovia.marshalling.AbstractMarshalledObject;
import com.ixnovia.marshalling.InstanceTable;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.Visitor;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.LinkHandlerVisitor;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.ejb.EJBRepositoryConfiguration;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySessionContainerAdministratorException;
import com.ixnovia.security.UserCredentials;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * {@link DocumentLink} implementation used to create and resolve links to
 * Plaant repository. As documents and folders in Plaant repository can be marshalled,
 * it is needed to provide an object that generates
 * new repository session when it gets unmarshalled again. This handler stores the
 * configuration of the repository itself so a new repository session can be created, 
 * together with the path and id of the linked document.
 */
public class PlaantLinkHandler extends AbstractMarshalledObject implements DocumentLink, Serializable{

	private final EJBRepositoryConfiguration config;
	private final String path;
	private final boolean isFolder;
	private final Object id;
	
	/**
	 * Used to create {@link DocumentLink} from {@link RepositoryDocument}.
	 * @param doc
	 */
	public PlaantLinkHandler(RepositoryDocument doc){
		this.config = (EJBRepositoryConfiguration)
			((PlaantRepositoryHandler)doc.getRepositoryHandler()).getConfiguration();
		this.path = doc.getPath();
		this.id = doc.getId();
		this.isFolder = doc instanceof RepositoryFolder; 
	}
	
	/**
	 * Used to create an instance of this object during the unmarshalling.
	 * @param path
	 * @param config
	 * @param isFolder
	 * @param id
	 */
	public PlaantLinkHandler(StringObject path, Object config, BooleanObject isFolder, Object id){
		this.config = (EJBRepositoryConfiguration)config;
		this.path = path.toString();
		this.id = id;
		this.isFolder = isFolder.getBoolean();
	}
	
	/**
	 * Returns <CODE>true</CODE> if the link is a folder link.
	 * @return <CODE>true</CODE> if the link is a folder link.
	 */
	public boolean isFolderLink(){
		return isFolder;
	}
	
	public SecuritySession createSecuritySession(String alias) throws NoSuchActiveException {
		return createSession(alias, null);
	}
	public com.ixnovia.statemachine.StateMachineSession createMachineSession(String alias) throws NoSuchActiveException {
		return createSession(alias, null);
	}
	public ActiveSession connect(String alias) throws ActiveSessionException, NoSuchActiveException {
		return createSession(alias, null);
	}
	
	public Object getId() {
		return id;
	}

	public boolean requiresAuthentication() {
		return true;
	}

	private PlaantRepositoryHandler createHandler() throws NoSuchRoleException, NoSuchUserException, SecuritySessionContainerAdministratorException{
		return new PlaantRepositoryHandler(config);
			
	}
	
	public RepositoryHandler createSession(String alias,
			UserCredentials credentials) {
		try{
			PlaantRepositoryHandler handler = createHandler();
			handler.login(credentials);
			return handler;
		}catch(NoSuchUserException e){
			throw new RuntimeException(e);
		}catch(NoSuchRoleException e){
			throw new RuntimeException(e);
		}catch(SecuritySessionContainerAdministratorException e){
			throw new RuntimeException(e);
		} 
	}

	public String getPath() {
		return path;
	}
	
	public boolean isLocal() {
		return false;
	}

	/**
	 * {@see AbstractMarshalledObject#marshallContent(Element, InstanceTable)}
	 */
	protected void marshallContent(Element parent, InstanceTable table)
			throws MarshallingException {
		parent.appendChild(MarshallingUtils.newStringObject(path).marshall(parent.getOwnerDocument(), table));
		parent.appendChild(MarshallingUtils.newSerializableObject(config).marshall(parent.getOwnerDocument(), table));
		parent.appendChild(MarshallingUtils.getBooleanObject(isFolder).marshall(parent.getOwnerDocument(), table));
		parent.appendChild(MarshallingUtils.newSerializableObject((Serializable)id).marshall(parent.getOwnerDocument(), table));
	}
	
	/**
	 * Object factory used for marshalling of this class.
	 * @see Factory
	 * @return factory of this class.
	 */
	public Class getObjectFactoryClass() {
		return Factory.class;
	}
	
	/**
	 * Object factory class for marshalling, used to unmarshall the objects of this class. 
	 */
	public static class Factory extends AbstractMarshalledObject.Factory {
		/**
		 * {@see AbstractMarshalledObject.Factory#newObject(String, Object[])}
		 */
		@Override
		public Object newObject(String className, Object[] args)
				throws MarshallingException {
			return super.newObject(PlaantLinkHandler.class.getName(), args);
		}
		
		public Object newObject(Object[] args) throws MarshallingException {
			return newObject(getDefaultClass(), args);
		}

		public String getDefaultClass() {
			return PlaantLinkHandler.class.getName();
		}
		
	}
	
	/**
	 * Returns an implementation class of the factory of this class. An object
	 * returned by this method is used for unmarshalling of this 
	 * class. 
	 */
	public static Class getFactoryClass(){
		return Factory.class;
	}
	
	public void accept(Visitor visitor, Object data) {
		if(visitor instanceof LinkHandlerVisitor){
			LinkHandlerVisitor lhvis = (LinkHandlerVisitor)visitor;
			lhvis.visit(this, data);
		}
	}
	public void acceptChildren(Visitor visitor, Object data) {
	}

	public RepositoryConfiguration getConfiguration()
			throws com.ixnovia.security.SecurityException {
		throw new com.ixnovia.security.SecurityException("Access denied");
	}

}
