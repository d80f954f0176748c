/*
 * Maintains the RELAX NG grammar for exported instance data, stored as schema.ng in the project
 * folder. It holds one define per domain and one element per exported domain, all under a
 * pe:export element. The constructor loads or creates the grammar and restores the namespace
 * prefixes. addElement declares a domain's define chain, ancestors first, and then its element;
 * the lookups walk the defines back to domains, field kinds and referenced domains. flush must run
 * last, to declare the cached namespaces and write the file.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldArray;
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
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class InstanceSchema extends AbstractSchema {

	/**
	 * The pe:export pattern; all defines and domain elements are its direct children.
	 */
	private final Element exportElement;

	public InstanceSchema(XMLPoolConfiguration config) throws NoSuchUserException, NoSuchRoleException, IOException,
			DocumentException {
		super(config);

		RepositoryHandler session = this.config.getProjectLink().createSession(null, null);
		pfolder = (RepositoryFolder) session.getCurrentDocument();
		if (pfolder == null) {
			throw new IOException("Project folder not exist");
		}
		schemaDoc = pfolder.getDocument("schema.ng");
		Collection addns = null;
		if (schemaDoc == null) {
			schemaDoc = pfolder.createDocument("schema.ng");
			schema = DocumentHelper.createDocument();
			exportElement = schema
					.addElement(DocumentFactory.getInstance().createQName("grammar", "", "http://relaxng.org/ns/structure/1.0"))
					.addAttribute("datatypeLibrary", "http://www.w3.org/2001/XMLSchema-datatypes")
					.addElement(DocumentFactory.getInstance().createQName("element", "", "http://relaxng.org/ns/structure/1.0"))
					.addAttribute(DocumentFactory.getInstance().createQName("name"), "pe:export");
			schema.getRootElement().addNamespace("pe", "http://www.ixnovia.com/plaant/exporter/2003");
			schema.getRootElement().addNamespace("xsd", "http://www.w3.org/2001/XMLSchema-datatypes");

			// A new grammar starts with a pe:id define holding an xsd:ID attribute, which every
			// domain element created by declareDomainElement refers to.
			Element idDefine = exportElement.addElement("define").addAttribute("name", "pe:id");

			Element idField = idDefine.addElement("attribute").addAttribute("name", "pe:id");
			idField.addElement("data").addAttribute("type", "xsd:ID");
		} else {
			SAXReader rdr = new SAXReader();
			// external entities are never resolved
			rdr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			schema = rdr.read(schemaDoc.getInputStream());
			exportElement = schema.getRootElement().element("element");
			if (exportElement == null || !"pe:export".equals(exportElement.attributeValue("name"))) {
				throw new IllegalStateException("Invalid schema document");
			}
			// The namespaces left after dropping pe and xsd are handed to the cache so that it
			// reuses their prefixes; for a new grammar addns stays null.
			addns = new ArrayList(schema.getRootElement().additionalNamespaces());
			addns.remove(new Namespace("pe", "http://www.ixnovia.com/plaant/exporter/2003"));
			addns.remove(new Namespace("xsd", "http://www.w3.org/2001/XMLSchema-datatypes"));
		}
		List elems = exportElement.elements();
		if (elems == null) {
			throw new IllegalStateException("Invalid schema document");
		}
		nsCache = new NSCacheImpl(addns);
	}

	/**
	 * Rebuilds a Domain with its parent chain from the stored defines. When a define's first child
	 * is a ref, the text after the first colon of the ref's name is the parent's qualified name,
	 * e.g. "d2:urn:base" gives "urn:base", and that parent is resolved recursively. Without such a
	 * ref the parent is null, and a domain with no define throws ContainerException.
	 */
	@Override
	public Domain getDomain(String nsuri) throws ContainerException {
		String domainNCName = getDomainNCName(nsuri);
		Element element = findDefine(exportElement, domainNCName);
		if (element == null) {
			throw new ContainerException("Domain schema type missing: " + nsuri);
		}
		Domain parent = null;
		List list = element.elements();
		if (list.size() > 0) {
			Element defineParent = (Element) list.get(0);
			if ("ref".equals(defineParent.getName())) {
				String nameWidthPrefix = defineParent.attributeValue("name");
				int idx = nameWidthPrefix.indexOf(":");
				String uri = nameWidthPrefix.substring(idx + 1);
				parent = getDomain(uri);
			}
		}
		System.out.println("Domain name='" + nsuri + "' parent=" + parent);
		return new DomainImpl(parent, nsuri);
	}

	/**
	 * Define and element names join the cache prefix with the full qualified name, not a local
	 * name, e.g. prefix "d1" and "urn:shop" give "d1:urn:shop".
	 */
	private String getDomainNCName(String qName) {
		String pref = nsCache.getPrefix(qName);
		return pref + ":" + qName;
	}

	private String getDomainNCName(Domain domain) {
		return getDomainNCName(domain.getQName());
	}

	/**
	 * Searches only the domain's own define, and declareDefineChain puts an ancestor's fields in
	 * the ancestor's define, so such fields are not found through a child domain; returns null
	 * when the field is absent.
	 */
	private Element getFieldElement(Domain domain, String fieldWithPrefix) throws ContainerException {
		String name = getDomainNCName(domain);
		Element de = findDefine(exportElement, name);
		if (de == null) {
			throw new ContainerException("Domain schema type missing: " + domain.getQName());
		}
		return findElement(de, fieldWithPrefix);
	}

	@Override
	public Datatypes.Datatype getSimpleFieldDatatype(Domain domain, String fieldName) throws ContainerException {
		String pref = nsCache.getPrefix(domain.getQName());
		Element fe = getFieldElement(domain, pref + ":" + fieldName);
		Element typeSpec = ((Element) fe.elements().get(0));
		if (typeSpec.getName().equals("text")) {
			return Datatypes.TEXT;
		}
		if (typeSpec.getName().equals("data")) {
			String ft = typeSpec.attributeValue("type");
			return (Datatypes.Datatype) simpleTypesMap.get(ft);
		}
		throw new IllegalStateException("Invalid simple data type");
	}

	/**
	 * Same mapping as the index schema, plus zeroOrMore for TABLE fields.
	 */
	@Override
	public int getFieldType(Domain domain, String fieldWithPrefix) throws ContainerException {
		Element fe = getFieldElement(domain, fieldWithPrefix);
		if (fe == null || fe.elements() == null) {
			throw new ContainerException("Field schema type missing: " + fieldWithPrefix);
		}
		Element typeSpec = ((Element) fe.elements().get(0));
		String tn = typeSpec.getName();
		if ("optional".equals(tn)) {
			return Field.REFERENCE;
		}
		if ("zeroOrMore".equals(tn)) {
			return Field.TABLE;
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

	/**
	 * For a composite field, the target element is the field's first child itself; for an optional
	 * or zeroOrMore wrapper, it is the wrapper's first child. The prefix before the first colon of
	 * the target's name is mapped back to a namespace by the cache and then resolved through
	 * getDomain, so the target domain's define must already exist.
	 */
	@Override
	public Domain getReferencedDomain(Domain domain, String prefixedFieldName) throws ContainerException {
		Element fe = getFieldElement(domain, prefixedFieldName);
		Element nsElem;
		Element mult = (Element) fe.elements().get(0);
		if ("zeroOrMore".equals(mult.getName())) {
			nsElem = (Element) mult.elements().get(0);
		} else if ("optional".equals(mult.getName())) {
			nsElem = (Element) mult.elements().get(0);
		} else if ("element".equals(mult.getName())) {
			nsElem = mult;
		} else {
			throw new IllegalStateException("Unexpected element " + mult.getName());
		}
		String qName = nsElem.attributeValue("name");
		String pref = qName.substring(0, qName.indexOf(':'));
		String nsuri = nsCache.getDomain(pref);
		return getDomain(nsuri);
	}

	/**
	 * Scans direct children only and returns the first whose tag and attribute value both match.
	 */
	private Element find(Element parent, String elementName, String attrName, String attrValue) {
		List elements = parent.elements();
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			Element element = (Element) iterator.next();
			if (elementName.equals(element.getName())) {
				if (attrValue.equals(element.attributeValue(attrName))) {
					return element;
				}
			}
		}
		return null;
	}

	private Element findElement(Element parent, String name) {
		return find(parent, "element", "name", name);
	}

	private Element findDefine(Element parent, String name) {
		return find(parent, "define", "name", name);
	}

	/**
	 * Recurses into the root domain first, so an ancestor's define is written before any define
	 * that refers to it. A define is created only when none exists under its name. It starts with
	 * a ref to the root domain's define, if there is one, and then takes only the fields whose
	 * domain equals this level, each appending its pattern by visiting this schema. An existing
	 * define is left untouched, so later fields for that domain are not merged into it.
	 */
	private void declareDefineChain(Element parent, Domain domain, FieldArray fa) {
		if (domain == null)
			return;
		declareDefineChain(parent, domain.getRootDomain(), fa);
		String domainNCName = getDomainNCName(domain);
		Element define = findDefine(parent, domainNCName);
		if (define == null) {
			define = parent.addElement("define").addAttribute("name", domainNCName);
			Domain rootDomain = domain.getRootDomain();
			if (rootDomain != null) {
				String parentDomainNCName = getDomainNCName(rootDomain);
				define.addElement("ref").addAttribute("name", parentDomainNCName);
			}
			Field[] flds = fa.getFields();
			for (int i = 0; i < flds.length; i++) {
				Field fld = flds[i];
				if (domain.equals(fld.getDomain())) {
					try {
						fld.accept(this, define);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	/**
	 * Once a domain has an element, this does nothing. Otherwise it declares the define chain and
	 * adds an element whose content refers to pe:id, the domain's define and pe:meta, in that
	 * order.
	 */
	private void declareDomainElement(Element parent, FieldArray fa) {
		Domain domain = fa.getDomain();
		String domainNCName = getDomainNCName(domain);
		Element element = findElement(parent, domainNCName);
		if (element == null) {
			declareDefineChain(parent, domain, fa);
			element = parent.addElement("element").addAttribute("name", domainNCName);
			element.addElement("ref").addAttribute("name", "pe:id");
			element.addElement("ref").addAttribute("name", domainNCName);
			element.addElement("ref").addAttribute("name", "pe:meta");
		}
	}

	@Override
	public void addElement(FieldArray fa) {
		declareDomainElement(exportElement, fa);
	}

	/**
	 * Builds an element named prefix:localName with an inline pe:id attribute and every field's
	 * pattern directly inside it. No defines are involved, so getDomain and getFieldElement, which
	 * search defines, do not see these elements.
	 */
	public void addElementOld(FieldArray fa) {
		String pref = nsCache.getPrefix(fa.getDomain().getQName());
		String name = pref + ":" + fa.getDomain().getLocalName();
		if (findElement(exportElement, name) == null) {
			Element newType = exportElement.addElement("element").addAttribute("name", name);
			Element attr = newType.addElement("attribute");
			attr.addAttribute("name", "pe:id");
			attr.addElement("data").addAttribute("type", "xsd:ID");

			Field[] flds = fa.getFields();
			for (int i = 0; i < flds.length; i++) {
				Field fld = flds[i];
				try {
					fld.accept(this, newType);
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
	 * Each cached namespace is declared on the root with its prefix before the document is
	 * pretty-printed over schema.ng.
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
