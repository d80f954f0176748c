/*
 * Double dispatch: each FieldImage subclass's accept calls the one method matching its own type.
 */
package com.ixnovia.plaant.sync.impl.xml.v1.image;

public interface ImageVisitor<D>
{
	void visitSimple(SimpleImage image, D data);
	void visitReferencePacked(ReferencePackedImage image, D data);
	void visitReferenceUnpacked(ReferenceUnpackedImage image, D data);
}
