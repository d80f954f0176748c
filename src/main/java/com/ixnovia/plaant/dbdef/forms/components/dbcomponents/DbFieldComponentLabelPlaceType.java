package com.ixnovia.plaant.dbdef.forms.components.dbcomponents;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Type to specify how to place labels near components.
 */
public class DbFieldComponentLabelPlaceType
		implements Serializable
{
	// static
	public static final

	DbFieldComponentLabelPlaceType TOP = new DbFieldComponentLabelPlaceType("TOP");

	public static final

	DbFieldComponentLabelPlaceType LEFT = new DbFieldComponentLabelPlaceType("LEFT");

	/**
	 * Order must match the declaration order TOP, LEFT, since readResolve uses each constant's
	 * ordinal as its index here.
	 */
	public static
	DbFieldComponentLabelPlaceType[] TYPES = { TOP, LEFT };

	private String name;

	/**
	 * Constructor. Create new instance.
	 */
	private DbFieldComponentLabelPlaceType(String addName)
	{
		name = addName;
	}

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
	 * Get specific instance of LabelPlaceType determined by given string
	 * parameter. LabelPlaceType may be obtained as instance from non-natural
	 * sourses (instances stored in a database, obtained by MBeans, etc.). This
	 * method will provide resolving (returns the one and only instance) of
	 * non-natural entities.
	 *
	 * @param string name of expected data type
	 * @return one and only instance for given string.
	 */
	public static DbFieldComponentLabelPlaceType getEqualType(String string)
	{
		if (string == null)
		{
			throw new NullPointerException("given argument is null");
		}
		int ll = TYPES.length;

		for (int i = 0; i < ll; i++)
		{
			// Input is trimmed and uppercased, so " left" gives LEFT; an unknown name gives null.
			if (TYPES[i].getName().equals(string.trim().toUpperCase()))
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
		// Returns the shared constant so deserialized copies compare equal with ==.
		return TYPES[ordinal];
	}

	/**
	 * An increasing count of enumeration.
	 */
	private static int nextOrdinal = 0;

	/**
	 * Serialized with the instance; the constants above take 0 and 1 in creation order.
	 */
	private final int ordinal = nextOrdinal++;
}
