/*
 * Stores binary records in two database tables and reads them back through JDBC, as a session
 * bean. The metadata table holds mime type, name, image width, height, bit depth, data length and
 * a small thumbnail, and the content table holds the raw bytes under the same id. Each database
 * method gets its own connection from the JNDI DataSource through getConnection and closes what it
 * opened in a finally block. create and update first pass picture records through processPicture,
 * which fills in dimensions, bit depth and a JPEG thumbnail before the rows are written, and
 * create takes a new id from getNewId. The two table-name fields keep their defaults until
 * setSessionContext replaces them with the deployment environment entries, so every SQL string
 * built afterwards uses the configured names.
 */
package com.ixnovia.plaant.bindata;

import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.PersistenceBroker;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.activation.MimeType;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * <p>Title: Plaant Bindata EJB</p>
 * <p>Description: EJB for manipulating binary objects</p>
 */
public class BinDataEJB
    implements SessionBean {


    /**
     * Default metadata table name. setSessionContext replaces it whenever the BinDataTableName
     * lookup returns non-null, and it is pasted straight into every SQL string built on this
     * table.
     */
    private String binDataTable = "plaant_bindata";
    /**
     * Default content table name, replaced the same way from BinDataContentTableName. Its rows
     * share ids with the metadata table, so create, delete and setBinaryData always touch both
     * under one pk.
     */
    private String binDataContentTable = "plaant_bindataContent";

    // System
    private transient SessionContext ctx = null;

    // NOTE TO DEPLOYERS: these constants define the names of the DataSource reference and the bindata table name
    // as these constants are used to look up these resources at run time. If these are changed then the
    // deployer must ensure that the "env_entries" section of the deployment descriptor contains the references
    // to jdbc/PlaantEJBDataSource & BinDataTableName otherwise these resources will not be found at run time
    public static final String BINDATA_DATA_SOURCE_REF = "java:comp/env/jdbc/PlaantEJBDataSource";
    /**
     * setSessionContext looks up this entry and BINDATA_CONTENT_TABLE_NAME one after the other. If
     * either entry cannot be found, it throws an EJBException rather than falling back to the
     * default.
     */
    public static final String BINDATA_TABLE_NAME = "java:comp/env/BinDataTableName";
    public static final String BINDATA_CONTENT_TABLE_NAME = "java:comp/env/BinDataContentTableName";

    public BinDataEJB() {
        super();
    }

    //business methods ============================================================
    public static final int MAX_THUMBNAIL_SIZE = 10000000;
    /**
     * processPicture scales the longer side of a picture to this many pixels. Pictures no larger
     * than this on both sides keep their original bytes as the thumbnail.
     */
    public static final int THUMBNAIL_WIDTH = 128;
    /**
     * Same limit for processMediumPicture. For example, a 2000x1000 image gives ratio 4 and a
     * 500x250 medium thumbnail.
     */
    public static final int MEDIUM_THUMBNAIL_WIDTH = 500;
    /**
     * Chunk size used by stream2array for each read call.
     */
    public static final int BUFFER_SIZE = 8192;



    /**
     * Reads the stream to its end and returns everything read as one array. Closing the buffered
     * wrapper also closes the caller's stream. An empty stream yields a zero-length array, not
     * null.
     */
    protected static byte[] stream2array(InputStream is) throws IOException {

        BufferedInputStream bis = new BufferedInputStream(is);

        byte[] buff = new byte[BUFFER_SIZE];
        int bytes;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // read returns -1 only at end of stream, so the loop copies every chunk up to that point.
        while ( (bytes = bis.read(buff)) >= 0) {
            bos.write(buff, 0, bytes);
        }

        bis.close();
        byte[] result = bos.toByteArray();
        bos.close();
        return result;
    }

    /**
     * Returns the stored thumbnail bytes, or null when no row has this id. Returns null as well
     * when a BLOB column holds no bytes. The JDBC type of the selected column decides whether the
     * bytes come through the Blob stream or through getBytes.
     */
    public byte[] getThumbnail(Number pk) throws RemoteException {
        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;

        try {
            con = getConnection();
            stm = con.createStatement();
            // The id is written into the SQL text from pk.toString(), so an Integer 42 produces
            // "where id=42".
            rs = stm.executeQuery("select thumbnail from " + binDataTable + " where id=" + pk.toString());

            if (rs.next()) {
                // checkBlob looks only at column 1, which here is the single selected thumbnail
                // column.
                if (checkBlob(rs)) {
                     ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    Blob blb = rs.getBlob(1);
                    // A null Blob leaves buf empty, and the check below turns that into null.
                    if (blb != null) {
                        InputStream is = blb.getBinaryStream();
                        byte[] cb = new byte[10];
                        int l = -1;


                        while ((l = is.read(cb)) > -1) {
                            buf.write(cb, 0, l);
                        }
                    }

                    // A zero-length BLOB is reported as null, just like a missing row. On the
                    // non-BLOB path, getBytes returns null when the column is SQL NULL.
                    if (buf.toByteArray().length==0)
                        return null;
                    else
                        return buf.toByteArray();


                } else
                    return rs.getBytes(1);

            }
            else
              return null;
        }catch (Exception ex) {
            // Any failure, including a database error, is logged and rethrown as EJBException,
            // which the container treats as a system exception.
            Log.err(ex);
            throw new EJBException(ex);
        }finally {
            // Each close has its own try, so a failure closing the result set does not stop the
            // statement and connection from being closed.
            try {
                if (rs != null) {
                    rs.close();
                }
            }catch (SQLException ex2) {;
            }

            try {
                if (stm != null) {
                    stm.close();
                }
            }catch (SQLException ex2) {;
            }

            try {
                if (con != null) {
                    con.close();
                }
            }catch (SQLException ex2) {;
            }
        }
    }

    /**
     * Makes a medium-size image on each call instead of reading a stored column. getBinaryData
     * supplies the metadata, then processMediumPicture reads the content through bd.getContent()
     * and scales it, and nothing is written back. Returns null for an unknown id, for a record
     * that is not a picture, and after any processing failure, which is logged.
     */
    public byte[] getMediumThumbnail(Number pk) throws RemoteException {
         BinaryData bd = getBinaryData(pk);
             if (bd != null && bd.isPicture()) {
                 try {
                     bd = processMediumPicture(bd);
                     return bd.getMediumThumbnailNotLoad();

                 }catch (Exception ex) {
                     Log.err(ex);
                 }
             }
         return null;
     }



    /**
     * Overwrites only the thumbnail column, and null data stores SQL NULL. An id with no matching
     * row updates nothing and raises no error.
     */
    public void setThumbnail(Number pk, byte [] data) throws RemoteException {
        Connection con = null;
        PreparedStatement stm = null;

        try {
            con = getConnection();
            stm = con.prepareStatement("update " + binDataTable + " set thumbnail=? where id=?");

            if (data != null) {
                // The exact length goes with the stream so the driver knows how many bytes to
                // read.
                stm.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
            }else {
                stm.setNull(1, java.sql.Types.BINARY);
            }

            // setObject lets the driver bind whatever Number subclass pk happens to be.
            stm.setObject(2, pk);
            stm.execute();
        }catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }finally {
            try {
                if (stm != null) {
                    stm.close();
                }
            }catch (Exception ex2) {;
            }

            try {
                if (con != null) {
                    con.close();
                }
            }catch (SQLException ex2) {
                Log.err(ex2);
            }
        }
    }

    /**
     * Returns the full content bytes from the content table, or null when no row has this id.
     * Unlike getThumbnail, a BLOB with no bytes comes back as a zero-length array, not null.
     */
    public byte[] getContent(Number pk) throws RemoteException {
        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;

        try {
            con = getConnection();
            stm = con.createStatement();


    //Check current database to set the textsize to a high value for Sybase only

        String product=null;

        try {
            // If the product name cannot be read, the error is logged and product stays null.
            // equalsIgnoreCase(null) is false, so the text-size step below is then skipped.
            product= con.getMetaData().getDatabaseProductName();
        } catch (SQLException ex) {
            Log.err("Error while getting the database product name" + ex);
        }

        // The setting runs on the same Statement and connection as the select that follows, so it
        // applies to that read. If it fails, the error is only logged and the read still goes
        // ahead.
        if ("Adaptive Server Anywhere".equalsIgnoreCase(product)) {
            String sql = "set textsize 2000000000";
            try {
                stm.executeUpdate(sql);
            } catch (SQLException ex) {
                Log.err("Error while setting Sybase textsize option");
            }
        }

     rs = stm.executeQuery("select content from " + binDataContentTable + " where id=" + pk.toString());

     if (rs.next()) {

          if (checkBlob(rs)) {
              ByteArrayOutputStream buf = new ByteArrayOutputStream();
              Blob blb = rs.getBlob(1);
              if (blb != null) {
                  InputStream is = blb.getBinaryStream();
                  byte[] cb = new byte[10];
                  int l = -1;

                  while ((l = is.read(cb)) > -1) {
            buf.write(cb, 0, l);
                  }

            }

            // Can be zero-length when the Blob is null or empty.
            return buf.toByteArray();

          } else
                return rs.getBytes(1);
        }
        else
            return null;

        }catch (Exception ex) {
              Log.err(ex);
              throw new EJBException(ex);
        }finally {
              try {
                if (rs != null) {
                    rs.close();
                }
            }catch (SQLException ex2) {;
            }

            try {
                if (stm != null) {
                    stm.close();
                }
            }catch (SQLException ex2) {;
            }

            try {
                if (con != null) {
                    con.close();
                }
            }catch (SQLException ex2) {;
            }
        }
    }


    /**
     * Replaces the content bytes and then writes data.length into the metadata dataLength column,
     * so getBinaryData reports the new size. Null data throws a NullPointerException at
     * data.length, which is caught and surfaces as EJBException.
     */
    public void setContent(Number pk, byte[] data) throws RemoteException {

        Connection con = null;
        PreparedStatement stm = null;

        try {
            con = getConnection();
            stm = con.prepareStatement("update " + binDataContentTable + " set content=? where id=?");
            stm.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
            stm.setObject(2, pk);
            stm.execute();
            // The first statement is closed and cleared before stm is reused, so the finally block
            // closes only the second one.
            stm.close();
            stm = null;

            stm = con.prepareStatement("update " + binDataTable + " set dataLength=? where id=?");
            stm.setInt(1, data.length);
            stm.setObject(2, pk);
            stm.execute();

        }catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }finally {
            try {
                if (stm != null) {
                    stm.close();
                }
            } catch (Exception ex2) {;
            }

            try {
                if (con != null) {
                    con.close();
                }
            }catch (SQLException ex2) {;
            }

        }

    }


    /**
     * Builds a BinaryData from the metadata row alone, without reading content or thumbnail bytes.
     * Returns null for an unknown id. A stored mime string that MimeType cannot parse makes its
     * constructor throw, and that surfaces as EJBException.
     */
    public BinaryData getBinaryData(Number pk) throws RemoteException {
        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;

        try {
            con = getConnection();
            stm = con.createStatement();
            rs = stm.executeQuery("select mime, name, imgWidth, imgHeight, bitDepth, dataLength from " +
                                 binDataTable + " where id=" + pk.toString());

            if (rs.next()) {
                // getInt returns 0 for SQL NULL, so missing dimensions, depth or length load as 0.
                BinaryData bd = new BinaryData(new MimeType(rs.getString("mime")), rs.getString("name"));
                bd.setPrimaryKey(pk);
                bd.setImgWidth(rs.getInt("imgWidth"));
                bd.setImgHeight(rs.getInt("imgHeight"));
                bd.setBitDepth(rs.getInt("bitDepth"));
                bd.setLength(rs.getInt("dataLength"));
                return bd;
            }
        return null;

        }catch (Exception ex) {
           Log.err(ex);
           throw new EJBException(ex);
        }finally {
           try {
                if (rs != null) {
                    rs.close();
                  }
             }catch (SQLException ex2) {;
                 }

            try {
                  if (stm != null) {
                      stm.close();
                     }
             }catch (SQLException ex2) {;
                 }

            try {
                if (con != null) {
                  con.close();
               }
             }catch (SQLException ex2) {;
                }
        }

    }

    /**
     * Picks one of two updates. If the object holds content bytes, the thumbnail and the content
     * row are rewritten as well, and dataLength is the byte count. Otherwise only the metadata
     * columns change, and dataLength comes from getLength(). For example, 2048 content bytes with
     * a getLength() of 100 stores 2048.
     */
    public void setBinaryData(Number pk, BinaryData data) throws RemoteException {
        Connection con = null;
        PreparedStatement stm = null;
        ResultSet rs = null;

        try {
            con = getConnection();
            boolean saveRealData=(data.getContentNotLoad()!=null);

            int dataLength = saveRealData?data.getContentNotLoad().length:data.getLength();

            String query;

            // The parameter layout depends on this branch: the id is parameter 8 with real data
            // and parameter 7 without. Keep both queries and the binds below in step.
            if(saveRealData) {
                query = "update " + binDataTable + " set mime=?, name=?, imgWidth=?, imgHeight=?, bitDepth=?, dataLength=?, thumbnail=? where id=?";
            } else {
                query = "update " + binDataTable + " set mime=?, name=?, imgWidth=?, imgHeight=?, bitDepth=?, dataLength=? where id=?";
            }

            stm = con.prepareStatement(query);

            String mimeType = data.getMimeType().toString();
            stm.setString(1, mimeType);

            String name = data.getName();
            stm.setString(2, name);

            int imgWidth = data.getImgWidth();
            stm.setInt(3, imgWidth);

            int imgHeight = data.getImgHeight();
            stm.setInt(4, imgHeight);

            int bitDepth = data.getBitDepth();
            stm.setInt(5, bitDepth);

            stm.setInt(6, dataLength);

            if(saveRealData) {
                if(data.getThumbnailNotLoad()!=null) {
                   ByteArrayInputStream thumb = new ByteArrayInputStream(data.getThumbnailNotLoad());
                   int lengthOfContent = data.getThumbnailNotLoad().length;
                   stm.setBinaryStream(7, thumb, lengthOfContent);
                } else {
                   // When content is present but the object has no thumbnail, the stored thumbnail
                   // is cleared to SQL NULL.
                   stm.setNull(7, java.sql.Types.BINARY);
                }

                stm.setObject(8, pk);
            } else {
                stm.setObject(7, pk);
            }

            stm.execute();

           // The content row is written after the metadata row, on the same connection. The first
           // statement is closed first so only the live one is left for the finally block.
           if(saveRealData) {
               stm.close();
               stm = null;
               query = "update " + binDataContentTable + " set content=? where id=?";
               stm = con.prepareStatement(query);
               ByteArrayInputStream content = new ByteArrayInputStream(data.getContentNotLoad());
               int lengthOfContent = data.getContentNotLoad().length;
               stm.setBinaryStream(1, content, lengthOfContent);
               stm.setObject(2, pk);
               stm.execute();
           }

        }catch (Exception ex) {
           Log.err(ex);
           throw new EJBException(ex);
        }finally {
           try {
                if (rs != null) {
                    rs.close();
                  }
             }catch (SQLException ex2) {;}
            try {
                  if (stm != null) {
                      stm.close();
                     }
             }catch (SQLException ex2) {;}
            try {
                if (con != null) {
                  con.close();
               }
             }catch (SQLException ex2) {;}
        }
    }

    /**
     * Reads only the mime column and parses it into a MimeType. Returns null for an unknown id.
     */
    public MimeType getMimeType(Number pk) throws RemoteException {
        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;

        try {
            con = getConnection();
            stm = con.createStatement();
            rs = stm.executeQuery("select mime from " + binDataTable + " where id=" + pk.toString());

            if (rs.next()) {
                return new MimeType(rs.getString("mime"));
            }
        return null;

        }catch (Exception ex) {
           Log.err(ex);
           throw new EJBException(ex);
        }finally {
           try {
                if (rs != null) {
                    rs.close();
                  }
             }catch (SQLException ex2) {;}
            try {
                  if (stm != null) {
                      stm.close();
                     }
             }catch (SQLException ex2) {;}
            try {
                if (con != null) {
                  con.close();
               }
             }catch (SQLException ex2) {;}
        }
    }

    /**
     * Stores type.toString(). A null type throws a NullPointerException here, which surfaces as
     * EJBException.
     */
    public void setMimeType(Number pk, MimeType type) throws RemoteException {
        Connection con = null;
        PreparedStatement stm = null;

        try {
            con = getConnection();
            stm = con.prepareStatement("update " + binDataTable + " set mime=? where id=?");
            stm.setString(1, type.toString());
            stm.setObject(2, pk);
            stm.execute();
        }catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }finally {
            try {
                if (stm != null) {
                    stm.close();
                }
            }catch (SQLException ex2) {;
            }

            try {
                if (con != null) {
                    con.close();
                }
            }catch (SQLException ex2) {;
            }
        }
    }

    /**
     * Returns null for an unknown id, and also when the stored name is SQL NULL.
     */
    public String getName(Number pk) throws RemoteException {
        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;

        try {
            con = getConnection();
            stm = con.createStatement();
            rs = stm.executeQuery("select name from " + binDataTable + " where id=" + pk.toString());

            if (rs.next()) {
                return rs.getString("name");
            }
        return null;

        }catch (Exception ex) {
           Log.err(ex);
           throw new EJBException(ex);
        }finally {
           try {
                if (rs != null) {
                    rs.close();
                  }
             }catch (SQLException ex2) {;}
            try {
                  if (stm != null) {
                      stm.close();
                     }
             }catch (SQLException ex2) {;}
            try {
                if (con != null) {
                  con.close();
               }
             }catch (SQLException ex2) {;}
        }
    }

    /**
     * Overwrites only the name column of the row with this id. A missing row updates nothing.
     */
    public void setName(Number pk, String name) throws RemoteException {
        Connection con = null;
        PreparedStatement stm = null;

        try {
            con = getConnection();
            stm = con.prepareStatement("update " + binDataTable + " set name=? where id=?");
            stm.setString(1, name);
            stm.setObject(2, pk);
            stm.execute();
        }catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }finally {
            try {
                if (stm != null) {
                    stm.close();
                }
            }catch (Exception ex2) {;
            }

            try {
                if (con != null) {
                    con.close();
                }
            }catch (SQLException ex2) {;
            }
        }
    }

    /**
     * Estimates bits per pixel from the leading bytes of the data. The GIF branch takes the low
     * three bits of byte 10 plus one. The JPEG branch always returns 24. The BMP branch reads one
     * byte at offset 28 or 24, chosen by byte 14. Null data and any other format give 0. An array
     * shorter than the offsets a branch reads throws ArrayIndexOutOfBoundsException.
     */
    public static int determineBinDepth(byte[] contData) {
        byte infoByte;

        if (contData == null)
            return 0;
        /*
         * Interpreting GIF byte array
         */
        if ( (contData[0] == 0x47) && (contData[1] == 0x49) && (contData[2] == 0x46)) {
            /*
                              * Interpreting info byte in the image
                              */
            infoByte = contData[10];
            // have to interpret to bit depth setting
            infoByte = (byte) ( (infoByte & 0x07) + 1);
            // Three bits give 0 to 7, so the result is 1 to 8. For example, byte 10 = 0xF7 gives
            // (0xF7 & 0x07) + 1 = 8.
            return infoByte;

        }
        /*
         * Interpreting JPEG byte array
         */
        if ( (contData[0] == ( (byte) 0xFF)) && (contData[1] == ( (byte) 0xD8)) && (contData[2] == ( (byte) 0xFF))) {
            // Every data block that passes this signature test is reported as 24 bits, whatever
            // its real depth.
            return 24;
        }
        /*
         * Interpreting BMP byte array
         */
        if ( (contData[0] == 0x42) && (contData[1] == 0x4D)) {
            /*
             * Interpreting OS version
             */
            byte format = contData[14];
            int depth;

            // format is a signed byte compared with 0x0C, so only values 13 to 127 take this
            // branch.
            if (format > 0x0C) {
                /*
                 * Windows v3 and later, OS/2 v2
                 */
                depth = contData[28];
            }
            else {
                /*
                 * OS/2 1.x
                 */
                depth = contData[24];
            }

            // The depth byte is widened as a signed value, so the stored byte goes straight into
            // the int result.
            return depth;
        }


        return 0;
    }

    /**
     * Returns Java Image for image bytes
     * Checks mime type to define correct way to retrieve Image
     */
    public Image getImage(MimeType type, byte[] contData) {
        // Hands decoding to PlaantUtilities, passing the mime type along. An IOException is logged
        // and wrapped in EJBException, while runtime exceptions pass through unchanged.
        try {
            return PlaantUtilities.getImageFromBytes(type, contData);

         }catch (IOException e) {
            Log.err(e);
            throw new EJBException(e);
         }
    }


    /**
     * Works from the content bytes held in memory: it sets width, height and bit depth, builds the
     * thumbnail and marks the object processed, so a later call returns at once. Without content
     * the object comes back unchanged and not marked. A decoding or scaling failure is logged, yet
     * the object is still marked processed, with a null thumbnail and whatever dimensions were set
     * before the failure.
     */
    public BinaryData processPicture(BinaryData bd) {
        byte[] thumbData = null;
        byte[] contData = bd.getContentNotLoad();

        if (contData == null)
            return bd;

        if (bd.getPictureProcessed()) {
            return bd;
        }

        try {

            Image srcImage = getImage(bd.getMimeType(), contData);

            int width;
            int height;
            int imgOrigWidth =  srcImage.getWidth(null);
            int imgOrigHeight = srcImage.getHeight(null);
            int binDepth = BinDataEJB.determineBinDepth(contData);
            bd.setImgHeight(imgOrigHeight);
            bd.setImgWidth(imgOrigWidth);
            bd.setBitDepth(binDepth);

            // Small pictures reuse their original bytes unchanged as the thumbnail, so a 100x80
            // picture keeps its own format rather than being turned into JPEG.
            if ((imgOrigWidth <= THUMBNAIL_WIDTH) && (imgOrigHeight <= THUMBNAIL_WIDTH)) {
                thumbData = contData;
            }
            else {

                // The longer side is scaled to THUMBNAIL_WIDTH and the other side keeps the aspect
                // ratio, truncated but at least 1. For example, 1024x768 gives ratio 8 and a 128x96 thumbnail. A
                // 600x1200 image gives ratio 9.375 and 64x128.
                if (imgOrigWidth >= imgOrigHeight) {
                    width = THUMBNAIL_WIDTH;
                    double ratio = ( (double) imgOrigWidth) / THUMBNAIL_WIDTH;
                    height = Math.max(1, (int) ( ( (double) imgOrigHeight) / ratio));

                }
                else {
                    height = THUMBNAIL_WIDTH;
                    double ratio = ( (double) imgOrigHeight) / THUMBNAIL_WIDTH;
                    width = Math.max(1, (int) ( ( (double) imgOrigWidth) / ratio));

                }

                // Creating a thumbnail and recording it as a bufferedimage.
                srcImage = srcImage.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING);

      // Make sure image is really loaded
                MediaTracker tracker = new MediaTracker(new JLabel());
                // waitForAll blocks until the scaled image has been produced, so drawImage below
                // paints complete pixels. The JLabel is only there to supply the component that
                // MediaTracker requires.
                tracker.addImage(srcImage, 0);
                tracker.waitForAll();

                // TYPE_INT_RGB has no alpha channel, so transparent areas are drawn over the new
                // image's initially black pixels.
                BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

                Graphics gr = bimg.createGraphics();
                gr.drawImage(srcImage, 0, 0, null);
                gr.dispose();
                ByteArrayOutputStream thOut = new ByteArrayOutputStream();
                // Encodes the scaled image as JPEG with the codec's default settings.
                JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(thOut);
                enc.encode(bimg);

                thOut.close();
                thumbData = thOut.toByteArray();
            }
        }
        catch (Exception ex) {
            Log.err(ex);


        }

        // Runs after a failure too, so a failed picture gets a null thumbnail and is still marked
        // processed.
        bd.setThumbnail(thumbData);
        bd.setPictureProcessed(true);
        return bd;
    }

        /**
         * Works like processPicture but for the medium size. TIFF data is first converted to JPEG
         * with JAI, decoding goes through ImageIcon, and the result is stored only as the medium
         * thumbnail on bd. It neither checks nor sets the processed flag, and its exceptions pass
         * on to getMediumThumbnail.
         */
        private  BinaryData processMediumPicture(BinaryData bd) throws Exception {
            byte[] thumbData = null;
            byte[] contData = bd.getContent();

            if (contData == null)
                return bd;

            if (bd.getMimeType().getSubType().equals("tiff")) {
                 // Decodes the TIFF from an in-memory seekable stream and re-encodes it as JPEG.
                 // Replacing contData means the dimensions, the depth check and the small-image
                 // shortcut below all work on the JPEG bytes, so a TIFF reports a depth of 24.
                 RenderedOp src = JAI.create("stream", new ByteArraySeekableStream(contData));
                 ByteArrayOutputStream stream = new ByteArrayOutputStream();
                 JAI.create("encode", src, stream, "JPEG", null);
                 contData = stream.toByteArray();
                 stream.close();
             }


            ImageIcon source = new ImageIcon(contData);
            Image srcImage = source.getImage();
            int imgOrigWidth  = source.getIconWidth();
            int imgOrigHeight = source.getIconHeight();

            int width;
            int height;
            int binDepth = BinDataEJB.determineBinDepth(contData);
            bd.setImgHeight(imgOrigHeight);
            bd.setImgWidth(imgOrigWidth);
            bd.setBitDepth(binDepth);

            // For example, a 400x300 image is returned with its own bytes as the medium thumbnail,
            // unscaled.
            if ((imgOrigWidth <= MEDIUM_THUMBNAIL_WIDTH) && (imgOrigHeight <= MEDIUM_THUMBNAIL_WIDTH)) {
                thumbData = contData;
            }
            else {
                if (imgOrigWidth >= imgOrigHeight) {
                    width = MEDIUM_THUMBNAIL_WIDTH;
                    double ratio = ( (double) imgOrigWidth) / MEDIUM_THUMBNAIL_WIDTH;
                    height = Math.max(1, (int) ( ( (double) imgOrigHeight) / ratio));
                }
                else {
                    height = MEDIUM_THUMBNAIL_WIDTH;
                    double ratio = ( (double) imgOrigHeight) / MEDIUM_THUMBNAIL_WIDTH;
                    width = Math.max(1, (int) ( ( (double) imgOrigWidth) / ratio));
                }

              // Creating a thumbnail and recording it as a bufferedimage.
              srcImage = srcImage.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING);

              // Make sure image is really loaded
               MediaTracker tracker = new MediaTracker(new JLabel());
               tracker.addImage(srcImage, 0);
               tracker.waitForAll();

              BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

              Graphics gr = bimg.createGraphics();
              gr.drawImage(srcImage, 0, 0, null);
              gr.dispose();
              ByteArrayOutputStream thOut = new ByteArrayOutputStream();
              JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(thOut);
              enc.encode(bimg);

              thOut.close();
              thumbData = thOut.toByteArray();
            }

            // The result is set only on the in-memory object and is not written to either table.
            bd.setMediumThumbnail(thumbData);
            return bd;
        }
    /**
     * updates binary data record
     * @param pk Number
     * @param data BinaryData
     */
    public void update(Number pk, BinaryData data) throws RemoteException {
        // Pictures get fresh dimensions, bit depth and thumbnail before the write. A processing
        // error is logged and the write goes ahead with the object as it stands.
        if (data.isPicture()) {
            try {
                data = processPicture(data);
            }catch (Exception ex) {
                Log.err(ex);
            }
        }
          setBinaryData(pk, data);
    }

    // Allocates the next id for the given name in the ids table, creating the row if needed
    private Number getNewId(String deskName, int lastDeskId, Connection con) throws SQLException {
        // Hands out the next id for a name from a counter table on the caller's connection, which
        // this method leaves open. The new id is the stored id plus one, at least 1 and at least
        // lastDeskId. It is then stored back, by an update if the row existed or by an insert if
        // not. For example, stored 41 gives 42, and no row gives 1 with a new row inserted.
        final String IDS_TABLE_NAME = "plaant_ids";
        PreparedStatement stm = null;
        ResultSet rs = null;
        Number retPK = null;
        int newPK = 0;
        boolean updateMode = false;

        try {
            // first try to update
            stm = con.prepareStatement("update " + IDS_TABLE_NAME + " set deskName=? where deskName=?");
            stm.setObject(1, deskName);
            stm.setObject(2, deskName);
            stm.execute();
            stm.close();
            // now call select
            stm = con.prepareStatement("select id + 1 from " + IDS_TABLE_NAME + " where deskName=?");
            stm.setObject(1, deskName);
            rs = stm.executeQuery();

            // A row exists, so updateMode makes the final statement an update rather than an
            // insert. The id+1 value is converted through PersistenceBroker.convertToInt.
            if (rs.next()) {
                Number genPK = PersistenceBroker.convertToInt(rs.getObject(1));
                newPK = genPK.intValue();
                updateMode = true;
            }

            // Covers both the case with no row, where newPK is still 0, and a stored value that
            // makes id+1 zero or negative.
            if (newPK <= 0) {
                newPK = 1;
            }

            rs.close();
            rs = null;
            stm.close();
            stm = null;

            // lastDeskId acts as a floor. With a stored 41 and lastDeskId 100 the result is 100.
            // create passes 0, so the floor never applies there.
            if (lastDeskId > newPK) {
                newPK = lastDeskId;
            }

            retPK = new Integer(newPK);

            if (updateMode) {
                stm = con.prepareStatement("update " + IDS_TABLE_NAME + " set id=? where deskName=?");
                stm.setObject(1, retPK);
                stm.setObject(2, deskName);
            }
            else {
                stm = con.prepareStatement("insert into " + IDS_TABLE_NAME + "(deskName,id) values(?,?)");
                stm.setObject(1, deskName);
                stm.setObject(2, retPK);
            }
            stm.execute();
        }
        // catching sqlexception to throw it further, just in case
        catch (SQLException sex) {
            throw sex;
        }// just closing the opened resources
        finally {
            // Only the statement is closed here. The result set was closed on the success path,
            // and the connection belongs to the caller.
            try {
                if (stm != null) {
                    stm.close();
                    stm = null;
                }
            }catch (SQLException ex2) {;
            }
        }
        return retPK;
    }

    /**
     * creates HasMany relation between bindata and desk record
     * @param data BinaryData
     * @return Number
     */
    public Number create(BinaryData data,
                         String rTableName,
                         PlaantUniqueKey deskPk
                         ) throws RemoteException {
        // Creates the record through create(data), which opens its own connection. It then inserts
        // a (one, many) row into the relation table, linking deskPk's primary key to the new id,
        // and returns that id.
        Connection con = null;
        PreparedStatement stm = null;
        ResultSet rs = null;

        try {
            // The relation table name is concatenated into SQL, so it is checked first. A rejected
            // name raises IllegalArgumentException, which surfaces as EJBException.
            String relationTable = checkTableName(rTableName);
            con = getConnection();
            Number binDataPk = create(data);
            stm =
                con.prepareStatement("insert into " + relationTable +
                                     "(one, many) values(?, ?)");

            stm.setObject(1, deskPk.getPrimaryKey());
            stm.setObject(2, binDataPk);
            stm.execute();
            return binDataPk;
        }
        catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException ex2) {
                ;
            }

            try {
                if (stm != null) {
                    stm.close();
                }
            }
            catch (SQLException ex2) {
                ;
            }

            try {
                if (con != null) {
                    con.close();
                }
            }
            catch (SQLException ex2) {
                ;
            }

        }
    }

    /**
     * Requires a name, a mime type and content, and throws EJBException if any is null. Picture
     * records are processed first. An id is then taken from getNewId, the metadata row is inserted
     * with dataLength set to the content length and the thumbnail or NULL, and the content row is
     * inserted under the same id. Returns the new id.
     */
    public Number create(BinaryData data) throws RemoteException {

        if(data.getName()==null) {
            throw new EJBException("Unable to create bindata record: name cannot be null");
        }

        if(data.getMimeType()==null) {
            throw new EJBException("Unable to create bindata record: MIME type cannot be null");
        }

        if(data.getContentNotLoad()==null) {
            throw new EJBException("Unable to create bindata record: content cannot be null");
        }

        Connection con = null;
        PreparedStatement stm = null;
        ResultSet rs = null;
        Log.deb("BinDataEjb CREATE" + this);

        // A processing failure is only logged, so the record is still created, with whatever
        // dimensions and thumbnail the object already has.
        if (data.isPicture()) {
               try {
                  data = processPicture(data);

               }catch (Exception ex) {
                      Log.err(ex);
               }
           }


        try {

        con = getConnection();

            //Autopk - in order to give a PK back to the caller
            Number pk = this.getNewId(binDataTable, 0, con);

            //Insert a row in the binary table without content
            stm = con.prepareStatement("insert into " + binDataTable + "(id, mime,name,imgWidth, imgHeight, bitDepth, dataLength, thumbnail) values" +
                                                                                                  "(?, ?, ?, ?, ?, ?, ?, ?)");
            // The id counter row is keyed by the metadata table's name, so each configured table
            // name keeps a counter of its own, starting at 1.
            stm.setObject(1, pk);
            stm.setString(2, data.getMimeType().toString());
            stm.setString(3, data.getName());
            stm.setInt(4, data.getImgWidth());
            stm.setInt(5, data.getImgHeight());
            stm.setInt(6, data.getBitDepth());
            stm.setInt(7, data.getContentNotLoad().length);
            if(data.getThumbnailNotLoad()!=null) {
                stm.setBinaryStream(8, new ByteArrayInputStream(data.getThumbnailNotLoad()), data.getThumbnailNotLoad().length);
            } else {
                stm.setNull(8, java.sql.Types.BINARY);
            }
            stm.execute();
            stm.close();
            stm = null;
            // The content row is inserted only after the metadata insert has succeeded, under the
            // same pk.
            stm = con.prepareStatement("insert into " + binDataContentTable + " (id, content) values (?, ?)");
            stm.setObject(1, pk);
            stm.setBinaryStream(2, new ByteArrayInputStream(data.getContentNotLoad()), data.getContentNotLoad().length);
            stm.execute();
            return pk;

        }catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }catch (SQLException ex2) {;
            }
            try {
                if (stm != null) {
                    stm.close();
                }
            }catch (SQLException ex2) {;
            }
            try {
                if (con != null) {
                    con.close();
                }
            }catch (SQLException ex2) {;
            }
        }
    }



  /**
   * Deletes BinData object
   * @param pk Number
   */
    public void delete(Number pk) throws RemoteException
    {
        // Deletes the metadata row, then the content row, by id. An unknown id deletes nothing and
        // raises no error.
        Connection con = null;
        Statement stm = null;

        try {
            con = getConnection();
            stm = con.createStatement();
            stm.executeUpdate("delete from " + binDataTable + " where id=" + pk.toString());
            stm.executeUpdate("delete from " + binDataContentTable + " where id=" + pk.toString());
        } catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }finally {
            try {
                if (stm != null) {
                    stm.close();
                }
            }catch (SQLException ex2) {;
            }

            try {
                if (con != null) {
                    con.close();
                }
            }catch (SQLException ex2) {;
            }
        }
    }

    //system methods ==============================================================
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * No connection outlives a method call, so there is nothing to release on passivation or to
     * restore on activation.
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * Nothing to set up here. The table names are read in setSessionContext.
     */
    public void ejbCreate() throws CreateException {
    }

    // Returns the given table name if it consists only of SQL identifier characters
    private static String checkTableName(String name) {
        // Null and empty names are rejected before the character scan.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Invalid table name");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Only letters, digits, '_', '$' and '.' are allowed, so "schema.table_1" passes and
            // any name containing a space or a quote is rejected. Character.isLetterOrDigit also
            // accepts non-ASCII letters.
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.') {
                throw new IllegalArgumentException("Invalid table name: " + name);
            }
        }
        return name;
    }

    // Returns true if this database obtains binary data with getBlob()
    private boolean checkBlob(ResultSet rs) throws SQLException {
        // Looks only at column 1, which matches the single-column selects in getThumbnail and
        // getContent.
        ResultSetMetaData mtd = rs.getMetaData();
        int colType = mtd.getColumnType(1);
        Log.deb("BINDATA COLTYPE" + colType);
        if (colType == java.sql.Types.BLOB) {
            Log.deb("BINDATA USING BLOB");
            return true;
         }

        return false;
    }


    /**
     * Creates a new InitialContext and looks up the DataSource on every call, without caching. Any
     * lookup or connection error is logged and rethrown as RuntimeException carrying only the
     * original message.
     */
    private Connection getConnection()
        throws NamingException {
        try {
            Context initCtx = new InitialContext();
            DataSource ds = (DataSource) initCtx.lookup(BINDATA_DATA_SOURCE_REF);
            return ds.getConnection();
        }
        catch (Exception ex) {
            Log.err(ex);
            throw new RuntimeException(ex.getMessage());
        }
    }

    //getter setter methods ============================================================================
    public void setSessionContext(SessionContext ctx) throws
        EJBException,
        RemoteException {
        // Kept in the ctx field; no method here reads it.
        this.ctx = ctx;

        // get the bindata table name which is stored as an environment entry
        try {
            Context initCtx = new InitialContext();
            // A missing entry throws during lookup, which ends in EJBException, so both entries
            // must be deployed. A null value keeps the default name.
            String tableName = (String) initCtx.lookup(BINDATA_TABLE_NAME);
            if (tableName != null) {
                binDataTable = tableName;
            }

            tableName = (String) initCtx.lookup(BINDATA_CONTENT_TABLE_NAME);
            if (tableName != null) {
               binDataContentTable = tableName;
           }

        }catch (Exception ex) {
            Log.err(ex);
            throw new EJBException("Unable to determine BinData DB table " +
                                   "name: " + ex.getMessage());
        }
    }
}
