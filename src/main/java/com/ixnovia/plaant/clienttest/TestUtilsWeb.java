/*
 * Runs one thread's load test against the web front end by sending raw HTTP GET lines through
 * HttpClient and timing each step in its own TimeSniffer. parse_dbobj first logs in, which scrapes
 * a session id and a panel name from the returned pages. Both are stored in fields and spliced
 * into every later URL, so login must run before any phase. The insert, update, delete and read
 * phases then run in that order as their flags allow, each sending requests with requestHeaders,
 * whose first slot carries the session cookie. Update and delete pick table rows by a number
 * derived from the thread name.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.clienttest.HttpClient.HttpClient;
import com.ixnovia.util.Log;
import com.ixnovia.util.xml.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestUtilsWeb implements TestUtils{

    //parametry spusteni testu (kvuli multithreadingu musi byt v 1: instanci tridy)
    private TimeSniffer timeSniffer = new TimeSniffer();
    private String threadName = "";
    private boolean runInsert = true;
    private boolean runUpdate = true;
    private boolean runDelete = true;
    private boolean runLights = true;
    private boolean runRead = true;
    private HttpClient httpClient = new HttpClient();
    /**
     * Default host and port, replaced through setHttpHost and setHttpPort before parse_dbobj logs
     * in.
     */
    private String host = "192.168.168.111";
    private int port = 80;
    private String httpPath = "/eskymo-app/apl/";
    private String jsession = "";
    private String panelname = "";
    /**
     * Extra header lines for getPage: slot 0 holds the session cookie, and slots 1 and 2 carry
     * login parameters only during the security check and are blank afterwards.
     */
    private String[] requestHeaders = new String[3];
    private int howManyRecords = 5;

    //konecna implementace
    public DbBrowser getBrowser() { return null;}
    public TimeSniffer getTimeSniffer() { return timeSniffer;}
    public void setInsert(boolean xinsert) { this.runInsert = xinsert;}
    public void setUpdate(boolean xupdate) { this.runUpdate = xupdate;}
    public void setDelete(boolean xdelete) { this.runDelete = xdelete;}
    public void setLights(boolean xlights) { this.runLights = xlights;}
    public void setReads(boolean xreads) { this.runRead = xreads;}
    public void setThreadName(String xthread) { this.threadName = xthread;}
    public void setHowManyRecords(int xrec) { this.howManyRecords = xrec;}
    public void setHttpHost(String xhost) { this.host = xhost;}
    public void setHttpPath(String xpath) { this.httpPath = xpath;}
    /**
     * The port must be a decimal string; anything else throws NumberFormatException.
     */
    public void setHttpPort(String xport) { this.port = Integer.valueOf(xport).intValue();}

    //vytazeni jsessionid a jmena panelu ze stranky
    private String get_jsession(String page) {
    	String what = "jsessionid=";
    	// Returns exactly the 12 characters after the first jsessionid=. If that marker is
    	// missing, indexOf gives -1 and start becomes 10, so a page beginning with a status line
    	// such as HTTP/1.1 404 Not Found yields 04 Not Found, the value login checks for.
    	int start = page.indexOf(what) + what.length();
    	int stop = start + 12;
    	return page.substring(start, stop);
    }

    private String get_panelname(String page) {
    	String what = "panelname=";
    	// Uses the last panelname= on the page and reads up to the next double quote; with no
    	// quote after it, indexOf returns -1 and substring throws.
    	int start = page.lastIndexOf(what) + what.length();
    	int stop = page.indexOf('\"',start);
    	return page.substring(start, stop);
    }

    //implementace loginu pro web
    private void login(String host, int port, String path, String deskName)
    {
	timeSniffer.startEvent(TimeSniffer.TS_LOGIN_EVENT);
	// The first signin request only obtains the session id that every later request embeds.
	String request = "GET "+ this.httpPath + "signin HTTP/1.0";
	this.httpClient.connect(host,port);
	String out = this.httpClient.getPage( request, this.requestHeaders, timeSniffer );
	this.jsession = this.get_jsession( out );
	Log.deb( "SessionID:" + this.jsession );
	if ( "04 Not Found".equals( this.jsession ) )
	    throw new RuntimeException("Application NOT Found");
	//vypln headers
	this.requestHeaders[0] = "Cookie: JSESSIONID=" + this.jsession;
	this.requestHeaders[1] = "j_username=admin";
	this.requestHeaders[2] = "j_password=CHANGE_ME";
	//provedeme login
	request = "GET " + this.httpPath + "j_security_check;jsessionid=" + this.jsession +
	    "?j_username=admin&j_password=CHANGE_ME HTTP/1.0";
	// The security check sends the login parameters both as header lines and as query parameters.
	this.httpClient.getPage( request, this.requestHeaders, timeSniffer );
	//vyplnime header bez parms pro logout
	this.requestHeaders[1] = "";
	this.requestHeaders[2] = "";

	//prejdi na dany desktop
	request = "GET " + this.httpPath + "signin;jsessionid=" + this.jsession + " HTTP/1.0";
	// Signs in again with the session, then opens the desk in table mode; the response to the
	// second request holds the panel name.
	this.httpClient.getPage( request, this.requestHeaders, timeSniffer );
	request = "GET " + this.httpPath + "deskman;jsessionid=" + this.jsession + "?desk_name=" + deskName +
	    "&type=table&desk_start=start&panelname=table"+ " HTTP/1.0";
	out = this.httpClient.getPage( request, this.requestHeaders, timeSniffer );
	//extrahuj panelname z objektu
	this.panelname = this.get_panelname(out);
	Log.deb( "PanelName:" + this.panelname );
	timeSniffer.stopEvent(TimeSniffer.TS_LOGIN_EVENT);
    }

    //cteni N radku
    private void read_rows(int howMuch, String deskName) {
	String nextPageString = "GET " + this.httpPath + "desktable;jsessionid=" + this.jsession +
		    "?actionPageDown=PageDown&desk_name=" + deskName + " HTTP/1.0";
	String readPageString = "GET " + this.httpPath + "deskman;jsessionid=" + this.jsession +
	    "?desk_name=" + deskName + " HTTP/1.0";
	String request = new String();
	timeSniffer.startEvent(TimeSniffer.TS_READ_ROW_EVENT);
	request = readPageString;
	this.httpClient.getPage( request, this.requestHeaders, timeSniffer );
	timeSniffer.stopEvent(TimeSniffer.TS_READ_ROW_EVENT);
	// Fourteen zero-length additions raise the count by 14, so one page counts as 15 rows and
	// total time divided by count gives a per-row figure.
	for (int x=1;x<15;x++) {
	    timeSniffer.addTimeToEvent(TimeSniffer.TS_READ_ROW_EVENT,0); }
	Thread.yield();
	// Further pages follow from x = 1 up to howMuch/15 exclusive: 5 rows gives no extra page,
	// while 45 rows gives two, so three pages of 15 in all.
	for (int x=1; x<howMuch/15; x++)
	    {
		//1.skoc o dalsi stranku a precti celou
		timeSniffer.startEvent(TimeSniffer.TS_READ_ROW_EVENT);
		request = nextPageString;
		this.httpClient.getPage( request, this.requestHeaders, timeSniffer );
		//2vrat se na formular aktualni a precti celou
		request = readPageString;
		this.httpClient.getPage( request, this.requestHeaders, timeSniffer );
		timeSniffer.stopEvent(TimeSniffer.TS_READ_ROW_EVENT);
		for (int y=1;y<15;y++) {
		    timeSniffer.addTimeToEvent(TimeSniffer.TS_READ_ROW_EVENT,0); }
		Thread.yield();
	    }
    }

    //pridavani novych radku na konec tabulky
    private void add_rows(int howMuch, String deskName) {
        //nastav actionCreate
    	 String CreateString = "deskman;jsessionid=" + this.jsession +
	    	"?actionCreate=Create&type=form&panelname=" + this.panelname;
        //nastav updatovaci formular od operace Create
	String UpdateString = "deskman;jsessionid=" + this.jsession +
	    	"?formChanged=true&lastFocusedRefField=&type=form&actionUpdateSubmitByField=" +
    		"false&actionUpdateSubmitByEnter=true&actionUpdateSubmitByUnload=false&panelname=" +
    		this.panelname;
    	//prgnerovany retezec,ktery vyplni filedy...
    	String fieldDesc = "";
    	String request = "";
    	// Each row costs two requests: Create opens an empty form, then the update request submits
    	// the filled fields; both spans sit inside the add-row span.
    	for (int x=0; x<howMuch; x++)
    	    {
                //priprav vysledny retezec
		timeSniffer.startEvent(TimeSniffer.TS_ADD_ROW_EVENT);
		request = "GET " + httpPath + CreateString + "&desk_name=" + deskName + " HTTP/1.0";
		//1. zavolej create pro vygenerovani vycisteneho formulare
		timeSniffer.startEvent(TimeSniffer.TS_CREATE_ROW_IN_WEB);
		this.httpClient.getPage(request,this.requestHeaders, timeSniffer);
		timeSniffer.stopEvent(TimeSniffer.TS_CREATE_ROW_IN_WEB);
		//2. zavolej update s vyplnenym formularem
		request = "GET " + this.httpPath + UpdateString +
			"&desk_name="+ deskName +
			this.fillRow() + " HTTP/1.0";
		// fillRow runs while the request string is built, before this timer starts, so its time
		// counts toward the add-row span but not the send span.
		timeSniffer.startEvent(TimeSniffer.TS_SEND_UPDATE_WEB_PAGE);
		this.httpClient.getPage(request,this.requestHeaders, timeSniffer);
		timeSniffer.stopEvent(TimeSniffer.TS_SEND_UPDATE_WEB_PAGE);
		timeSniffer.stopEvent(TimeSniffer.TS_ADD_ROW_EVENT);
		try
		{
			Thread.yield();
		}
		catch (Exception ex)
		{
			Log.err(ex);
		}
    	    }
    }

	// sestavi parametry &fld_<jmeno>=<hodnota> pro vsechny sloupce
	private String fillRow() {
    	String fld = "&fld_";

    	timeSniffer.startEvent(TimeSniffer.TS_FILL_ROW_EVENT);
    	//priprav vysledny retezec
    	String fieldDesc = new String();
	Sloupec sloup;
   	// Columns come from the static TestClientGUI.fieldsCol, the same collection for every
   	// instance; each adds &fld_<name>=<value>, so columns a and b give &fld_a=...&fld_b=...
   	for (Iterator iter = TestClientGUI.fieldsCol.iterator(); iter.hasNext();)
   	{
    		sloup = (Sloupec)iter.next();
    		fieldDesc = fieldDesc + fld + sloup.name + "=";
    		if (sloup.type == "string")
    			fieldDesc = fieldDesc + getString();
    		else
    			fieldDesc=fieldDesc+getInt();
   	}
   	timeSniffer.stopEvent(TimeSniffer.TS_FILL_ROW_EVENT);
   	return fieldDesc;
    }

    private void update_rows(int from,int howMuch, String deskName) {
    	//nastav SelectionString
    	 String SelectionString = "desktable;jsessionid=" + this.jsession +
	    	"?actionSelect=Sel";
    	 String UpdateString = "deskman;jsessionid=" + this.jsession +
    	 	"?type=formular" +
    		"&actionUpdateSubmit=true" +
    		"&actionUpdateSubmitByField=false" +
    		"&actionUpdateSubmitByEneter=true" +
    		"&panelname=" + this.panelname;
    	String request="";

    	for (int x=from; x<from + howMuch; x++)
    	    {
	    	// Picks table row 1 to 15 from the loop index plus the numeric thread name: thread 3
	    	// with x 0 selects row 4, and with x 12 wraps to row 1. A non-numeric thread name,
	    	// such as the default empty one, throws NumberFormatException.
	    	int radka = (x+Integer.valueOf(threadName).intValue())%15+1;
            //priprav vysledny retezec
			timeSniffer.startEvent(TimeSniffer.TS_UPDATE_ROW_EVENT);
			// The selection request must precede the update, which applies to the row just
			// selected.
			request = "GET " + this.httpPath + SelectionString + "&desk_name=" + deskName;
			//1. zavolej selection pro vygenerovani vycisteneho formulare
			request = request + "&selRow"+String.valueOf(radka)+"=true HTTP/1.0";
			timeSniffer.startEvent(TimeSniffer.TS_SET_SELECTION);
			this.httpClient.getPage(request,this.requestHeaders, timeSniffer);
			timeSniffer.stopEvent(TimeSniffer.TS_SET_SELECTION);
			//2. zavolej update s vyplnenym formularem
			request = "GET " + this.httpPath + UpdateString +
				"&desk_name="+ deskName +
				this.fillRow() + " HTTP/1.0";
			timeSniffer.startEvent(TimeSniffer.TS_SEND_UPDATE_WEB_PAGE);
			this.httpClient.getPage(request,this.requestHeaders, timeSniffer);
			timeSniffer.stopEvent(TimeSniffer.TS_SEND_UPDATE_WEB_PAGE);
			timeSniffer.stopEvent(TimeSniffer.TS_UPDATE_ROW_EVENT);
			Thread.yield();
    	    }
    }


    private void delete_rows(int from,int howMuch, String deskName) {
    	//nastav SelectionString
    	 String SelectionString = "desktable;jsessionid=" + this.jsession +
	    	"?actionSelect=Sel";
    	 String DeleteString = "deskman;jsessionid=" + this.jsession +
    	 	"?actionDelete=Delete";
    	String request="";

    	for (int x=from; x<from + howMuch; x++)
    	    {
    		int radka = (x+Integer.valueOf(threadName).intValue())%15+1;
            //priprav vysledny retezec
			timeSniffer.startEvent(TimeSniffer.TS_DELETE_ROW_EVENT);
			request = "GET " + this.httpPath + SelectionString + "&desk_name=" + deskName;
			//1. zavolej selection pro vygenerovani vycisteneho formulare
			request	= request + "&selRow"+String.valueOf(radka)+"=true HTTP/1.0";
			timeSniffer.startEvent(TimeSniffer.TS_SET_SELECTION);
			this.httpClient.getPage(request,this.requestHeaders, timeSniffer);
			timeSniffer.stopEvent(TimeSniffer.TS_SET_SELECTION);
			//2. zavolej delete na stanici
			request = "GET " + this.httpPath + DeleteString +
				"&desk_name="+ deskName + " HTTP/1.0";
			// The delete request names no row; it acts on the row the preceding selection request
			// marked.
			timeSniffer.startEvent(TimeSniffer.TS_DELETE_ROW_IN_WEB);
			this.httpClient.getPage(request,this.requestHeaders, timeSniffer);
			timeSniffer.stopEvent(TimeSniffer.TS_DELETE_ROW_IN_WEB);
			timeSniffer.stopEvent(TimeSniffer.TS_DELETE_ROW_EVENT);
			Thread.yield();
    	    }
    }


    private void process_script(String scriptPath) {

    	    Document xmlDoc = null;
    	    try {
    			// Any failure opening or parsing the script becomes a RuntimeException that drops
    			// the original cause.
    			xmlDoc = Xml.createDocument(new FileInputStream(new File(scriptPath)));
    	    } catch (Exception ex) {
    	    	throw new RuntimeException("Error while opening XML script");
    	    }

    	    // The script is processed only if an element with ID insert is found; otherwise the
    	    // error is logged and nothing runs.
    	    Element el = xmlDoc.getElementById("insert");
    	    if ( el != null)
    	    	process_element(el);
    	    else
    	    	Log.err("Wrong XML script format - must start with insert element");
    }

    private void process_element( Element xmlElement ) {
    	boolean delete = false;
    	if ( xmlElement.getNodeName().equals("insert")) {

    	}

    	if ( "true".equals(xmlElement.getAttribute("delete")))
    		delete = true;


    }

    // zatim provizorni metody pro generovani retezcu
    private Object getString()
    {
	Date datum = new java.util.Date();
	// Spaces are written as %20 because the text goes into a URL query, for example
	// 123456%20(%20Thread%20:%202).
	return new String(datum.getTime()+"%20(%20Thread%20:%20"+threadName+")");
  }

    private Object getInt()
    {

	java.util.Date date = new java.util.Date();
        long seed = date.getTime();
        // Reseeded from the clock on every call, so calls in the same millisecond return the same
        // number.
        java.util.Random x = new java.util.Random(seed);

  	return String.valueOf(x.nextInt());
  }

    // hlavni volane metody

    public void parse_dbobj(String deskName)
    {
	// login runs outside the try, so its failures reach the caller, while phase failures are only
	// logged and stop the remaining phases.
	this.login(host, port, httpPath, deskName);
	try
	{

	    if (runInsert) {
		    this.add_rows( howManyRecords, deskName );
	    }
	    if (runUpdate) {
	    	// Update and delete both start at offset 0, so with the same thread name they select
	    	// the same sequence of rows.
	    	this.update_rows( 0, howManyRecords, deskName );
	    }
	    if (runDelete) {
	    	this.delete_rows( 0, howManyRecords, deskName );
	    }
	    if (runRead) {
		this.read_rows( howManyRecords , deskName);
	    }
	}
	catch (Exception ex)
	{
		Log.err(ex);
	}
    }

}
