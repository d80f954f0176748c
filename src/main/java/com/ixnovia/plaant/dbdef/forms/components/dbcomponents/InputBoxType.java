package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Type of textual input box component.
 */
public class InputBoxType implements Serializable
{
	/**
	 * TEXT type
	 */
	public static final InputBoxType TEXT =
			new InputBoxType("text");

	/**
	 * TEXTAREA type
	 */
	public static final InputBoxType LONGTEXT =
			new InputBoxType("longtext");

	/**
	 * Constant array with legal values of this items.
	 */
	public static InputBoxType[] TYPES =
			{ TEXT, LONGTEXT };

	/**
	 * Textual name of this type
	 */
	private String name;

	/**
	 * Constructor. Create a new instance with specified name.
	 */
	private InputBoxType(String addName)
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
	 * Get specific instance of <code>InputBoxType</code> determined by given
	 * string parameter. <code>InputBoxType</code> may be obtained as instance
	 * from non-natural sources (instances stored in a database, obtained by
	 * MBeans, etc.). This method will provide resolving (returns the one and
	 * only instance) of non-natural entities.
	 *
	 * @param string name of expected data type
	 * @return one and only instance for given string.
	 */
	public static InputBoxType getEqualType(String string)
	{
		if (string == null)
		{
			throw new NullPointerException("given argument is null");
		}
		int ll = TYPES.length;

		for (int i = 0; i < ll; i++)
		{
			// Input is lowercased then trimmed, so "LongText " gives LONGTEXT; an unknown name
			// gives null rather than an exception.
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
		// The serialized ordinal indexes TYPES, so TYPES must keep the creation order TEXT,
		// LONGTEXT; the result replaces the copy so == keeps working.
		return TYPES[ordinal];
	}

	/**
	 * An increasing count of enumeration.
	 */
	private static int nextOrdinal = 0;

	/**
	 * Non-transient, so it travels in the stream; TEXT takes 0 and LONGTEXT 1.
	 */
	private final int ordinal = nextOrdinal++;
}
