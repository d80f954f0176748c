/*
 * Presents stored BinaryData as an image value. getImage decodes the content bytes by their MIME
 * type through PlaantUtilities, while dimensions, depth and both thumbnails are read directly from
 * the stored data.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.sync.binary.ImageBinaryValue;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.awt.Image;
import java.io.IOException;

public class PlaantImageBinaryValue extends PlaantBinaryValue implements ImageBinaryValue {

	public PlaantImageBinaryValue(BinaryData data){
		super(data);
	}
    
    public Image getImage(){
        try {
            // A decoding IOException is logged and rethrown as a RuntimeException that carries
            // only the message, not the cause.
            return PlaantUtilities.getImageFromBytes(data.getMimeType(), data.getContent());
        } catch (IOException e) {
            Log.err(e);
            throw new RuntimeException(e.getMessage());
        }
    }
    
    public int getImageDepth(){
        return data.getBitDepth();
    }
    
    public int getImageHeight(){
        return data.getImgHeight();
    }
    
    public int getImageWidth(){
        return data.getImgWidth();
    }
    
    public byte[] getThumbnail(){
      return data.getThumbnail();
    }
    public byte[] getMediumThumbnail(){
      return data.getMediumThumbnail();
    }
}
