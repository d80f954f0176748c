/*
 * Keeps two HashMaps as mirrors of each other, prefix to URI and URI to prefix, and seeds them
 * from dom4j Namespace objects. getPrefix is not a pure lookup: for an unknown URI it creates a
 * prefix "ns" plus a counter and records it in both maps, so later calls return the same prefix.
 * getAllNamespaces and getAllDomains both return the keys of the URI-to-prefix map.
 */
package com.ixnovia.plaant.sync.impl.xml;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Namespace;

public class NSCacheImpl implements NSCache {
	
	protected Map pref2domain = new HashMap();

	protected Map domain2pref = new HashMap();

	protected int counter = 0;

	public NSCacheImpl(Collection additionalNS) {
		if (additionalNS!=null) {
			Iterator iterator = additionalNS.iterator();
			while (iterator.hasNext()) {
				Namespace ns = (Namespace)iterator.next();
				pref2domain.put(ns.getPrefix(), ns.getURI());
				domain2pref.put(ns.getURI(), ns.getPrefix());
			}
			// The counter starts at the number of seeded namespaces; with two seeds, the first
			// generated prefix is "ns2".
			counter = additionalNS.size();
		}
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.NSCache#getPrefix(java.lang.String)
	 */
	public String getPrefix(String domain) {
		String pref = (String)domain2pref.get(domain);
		if (pref==null) {
			// The counter is incremented after it is read, so consecutive unknown URIs get ns2,
			// ns3, and so on.
			pref = "ns" + counter++;
			pref2domain.put(pref, domain);
			domain2pref.put(domain, pref);
		}
		return pref;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.NSCache#getAllNamespaces()
	 */
	public String[] getAllNamespaces() {
		// The array's order follows HashMap iteration and is not stable.
		return (String[])domain2pref.keySet().toArray(new String[domain2pref.keySet().size()]);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.NSCache#containsDomain(java.lang.String)
	 */
	public boolean containsDomain(String domain) {
		return domain2pref.containsKey(domain);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.NSCache#containsPrefix(java.lang.String)
	 */
	public boolean containsPrefix(String pref) {
		return pref2domain.containsKey(pref);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.NSCache#getDomain(java.lang.String)
	 */
	public  String getDomain(String pref) {
		return (String)pref2domain.get(pref);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.impl.xml.NSCache#getAllDomains()
	 */
	public String[] getAllDomains() {
		return (String[])domain2pref.keySet().toArray(new String[domain2pref.keySet().size()]);		
	}

}
