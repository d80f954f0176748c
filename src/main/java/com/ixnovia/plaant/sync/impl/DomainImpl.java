package com.ixnovia.plaant.sync.impl;

import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DomainHelper;

public class DomainImpl extends DomainHelper {
	static final long serialVersionUID = 1001L;
	private final String lName;
	private Domain rootDomain;
	
	public DomainImpl( DbObject dbo ){
		// checkQName runs as the super argument, so a name containing '/' or '_' is rejected
		// before any state is set. A null name throws inside checkQName.
		this(dbo.getClassName());
		// Recursion builds the whole chain of desk root objects as nested domains.
		if (dbo.getDeskRootObject() != null)
			rootDomain = new DomainImpl(dbo.getDeskRootObject());
	}
	
	/**
	 * Use the other constructor
	 * @param qName
	 */
	@Deprecated
	public DomainImpl(String qName) {
		super( checkQName( qName ) );
		final int i = qName.lastIndexOf('_');
		if (i < 0){
			lName = qName;
		}else{
			lName = qName.substring( i + 1 );
		}
	}

	
	/**
	 * Verify that the name  does NOT contain '_' or '/'
	 * @param qName 
	 * @return
	 */ 
	private static String checkQName( String qName ) 
	{
		if (qName.lastIndexOf("/") >= 0){
			throw new IllegalStateException( "the name " + qName + " cannot contian character '//'" );
		}
		if (qName.lastIndexOf("_") >= 0){
			throw new IllegalStateException( "the name " + qName + " cannot contian character '_'" );
		}
		return qName;
	}
	
	/**
	 * Constructs Domain from qualified name and local name
	 * Does not serve root domain (desktop)
	 * @param qName qualified name
	 * @param lName local name
	 */
	public DomainImpl(String qName, String lName) {
		// This constructor skips checkQName and sets no root domain.
		super(qName);
		this.lName = lName;
	}

	public DomainImpl(Domain parent, String qName) {
		super(qName);
		rootDomain = parent;
		// The local name equals the qualified name here, and the name is not checked.
		lName = qName;
	}

	public String getLocalName() {
		return lName;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.Domain#getRootDomain()
	 */
	public Domain getRootDomain() {
		return rootDomain;
	}
	
}
