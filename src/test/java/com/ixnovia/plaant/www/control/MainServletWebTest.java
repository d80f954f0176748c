package com.ixnovia.plaant.www.control;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ejbhost.WebHost;

/**
 * The web client in Jetty over HTTP: container login as the administrator, the crossroads, a
 * desk's table, a record's form, edit and save, then the table shows the saved value; and a
 * repository document served to a caller that has not logged in.
 */
public class MainServletWebTest {

    private static final String DESK = "com.ixnovia.erp.customer.Customer";

    private Server server;
    private String base;
    private CookieHandler oldCookies;

    @Before
    public void startWebHost() throws Exception {
        server = WebHost.start(0);
        base = "http://localhost:" + WebHost.port(server) + "/";
        oldCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @After
    public void stopWebHost() throws Exception {
        CookieHandler.setDefault(oldCookies);
        server.stop();
    }

    @Test
    public void editsAndSavesARecord() throws Exception {
        assertTrue(request("", null).indexOf("j_security_check") >= 0);
        String crossroads = request("j_security_check", "j_username=admin&j_password=123");
        assertTrue(crossroads, crossroads.indexOf("deskName=" + DESK) >= 0);

        String table = request("plaant?action=desk&deskName=" + DESK + "&viewType=table&panelName=table", null);
        Matcher row = Pattern.compile("selRow(\\d+)=on\"[^\\n]*\\n<td>Cedar Partners</td>").matcher(table);
        assertTrue(table, row.find());
        String form = request("plaant?action=desk&deskName=" + DESK + "&viewType=form&panelName=main"
                + "&tableWithSelection=true&selRow" + row.group(1) + "=on", null);
        assertTrue(form, form.indexOf("value=\"Cedar Partners\"") >= 0);

        String edit = request("plaant", "action=deskEdit&deskName=" + DESK);
        assertTrue(edit, edit.indexOf("value=\"deskFormSubmit\"") >= 0);
        // the fields as a browser posts them, the notes changed
        StringBuffer post = new StringBuffer("action=deskFormSubmit&deskName=" + DESK);
        Matcher text = Pattern.compile("<input type=\"text\" name=\"(fld_\\w+)\" value=\"([^\"]*)\"").matcher(edit);
        while (text.find()) {
            post.append("&" + text.group(1) + "=" + URLEncoder.encode(text.group(2), "UTF-8"));
        }
        Matcher select = Pattern.compile("name=\"(fld_\\w+)\"[^>]*>(<option[^>]*>[^<]*</option>)*?<option value=\"([^\"]*)\" selected").matcher(edit);
        while (select.find()) {
            post.append("&" + select.group(1) + "=" + select.group(3));
        }
        Matcher checked = Pattern.compile("type=\"checkbox\" name=\"(fld_\\w+)\"[^>]* checked").matcher(edit);
        while (checked.find()) {
            post.append("&" + checked.group(1) + "=on");
        }
        post.append("&fld_DEFAULT_notes=" + URLEncoder.encode("Renewed by the web client", "UTF-8"));
        String saved = request("plaant", post.toString());
        assertTrue(saved, saved.indexOf("value=\"deskFormSubmit\"") < 0);

        table = request("plaant?action=desk&deskName=" + DESK + "&viewType=table&panelName=table", null);
        assertTrue(table, Pattern.compile("<td>Cedar Partners</td>.*<td>Renewed by the web client</td></tr>").matcher(table).find());
    }

    /** Report jobs read their templates from the repository servlet, without a login. */
    @Test
    public void servesARepositoryDocumentWithoutLogin() throws Exception {
        String xslt = request("repository/defs/reports/xslt/csv.xslt", null);
        assertTrue(xslt, xslt.indexOf("<xsl:stylesheet") >= 0);
    }

    /** A GET, or a form POST when body is given; redirects are followed. */
    private String request(String path, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        assertTrue(path + ": " + con.getResponseCode(), con.getResponseCode() == 200);
        InputStream in = con.getInputStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            page.write(buf, 0, n);
        }
        in.close();
        return page.toString("UTF-8");
    }
}
