package com.ixnovia.plaant.sync.impl.xml.v1.image;

import com.ixnovia.plaant.sync.impl.xml.v1.IndexModel;

import java.io.Serializable;

/**
 * Value object representing a key from parent domain.
 */
public class KeyImage implements Serializable
{
	/**
	 * The images array is stored as given, not copied.
	 */
	private static final long serialVersionUID = -733154274156936528L; 

	/**
	 * True when the field images are in packed form; pack and unpack use it to skip conversion.
	 */
	private final boolean isPacked;
	private final String domainName;
	private final FieldImage[] images;
	
	public KeyImage(String domainName, FieldImage[] images, boolean isPacked)
	{
		this.isPacked= isPacked;
		this.domainName= domainName;
		this.images= images;
	}
	
	public String getDomainName()
	{
		return domainName;
	}
	
	public final int size()
	{
		return images.length;
	}
	
	public final FieldImage get(int i)
	{
		return images[i];
	}

	/**
	 * Converts key image to packed form.
	 * @param model	provides information to pack a relationship end.
	 * @param deep	passed on to each field image when it is packed. If a
	 * 				particular field image cannot be packed, returns null.
	 * @return	key image in packed form.
	 */
	public KeyImage pack(IndexModel model, boolean deep)
	{
		// A key that is already packed is returned as is, so repeated packing does no work.
		if (isPacked) {
			return this;
		}
		else {
			FieldImage[] packedImages= new FieldImage[images.length];
			for (int i= 0; i < images.length; i++) {
				FieldImage image= images[i];
				FieldImage packedImage= image.pack(model, deep);
				// One field that cannot be packed makes the whole key unpackable. No partial key
				// is returned.
				if (packedImage == null) {
					return null;
				}
				else {
					packedImages[i]= packedImage;
				}
			}
			return new KeyImage(domainName, packedImages, true);
		}
	}
	
	/**
	 * Converts key image to unpacked form.
	 * @param model	provides relationship kind of information for an opposite end.
	 * @return	key image in original unpacked form.
	 */
	public KeyImage unpack(IndexModel model)
	{
		if (!isPacked) {
			return this;
		}
		else {
			FieldImage[] unpackedImages= new FieldImage[images.length];
			for (int i= 0; i < images.length; i++) {
				FieldImage image= images[i];
				// Unlike pack, each field's result is stored as returned, with no null check.
				FieldImage unpackedImage= image.unpack(model);
				unpackedImages[i]= unpackedImage;
			}
			return new KeyImage(domainName, unpackedImages, false);
		}
	}
	
	@Override
	public int hashCode()
	{
		// XOR makes the hash independent of field order. Equals still compares by position, which
		// stays consistent with it.
		int hash= domainName.hashCode();
		for (int i= 0; i < images.length; i++) {
			FieldImage image= images[i];
			hash^= image.hashCode();
		}
		return hash;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof KeyImage) {
			KeyImage keyImage= (KeyImage)obj;
			if (domainName.equals(keyImage.domainName)) {
				int size= size();
				if (size == keyImage.size()) {
					for (int i= 0; i < size; i++) {
						FieldImage fieldImage= get(i);
						FieldImage otherImage= keyImage.get(i);
						// Null entries are allowed and match only a null at the same position.
						if (fieldImage == otherImage) {
							/* both null or the same object */
						}
						else if (fieldImage == null || otherImage == null || !fieldImage.equals(otherImage)) {
							return false;
						}
					}
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb= new StringBuffer();
		sb.append(domainName);
		sb.append("{");
		for (int i= 0; i < size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(get(i));
		}
		sb.append("}");
		return sb.toString();
	}
}
