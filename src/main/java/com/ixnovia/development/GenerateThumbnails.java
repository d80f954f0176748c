/*
 * Rebuilds thumbnails for binary records in a database. run accepts only the optional -t flag and
 * merges the properties resource into the system properties. The constructor then reads driver,
 * url, login, password and condition from those properties, so loadProperties must run before
 * construction. process selects the matching rows from plaant_bindata and fetches each row's bytes
 * from plaant_bindataContent, then passes them to processPicture, which converts TIFF to JPEG,
 * records the original size and scales anything wider or taller than 128 pixels into a JPEG
 * thumbnail. Thumbnail and size are written back per row unless test mode is on, in which case
 * every step except the update runs.
 */
package com.ixnovia.development;

import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.util.Log;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Tool for regenerating thumbnails of stored binary data selected by a configured condition
 *
 */
public class GenerateThumbnails {
    /**
     * Connection settings and the SQL tail, copied once from the system property keys driver, url,
     * login, password and condition when the object is built.
     */
    private String driver;
    private String url;
    private String name;
    private String condition;
    private String password;

    /**
     * When false (the -t flag), process still does all the reading and image work but skips the
     * update statement.
     */
    private boolean execute;

    /**
     * getResourceAsStream resolves this relative to this class's package, because the name has no
     * leading slash.
     */
    public static final String CONF_FILE = "GenerateThumbnails.properties";

    public GenerateThumbnails() throws Exception {
        final Properties props = System.getProperties();

        this.driver = props.getProperty("driver");
        this.url = props.getProperty("url");
        this.name = props.getProperty("login");
        this.password = props.getProperty("password");
        this.condition = props.getProperty("condition");
    }

    /**
     * Exits the JVM with status -1 after printing, so a caller never continues past this call.
     */
    public static void usage() {
        Log.prn("Usage: java -classpath ... com.ixnovia.development.GenerateThumbnails [-t]");
        Log.prn("Options:");
        Log.prn(" -t only tests");
        System.exit(-1);
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    public void process() throws Exception {
        Connection conn = null;
        PreparedStatement stm = null;
        PreparedStatement stmUpd = null;
        PreparedStatement stmContent = null;
        ResultSet rs = null;
        ResultSet rsContent = null;
        byte[] content = null;

        try {
            conn = getConnection();

            if (!execute) {
                System.out.println("Test mode only...");
            }

            // The condition text is appended verbatim after the table name, so it has to be a
            // complete clause such as a where part, or empty to take every row.
            String sql = "select id,name from plaant_bindata " + condition;
            String sqlUpd = "update plaant_bindata set thumbnail=?,imgWidth=?,imgHeight=? where id = ?";
            String sqlContent = "select content from plaant_bindataContent where id = ?";

            stm = conn.prepareStatement(sql);
            stmUpd = conn.prepareStatement(sqlUpd);
            stmContent = conn.prepareStatement(sqlContent);

            rs = stm.executeQuery();
            while (rs.next()) {
                Object id = rs.getObject("id");
                String name = rs.getString("name");

                System.out.println("name=" + name + ",id=" + id);

                stmContent.setObject(1, id);
                rsContent = stmContent.executeQuery();
                // A row with no content record, or with a null content column, is reported and
                // skipped, and its thumbnail is left as it is.
                if (rsContent.next()) {
                    content = rsContent.getBytes("content");
                } else {
                    System.out.println("...content not found, skipped");
                    continue;
                }
                if (content == null) {
                    System.out.println("...content not found, skipped");
                    continue;
                }

                BinaryData bd = processPicture(content, name);
                if (bd == null || bd.getThumbnailNotLoad() == null) {
                    System.out.println("...thumbnail null, skipped");
                    continue;
                }

                ByteArrayInputStream thumb = new ByteArrayInputStream(bd.getThumbnailNotLoad());

                int lengthOfContent = bd.getThumbnailNotLoad().length;
                // The length passed must equal the number of bytes in the stream, which here is
                // the thumbnail array itself.
                stmUpd.setBinaryStream(1, thumb, lengthOfContent);

                int imgWidth = bd.getImgWidth();
                stmUpd.setInt(2, imgWidth);

                int imgHeight = bd.getImgHeight();
                stmUpd.setInt(3, imgHeight);


                stmUpd.setObject(4, id);

                // Updates run in whatever commit mode the connection starts in; JDBC connections
                // start in auto-commit, so each executed update takes effect on its own.
                if (execute) {
                    stmUpd.execute();
                    System.out.println("...thumbnail saved");
                } else {
                    System.out.println("...thumbnail NOT saved");
                }
            }

            rs.close();
            if (rsContent != null) {
                rsContent.close();
            }
            stmUpd.close();
            stmContent.close();
            stm.close();

        } catch (Exception ex) {
            // On failure, rolls back pending work if the connection is still open and rethrows the
            // original exception; an error during rollback is only logged.
            try {
                if (conn != null) {
                    if (conn.isClosed() == false) {
                        conn.rollback();
                    }
                }
            } catch (SQLException e) {
                Log.err(e);
            }
            throw ex;
        } finally {
            try {
                if (conn != null) {
                    if (conn.isClosed() == false) {
                        conn.close();
                    }
                }
            } catch (SQLException e) {
                Log.err(e);
                throw e;
            }
        }
    }

    private BinaryData processPicture(byte[] content, String name) throws Exception {
        byte[] thumbData = null;

        byte[] contData = content;
        if (contData == null) {
            return null;
        }

        BinaryData bd = new BinaryData(name);

        long start = System.currentTimeMillis();

        // ImageIcon relies on the AWT toolkit, which decodes GIF, JPEG and PNG but not TIFF.
        // Content whose MIME subtype, as BinaryData reports it for the name, is tiff is therefore
        // re-encoded to JPEG through JAI first. Everything after this point, including the
        // small-image case, works on those JPEG bytes.
        if (bd.getMimeType().getSubType().equals("tiff")) {
            RenderedOp src = JAI.create("stream", new ByteArraySeekableStream(contData));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Serialize image to JPEG
            JAI.create("encode", src, stream, "JPEG", null);
            contData = stream.toByteArray();
            stream.close();
        }

        ImageIcon source = new ImageIcon(contData);
        Image srcImage = source.getImage();

        int imgOrigWidth = source.getIconWidth();
        int imgOrigHeight = source.getIconHeight();

        // The stored dimensions are the original ones, recorded before any scaling.
        bd.setImgHeight(imgOrigHeight);
        bd.setImgWidth(imgOrigWidth);

        // images that already fit into 128x128 are used as their own thumbnail
        if (imgOrigWidth <= 128 && imgOrigHeight <= 128) {
            thumbData = contData;
        } else {

            int width;
            int height;

            // scale the longer side to 128 and keep the aspect ratio
            if (imgOrigWidth >= imgOrigHeight) {
                width = 128;
                // Example: 1024x768 gives ratio 8 and height 96. A 300x1000 portrait gives ratio
                // 7.8125 and width 38 after truncation. Math.max keeps a very thin image such as
                // 2000x10 at height 1 instead of 0.
                double ratio = (double) imgOrigWidth / (double) width;
                height = Math.max(1, (int) ((double) imgOrigHeight / (double) ratio));
            } else {
                height = 128;
                double ratio = (double) imgOrigHeight / (double) height;
                width = Math.max(1, (int) ((double) imgOrigWidth / (double) ratio));
            }
            srcImage = srcImage.getScaledInstance(width, height, java.awt.Image.SCALE_AREA_AVERAGING);

            // getScaledInstance produces its pixels asynchronously. Waiting on a MediaTracker
            // makes sure the scaled image is complete before it is drawn; without it drawImage
            // could paint a partial or empty image. The JLabel only serves as the component the
            // tracker requires.
            MediaTracker tracker = new MediaTracker(new JLabel());
            tracker.addImage(srcImage, 0);
            tracker.waitForAll();

            // TYPE_INT_RGB has no alpha channel and starts out black, so transparent areas come
            // out black in the JPEG.
            BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics gr = bimg.createGraphics();
            gr.drawImage(srcImage, 0, 0, null);
            gr.dispose();

            ByteArrayOutputStream thOut = new ByteArrayOutputStream();
            JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(thOut);
            enc.encode(bimg);
            thOut.close();

            thumbData = thOut.toByteArray();
            System.out.println("..." + (System.currentTimeMillis() - start) + " ms");
        }

        bd.setThumbnail(thumbData);

        return bd;
    }

    private Connection getConnection() throws Exception {
        // Loading the driver class lets drivers that register themselves on class load do so
        // before DriverManager is asked for a connection.
        Class.forName(driver);
        return DriverManager.getConnection(url, name, password);
    }

    public static void run(String[] arg) throws Exception {
        // More than one argument, or any argument other than -t, ends the program through usage.
        // With no arguments the updates are executed.
        if (arg.length > 1) {
            usage();
        }

        boolean execute = true;

        for (int i = 0; i < arg.length; i++) {
            if ("-t".equals(arg[i])) {
                execute = false;
            } else {
                usage();
            }
        }

        // Must run before the constructor, which reads its settings from the system properties
        // this call fills.
        GenerateThumbnails.loadProperties();

        GenerateThumbnails gt = new GenerateThumbnails();
        gt.setExecute(execute);
        gt.process();
    }

    public static void loadProperties() {
        try {
            InputStream in = GenerateThumbnails.class.getResourceAsStream(CONF_FILE);
            try {
                // Keys from the file are put into the system properties, so they override any -D
                // values with the same names.
                System.getProperties().load(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            // A missing resource makes the load fail and lands here. The tool then continues with
            // whatever system properties are already set.
            Log.err("Resource: '" + CONF_FILE + "' was not found. Using default.");
        }
    }

    /**
     * Any exception from the run is logged and turns into exit status -1.
     */
    public static void main(String[] arg) {
        try {
            GenerateThumbnails.run(arg);
        } catch (Exception ex) {
            Log.err(ex);
            System.exit(-1);
        }
    }
}
