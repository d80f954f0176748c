/*
 * A console driver that logs in to a remote DbBrowser bean and exercises a web application and
 * record table models. login loads connection properties from a file, adds fixed JNDI credentials
 * and stores the created browser in a static field. pokus0, pokus2, fillRow and parse_dbobj later
 * read that field, so login must run first. The desk-tree path goes process_node, parse_dbobj,
 * add_rows, fillRow, each step calling the next. main runs only login and pokus_web, then releases
 * the table model factory's resources and exits.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.clienttest.HttpClient.HttpClient;
import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.swing.tree.DefaultMutableTreeNode;

public class simpletest {

/**
 * Filled by login from the file plus the two security entries; pokus_web reads its web settings
 * from here.
 */
private static Properties props = new Properties();
	private static DbBrowser browser;

	public static void login() {
		try {
			FileInputStream in = null;
			try {
				in = new FileInputStream(new File(
						"c://projects/plaant-test/src/plaant-app.properties"));
				props.load(in);
			} catch (Exception ex) {
				// A missing or unreadable file is only reported, and the JNDI lookup still goes
				// ahead with whatever props holds.
				System.out.println("File not found");
			} finally {
				if (in != null) try { in.close(); } catch (Exception ex) {}
			}
			// These entries are set after loading, so they override any credentials from the file.
			props.setProperty("java.naming.security.principal", "admin");
			props.setProperty("java.naming.security.credentials", "<password>");
			InitialContext initialCtx = new InitialContext(props);

			Object objref = initialCtx.lookup("DbBrowserBean");

			DbBrowserHome browserHome = (DbBrowserHome) PortableRemoteObject
					.narrow(objref, DbBrowserHome.class);

			browser = browserHome.create();

		} catch (NamingException e) {
			// Each lookup or creation failure is logged and rethrown unchecked with its message,
			// which ends main before pokus_web runs.
			Log.err(e);
			throw new IllegalArgumentException(e.getMessage());
		} catch (CreateException e) {
			Log.err(e);
			throw new IllegalArgumentException(e.getMessage());
		} catch (RemoteException e) {
			Log.err(e);
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	
	/**
	 * Returns the text between "JSESSIONID=" and the next ';'. For "Set-Cookie: JSESSIONID=ab12;
	 * Path=/", start points just past the '=' and stop points at the ';', giving "ab12". The page
	 * must hold the marker followed later by a ';'.
	 */
	public static String get_jsession(String page) {
		String what = "JSESSIONID=";
		int start = page.indexOf(what) + what.length();
		int stop = page.indexOf(';', start);
		return page.substring(start, stop);
	}
	public static void pokus_web() {
		String out = "";
		// The web application: httphost, httpport and httppath (ending in '/') of the properties
		// login() loads, as testClient.properties gives them to TestUtilsWeb.
		String host = props.getProperty("httphost", "192.168.168.111");
		int port = Integer.parseInt(props.getProperty("httpport", "80"));
		String path = props.getProperty("httppath", "/eskymo-app/apl/");
		// getPage sends entries only up to the first null, so the first request carries just the
		// empty string in slot 0.
		String[] requestHeaders=new String[3];
		requestHeaders[0]="";
		String request = "GET " + path + "signin HTTP/1.0";
		HttpClient httpClient = new HttpClient();
		httpClient.connect(host, port);
		out = httpClient.getPage(request,requestHeaders);
		// The session id from the first response is sent back as a cookie and also in the query
		// string of j_security_check.
		requestHeaders[0]="Cookie: JSESSIONID="+get_jsession(out);
		requestHeaders[1]="j_username=admin";
		requestHeaders[2]="j_password=<password>";
		request = "GET " + path + "j_security_check?JSESSIONID="+get_jsession(out)+"&j_username=admin&j_password=<password> HTTP/1.0";
		httpClient.connect(host, port);
		out = httpClient.getPage(request,requestHeaders);
		
		// Empty strings are not null, so slots 1 and 2 are still sent as blank lines after the
		// cookie, and the first blank line ends the headers.
		requestHeaders[1]="";
		requestHeaders[2]="";
		request = "GET " + path + "signin HTTP/1.0";
		httpClient.connect(host, port);
		out = httpClient.getPage(request,requestHeaders);
		System.out.println(out);
		
	}

	/**
	 * Builds the table model for one fixed desk and prints its desk name, its metadata's data
	 * column count and its column count.
	 */
	public static void pokus1() {
		
		String fldHistoryName = "History";
		String historyDeskName = "com.ixnovia.relief.title.TitleBook";
		String historyDeskFullName = "com.ixnovia.relief.title.TitleBook";
		RecordTableModel rtmHistory = Environment.get()
				.getRecordTableModelFactory().getRecordTableModel(historyDeskFullName,
						Environment.get(), null);
		String key = historyDeskFullName + MetadataImpl.getMetadataNameDefaultExtension();
		System.out.println("HistoryName:"+rtmHistory.getDeskName());
		System.out.println("DataColumn Count:"+rtmHistory.getMetadata().getDataColumnCount());
		System.out.println("Pocet sloupcu v history:"+rtmHistory.getColumnCount());
	}


	/**
	 * Walks the children depth-first and prints each one as name - type. Children of type "group"
	 * (in any case) are walked recursively, and "desk" children go to parse_dbobj. Every child's
	 * user object must be a CatalogNode.
	 */
	public static void process_node(DefaultMutableTreeNode nod) {
		Enumeration en = nod.children();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) en
					.nextElement();
			CatalogNode node = (CatalogNode) treeNode.getUserObject();
			System.out.println(node.getName() + " - " + node.getType());
			if (node.getType().equalsIgnoreCase("group")) process_node(treeNode);
			if (node.getType().equalsIgnoreCase("desk")) parse_dbobj(node.getName());
			
		}
	}

	public static void pokus0() {
		try {
				// The browser's desk tree is cast to a DefaultMutableTreeNode root; any failure,
				// including the cast, is only printed.
				process_node((DefaultMutableTreeNode) browser.getDeskTree());
		} catch (Exception ex) {System.out.println(ex);}
	}

	public static void pokus2() {
		try {
			Iterator it = browser.getObjects().iterator();
			while (it.hasNext()) {
				it.next();
			}
		} catch (Exception ex) {	System.out.println("Chyba");}
	}

	/**
	 * Prints a tab-separated header of column names, then the column and row counts, then each row
	 * as value(columnClass) cells, with null values shown as empty text. The write that follows
	 * needs at least one row and a field named Collation.
	 */
	public static void parse_model(RecordTableModel rtm) {
		String pom = "                                                                                 ";
		pom = "";
		for (int b = 0; b < rtm.getColumnCount(); b++) {
			pom += rtm.getColumnName(b) + "\t";
		}
		System.out.println(pom);
		System.out.println("Pocet sloupcu:" + rtm.getColumnCount());
		System.out.println("Pocet radku:" + rtm.getRowCount());
		for (int a = 0; a < rtm.getRowCount(); a++) {
			pom = "";
			for (int b = 0; b < rtm.getColumnCount(); b++) {
				Object obj = rtm.getValueAt(a, b);
				String c = "";
				if (obj != null) {
					c = rtm.getValueAt(a, b).toString();
				}
				pom += c + "(" + rtm.getColumnClass(b) + ")" + "\t";

			}
			System.out.println(pom);
		}

		Object obj = new String("AHojek");
		
		// V prvnim zaznamu se pole Collation meni na hodnotu AHojek
		PlaantUniqueKey pk = rtm.getPrimaryKey(0);
		try {
			RecordConnector rcon = rtm.getRecordConnector(pk);
			rcon.getFieldConnector("Collation").setValue(obj);
			rtm.fireRecordModified(pk);
			rtm.update(rcon);
		} catch (RecordNotFoundException ex) {
			Log.err(ex);
		} catch (Exception ex) {System.out.println(ex);}

	}

	// Prida do zadaneho ResultTableModelu zadane mnozstvi radek, jejichz sloupce naplni fillRow
	// POZOR: Neni hlidano, jestli je predany model plny, takze v tuto chvili by tez slo pridat radky do zjevne
	//nepripustneho modelu.(Zalezi na typu modelu)
		public static void add_rows(RecordTableModel rtm, int howMuch, String deskName) {
			for (int x = 0; x < howMuch; x++) {
				try {
					// rtm je predan referenci takze se nemusi vracet
					rtm.create();
				} catch (Exception ex) {System.err.println(ex); continue;}
				// Assumes create() appends the new row at the end. If create fails, the row is
				// skipped.
				PlaantUniqueKey pk = rtm.getPrimaryKey(rtm.getRowCount() - 1);
				// Start and end are both the new row's index, so only that row is added to the
				// current selection.
				rtm.getListSelectionModel().addSelectionInterval(rtm.getRowNumber(pk),
						rtm.getRowNumber(pk));

				try {
					RecordConnector rcon = rtm.getRecordConnector(pk);					
					fillRow(rcon,deskName);
					rtm.update(rcon);
				} catch (RecordNotFoundException e) {
					Log.warn(e);
				} catch (Exception ex) {System.err.println(ex);}
			}
		}
		
		/**
		 * For each field, looks up its DbField by id in the desk definition from the browser.
		 * String fields get "Z" from getString(1), integer fields get a random number string from
		 * getInt, and other types keep their value. The connector that is set is fetched again by
		 * the DbField's db name.
		 */
		public static void fillRow(RecordConnector rcon,String deskName) {
			Iterator sloupce=rcon.getFields().iterator();
			while (sloupce.hasNext()) {				
				FieldConnector sloupecek=(FieldConnector)sloupce.next();					
				DbField dbf=null;
				try {
					dbf = browser.findObject(deskName)
					.getMember(sloupecek.getId());				
				}catch (Exception ex) {System.err.println(ex);}
				
				if (dbf.getType().toString().equalsIgnoreCase("string")) {rcon.getFieldConnector(dbf.getDbName()).setValue(getString(1));}
				if (dbf.getType().toString().equalsIgnoreCase("integer")) {rcon.getFieldConnector(dbf.getDbName()).setValue(getInt());}
				
			}			
		}
		
		/**
		 * Refills and stores rows from through from+howMuch-1; for example, from 5 and howMuch 3
		 * touch rows 5, 6 and 7. A failing row is printed and the loop goes on.
		 */
		public static void update_rows(RecordTableModel rtm,int from, int howMuch,String deskName) {
			for (int x=from;x<from+howMuch;x++) {
				PlaantUniqueKey pk = rtm.getPrimaryKey(x);
				try {									
						RecordConnector rcon = rtm.getRecordConnector(pk);						
						fillRow(rcon,deskName);
						rtm.update(rcon);									
				}catch (Exception ex) {System.err.println(ex);}
			}
		}
		
		/**
		 * The key is read at index from on every pass, not at x, so with from 2 and howMuch 3 the
		 * record at index 2 is removed three times, each time whichever record then sits there.
		 */
		public static void delete_rows(RecordTableModel rtm,int from, int howMuch,String deskName) {
			for (int x=from;x<from+howMuch;x++) {
				PlaantUniqueKey pk = rtm.getPrimaryKey(from);
				try {
					rtm.remove(pk);															
				}catch (Exception ex) {System.err.println(ex);}
			}
		}

		/**
		 * Returns length copies of 'Z': 3 gives "ZZZ" and 0 gives an empty string.
		 */
		public static Object getString(int length) {
			char[] pole=new char[length];
			for (int a=0;a<length;a++) pole[a]='Z';		
			return new String(pole);
		}

		private static Random rnd;

		/**
		 * Returns a String, not an Integer. The generator is seeded once from the current time in
		 * milliseconds and then reused by later calls.
		 */
		public static Object getInt() {
			Date date=new Date();
			long seed=date.getTime();
			if (rnd == null) rnd = new Random(seed);
			Random x=rnd;
			// nextInt covers the whole int range, so negative values such as "-42" can be
			// returned.
			return String.valueOf(x.nextInt());
		}

		
	/**
	 * Builds new metadata for the desk, gets its table model from the factory, applies the
	 * metadata and appends 100 filled rows. Any exception is only printed.
	 */
	public static void parse_dbobj(String deskName) {

		try {
			browser.getFields(deskName).iterator();
			MetadataImpl meta = new MetadataImpl(deskName, Environment.get());
			RecordTableModel rtm=Environment.get()
						.getRecordTableModelFactory().getRecordTableModel(deskName,
								Environment.get(), null);
			rtm.metadataChanged(meta);
			add_rows(rtm,100,deskName);
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

/**
 * login must come first because pokus_web reads the properties it loads; factory resources are
 * released before the forced exit.
 */
public static void main(String[] args) {
	login();
	pokus_web();
	Environment.get().getRecordTableModelFactory().releaseResources();
	System.exit(0);
}
}
