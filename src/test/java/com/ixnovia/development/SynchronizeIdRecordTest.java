/*
 * Runs two command-line tools against a named in-memory H2 database loaded from a schema script.
 * SynchronizeIdRecord is expected to move a desk's counter row in plaant_ids up to the highest id
 * of a table, but only when execution is switched on. GenerateThumbnails is expected to store a
 * scaled thumbnail and the source width for a stored PNG. The tools take their connection and
 * parameters from system properties, so each test sets those before it builds a tool. Each test
 * drops every object in its finally block, because the database outlives the connection.
 */
package com.ixnovia.development;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The command line tools on a database of the sample schema, set up by the system properties the
 * tools read.
 */
public class SynchronizeIdRecordTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connections close, so
     * the tools, given this same URL, see the rows the test inserts. MODE=Oracle makes H2 accept
     * Oracle syntax.
     */
    private static final String URL = "jdbc:h2:mem:devtools;DB_CLOSE_DELAY=-1;MODE=Oracle";

    /**
     * Publishes the connection settings for the tools, then opens the test's own connection and
     * runs the schema script from the classpath. This works repeatedly because each test drops all
     * objects afterwards, so every call starts from an empty database.
     */
    private static Connection database() throws Exception {
        System.setProperty("driver", "org.h2.Driver");
        System.setProperty("url", URL);
        System.setProperty("login", "sa");
        System.setProperty("password", "");
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        st.execute("RUNSCRIPT FROM 'classpath:/sql/plaant-schema.sql'");
        st.close();
        return con;
    }

    /**
     * Returns the first column of the first row. The query must return at least one row, because
     * the result of rs.next() is not checked before reading.
     */
    private static int intOf(Connection con, String sql) throws Exception {
        ResultSet rs = con.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void idRecordFollowsTheHighestIdOnlyWhenExecuted() throws Exception {
        Connection con = database();
        try {
            // Customer 40 becomes the highest id, above the counter value of 3 that the schema
            // leaves for this desk.
            con.createStatement().execute("INSERT INTO erp_customer (ID, name) VALUES (40, 'Late')");
            System.setProperty("tableToCheck", "erp_customer");
            System.setProperty("idKey", "com.ixnovia.erp.customer.Customer");
            String select = "SELECT id FROM plaant_ids WHERE deskName = 'com.ixnovia.erp.customer.Customer'";

            // Without setExecute(true) the tool must leave the counter untouched, so it still
            // reads 3.
            SynchronizeIdRecord test = new SynchronizeIdRecord();
            test.process();
            assertEquals(3, intOf(con, select));

            // With execution switched on, the counter rises to the table's highest id, 40.
            SynchronizeIdRecord sync = new SynchronizeIdRecord();
            sync.setExecute(true);
            sync.process();
            assertEquals(40, intOf(con, select));

            // a desk with no row yet gets one
            System.setProperty("idKey", "com.ixnovia.erp.customer.Other");
            // This fresh tool runs with the new idKey, for which plaant_ids has no row yet. The
            // created row must carry the same highest id, 40.
            sync = new SynchronizeIdRecord();
            sync.setExecute(true);
            sync.process();
            assertEquals(40, intOf(con, "SELECT id FROM plaant_ids WHERE deskName = 'com.ixnovia.erp.customer.Other'"));
        } finally {
            // Closing alone would not empty the database, because it outlives the connection, so
            // every object is dropped for the next test.
            con.createStatement().execute("DROP ALL OBJECTS");
            con.close();
        }
    }

    @Test
    public void idRecordAtZeroFollowsAHighestIdOfOne() throws Exception {
        Connection con = database();
        try {
            // With a single row of id 1 in the table, the counter keyed by the table's own name
            // must end at 1.
            con.createStatement().execute("INSERT INTO plaant_bindata (id, mime, name) VALUES (1, 'image/png', 'first.png')");
            System.setProperty("tableToCheck", "plaant_bindata");
            System.setProperty("idKey", "plaant_bindata");

            SynchronizeIdRecord sync = new SynchronizeIdRecord();
            sync.setExecute(true);
            sync.process();
            assertEquals(1, intOf(con, "SELECT id FROM plaant_ids WHERE deskName = 'plaant_bindata'"));
        } finally {
            con.createStatement().execute("DROP ALL OBJECTS");
            con.close();
        }
    }

    /** Stores a blank PNG of this size under id, runs GenerateThumbnails on it and reads the thumbnail back. */
    private static BufferedImage thumbnailOf(Connection con, int id, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all black; only its width and height matter to the tool.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // The metadata row and the content row share the id, and the thumbnail is read back from
        // the metadata row.
        PreparedStatement ps = con.prepareStatement("INSERT INTO plaant_bindata (id, mime, name) VALUES (?, 'image/png', 'image.png')");
        ps.setInt(1, id);
        ps.execute();
        ps = con.prepareStatement("INSERT INTO plaant_bindataContent (id, content) VALUES (?, ?)");
        ps.setInt(1, id);
        ps.setBytes(2, png.toByteArray());
        ps.execute();
        // The condition limits the tool to the one row just stored, for example "where id = 7".
        System.setProperty("condition", "where id = " + id);

        GenerateThumbnails gt = new GenerateThumbnails();
        gt.setExecute(true);
        gt.process();

        ps = con.prepareStatement("SELECT thumbnail FROM plaant_bindata WHERE id = ?");
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        rs.next();
        // If the tool left the thumbnail null, this line throws instead of returning an image.
        return ImageIO.read(new ByteArrayInputStream(rs.getBytes(1)));
    }

    @Test
    public void thumbnailOfALargeImageIsScaledToTheLongerSide() throws Exception {
        Connection con = database();
        try {
            // A 400x200 image is scaled by 128 / 400 = 0.32, which gives 128x64. The stored
            // imgWidth keeps the source width, 400.
            BufferedImage thumb = thumbnailOf(con, 7, 400, 200);
            assertEquals(400, intOf(con, "SELECT imgWidth FROM plaant_bindata WHERE id = 7"));
            assertEquals(128, thumb.getWidth());
            assertEquals(64, thumb.getHeight());
        } finally {
            con.createStatement().execute("DROP ALL OBJECTS");
            con.close();
        }
    }

    @Test
    public void thumbnailOfAVeryThinImageKeepsOnePixel() throws Exception {
        Connection con = database();
        try {
            // A 300x2 image scaled by 128 / 300 would be about 0.85 pixels high. It must come out
            // as 1, not the 0 that truncation would give.
            BufferedImage thumb = thumbnailOf(con, 8, 300, 2);
            assertEquals(128, thumb.getWidth());
            assertEquals(1, thumb.getHeight());
        } finally {
            con.createStatement().execute("DROP ALL OBJECTS");
            con.close();
        }
    }
}
