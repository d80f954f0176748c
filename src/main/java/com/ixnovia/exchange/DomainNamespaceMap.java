package com.ixnovia.exchange;

import com.ixnovia.plaant.sync.Domain;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.namespace.QName;

/**
 * Maintains a map between namespace URIs (nsuri) and qualified names:
 * <pre>
 * 	nsuri ... namespace URI
 * 	prefix ... namespace prefix (for example: <tt>person</tt>)
 * 	localname ... element/attribute name defined in the namespace
 * 	qname ... qualified name (for example: <tt>person:Fullname}</tt>
 * 
 * Relationship between nsuri/prefix is 1:1 and must be quaranteed.
 *   
 */
public class DomainNamespaceMap
{
	/** A map in which the key is nsuri and value is qname */
	private HashMap<String, QName> nsuriMap = new HashMap<String, QName>();
	
	/** To maintain associated prefixes and check whether they are not already used. */
	private HashSet<String> usedPrefixes = new HashSet<String>();
	
	
	/**
	 * Delimiter between prefix and numeric suffix;
	 */
	private static final String DELIMITER = "";

	
	
	/**
	 * Generates prefix for the domain name and the namespace URI
	 * 
	 * @param name The domain name only (for example: Person, BusinessPartner)
	 * @return The new generated prefix (optimally person or businesspartner)
	 */	
	private String generatePrefix(String name)
	{
		// Only the part after the last dot is used, lower-cased: "a.b.BusinessPartner" gives
		// "businesspartner". A name without a dot is lower-cased whole.
		int idx = name.lastIndexOf('.');
		String prefix = idx<0? name.toLowerCase(): name.substring(idx + 1).toLowerCase() ; 
		// DELIMITER is empty, so a clash gets a bare number: the second "person" becomes
		// "person1", the third "person2".
		if (usedPrefixes.contains(prefix))
		{
			//
			// Try suffixed variants
			int p = 1;
			while(true)
			{
				String newPrefix = prefix + DELIMITER + p;
				if (!usedPrefixes.contains(newPrefix))
				{
					prefix = newPrefix;
					break;
				}
				p++;
			};
		}
		// The prefix is recorded on first use too, so a later domain with the same simple name
		// gets a suffix.
		usedPrefixes.add(prefix);				
		return prefix;			
	}
	
	/**
	 * 
	 * @param nsuri
	 * @param domainName The domain name only. 
	 */
	private QName getQName(String nsuri, String domainName)
	{
		// A prefix is generated only once per nsuri, which keeps nsuri and prefix 1:1. Later calls
		// return the cached QName even when domainName differs.
		QName qname = nsuriMap.get(nsuri);
		if (qname == null)
		{
			//
			// At least prefix missing in nsuri map
			String prefix = generatePrefix(domainName);
			// The local part is the full domain name; only the prefix is shortened.
			qname = new QName(nsuri, domainName, prefix);
			nsuriMap.put(nsuri, qname);
		}
		return qname;
	}
	
	/**
	 * Override to map domain names to arbitrary namespace URIs.
	 * 
	 * @param domain
	 * @return Namespace URI associated with the domain. In this implementation, it is the same
	 * as the domain name.
	 */
	public String domain2nsuri(String domain)
	{
		return domain;
	}
	
	/**
	 * Override to map namespace URIs to arbitrary domain names.
	 * 
	 * @param nsuri
	 * @return Domain name associated with the namespace URI. In this implementation, it is the same
	 * as the namespace URI.
	 */
	public String nsuri2domain(String nsuri)
	{
		return nsuri;
	}
	
	/**
	 * 
	 * @param domain
	 * @return The <code>QName</code>
	 */
	public QName getQName(Domain domain)
	{
		String domainName = domain.getQName();
		String namespaceURI = domain2nsuri(domainName);
		return getQName(namespaceURI, domainName);			
	}
	
	/**
	 * 
	 * @param namespaceURI
	 * @return The <code>QName</code>
	 */
	public QName getQName(String namespaceURI)
	{
		String domainName = nsuri2domain(namespaceURI);
		return getQName(namespaceURI, domainName);			
	}


	public String getPrefix(Domain domain)
	{
		QName name = getQName(domain);
		return name.getPrefix();
	}

	public String getPrefix(String namespaceURI)
	{
		QName name = getQName(namespaceURI);
		return name.getPrefix();
	}

	/**
	 * Returns all used namespace definitions = qnames.
	 * If some entity is in the namespace, the entity namespace must be defined in the XML document, too.
	 * @return
	 */
	public Collection<QName> getQNames()
	{
		// This is the map's live values view, so later getQName calls add to it.
		return nsuriMap.values();
	}

	/**
	 * True only after a QName for this domain has been requested at least once.
	 */
	public boolean containsDomain(String domain)
	{
		String nsuri = domain2nsuri(domain);
		return nsuriMap.containsKey(nsuri);
	}
	
	public boolean containsPrefix(String pref)
	{
		return usedPrefixes.contains(pref);		
	}
}
