/*
 * Maps datatypes to string converters for the exchange format. The constructor registers one
 * converter for each built-in Datatypes constant and indexes it both by Datatype and by that
 * Datatype's toString name. A lookup that finds nothing falls back to a single DefaultConverter.
 * Before formatting, toString adjusts some numeric values to the requested datatype; fromString
 * only picks a converter and delegates to it.
 */
package com.ixnovia.exchange;

import com.ixnovia.exchange.converters.BinaryConverter;
import com.ixnovia.exchange.converters.BooleanConverter;
import com.ixnovia.exchange.converters.DateConverter;
import com.ixnovia.exchange.converters.DecimalConverter;
import com.ixnovia.exchange.converters.DefaultConverter;
import com.ixnovia.exchange.converters.DoubleConverter;
import com.ixnovia.exchange.converters.IntegerConverter;
import com.ixnovia.exchange.converters.TextConverter;
import com.ixnovia.exchange.converters.TimeConverter;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Datatypes.Datatype;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Class for the datatype conversions
 * 
 */
public class DatatypeConverterManager
{
	/**
	 * Shared instance returned by getDefault; other instances can be created and extended through
	 * register.
	 */
	private static final DatatypeConverterManager DEFAULT = new DatatypeConverterManager(); 
	
	private HashMap<Datatype, DatatypeConverter> converters 
		= new HashMap<Datatype, DatatypeConverter>();
	
	/**
	 * Reverse index from typename, which is Datatype.toString, to Datatype; register fills it
	 * together with converters.
	 */
	private HashMap<String, Datatype> datatypes 
		= new HashMap<String, Datatype>();

	private DatatypeConverter defaultConverter = new DefaultConverter();
	
	public DatatypeConverterManager()
	{
		register(Datatypes.BINARY, new BinaryConverter());
		register(Datatypes.BOOLEAN, new BooleanConverter());
		register(Datatypes.DATE, new DateConverter());
		register(Datatypes.DECIMAL, new DecimalConverter());
		register(Datatypes.DOUBLE, new DoubleConverter());
		register(Datatypes.INTEGER, new IntegerConverter());
		register(Datatypes.TEXT, new TextConverter());
		register(Datatypes.TIME, new TimeConverter());
	}
	
	protected void register(Datatype dt, DatatypeConverter cc)
	{
		// Registering a second datatype with the same typename replaces the earlier entry in both
		// maps.
		datatypes.put(getTypename(dt), dt);
		converters.put(dt, cc);
	}

	/**
	 * Returns singleton
	 * @return The <code>DatatypeConverterManager</code>
	 */
	public static DatatypeConverterManager getDefault()
	{
		return DEFAULT;
	}

	public DatatypeConverter getConverter(Datatype datatype)
	{
		// Returns null for a null or unregistered datatype; getConverterOrDefault handles that
		// case.
		return (DatatypeConverter)converters.get(datatype);
	}
	
	public DatatypeConverter getDefaultConverter()
	{
		return defaultConverter;
	}
	
	public DatatypeConverter getConverterOrDefault(Datatype datatype)
	{
		DatatypeConverter cc = getConverter(datatype);
		if (cc == null)
		{
			return getDefaultConverter();
		}
		else
		{
			return cc;
		}
	}
	
	public String toString(Datatype datatype, Object o)
	{
		DatatypeConverter cc = getConverterOrDefault(datatype);
		// handles some conversions here
		if (o instanceof BigDecimal)
		{
			BigDecimal b = (BigDecimal)o;

			// intValue drops the fraction, so 3.7 becomes 3, and values outside the int range keep
			// only their low 32 bits.
			if (datatype == Datatypes.INTEGER) 
			{
				o = new Integer(b.intValue());
			}
			else if (datatype == Datatypes.DOUBLE)
			{
				o = new Double(b.doubleValue());
			}
		}
		else if (o instanceof Double)
		{
			if (datatype == Datatypes.DECIMAL)
			{
				// BigDecimal.valueOf(double) uses the double's canonical string form: 0.1 stays 0.1.
				// Trailing zeros go and a negative scale is undone, so 5.0 is written as 5 and 1.2E7
				// as 12000000, without an exponent.
				BigDecimal b = BigDecimal.valueOf(((Double)o).doubleValue()).stripTrailingZeros();
				o = b.scale() < 0 ? b.setScale(0) : b;
			}
		}
		else if (o instanceof Integer)
		{
			// For example, Integer 5 with DECIMAL becomes BigDecimal 5 with scale 0.
			if (datatype == Datatypes.DECIMAL)
			{
				o = new BigDecimal(((Integer)o).intValue());				
			}			
		}
		// Any other value and datatype pair reaches the converter unchanged.
		return cc.toString(o);
	}
		
	
	public Object fromString(Datatype datatype, String buf)
	{
		DatatypeConverter cc = getConverterOrDefault(datatype);
		return cc.fromString(buf);
	}
	
	
	/**
	 * Returns null for a name that was never registered.
	 */
	public Datatype getDatatype(String typename)
	{
		return (Datatype)datatypes.get(typename);
	}
	
	public String getTypename(Datatype datatype)
	{
		return datatype.toString();
	}
	
	
}
