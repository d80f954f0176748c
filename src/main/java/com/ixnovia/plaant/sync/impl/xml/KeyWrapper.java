/*
 * Wraps a UniqueKey, forwarding its accessors and isIdentical to the wrapped key while giving
 * equals and hashCode content-based rules, and carries a mutable deleted flag. equals checks that
 * the field counts match, looks up each field by local name in the other key, recurses into
 * referenced keys for reference fields, and compares the domain qualified names last. hashCode
 * XORs the domain's qualified-name hash with a per-field hash built from the same domain, local
 * name, datatype and value parts. compareFields throws UnsupportedOperationException for a type
 * code that is neither simple nor reference, and getFieldHashCode throws it for a field that is
 * neither a SimpleField nor a ReferenceField.
 */
package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.UniqueKey;

class KeyWrapper implements UniqueKey {

	private static final long serialVersionUID = 6103744979700981374L;

	/**
	 * Never null, because the constructor rejects null, so every forwarding method can dereference
	 * it directly.
	 */
	final UniqueKey delegate;

	/**
	 * Only read and written through isDeleted and setDeleted; neither equals nor hashCode looks at
	 * it.
	 */
	boolean deleted;

	public KeyWrapper(UniqueKey delegate) {
		if (delegate == null) throw new NullPointerException("given argument cannot be null");
		this.delegate = delegate;
	}

	public Domain getDomain() {
		return delegate.getDomain();
	}

	public Field getField(String fieldId) {
		return delegate.getField(fieldId);
	}

	public Field[] getFields() {
		return delegate.getFields();
	}

	public Object acceptFields(FieldVisitor fv, Object data) {
		return delegate.acceptFields(fv, data);
	}

	/**
	 * Returns a hash code value for this object, based on the components of
	 * the composite identifier.
	 *
	 * @return  a hash code value for this object.
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// XOR-ing the field hashes makes the result independent of the order of the key's
		// top-level fields.
		int h = delegate.getDomain().getQName().hashCode();

		Field[] fields = delegate.getFields();

		for (int j=0; j < fields.length; j++) {
			Field sfield = fields[j];
			h ^= getFieldHashCode(sfield);
		}

		return h;
	}

	/**
	 * For a simple field the hash is qn + 37*ln + 1369*dt + 50653*val, with 1369 = 37*37 and 50653
	 * = 37*37*37, and a null value adds 0; int overflow simply wraps around.
	 */
	private static int getFieldHashCode(Field field) {
		// A field without a domain cannot be hashed and is reported with its own string form.
		if (field.getDomain()==null) throw new NullPointerException("field '"+field+"' has no associated domain");

		String qn = field.getDomain().getQName();
		String ln = field.getLocalName();

		if (field instanceof SimpleField) {
			SimpleField sfield = (SimpleField) field;
			Datatypes.Datatype dt = sfield.getDataType();
			Object val = sfield.getValue();
			return qn.hashCode() + 37 * ln.hashCode() + 1369 * dt.hashCode() + (val==null ? 0 : 50653 * val.hashCode());
		}
		else if (field instanceof ReferenceField) {
			ReferenceField referenceField = (ReferenceField) field;
			int hash = qn.hashCode() + 37 * ln.hashCode();
			UniqueKey uk = referenceField.getKey();
			if (uk!=null) {
				Field[] flds = uk.getFields();
				for (int i = 0; i < flds.length; i++) {
					Field fld = flds[i];
					// Inside a referenced key, position matters: the first field is weighted by
					// 2*37 = 74, the second by 3*37 = 111, and so on, recursing into nested
					// references.
					hash += (i+2) * 37 * getFieldHashCode(fld);
				}
			}
			return hash;
		}
		throw new UnsupportedOperationException("field type '"+field.getType()+"' is still unsupported !");
	}

	public boolean isTransient() {
		return delegate.isTransient();
	}

	public boolean hasField(String name) {
		return delegate.hasField(name);
	}

	public String getProperty(String name) {
		return delegate.getProperty(name);
	}

	public String[] getPropertyKeys() {
		return delegate.getPropertyKeys();
	}

	/**
	 * Compares two UniqueKeys objects by their fields and domain
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Any UniqueKey can be compared, not only another KeyWrapper; the wrapped key is compared
		// against obj itself.
		if (obj instanceof UniqueKey)
			return compareUniqueKeys(delegate, (UniqueKey)obj);
		return false;
	}

	/**
	 * Fields are matched by local name rather than by position, so two keys with the same fields
	 * in a different order are equal.
	 */
	private static boolean compareUniqueKeys(UniqueKey myKey, UniqueKey yourKey) {
		Field[] myFields = myKey.getFields();
		if (myFields.length != yourKey.getFields().length)
			return false;
		for (int j=0;j < myFields.length; j++) {
			Field myField = myFields[j];
			String localName = myField.getLocalName();
			Field yourField;
			try {
				// An IllegalArgumentException from the lookup is treated the same as a missing
				// field: the keys differ.
				yourField = yourKey.getField(localName);
			} catch (IllegalArgumentException e) {
				return false;
			}
			if (yourField == null || !compareFields(myField, yourField))
				return false;
		}
		return myKey.getDomain().getQName().equals(yourKey.getDomain().getQName());
	}

	/**
	 * Fields are equal only when domain qualified name, local name, datatype and value all match;
	 * two null values count as equal, and a null value never equals a non-null one.
	 */
	private static boolean equalsFields(SimpleField myField, SimpleField yourField) {
		String qName1 = myField.getDomain().getQName();
		String qName2 = yourField.getDomain().getQName();
		if (!qName1.equals(qName2))
			return false;
		if (!myField.getLocalName().equals(yourField.getLocalName()))
			return false;
		if (!myField.getDataType().equals(yourField.getDataType()))
			return false;
		if (myField.getValue() == yourField.getValue())
			return true;
		if (myField.getValue() != null)
			return myField.getValue().equals(yourField.getValue());
		return false;
	}

	private static boolean compareFields(Field myField, Field yourField) {
		// The type codes must match before the casts below, so a simple field and a reference
		// field never reach a cast.
		if (myField.getType() != yourField.getType()) return false;
		// 0 = simple field, 1 = reference field
		if (myField.getType() == Field.SIMPLE) {
			return equalsFields((SimpleField)myField, (SimpleField)yourField);
		}
		else if (myField.getType() == Field.REFERENCE) {
			ReferenceField myReferenceField = (ReferenceField)myField;
			ReferenceField yourReferenceField = (ReferenceField)yourField;
			UniqueKey myKey = myReferenceField.getKey();
			UniqueKey yourKey = yourReferenceField.getKey();
			// Two reference fields without keys are equal; if only one has a key, they differ.
			if (myKey==null || yourKey==null) return myKey==yourKey;
			return compareUniqueKeys(myKey, yourKey);
		}
		else throw new UnsupportedOperationException("unsupported field type in a key '"+myField+"'");
	}

	public UniqueKey getDelegate() {
		return delegate;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean b) {
		deleted = b;
	}

	public boolean isIdentical(UniqueKey uk) {
		return delegate.isIdentical(uk);
	}

	public String toString() {
		// Produces "name=value," for every field, keeping the trailing comma, for example
		// "a=1,b=x,".
		StringBuffer buf = new StringBuffer();
		if (delegate!=null) {
			Field[] flds = delegate.getFields();
			for (int i = 0; i < flds.length; i++) {
				Field fld = flds[i];
				buf.append(fld.getLocalName());
				buf.append('=');
				buf.append(fld.getValue());
				buf.append(',');
			}
		}
		return buf.toString();
	}
}
