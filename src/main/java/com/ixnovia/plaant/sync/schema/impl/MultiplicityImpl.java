/*
 * Pair of bounds in which UNBOUNDED (Long.MAX_VALUE) marks no upper limit and is printed as N. The
 * constructor checks nothing; isValid reports whether lower <= upper, and equals compares both
 * bounds.
 */
package com.ixnovia.plaant.sync.schema.impl;

import com.ixnovia.plaant.sync.schema.Multiplicity;

public final class MultiplicityImpl implements Multiplicity
{
	private static final long serialVersionUID = 269518649373067740L;
	public static final long UNBOUNDED= Long.MAX_VALUE;
	
	private long lower;
	private long upper;

	public MultiplicityImpl(long lower, long upper)
	{
		this.lower = lower;
		this.upper = upper;
	}
	
	protected final void setLower(long lower)	{	this.lower= lower;		}
	
	public final long getLower()			{	return lower; 			}
	
	protected final void setUpper(long upper)	{	this.upper= upper;		}
	
	public final long getUpper()			{	return upper;			}	 

	public boolean isValid()		{	return lower <= upper;			}
	
	public boolean isUnbouded()		{	return upper == UNBOUNDED;		}

	@Override
	public int hashCode()
	{
		// <0,1> gives 37 and <1,1> gives 38; for an unbounded upper bound, 37*upper wraps in long
		// arithmetic before the cast to int.
		return (int)(lower+37*upper);		
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof MultiplicityImpl) {
			MultiplicityImpl other= (MultiplicityImpl)obj;
			return lower == other.lower && upper == other.upper;
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb= new StringBuffer();
		sb.append("<");
		sb.append(getLower());
		sb.append(",");
		if (isUnbouded()) {
			sb.append("N");
		}
		else {
			sb.append(getUpper());
		}
		sb.append(">");
		return sb.toString();
	}
	
	/**
	 * Each call returns a new instance, so callers never share one object.
	 */
	public static MultiplicityImpl createMultiplicity_0_1()	{	return new MultiplicityImpl(0, 1);	}
	public static MultiplicityImpl createMultiplicity_0_N()	{	return new MultiplicityImpl(0, UNBOUNDED);	}
	public static MultiplicityImpl createMultiplicity_1_1()	{	return new MultiplicityImpl(1, 1);	}
}
