/*
 * Maintains a RELAX NG grammar of index entries, one pattern per domain's unique key, kept as
 * schema-index.ng in the project folder. The constructor either loads that document or builds a
 * new grammar under a pe:index element, and it seeds the namespace cache with the stored domain
 * namespaces. addElement appends or replaces pe:entry patterns, and the lookups read field types
 * back out of them. flush has to run last, to declare every cached namespace on the root and write
 * the document.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldArray;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.VisitorSupport;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class IndexSchema extends AbstractSchema {

	/**
	 * The pe:index pattern; every entry pattern is its direct child, and all lookups and additions
	 * start here.
	 */
	private final Element indexElement;

	public IndexSchema(XMLPoolConfiguration config) throws NoSuchUserException, NoSuchRoleException, IOException,
			DocumentException {
		super(config);

		// The session is opened with null user and role arguments, and its current document must
		// be the project folder that holds the schema.
		RepositoryHandler session = this.config.getProjectLink().createSession(null, null);
		pfolder = (RepositoryFolder) session.getCurrentDocument();
		if (pfolder == null) {
			throw new IOException("Project folder not exist");
		}
		schemaDoc = pfolder.getDocument("schema-index.ng");
		Collection addns = null;
		if (schemaDoc == null) {
			schemaDoc = pfolder.createDocument("schema-index.ng");
			schema = DocumentHelper.createDocument();
			indexElement = schema
					.addElement(DocumentFactory.getInstance().createQName("grammar", "", "http://relaxng.org/ns/structure/1.0"))
					.addAttribute("datatypeLibrary", "http://www.w3.org/2001/XMLSchema-datatypes")
					.addElement(DocumentFactory.getInstance().createQName("element", "", "http://relaxng.org/ns/structure/1.0"))
					.addAttribute(DocumentFactory.getInstance().createQName("name"), "pe:index");
			schema.getRootElement().addNamespace("pe", "http://www.ixnovia.com/plaant/exporter/2003");
			schema.getRootElement().addNamespace("xsd", "http://www.w3.org/2001/XMLSchema-datatypes");
		} else {
			SAXReader rdr = new SAXReader();
			// external entities are never resolved
			rdr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			schema = rdr.read(schemaDoc.getInputStream());
			indexElement = schema.getRootElement().element("element");
			if (indexElement == null || !"pe:index".equals(indexElement.attributeValue("name"))) {
				throw new IllegalStateException("Invalid schema document");
			}
			// Other namespaces on the root are the domain namespaces that flush declares with
			// their prefixes, so handing them to the cache restores those prefixes. For a new
			// grammar addns stays null.
			addns = new ArrayList(schema.getRootElement().additionalNamespaces());
			addns.remove(new Namespace("pe", "http://www.ixnovia.com/plaant/exporter/2003"));
			addns.remove(new Namespace("xsd", "http://www.w3.org/2001/XMLSchema-datatypes"));
		}
		List elems = indexElement.elements();
		if (elems == null) {
			throw new IllegalStateException("Invalid schema document");
		}
		nsCache = new NSCacheImpl(addns);
	}

	@Override
	public Domain getDomain(String domainName) throws ContainerException {
		return new DomainImpl(domainName);
	}

	/**
	 * Finds the entry whose subtree holds the domain's qualified name as a value, then returns
	 * that entry's direct element child named fieldWithPrefix, or null if the entry has no such
	 * field.
	 */
	private Element getFieldElement(Domain domain, String fieldWithPrefix) throws ContainerException {
		Element de = findEntry(indexElement, domain.getQName());
		if (de == null) {
			throw new ContainerException("Domain schema type missing: " + domain.getQName());
		}
		return findField(de, fieldWithPrefix);
	}

	private Element findField(Element entry, String fieldWithPrefix) {
		List types = entry.elements("element");
		for (Iterator iterator = types.iterator(); iterator.hasNext();) {
			Element fe = (Element) iterator.next();
			if (fieldWithPrefix.equals(fe.attributeValue("name"))) {
				return fe;
			}
		}
		return null;
	}

	@Override
	public Datatypes.Datatype getSimpleFieldDatatype(Domain domain, String fieldName) throws ContainerException {
		// Field patterns are named prefix:localName, e.g. prefix "d1" and field "price" give
		// "d1:price"; the pattern's first child is its type spec.
		String pref = nsCache.getPrefix(domain.getQName());
		Element fe = getFieldElement(domain, pref + ":" + fieldName);
		Element typeSpec = ((Element) fe.elements().get(0));
		if (typeSpec.getName().equals("text")) {
			return Datatypes.TEXT;
		}
		if (typeSpec.getName().equals("data")) {
			String ft = typeSpec.attributeValue("type");
			// The type attribute, e.g. "xsd:integer", is looked up as written in the superclass
			// map, so an unmapped type gives null.
			return (Datatypes.Datatype) simpleTypesMap.get(ft);
		}
		throw new IllegalStateException("Invalid simple data type for field:" + fieldName + " domain:" + domain);
	}

	/**
	 * Classifies a field by the name of its pattern's first child: optional is REFERENCE, a nested
	 * element is COMPOSITE, and data or text is SIMPLE. Any other name throws
	 * IllegalStateException, and a missing field throws ContainerException.
	 */
	@Override
	public int getFieldType(Domain domain, String fieldWithPrefix) throws ContainerException {
		Element fe = getFieldElement(domain, fieldWithPrefix);
		if (fe == null || fe.elements() == null) {
			throw new ContainerException("Field schema type missing: " + fieldWithPrefix + " domain: " + domain.getQName());
		}
		Element typeSpec = ((Element) fe.elements().get(0));
		String tn = typeSpec.getName();
		if ("optional".equals(tn)) {
			return Field.REFERENCE;
		}
		if ("element".equals(tn)) { // ref
			return Field.COMPOSITE;
		}
		if ("data".equals(tn)) {
			return Field.SIMPLE;
		}
		if ("text".equals(tn)) {
			return Field.SIMPLE;
		}
		throw new IllegalStateException("unexpected element " + tn);
	}

	@Override
	public Domain getReferencedDomain(Domain domain, String prefixedFieldName) throws ContainerException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the first direct child whose subtree contains a value element with text equal to
	 * name. One visitor serves the whole loop and its flag is never cleared, so the loop returns
	 * as soon as the flag turns true.
	 */
	private Element findEntry(Element parent, String name) {
		EntryVisitor vis = new EntryVisitor(name);
		List types = parent.elements();
		for (Iterator iterator = types.iterator(); iterator.hasNext();) {
			Element entry = (Element) iterator.next();
			entry.accept(vis);
			if (vis.result)
				return entry;
		}
		return null;
	}

	/** Flags a match when a "value" element holds the searched domain name. */
	private static class EntryVisitor extends VisitorSupport {
		private final String name;

		boolean result;

		public EntryVisitor(String name) {
			this.name = name;
		}

		public void visit(Element element) {
			if ("value".equals(element.getName()) && name.equals(element.getText())) {
				result = true;
			}
		}

	}

	/**
	 * A known domain with a non-transient key is re-rendered only when it has no entry, or when
	 * its entry lacks a pattern for some key field; in that case the old entry is removed first. A
	 * known domain with a transient key is left as is. A domain the cache does not know always
	 * gets a new entry, transient or not.
	 */
	@Override
	public void addElement(FieldArray fa) {
		if (!(fa instanceof UniqueKey)) {
			throw new IllegalArgumentException("Unique key instance expected");
		}
		UniqueKey key = (UniqueKey) fa;
		boolean render = false;
		if (nsCache.containsDomain(fa.getDomain().getQName()) && !key.isTransient()) {
			Element entryElm = findEntry(indexElement, fa.getDomain().getQName());
			if (entryElm != null) {
				String prefix = nsCache.getPrefix(fa.getDomain().getQName());
				Field[] keyFields = key.getFields();
				for (int i = 0; i < keyFields.length; i++) {
					Field keyField = keyFields[i];
					// Example: prefix "d1" with key fields id and code needs both d1:id and
					// d1:code, or else the entry is rebuilt.
					Element keyElm = findField(entryElm, prefix + ":" + keyField.getLocalName());
					if (keyElm == null) {
						render = true;
						break;
					}
				}
				if (render) {
					indexElement.remove(entryElm);
				}
			} else {
				render = true;
			}
		} else {
			render = !nsCache.containsDomain(fa.getDomain().getQName());
		}
		if (render) {
			// registers the domain's namespace prefix
			nsCache.getPrefix(fa.getDomain().getQName());

			// Each entry requires a pe:id attribute and a pe:domain attribute fixed to the
			// domain's qualified name, which is the value findEntry matches. It also requires
			// either a pe:cluster integer or pe:deferred set to true.
			Element newEntry = indexElement
					.addElement("element")
					.addAttribute("name", "pe:entry");
			Element idAttr = newEntry.addElement("attribute");
			idAttr.addAttribute("name", "pe:id");
			idAttr.addElement("data").addAttribute("type", "xsd:ID");
			Element domainAttr = newEntry.addElement("attribute");
			domainAttr.addAttribute("name", "pe:domain");
			domainAttr.addElement("value").addAttribute("type", "xsd:string").addText(fa.getDomain().getQName());
			Element choice = newEntry.addElement("choice");
			Element clusterAttr = choice.addElement("attribute");
			clusterAttr.addAttribute("name", "pe:cluster");
			clusterAttr.addElement("data").addAttribute("type", "xsd:integer");
			Element deferredAttr = choice.addElement("attribute");
			deferredAttr.addAttribute("name", "pe:deferred");
			deferredAttr.addElement("value").addAttribute("type", "xsd:boolean").addText("true");
			Field[] flds = fa.getFields();
			// Each field appends its own pattern by visiting this schema with the entry as target;
			// checked exceptions from that are rethrown unchecked.
			for (int i = 0; i < flds.length; i++) {
				Field fld = flds[i];
				try {
					fld.accept(this, newEntry);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

		}
		
	}

	@Override
	public NSCache getNSCache() {
		return nsCache;
	}

	/**
	 * Namespaces go onto the root before writing, so that prefixed field names resolve and the
	 * next load can restore the prefixes. The whole document is then pretty-printed over the
	 * repository document.
	 */
	@Override
	public void flush() throws Exception {
		String[] nss = nsCache.getAllNamespaces();
		for (int i = 0; i < nss.length; i++) {
			String ns = nss[i];
			schema.getRootElement().addNamespace(nsCache.getPrefix(ns), ns);
		}
		XMLWriter xmlWriter = new XMLWriter(schemaDoc.getOutputStream(), OutputFormat.createPrettyPrint());
		xmlWriter.write(schema);
		xmlWriter.close();
	}

}
