/*
 * A two-way mapping between namespace URIs, called domains here, and XML prefixes, with lookups in
 * either direction.
 */
package com.ixnovia.plaant.sync.impl.xml;

public interface NSCache {
	public abstract String getPrefix(String domain);

	public abstract String[] getAllNamespaces();
	
	public abstract boolean containsDomain(String domain);

	public abstract boolean containsPrefix(String prefix);

	public abstract String getDomain(String prefix);

	public abstract String[] getAllDomains();
}
