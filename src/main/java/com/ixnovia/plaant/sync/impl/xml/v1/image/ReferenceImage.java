/*
 * Common base for packed and unpacked reference images; it adds no state beyond the domain and
 * field name kept by FieldImage.
 */
package com.ixnovia.plaant.sync.impl.xml.v1.image;

import com.ixnovia.plaant.sync.Field;

public abstract class ReferenceImage<T> extends FieldImage<T>
{
	private static final long serialVersionUID = -3178213526613744454L;

	public ReferenceImage(String domainName, String fieldName)
	{
		super(domainName, fieldName);
	}

	public ReferenceImage(Field field)
	{
		super(field);
	}

	/**
	 * Copies only the domain and field name, not the value, so a packed image and its unpacked
	 * counterpart name the same field.
	 */
	public ReferenceImage(ReferenceImage image)
	{
		super(image.getDomainName(), image.getName());
	}

}
