package com.ixnovia.plaant.sync.impl.xml.v1.image;

import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.impl.xml.v1.IndexModel;

/**
 * Reference held as an integer id from the index model. A null id is kept and unpacks to a null
 * key.
 */
public class ReferencePackedImage extends ReferenceImage<Integer>
{

	private static final long serialVersionUID = 2799973423079605003L;
	
	private final Integer value;

	public ReferencePackedImage(String domainName, String fieldName, Integer uid)
	{
		super(domainName, fieldName);
		value= uid;
	}

	public ReferencePackedImage(Field field, Integer uid)
	{
		super(field);
		value= uid;
	}

	public ReferencePackedImage(ReferenceUnpackedImage image, Integer uid)
	{
		super(image);
		value= uid;
	}
	
	public Integer getValue()	{	return value;	}

	public <D> void accept(ImageVisitor<D> visitor, D data)
	{
		visitor.visitReferencePacked(this, data);
	}

	/**
	 * Computes packed form of this packed reference. It simply returns receiver object.
	 * @param model	provides information to pack a relationship end.
	 * @param deep	unused
	 * @return	reference image in packed form.
	 */
	public FieldImage pack(IndexModel model, boolean deep)
	{
		return this;
	}

	/**
	 * Converts reference field to unpacked form.
	 * @param model	provides relationship kind of information for an opposite end.
	 * @return	reference image in original unpacked form.
	 */
	public FieldImage unpack(IndexModel model)
	{
		// A null id becomes a null key without consulting the model.
		if (value == null) {
			return new ReferenceUnpackedImage(this, null);
		}
		else {
			// The model maps the id back to the referenced record's key image.
			KeyImage keyImage= model.unpack(value);
			return new ReferenceUnpackedImage(this, keyImage);
		}
	}

}
