package com.ixnovia.plaant.sync.impl.xml.v1.image;

import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.impl.xml.v1.IndexModel;

public class ReferenceUnpackedImage extends ReferenceImage<KeyImage>
{
	private static final long serialVersionUID = 5548045216940107886L;

	/**
	 * Transient, so Java serialization does not write it and a deserialized instance holds a null
	 * key.
	 */
	private transient KeyImage keyImage;

	public ReferenceUnpackedImage(Field field, KeyImage keyImage)
	{
		super(field);
		this.keyImage= keyImage;
	}

	public ReferenceUnpackedImage(ReferencePackedImage image, KeyImage keyImage)
	{
		super(image);
		this.keyImage= keyImage;
	}

	public KeyImage getValue()	{	return keyImage;	}
	
	public <D> void accept(ImageVisitor<D> visitor, D data)
	{
		visitor.visitReferenceUnpacked(this, data);
	}

	/**
	 * Converts unpacked reference field to packed form.
	 * @param model	provides information to pack a relationship end.
	 * @param deep	passed on to the index model when the referenced key is
	 * 				packed. If the referenced key cannot be packed, returns null.
	 * @return	reference image in packed form.
	 */
	public FieldImage pack(IndexModel model, boolean deep)
	{
		// A null key packs to a null id with no model lookup.
		if (keyImage == null) {
			return new ReferencePackedImage(this, null);
		}
		else {
			IndexModel.Id id= model.pack(keyImage, deep);
			// The model could not map this key. The null propagates, so KeyImage.pack also returns
			// null.
			if (id == null) {
				return null;
			}
			else {
				Integer uid= new Integer(id.getValue()); 
				return new ReferencePackedImage(this, uid);
			}
		}
	}

	/**
	 * Computes unpacked form of this unpacked reference. It simply returns receiver object.
	 * @param model	unused
	 * @return	reference image in unpacked form.
	 */
	public FieldImage unpack(IndexModel model)
	{
		return this;
	}
}
