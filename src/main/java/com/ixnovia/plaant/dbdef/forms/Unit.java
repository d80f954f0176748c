package com.ixnovia.plaant.dbdef.forms;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Length measurement units.
 */
public class Unit
		implements Serializable
{
	protected transient String str;

	/**
	 * Create a new measurement unit with specified name.
	 */
	private Unit(String str)
	{
		this.str = str;
	}

	/**
	 * Return string representation (name) of this measurement unit.
	 */
	@Override
	public String toString()
	{
		return str;
	}

	// Unit
	public final static transient Unit MILIMETER = new Unit("mm");

	public final static transient Unit PIXEL = new Unit("px");

	public final static transient Unit CENTIMETER = new Unit("cm");

	public final static transient Unit CHARACTER = new Unit("ch");

	public final static transient Unit INCH = new Unit("in");

	public final static transient Unit POINT = new Unit("pt");

	// Values
	public final static transient Unit[] UNITS =
			{ MILIMETER, PIXEL, CENTIMETER, CHARACTER, INCH, POINT };

	// Methods
	public static Unit getEqualUnits(String funit)
	{
		int ll = UNITS.length;
		// Null fails with NullPointerException; input is trimmed and lowercased, so " PX" gives
		// PIXEL; no match gives null.
		for (int i = 0; i < ll; i++)
			if (UNITS[i].toString().equals(funit.trim().toLowerCase()))
				return (UNITS[i]);
		return null;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality goes by name only, matching hashCode.
		if (obj instanceof Unit)
			return obj.toString().equals(this.toString());
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}

	/**
	 * Reflection readResolve
	 *
	 * @return substitute field
	 * @throws ObjectStreamException
	 */
	Object readResolve() throws ObjectStreamException
	{
		// The name is transient, so a deserialized copy has none; its serialized ordinal indexes
		// UNITS, which must keep the declaration order of the constants.
		return UNITS[ordinal];
	}

	/**
	 * An increasing count of enumeration.
	 */
	private static int nextOrdinal = 0;

	private final int ordinal = nextOrdinal++;
}
