/*
 * A reference field that reports the composite type and returns its referenced record as the
 * composite record. equals requires matching domain qualified name, local name and
 * referenced-domain qualified name, then wraps both keys in KeyWrapper so that they are compared
 * by content. clone builds a new field from the same key and domain references returned by the
 * getters.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;

public class XMLCompositeField extends XMLReferenceField implements CompositeField {

	public XMLCompositeField(UniqueKey key, Domain refDomain, Domain myDomain, String localName) {
		super(key, refDomain, myDomain, localName);
	}

	public int getType() {
		// composite field type
		return COMPOSITE;
	}

	public Object accept(FieldVisitor fv, Object data) {
		return  fv.visit(this, data);
	}

	public boolean equals(Object obj) {
		if ( !(obj instanceof CompositeField) )
			return false;
		CompositeField cbf = (CompositeField)obj;
		if (!cbf.getDomain().getQName().equals(getDomain().getQName()))
			return false;
		if (!cbf.getLocalName().equals(getLocalName()))
			return false;
		if (!cbf.getReferencedDomain().getQName().equals(this.getReferencedDomain().getQName()))
			return false;
		// If either field has a null key, the KeyWrapper constructor throws NullPointerException
		// here.
		UniqueKey uniqueKey1 = new KeyWrapper(cbf.getKey());
		UniqueKey uniqueKey2 = new KeyWrapper(getKey());
		// KeyWrapper compares keys by content
		return uniqueKey2.equals(uniqueKey1);
	}

	public Object clone() {
		XMLCompositeField compositeField = new XMLCompositeField(getKey(), getReferencedDomain(), getDomain(), getLocalName());
		return compositeField;
	}

	public Record getCompositeRecord() {
		return getReferencedRecord();
	}

}
