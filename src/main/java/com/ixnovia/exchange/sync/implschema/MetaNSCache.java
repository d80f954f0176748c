/*
 * Adapts a DomainNamespaceMap to the NSCache interface by answering prefix, domain and namespace
 * lookups from the map's QNames. In each QName the local part is the domain, the namespace URI is
 * the namespace and the prefix is the prefix. Nothing is held here beyond the map, so every call
 * reads the map.
 */
package com.ixnovia.exchange.sync.implschema;

import com.ixnovia.exchange.DomainNamespaceMap;
import com.ixnovia.plaant.sync.impl.xml.NSCache;

import java.util.Collection;

import javax.xml.namespace.QName;

public class MetaNSCache implements NSCache {
    private final DomainNamespaceMap map;

    public MetaNSCache(DomainNamespaceMap map) {
        this.map = map;
    }

    public String getPrefix(String domain) {
        // Two steps: the domain is turned into its namespace URI, then that URI is turned into its
        // prefix.
        String nsuri = map.domain2nsuri( domain );
        return map.getPrefix( nsuri );
    }

    public String getDomain(String pref) {
        // This is a linear scan where the first QName whose prefix equals pref wins; a null pref
        // or no match gives null.
        if ( pref != null ) {
            Collection<QName> names = map.getQNames();
            for ( QName qname : names ) {
                if ( pref.equals( qname.getPrefix() ) ) return qname.getLocalPart();
            }
        }
        return null;
    }

    public String[] getAllNamespaces() {
        Collection<QName> names = map.getQNames();

        int size = names.size();
        String[] namespaces = new String[ size ];
        int idx = 0;
        for ( QName qname : names ) {
            namespaces[ idx++ ] = qname.getNamespaceURI();
        }

        return namespaces;
    }

    public String[] getAllDomains() {
        Collection<QName> names = map.getQNames();

        int size = names.size();
        String[] domains = new String[ size ];
        int idx = 0;
        for ( QName qname : names ) {
            domains[ idx++ ] = qname.getLocalPart();
        }

        return domains;
    }

    public boolean containsDomain(String domain) {
        return map.containsDomain( domain );
    }

    public boolean containsPrefix(String pref) {
        return map.containsPrefix( pref );
    }
}
