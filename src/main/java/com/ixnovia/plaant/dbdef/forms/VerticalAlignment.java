/*
 * Defines four fixed vertical-alignment constants, maps text to one of them, and maps each
 * deserialized copy back to its constant through readResolve, which indexes VALUES by the stored
 * ordinal.
 */
package com.ixnovia.plaant.dbdef.forms;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

/**
 * Enumeration with legal values for vertical alignment.
 */
public class VerticalAlignment
		implements Serializable
{
	/**
	 * Transient, so a deserialized copy has no name until readResolve swaps in the matching
	 * constant.
	 */
	protected transient String name;

	private VerticalAlignment(String addName)
	{
		name = addName;
	}

	/**
	 * Get type name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get type name.
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	public static transient VerticalAlignment TOP = new VerticalAlignment("TOP");

	public static transient VerticalAlignment BOTTOM = new VerticalAlignment(
			"BOTTOM");

	public static transient VerticalAlignment CENTER = new VerticalAlignment(
			"CENTER");

	public static transient VerticalAlignment FIT = new VerticalAlignment(
			"FIT");

	// Arrays
	public static final transient VerticalAlignment[] VALUES =
			{ TOP, BOTTOM, CENTER, FIT };

	/**
	 * Trims and upper-cases with the root locale, so " center " yields CENTER; other text yields
	 * null, and a null argument fails at trim.
	 */
	public static VerticalAlignment getVerticalAlign(String str)
	{
		if (str.trim().toUpperCase(Locale.ROOT).equals("TOP"))
			return TOP;
		else if (str.trim().toUpperCase(Locale.ROOT).equals("CENTER"))
			return CENTER;
		else if (str.trim().toUpperCase(Locale.ROOT).equals("BOTTOM"))
			return BOTTOM;
		else if (str.trim().toUpperCase(Locale.ROOT).equals("FIT"))
			return FIT;
		else return null;
	}

	/**
	 * Reflection readResolve
	 *
	 * @return substitute field
	 * @throws ObjectStreamException
	 */
	Object readResolve() throws ObjectStreamException
	{
		return VALUES[ordinal];
	}

	/**
	 * An increasing count of enumeration.
	 */
	private static int nextOrdinal = 0;

	/**
	 * Constants are built in the order TOP, BOTTOM, CENTER, FIT, giving ordinals 0 to 3, which
	 * must match their indexes in VALUES.
	 */
	private final int ordinal = nextOrdinal++;
}
