package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DomainHelper;

/**
 * Domain with a parent domain. The schema builder uses that parent as the super record schema.
 */
public class ExchangeDomain extends DomainHelper {

	private static final long serialVersionUID = 6043668881700094998L;
	/**
	 * Null for a top-level domain.
	 */
	private final Domain root;

	/**
	 * Domain.
	 * 
	 * @param root Root domain.
	 * @param name Local name in its root domain.
	 */
	public ExchangeDomain(Domain root, String name) {
		super(name);
		this.root = root;
	}

	public String getLocalName() {
		return getQName();
	}

	public Domain getRootDomain() {
		return root;
	}
}
