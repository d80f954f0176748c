package com.ixnovia.plaant.sync.impl.xml.v1.image;

import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.impl.xml.v1.IndexModel;

/**
 * Value object representing a field from parent domain.
 */
public class SimpleImage extends FieldImage<Object>
{
	private static final long serialVersionUID = -4982603772038299454L;

	private final Object value;

	/**
	 * Reads the field's value once, at construction.
	 */
	public SimpleImage(SimpleField field)
	{
		super(field);
		this.value= field.getValue();
	}

	public SimpleImage(String domainName, String fieldName, Object value)
	{
		super(domainName, fieldName);
		this.value= value;
	}

	public Object getValue()
	{
		return value;
	}

	public <D> void accept(ImageVisitor<D> visitor, D data)
	{
		visitor.visitSimple(this, data);
	}
	
	/**
	 * Computes packed form of a simple field. It simply returns receiver object.
	 * @param model	unused
	 * @param deep	unused
	 * @return	receiver itself
	 */
	public FieldImage pack(IndexModel model, boolean deep)
	{
		// Simple values have no separate packed form, so pack and unpack both return this image.
		return this;
	}

	/**
	 * Computes unpacked form of a simple field. It simply returns receiver
	 * object.
	 * @param model	unused
	 * @return	receiver itself
	 */
	public FieldImage unpack(IndexModel model)
	{
		return this;
	}
}
