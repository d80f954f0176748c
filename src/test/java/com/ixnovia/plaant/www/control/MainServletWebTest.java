package com.ixnovia.plaant.www.control;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixnovia.repository.servlet.RepositoryServlet;

import ejbhost.WebHost;

/**
 * The web client in Jetty over HTTP: container login as the administrator, the crossroads, a
 * desk's table, a record's form, edit and save, then the table shows the saved value; and a
 * repository document served to a caller that has not logged in; the settings' Groups tab, the
 * page group functions kept in a saved view, the mandatory-field alert's text, the reports
 * dialog, a desk whose filter asks for its values and a filter's Count rule on a text column.
 */
public class MainServletWebTest {

    private static final String DESK = "com.ixnovia.erp.customer.Customer";
    private static final String ORDERS = "com.ixnovia.erp.sales.Order";
    private static final String PRODUCTS = "com.ixnovia.erp.product.Product";
    private static final String SERIES = "com.ixnovia.plaant.numseries.NumericSeries";
    /** The reports dialog's choices: the sample's orders chain on the desk's columns, filter and sort. */
    private static final String REPORT = "&deskName=" + ORDERS + "&fld_ReportsList=OrdersCSV&fld_Locale=en"
            + "&fld_ReportConvertor=plain&fld_UseCurrentSortSettings=on&fld_UseCurrentFilterSettings=on"
            + "&fld_UseCurrentlySelectedColumns=on";

    static {
        // a connection per request, as curl makes: on a kept connection the server would hand a
        // later request the request object of an earlier one
        System.setProperty("http.keepAlive", "false");
    }

    private Server server;
    private String base;
    private CookieHandler oldCookies;

    @Before
    public void startWebHost() throws Exception {
        server = WebHost.start(0);
        base = "http://localhost:" + WebHost.port(server) + "/";
        // report jobs read their templates from this server's repository servlet
        System.setProperty(RepositoryServlet.SERVLET_URL_PROPERTY, base + "repository");
        oldCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @After
    public void stopWebHost() throws Exception {
        CookieHandler.setDefault(oldCookies);
        System.clearProperty(RepositoryServlet.SERVLET_URL_PROPERTY);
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

    /** Opens the desk's settings on the named tab and returns the tab. */
    private String settingsTab(String desk, String panel) throws Exception {
        request("plaant", "action=deskMetadata&deskName=" + desk);
        return request("plaant?action=metadata&deskName=" + desk + "&panelName=" + panel, null);
    }

    @Test
    public void savesTheGroupOptions() throws Exception {
        login();
        request("plaant?action=desk&deskName=" + SERIES, null);
        String tab = settingsTab(SERIES, "Groups");
        assertTrue(tab, tab.indexOf("name=\"fld_reportGroupCount\">") >= 0);
        request("plaant", "action=metadataSubmit&deskName=" + SERIES
                + "&fld_pageGroupEnabled=on&fld_reportGroupEnabled=on&fld_reportGroupCount=on");
        tab = settingsTab(SERIES, "Groups");
        assertTrue(tab, tab.indexOf("name=\"fld_pageGroupEnabled\" checked") >= 0
                && tab.indexOf("name=\"fld_pageGroupCount\">") >= 0
                && tab.indexOf("name=\"fld_reportGroupEnabled\" checked") >= 0
                && tab.indexOf("name=\"fld_reportGroupCount\" checked") >= 0);
    }

    /** Entry n of the page group functions is numeric column n's: here actualnumber, actualyear, ... */
    @Test
    public void setsEachPageGroupFunctionOnItsColumn() throws Exception {
        login();
        request("plaant?action=desk&deskName=" + SERIES, null);
        settingsTab(SERIES, "Groups");
        // the first entry empty, the last one past the six numeric columns
        request("plaant", "action=metadataSubmit&deskName=" + SERIES + "&fld_pageGroupEnabled=on&fld_pageGroupColumns="
                + URLEncoder.encode(";average;;;;;;;;;add", "UTF-8"));
        request("plaant", "action=viewsSave&deskName=" + SERIES + "&viewPath=/views/" + SERIES
                + "/admin&treeFolder=true&newViewName=groupFunctions");
        String view = request("repository/views/" + SERIES + "/admin/groupFunctions", null);
        Matcher func = Pattern.compile("columnName=\"(\\w+)\"[^>]*>\\s*<groups>\\s*<group funcId=\"(\\w+)\"").matcher(view);
        assertTrue(view, func.find() && func.group(1).equals("actualyear") && func.group(2).equals("average") && !func.find());
    }

    @Test
    public void alertsAnEmptiedMandatoryFieldWithItsText() throws Exception {
        login();
        String constants = request("jsConstants", null);
        assertTrue(constants, constants.indexOf("var langMandatoryField = \"This field is mandatory\";") >= 0);
        String script = request("js/plaant.js", null);
        assertTrue(script, script.indexOf("alert(typeof langMandatoryField") >= 0);
    }

    @Test
    public void runsAReportToTheBrowser() throws Exception {
        String dialog = openReports("Browser");
        assertTrue(dialog, dialog.indexOf("<option value=\"OrdersCSV\"") >= 0);
        String ran = request("plaant", "action=reportsRun" + REPORT + "&fld_ReportStorage=Browser");
        assertTrue(ran, ran.indexOf("syncReporter?deskName=" + ORDERS) >= 0);
        String csv = request("syncReporter?deskName=" + ORDERS, null);
        assertTrue(csv, csv.startsWith("\"Order number\";") && csv.indexOf("-0002\";") >= 0);
    }

    /** The job goes through the server's task queue. */
    @Test
    public void runsAReportIntoTheRepository() throws Exception {
        File stored = new File("app/shop/orders-webtest.csv");
        stored.delete();
        openReports("Repository");
        request("plaant", "action=reportsRun" + REPORT + "&fld_ReportStorage=Repository&fld_DocumentName=orders-webtest.csv");
        for (int i = 0; i < 100 && !stored.exists(); i++) {
            Thread.sleep(100);
        }
        try {
            String csv = request("repository/orders-webtest.csv", null);
            assertTrue(csv, csv.indexOf("-0003\";") >= 0);
        } finally {
            stored.delete();
        }
    }

    /** The dialog offers the user's own address; a report sent to it lands in the mail folder. */
    @Test
    public void mailsAReportToTheUsersOwnAddress() throws Exception {
        login();
        request("plaant?action=desk&deskName=" + ORDERS, null);
        Matcher to = Pattern.compile("name=fld_MailTo [^>]*value=\"([^\"]+)\"")
                .matcher(request("plaant", "action=deskReports&deskName=" + ORDERS));
        assertTrue(to.find());
        String subject = "Orders" + System.currentTimeMillis();
        String ran = request("plaant", "action=reportsRun" + REPORT + "&fld_ReportStorage=Email&fld_MailFrom="
                + "&fld_MailTo=" + URLEncoder.encode(to.group(1), "UTF-8") + "&fld_MailSubject=" + subject + "&fld_MailIntro=");
        assertTrue(ran, ran.indexOf("The form contains errors") < 0);
        for (int i = 0; i < 100; i++) {
            File[] mails = new File("target/test-mail").listFiles();
            for (int j = 0; mails != null && j < mails.length; j++) {
                if (new String(Files.readAllBytes(mails[j].toPath()), "UTF-8").indexOf(subject) >= 0) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        assertTrue("no mail " + subject, false);
    }

    @Test
    public void refusesARepositoryReportWithoutADocumentName() throws Exception {
        String dialog = openReports("Repository");
        assertTrue(dialog, dialog.indexOf("name=fld_DocumentName") >= 0 && dialog.indexOf("\"OrdersCSV\" SELECTED") >= 0);
        String refused = request("plaant", "action=reportsRun" + REPORT + "&fld_ReportStorage=Repository&fld_DocumentName=");
        assertTrue(refused, refused.indexOf("DocumentName: A value is required.") >= 0
                && refused.indexOf("name=fld_DocumentName") >= 0);
    }

    /**
     * Opened in a new session with a row selection, a desk whose filter asks for its values asks
     * first; when that is cancelled the desk shows the values kept in the filter.
     */
    @Test
    public void asksForTheValuesOfAnInteractiveFilter() throws Exception {
        login();
        request("plaant?action=desk&deskName=" + PRODUCTS, null);
        settingsTab(PRODUCTS, "Filter");
        request("plaant", "action=metadataFilterRuleCreate&deskName=" + PRODUCTS + "&ruleColumnName=code&fld_resultSetMaxSize=0");
        request("plaant", "action=metadataFilterRuleSubmit&deskName=" + PRODUCTS + "&fld_leftParenthesis="
                + "&fld_criterium=contains&fld_value=P-200&fld_rightParenthesis=&fld_interactive=on");
        request("plaant", "action=metadataSubmit&deskName=" + PRODUCTS + "&fld_resultSetMaxSize=0");

        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        login();
        String asked = request("plaant?action=desk&deskName=" + PRODUCTS + "&tableWithSelection=true&selRow1=on", null);
        assertTrue(asked, asked.indexOf("name=\"fld_DEFAULT_code0\" value=\"P-200\"") >= 0);
        String desk = request("plaant", "action=wizardUndoInMainWindow&deskName=" + PRODUCTS
                + "&wizardName=com.ixnovia.plaant.metadata.FilterParametersInteractive");
        assertTrue(desk, desk.indexOf("<td>P-200</td>") >= 0 && desk.indexOf("<td>P-100</td>") < 0);
    }

    /** Only the functions other than Count need a numeric column. */
    @Test
    public void createsACountRuleOnATextColumn() throws Exception {
        login();
        request("plaant?action=desk&deskName=" + DESK, null);
        settingsTab(DESK, "Filter");
        String tab = request("plaant", "action=metadataFilterRuleCreateAggregate&deskName=" + DESK
                + "&columnFunctionAggregate=count&columnNameAggregate=name&columnNameAggregateGroup=city&fld_resultSetMaxSize=0");
        assertTrue(tab, tab.indexOf("Count(Name) -> City") >= 0);
    }

    /** Logs in and opens the orders' reports dialog on a destination; returns the dialog. */
    private String openReports(String destination) throws Exception {
        login();
        request("plaant?action=desk&deskName=" + ORDERS, null);
        request("plaant", "action=deskReports&deskName=" + ORDERS);
        return request("plaant", "action=reportsDestination" + REPORT + "&fld_ReportStorage=" + destination
                + "&fld_MailFrom=&fld_MailTo=&fld_MailSubject=&fld_MailIntro=");
    }

    private void login() throws Exception {
        request("", null);
        request("j_security_check", "j_username=admin&j_password=123");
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
