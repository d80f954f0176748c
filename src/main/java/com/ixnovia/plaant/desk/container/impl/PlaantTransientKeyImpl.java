/*
 * Identifies a record created in memory that has no stored primary key yet. It exposes one
 * read-only field named ID holding a number, together with a session value, and two such keys are
 * equal when both session and id match. A key is built from an explicit id and session, from a
 * single numeric string used for both, or from a generated number used for both. Listeners added
 * with addPKAssignListener are each called with this key and the key passed to fireAssignation.
 * The deleted flag is mutable and is set by PlaantTableField.removeKey.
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * PlaantTransientKeyImpl - represents the (transient) unique id of a new Record that has been created in memory
 *
 */
public class PlaantTransientKeyImpl implements PlaantUniqueKey
{
	static final long serialVersionUID = 1001L;

	private final Domain domain;
	private final long session;
	private final IDField idf;
	private boolean deleted;
	/**
	 * Created by the first addPKAssignListener call; null means no listener was ever added.
	 */
	private List assignationListeners;
	/**
	 * Shared by all instances; the generating constructor synchronizes on it.
	 */
	private static Random random = new Random();
	/**
	 * Read by getProperty and getPropertyKeys; no method of this class adds entries to it.
	 */
	private Properties props = new Properties();

	public PlaantTransientKeyImpl(Domain domain, Number pk, long session)
	{
		super();
		this.domain = domain;
		this.idf = new IDField(this.domain, pk);
		this.session = session;
	}

	/**
	 * Creates a transient key whose id and session are both parsed from the given string.
	 */
	public PlaantTransientKeyImpl(Domain domain, String session)
	{
		super();
		this.domain = domain;
		// The string must parse as an int. For example, "42" gives id Integer 42 and session 42L,
		// while a value beyond int range throws NumberFormatException.
		this.idf = new IDField(this.domain, Integer.valueOf(session));
		this.session = Long.valueOf(session).longValue();

	}

	public PlaantTransientKeyImpl(Domain domain)
	{
		super();
		this.domain = domain;
		synchronized (random)
		{
			long currTimeMillis = System.currentTimeMillis();
			// The int is widened to long, so the remainder keeps the sign of the random value and
			// its magnitude never exceeds it, which lets the cast back to int keep the value. For
			// example, -7 % 1000 gives -7; adding an identity hash of 50 gives 43, used as both id
			// and session. The sum itself can wrap around int range.
			int randInt = (int) (random.nextInt() % currTimeMillis);
			int instanceNumb = System.identityHashCode(this);
			int result = randInt + instanceNumb;  //sum of the random part and the instance hash
			this.idf = new IDField(this.domain, new Integer(result));

			this.session = result;
		}

	}

	public void addPKAssignListener(PKAssignationListener l)
	{
		if (assignationListeners == null)
		{
			assignationListeners = new ArrayList();
		}
		assignationListeners.add(l);
	}

	public void removePKAssignListener(PKAssignationListener l)
	{
		if (assignationListeners == null) return;
		assignationListeners.remove(l);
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
	 * Keeps equal keys hashing alike. For example, session 43 with Integer id 43 gives 43 + 1369 *
	 * 43 = 58910, and a null id hashes to 0.
	 */
	public int hashCode()
	{
		return idf.pk == null ? 0 : (int) session + 37 * 37 * idf.pk.hashCode();
	}

	/**
	 * Only another PlaantTransientKeyImpl can be equal, and the domain is not compared. When the
	 * id is null, any other transient key with a null id is equal, whatever its session.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof PlaantTransientKeyImpl)
		{
			PlaantTransientKeyImpl other = (PlaantTransientKeyImpl) obj;

			if (idf.pk == null)
			{
				return other.idf.pk == null;
			}
			else
			{
				return session == other.session && idf.pk.equals(other.idf.pk);
			}
		}
		else
		{
			return false;
		}
	}

	public boolean isTransient()
	{
		return true;
	}

	public boolean hasField(java.lang.String name)
	{
		return false;
	}

	public String getProperty(java.lang.String name)
	{
		return props.getProperty(name);
	}

	public java.lang.String[] getPropertyKeys()
	{
		return (String[]) props.keySet().toArray(new String[props.keySet().size()]);
	}

	/**
	 * For example, id 43 in domain d prints "d:43 (transient)", or "d:43 (deleted, transient)"
	 * once the key is flagged.
	 */
	public String toString()
	{
		String str = domain.getQName() + ":" + String.valueOf(idf.getPk());
		if (deleted)
		{
			str = str + " (deleted, transient)";
		}
		else
		{
			str = str + " (transient)";
		}
		return str;
	}

	/**
	 * The copy is shallow, so the clone shares the ID field, the properties and the listener list
	 * with this key. A CloneNotSupportedException becomes an Error.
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

	/**
	 * Calls listeners in registration order. An exception from one listener propagates and leaves
	 * the later listeners uncalled.
	 */
	public void fireAssignation(PlaantUniqueKey pk) throws Exception
	{
		if (this.assignationListeners == null) return;

		for (Iterator iterator = assignationListeners.iterator(); iterator.hasNext();)
		{
			PKAssignationListener l = (PKAssignationListener) iterator.next();
			l.assigned(this, pk);
		}
	}

	/**
	 * Read-only number field: setValue always throws, and the data type is chosen from the
	 * number's class.
	 */
	private static class IDField implements SimpleField, Serializable
	{
		static final long serialVersionUID = 1001L;
		private Number pk;
		private final Domain domain;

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
			return true;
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

		public Object getAnnotation()
		{
			return null;
		}

		public void setAnnotation(Object annotation)
		{

		}

		public void addAnnotatedListener(AnnotatedListener l)
		{

		}

		public void removeAnnotatedListener(AnnotatedListener l)
		{

		}

		public Object getAnnotation(java.lang.String namespace)
		{
			return null;
		}

		public void setAnnotation(java.lang.String namespace, java.lang.Object annotation)
		{

		}

		public Object getAnnotatedObject()
		{
			return null;
		}

		public String[] getNamespaces()
		{
			return null;
		}

	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean flag)
	{
		this.deleted = flag;
	}

	/**
	 * A transient key has no stored number; its id is still available through getField("ID").
	 */
	public Number getPrimaryKey()
	{
		throw new UnsupportedOperationException("transient key hasn't any primary key");

	}

	/**
	 * Checks identity, not equals: only the same instance counts as identical.
	 */
	public boolean isIdentical(UniqueKey uk)
	{
		return (this == uk);
	}

	public long getSession()
	{
		return session;
	}

	public Map getMetastate()
	{
		throw new UnsupportedOperationException("transient key hasn't any associated metastate");
	}

}
