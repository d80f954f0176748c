package com.ixnovia.plaant.sync.impl.xml.v1.image;

import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.impl.xml.v1.IndexModel;

import java.io.Serializable;

/**
 * Value of one field of a domain record, identified by domain name and field name. Subclasses
 * supply the value and the packed and unpacked forms.
 */
public abstract class FieldImage<T> implements Serializable
{
	private final String domainName;
	private final String name;
	
	public FieldImage(Field field)
	{
		// The field must have a domain; its qualified name becomes domainName.
		this(field.getDomain().getQName(), field.getLocalName());
	}
	
	public FieldImage(String domainName, String name)
	{
		this.domainName = domainName;
		this.name = name;
	}
	
	public String getDomainName()	{		return domainName;	}
	public String getName()			{		return name;		}
	
	public abstract T getValue();
	public abstract <D> void accept(ImageVisitor<D> visitor, D data);
	
	@Override
	public String toString()
	{
		return domainName+":"+name+"="+getValue();
	}
	
	@Override
	public int hashCode()
	{
		Object value= getValue();
		// A null value hashes to 0, which keeps hashCode consistent with equals treating two nulls
		// as equal.
		int hash= value == null ? 0 : value.hashCode();
		hash+= domainName.hashCode();
		hash+= name.hashCode();
		return hash;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof FieldImage) {
			FieldImage image= (FieldImage)obj;
			// Only domain name, field name and value are compared, not the subclass. Both names
			// must be non-null here and in hashCode.
			if (domainName.equals(image.domainName) && name.equals(image.name)) {
				Object value= getValue();
				Object other= image.getValue();
				if (value == other) {
					return true;
				}
				else if (value != null && other != null && value.equals(other)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Converts reference field to packed form.
	 * @param model	provides information to pack a relationship end.
	 * @param deep	passed on to the index model when a referenced key is packed.
	 * 				If referenced data cannot be mapped to internal index,
	 * 				returns null.
	 * @return	reference image in packed form.
	 */
	public abstract FieldImage pack(IndexModel model, boolean deep);
	
	/**
	 * Converts reference field to unpacked form.
	 * @param model	provides information to unpack a relationship end.
	 * @return	reference image in original unpacked form.
	 */
	public abstract FieldImage unpack(IndexModel model);
}
