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

    private static final String URL = "jdbc:h2:mem:devtools;DB_CLOSE_DELAY=-1;MODE=Oracle";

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

    private static int intOf(Connection con, String sql) throws Exception {
        ResultSet rs = con.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void idRecordFollowsTheHighestIdOnlyWhenExecuted() throws Exception {
        Connection con = database();
        try {
            con.createStatement().execute("INSERT INTO erp_customer (ID, name) VALUES (40, 'Late')");
            System.setProperty("tableToCheck", "erp_customer");
            System.setProperty("idKey", "com.ixnovia.erp.customer.Customer");
            String select = "SELECT id FROM plaant_ids WHERE deskName = 'com.ixnovia.erp.customer.Customer'";

            SynchronizeIdRecord test = new SynchronizeIdRecord();
            test.process();
            assertEquals(3, intOf(con, select));

            SynchronizeIdRecord sync = new SynchronizeIdRecord();
            sync.setExecute(true);
            sync.process();
            assertEquals(40, intOf(con, select));

            // a desk with no row yet gets one
            System.setProperty("idKey", "com.ixnovia.erp.customer.Other");
            sync = new SynchronizeIdRecord();
            sync.setExecute(true);
            sync.process();
            assertEquals(40, intOf(con, "SELECT id FROM plaant_ids WHERE deskName = 'com.ixnovia.erp.customer.Other'"));
        } finally {
            con.createStatement().execute("DROP ALL OBJECTS");
            con.close();
        }
    }

    @Test
    public void idRecordAtZeroFollowsAHighestIdOfOne() throws Exception {
        Connection con = database();
        try {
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

    @Test
    public void thumbnailOfALargeImageIsScaledToTheLongerSide() throws Exception {
        Connection con = database();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
            con.createStatement().execute("INSERT INTO plaant_bindata (id, mime, name) VALUES (7, 'image/png', 'wide.png')");
            PreparedStatement ps = con.prepareStatement("INSERT INTO plaant_bindataContent (id, content) VALUES (7, ?)");
            ps.setBytes(1, png.toByteArray());
            ps.execute();
            System.setProperty("condition", "where id = 7");

            GenerateThumbnails gt = new GenerateThumbnails();
            gt.setExecute(true);
            gt.process();

            assertEquals(400, intOf(con, "SELECT imgWidth FROM plaant_bindata WHERE id = 7"));
            ResultSet rs = con.createStatement().executeQuery("SELECT thumbnail FROM plaant_bindata WHERE id = 7");
            rs.next();
            BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(rs.getBytes(1)));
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
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(300, 2, BufferedImage.TYPE_INT_RGB), "png", png);
            con.createStatement().execute("INSERT INTO plaant_bindata (id, mime, name) VALUES (8, 'image/png', 'banner.png')");
            PreparedStatement ps = con.prepareStatement("INSERT INTO plaant_bindataContent (id, content) VALUES (8, ?)");
            ps.setBytes(1, png.toByteArray());
            ps.execute();
            System.setProperty("condition", "where id = 8");

            GenerateThumbnails gt = new GenerateThumbnails();
            gt.setExecute(true);
            gt.process();

            ResultSet rs = con.createStatement().executeQuery("SELECT thumbnail FROM plaant_bindata WHERE id = 8");
            rs.next();
            BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(rs.getBytes(1)));
            assertEquals(128, thumb.getWidth());
            assertEquals(1, thumb.getHeight());
        } finally {
            con.createStatement().execute("DROP ALL OBJECTS");
            con.close();
        }
    }
}
