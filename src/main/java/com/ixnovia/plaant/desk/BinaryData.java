package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.util.PlaantUtilities;

import java.io.Serializable;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

/**
 * Value of a binary field: MIME type, name, content, thumbnails and picture sizes of one row of
 * the binary data table. A value read from the table carries only its description; content and
 * thumbnails are fetched from the BinData bean by primary key on first use. The *NotLoad getters
 * give what is held without fetching.
 */
public class BinaryData implements Serializable, Cloneable {

    static final long serialVersionUID = 1001L;

    private static final String DEFAULT_MIME = "application/octet-stream";

    private Number primaryKey;
    private MimeType mimeType;
    private String name;
    private byte[] content;
    private byte[] thumbnail;
    private byte[] mediumThumbnail;
    private boolean contentLoaded;
    private boolean thumbnailLoaded;
    private boolean mediumThumbnailLoaded;
    private int imgWidth;
    private int imgHeight;
    private int bitDepth;
    private int length;
    private boolean pictureProcessed;
    private BinaryDataState state = BinaryDataState.DEFAULT;

    /**
     * Data named name, its MIME type taken from the name's extension.
     */
    public BinaryData(String name) throws MimeTypeParseException {
        this(mimeFromName(name), name);
    }

    /**
     * Description only; content and thumbnails are fetched when asked for.
     */
    public BinaryData(MimeType mimeType, String name) {
        this.mimeType = mimeType;
        this.name = name;
    }

    /**
     * New data with its content; no thumbnail yet.
     */
    public BinaryData(MimeType mimeType, String name, byte[] content) {
        this(mimeType, name, content, null, true);
    }

    /**
     * Data with content and thumbnail. When loaded is true they are complete and nothing is
     * fetched from the bean.
     */
    public BinaryData(MimeType mimeType, String name, byte[] content, byte[] thumbnail, boolean loaded) {
        this(mimeType, name);
        setContent(content);
        this.thumbnail = thumbnail;
        this.contentLoaded = loaded;
        this.thumbnailLoaded = loaded;
    }

    /**
     * The MIME type registered for the file name's extension, application/octet-stream for an
     * unknown one.
     */
    public static MimeType mimeFromName(String name) throws MimeTypeParseException {
        String type = name == null ? null : URLConnection.getFileNameMap().getContentTypeFor(name);
        if (type == null) {
            type = DEFAULT_MIME;
        }
        return new MimeType(type);
    }

    public Number getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Number primaryKey) {
        this.primaryKey = primaryKey;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    /**
     * Pictures are the data of the "image" primary type.
     */
    public boolean isPicture() {
        return mimeType != null && "image".equals(mimeType.getPrimaryType());
    }

    public byte[] getContent() {
        if (content == null && !contentLoaded && primaryKey != null) {
            try {
                content = PlaantUtilities.getBinData((Properties) null).getContent(primaryKey);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            contentLoaded = true;
        }
        return content;
    }

    public byte[] getContentNotLoad() {
        return content;
    }

    /**
     * Sets the content and its length.
     */
    public void setContent(byte[] content) {
        this.content = content;
        this.contentLoaded = true;
        if (content != null) {
            this.length = content.length;
        }
    }

    public byte[] getThumbnail() {
        if (thumbnail == null && !thumbnailLoaded && primaryKey != null) {
            try {
                thumbnail = PlaantUtilities.getBinData((Properties) null).getThumbnail(primaryKey);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            thumbnailLoaded = true;
        }
        return thumbnail;
    }

    public byte[] getThumbnailNotLoad() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
        this.thumbnailLoaded = true;
    }

    public byte[] getMediumThumbnail() {
        if (mediumThumbnail == null && !mediumThumbnailLoaded && primaryKey != null) {
            try {
                mediumThumbnail = PlaantUtilities.getBinData((Properties) null).getMediumThumbnail(primaryKey);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            mediumThumbnailLoaded = true;
        }
        return mediumThumbnail;
    }

    public byte[] getMediumThumbnailNotLoad() {
        return mediumThumbnail;
    }

    public void setMediumThumbnail(byte[] mediumThumbnail) {
        this.mediumThumbnail = mediumThumbnail;
        this.mediumThumbnailLoaded = true;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    /**
     * Length of the content in bytes, also when the content is not loaded.
     */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * True once the thumbnail and sizes have been computed from the content.
     */
    public boolean getPictureProcessed() {
        return pictureProcessed;
    }

    public void setPictureProcessed(boolean pictureProcessed) {
        this.pictureProcessed = pictureProcessed;
    }

    public BinaryDataState getState() {
        return state;
    }

    public void setState(BinaryDataState state) {
        this.state = state;
    }

    /**
     * A copy sharing the byte arrays, which are replaced, never changed, through the setters.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The same row of the binary data table (primary keys of equal value, or none on both) with
     * the same name, length and state; content and thumbnails are not compared.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof BinaryData)) {
            return false;
        }
        BinaryData other = (BinaryData) obj;
        if (primaryKey == null ? other.primaryKey != null
                : other.primaryKey == null || primaryKey.longValue() != other.primaryKey.longValue()) {
            return false;
        }
        return (name == null ? other.name == null : name.equals(other.name)) && length == other.length
                && state.equals(other.state);
    }

    public int hashCode() {
        return (primaryKey == null ? 0 : (int) primaryKey.longValue()) * 31 + length;
    }

    public String toString() {
        return name;
    }
}
