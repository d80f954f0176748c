package com.ixnovia.plaant.sync.impl;

import com.ixnovia.metadata.AnnotatedImpl;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Properties;

public class TransientKey implements UniqueKey, Serializable
{
	private final Domain domain;
	private final long session;
	private final IDField idf;
	private boolean deleted;
	private Properties props;
	/**
	 * The last id given by the constructor without one; it starts at the low 32 bits of the time
	 * the class is loaded.
	 */
	private static int lastId = (int)System.currentTimeMillis();
	
	public TransientKey(Domain domain , Number pk , long session ){
		this.props = new Properties();
		this.domain = domain;
		// The only key field is the "ID" field holding pk.
		idf = new IDField( this.domain , pk );
		this.session = session;
	}

	public TransientKey(Domain domain ){
		this.props = new Properties();
		this.domain = domain;
		// The id is the next one of this class, so two keys made in the same millisecond differ,
		// while session keeps the full millisecond value.
		synchronized ( TransientKey.class ){
			idf = new IDField( this.domain , new Integer( ++lastId ) );
		}
		this.session = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getDomain()
	 */
	public Domain getDomain() {
		return domain;
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getField(java.lang.String)
	 */
	public Field getField(String fieldId) {
		// Any other name throws IllegalArgumentException instead of returning null, unlike the
		// map-backed keys.
		if ("ID".equals( fieldId )){
			return idf;
		}
		throw new IllegalArgumentException("No such field " + fieldId);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getFields()
	 */
	public Field[] getFields() {
		return new Field[] { idf };
	}
	
	/**
	 * Accepts visitor for unique key fields.
	 * @param fv the visitor
	 * @param data
	 * @return
	 */
	public Object acceptFields(FieldVisitor fv , Object data) {
		return idf.accept( fv, data );
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// session is cut to its low 32 bits. 1369 is 37*37, so the pattern is session + 37*domain
		// + 1369*pk.
		return (int) session + 37 * domain.getQName().hashCode() + ( idf.pk == null ? 0 : 1369 * idf.pk.hashCode() );
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if ( obj instanceof TransientKey ){
			TransientKey other = (TransientKey)obj;
			// With a null pk, keys with null pks are equal when session and domain match.
			if ( idf.pk == null ){
				return ( other.idf.pk == null ) && this.session == other.session && domain.getQName().equals( other.domain.getQName() );
			}else{
				// Otherwise session, domain and pk must all match.
				return this.session == other.session && domain.getQName().equals( other.domain.getQName() ) && idf.pk.equals( other.idf.pk );
			}
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#isTransient()
	 */
	public boolean isTransient() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#hasField(java.lang.String)
	 */
	public boolean hasField(String name) {
		return "ID".equals( name );
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.metadata.Annotated#getProperty(java.lang.String)
	 */
	public String getProperty(String name) {
		return props.getProperty( name );
	}
	
	private static class IDField extends AnnotatedImpl implements SimpleField , Serializable
	{
		private Number pk;
		private final Domain domain;
		
		public IDField( Domain domain , Number pk ){
			this.domain = domain;
			this.pk = pk;
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.SimpleField#setValue(java.lang.Object)
		 */
		public void setValue(Object obj) {
			// The id is fixed at construction.
			throw new UnsupportedOperationException("Cannot set the value of 'ID' field");
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.SimpleField#getDataType()
		 */
		public Datatypes.Datatype getDataType() {
			// Only BigDecimal, Integer and Double are mapped. Any other Number throws
			// UnsupportedOperationException, and a null pk throws NullPointerException at
			// getClass.
			if ( pk instanceof BigDecimal ){
				return Datatypes.DECIMAL;
			}else if ( pk instanceof Integer ){
				return Datatypes.INTEGER;
			}else if ( pk instanceof Double ){
				return Datatypes.DOUBLE;
			}else{
				throw new UnsupportedOperationException( "class '" + pk.getClass().getName() + "' is still unsupported" );
			}
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.SimpleField#getValue()
		 */
		public Object getValue() {
			return pk;
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.SimpleField#getType()
		 */
		public int getType() {
			return SIMPLE;
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.SimpleField#getLocalName()
		 */
		public String getLocalName() {
			return "ID";
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.plaant.sync.SimpleField#getDomain()
		 */
		public Domain getDomain() {
			return domain;
		}

		/* (non-Javadoc)
		 * @see com.ixnovia.metadata.Annotated#isTransient()
		 */
		public boolean isTransient() {
			return true;
		}

		public Object accept(FieldVisitor fv, Object data) {
			return fv.visit(this, data);
		}
		
		public Number getPk(){
			return pk;
		}
		public Object clone()
		{
			// Builds a new field with the same domain and pk instead of calling super.clone.
			return new IDField(domain, pk);
		}
	}
	public String toString(){
		// Throws NullPointerException when pk is null.
		return  domain.getQName() + "-" + idf.getPk().toString() + 
			"[ deleted = " + deleted + ", transient=true]";
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#getPropertyKeys()
	 */
	public String[] getPropertyKeys() {
		return (String[])props.keySet().toArray(new String[props.keySet().size()]);
	}

	/* (non-Javadoc)
	 * @see com.ixnovia.plaant.sync.UniqueKey#isIdentical(com.ixnovia.plaant.sync.UniqueKey)
	 */
	public boolean isIdentical(UniqueKey uk) {
		// Reference identity, stricter than equals: two distinct keys with the same session and pk
		// are equal but not identical.
		return this == uk;
	}
}
