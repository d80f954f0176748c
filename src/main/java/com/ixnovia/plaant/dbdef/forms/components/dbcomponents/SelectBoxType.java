package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Type of select box. We can use for example <code>COMBO</code> or
 * <code>LIST</code>.
 */
public class SelectBoxType implements Serializable
{
	/**
	 * combo selection type
	 */
	public static final SelectBoxType COMBO =
			new SelectBoxType("combo");

	/**
	 * list selection type
	 */
	public static final SelectBoxType LIST =
			new SelectBoxType("list");

	/**
	 * Constant array with legal values of this items.
	 */
	public static SelectBoxType[] TYPES =
			{ COMBO, LIST };

	/**
	 * Textual name of this type
	 */
	private String name;

	/**
	 * Constructor. Create a new instance with specified name.
	 */
	private SelectBoxType(String addName)
	{
		name = addName;
	}

	/**
	 * Get name associated with this type.
	 *
	 * @return type name.
	 */
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Get specific instance of <code>SelectBoxType</code> determined by given
	 * string parameter. <code>SelectBoxType</code> may be obtained as instance
	 * from non-natural sources (instances stored in a database, obtained by
	 * MBeans, etc.). This method will provide resolving (returns the one and
	 * only instance) of non-natural entities.
	 *
	 * @param string name of expected data type
	 * @return one and only instance for given string.
	 */
	public static SelectBoxType getEqualType(String string)
	{
		if (string == null)
		{
			throw new NullPointerException("given argument is null");
		}
		int ll = TYPES.length;

		for (int i = 0; i < ll; i++)
		{
			// Input is lowercased then trimmed, so " LIST" gives LIST; an unknown name gives null,
			// and only null input throws.
			if (TYPES[i].getName().equals(
					string.toLowerCase().trim()))
			{
				return TYPES[i];
			}
		}

		return null;
	}

	/**
	 * Reflection readResolve
	 *
	 * @return substitute field
	 * @throws ObjectStreamException
	 */
	Object readResolve()
			throws ObjectStreamException
	{
		// Indexes TYPES by the serialized ordinal, so TYPES must keep the creation order COMBO,
		// LIST; returning the shared constant keeps == comparisons valid.
		return TYPES[ordinal];
	}

	/**
	 * An increasing count of enumeration.
	 */
	private static int nextOrdinal = 0;

	/**
	 * The constants are built before the counter's own initializer runs, so COMBO takes 0 and LIST
	 * 1 from its default value.
	 */
	private final int ordinal = nextOrdinal++;
}
