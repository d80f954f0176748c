/*
 * Identifies a stored record by a non-null numeric primary key within a domain, exposed as one
 * read-only field named ID. Two keys are equal when both are of this class and have equal domains
 * and equal ids, and the hash is built from the domain's qualified name and the id. isIdentical
 * instead compares the names that PlaantUtilities.getDeskOriginalName returns for each domain's
 * qualified name, so it can match keys whose domains are not equal. A mutable deleted flag and an
 * optional metastate map are carried alongside the id.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.metadata.AnnotatedListener;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.util.PlaantUtilities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Properties;

public class PlaantUniqueKeyImpl implements PlaantUniqueKey, Serializable, Cloneable
{
	static final long serialVersionUID = 1002L;
	private final Domain domain;
	private final IDField idf;
	private boolean deleted;
	private Properties props = new Properties();
	private Map metastate;

	public PlaantUniqueKeyImpl(Domain domain, Number pk)
	{
		super();
		this.domain = domain;
		// Rejecting null here means the null-id branches in equals and hashCode are not reached
		// for keys built by this constructor.
		if (pk == null)
		{
			throw new NullPointerException("Primary key cannot be null...");
		}

		this.idf = new IDField(this.domain, pk);
	}

	public Domain getDomain()
	{
		return domain;
	}

	public Field getField(java.lang.String fieldId)
	{
		if ("ID".equals(fieldId))
		{
			return idf;
		}
		else
		{
			throw new IllegalArgumentException("No such field " + fieldId);
		}
	}

	public Field[] getFields()
	{
		return new Field[] { idf };
	}

	public Object acceptFields(FieldVisitor fv, Object data)
	{
		return idf.accept(fv, data);
	}

	/**
	 * For example, a domain name hashing to h with Integer id 5 gives h + 185.
	 */
	public int hashCode()
	{
		return domain.getQName().hashCode() + (idf.pk == null ? 0 : 37 * idf.pk.hashCode());
	}

	/**
	 * Keys with the same id in different domains are not equal, and no key of another class,
	 * including a transient key, equals this one.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof PlaantUniqueKeyImpl)
		{
			PlaantUniqueKeyImpl other = (PlaantUniqueKeyImpl) obj;

			if (idf.pk == null)
			{
				return other.idf.pk == null;
			}
			else
			{
				if (other.getDomain().equals(this.domain))
					return idf.pk.equals(other.idf.pk);
				else
					return false;
			}
		}
		else
		{
			return false;
		}
	}

	public boolean isTransient()
	{
		return false;
	}

	public boolean hasField(java.lang.String name)
	{
		return false;
	}

	public String getProperty(java.lang.String name)
	{
		return props.getProperty(name);
	}

	public String toString()
	{
		// For example, "d:5", or "d:5 (deleted)" after setDeleted(true).
		String str = domain.getQName() + ":" + (idf == null ? "null" : "" + idf.getPk());
		if (deleted)
		{
			str += " (deleted)";
		}
		return str;
	}

	public Number getPrimaryKey()
	{
		return idf.getPk();
	}

	/**
	 * The class implements Cloneable, so super.clone succeeds. It gives a shallow copy that shares
	 * the ID field, the properties and the metastate map.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error(e);
		}
	}

	public String[] getPropertyKeys()
	{
		return (String[]) props.keySet().toArray(new String[props.keySet().size()]);
	}

	/**
	 * Unlike the transient key's ID field, each annotation accessor here throws
	 * UnsupportedOperationException, while listener registration is ignored.
	 */
	private static class IDField implements SimpleField, Serializable
	{
		static final long serialVersionUID = 1001L;
		private Number pk;
		private final Domain domain;

		public Object getAnnotatedObject()
		{
			throw new UnsupportedOperationException("unsupported amt");
		}

		public Object getAnnotation()
		{
			throw new UnsupportedOperationException("unsupported amt");
		}

		public Object getAnnotation(String namespace)
		{
			throw new UnsupportedOperationException("unsupported amt");
		}

		public String[] getNamespaces()
		{
			throw new UnsupportedOperationException("unsupported amt");
		}

		public void setAnnotation(Object annotation)
		{
			throw new UnsupportedOperationException("unsupported amt");
		}

		public void setAnnotation(String namespace, Object annotation)
		{
			throw new UnsupportedOperationException("unsupported amt");
		}

		public IDField(Domain domain, Number pk)
		{
			this.domain = domain;
			this.pk = pk;
		}

		public void setValue(java.lang.Object obj)
		{
			throw new UnsupportedOperationException("Cannot set the value of 'ID' field");
		}

		/**
		 * Only BigDecimal, Integer and Double are mapped; a Long id, for example, throws
		 * UnsupportedOperationException.
		 */
		public Datatypes.Datatype getDataType()
		{
			if (pk instanceof BigDecimal)
			{
				return Datatypes.DECIMAL;
			}
			else if (pk instanceof Integer)
			{
				return Datatypes.INTEGER;
			}
			else if (pk instanceof Double)
			{
				return Datatypes.DOUBLE;
			}
			else
			{
				throw new UnsupportedOperationException("class '" + pk.getClass().getName() + "' is still unsupported");
			}
		}

		public Object getValue()
		{
			return pk;
		}

		public int getType()
		{
			return SIMPLE;
		}

		public String getLocalName()
		{
			return "ID";
		}

		public Domain getDomain()
		{
			return domain;
		}

		public boolean isTransient()
		{
			return false;
		}

		public Object accept(FieldVisitor fv, Object data)
		{
			return fv.visit(this, data);
		}

		public Number getPk()
		{
			return pk;
		}

		public Object clone()
		{
			return new IDField(domain, pk);
		}

		public void addAnnotatedListener(AnnotatedListener l)
		{

		}

		public void removeAnnotatedListener(AnnotatedListener l)
		{

		}

	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean b)
	{
		this.deleted = b;
	}

	/**
	 * Any transient argument is never identical. A non-transient argument must be a
	 * PlaantUniqueKeyImpl, otherwise the cast throws ClassCastException. Ids are compared with
	 * Number.equals, so Integer 5 and BigDecimal 5 do not match.
	 */
	public boolean isIdentical(UniqueKey uk)
	{
		String myDname = PlaantUtilities.getDeskOriginalName(this.domain.getQName());
		String fDname = PlaantUtilities.getDeskOriginalName(uk.getDomain().getQName());
		if (myDname.equals(fDname))
		{
			if (!uk.isTransient())
			{
				PlaantUniqueKeyImpl puk = (PlaantUniqueKeyImpl) uk;
				return puk.getPrimaryKey().equals(this.getPrimaryKey());
			}
			else
			{
				return false;
			}
		}
		else
		{
			return (false);
		}
	}

	/**
	 * Null until setMetastate is called; the stored map itself is returned.
	 */
	public Map getMetastate()
	{
		return metastate;
	}

	/**
	 * @param metastate The metastate to set.
	 */
	public void setMetastate(Map metastate)
	{
		this.metastate = metastate;
	}
}
