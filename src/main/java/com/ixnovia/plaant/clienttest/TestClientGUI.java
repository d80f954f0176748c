/*
 * Swing front end that launches a chosen number of concurrent test clients against one desk, waits
 * for them to end, and writes their timing averages to a text file. The constructor builds the
 * fixed layout through jbInit, and prepare must run after it, because it writes the server host,
 * port and path into those text fields and fills the desk combo from the desk tree. The Run and
 * Run WEB buttons both call runClients, which reads every option straight from the widgets. Run
 * WEB first fills the shared static fieldsCol with the selected desk's string and integer fields.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.util.Log;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.tree.DefaultMutableTreeNode;

public class TestClientGUI extends JFrame {

  /**
   * Desk names gathered by process_node in tree order, then copied into jCombo by prepare; it is
   * only appended to, never cleared.
   */
  Vector desky=new Vector();

	JLabel jLabel1 = new JLabel();
	JTextField jTextField1 = new JTextField();
	JTextField jTextField3 = new JTextField();
	JTextField jTextField4 = new JTextField();
	JTextField jTextField5 = new JTextField();
	JTextField jTextField6 = new JTextField();
	JComboBox jCombo = new JComboBox();
	JLabel jLabel2 = new JLabel();
	JTextField jTextField2 = new JTextField();
	JCheckBox jCheckBox1 = new JCheckBox();
	JCheckBox jCheckBox2 = new JCheckBox();
	JCheckBox jCheckBox3 = new JCheckBox();
	JCheckBox jCheckBox4 = new JCheckBox();
	JCheckBox jCheckBox5 = new JCheckBox();
	JToggleButton jToggleButton1 = new JToggleButton();
	JToggleButton jToggleButton2 = new JToggleButton();
	JToggleButton jToggleButton3 = new JToggleButton();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JLabel jLabel7 = new JLabel();
	JLabel jLabel8 = new JLabel();
	JLabel jLabel9 = new JLabel();
	JLabel jLabel10 = new JLabel();
	JLabel jLabel11 = new JLabel();
	JLabel jLabel12 = new JLabel();
	JLabel jLabel13 = new JLabel();
	JLabel jLabel14 = new JLabel();
	/**
	 * Fallback server location, kept unless prepare can parse a replacement from the property
	 * file.
	 */
	private String URLhost="127.0.0.1";
	private String URLport="80";
	private String URLpath="/plaant-test/apl/";
	/**
	 * Aggregate of per-client averages, created anew at the end of each runClients call.
	 */
	private TimeSniffer timeSniff=null;

/**
 * Static, so it is shared by every instance; Run WEB clears and refills it before each run.
 */
public static Collection fieldsCol=new ArrayList();

	public TestClientGUI() {
		try {
	  jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

  /**
   * Walks the children of nod depth first, but not nod itself: group nodes are descended into and
   * desk nodes add their name to desky. Nodes of any other type are ignored, and every user object
   * must be a CatalogNode or the cast fails.
   */
  private void process_node(DefaultMutableTreeNode nod) {
	Enumeration en = nod.children();
	while(en.hasMoreElements()) {
	  DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)en.nextElement();
	  CatalogNode node = (CatalogNode)treeNode.getUserObject();
	  if(node.getType().equalsIgnoreCase("group")) {
		process_node(treeNode);
	  }
	  if(node.getType().equalsIgnoreCase("desk")) {
		desky.add(new String(node.getName()));
	  }
	}
  }

	private void prepare() {
	  // Without this system property, which main copies in from testClient.properties, the default
	  // host, port and path stay in place.
	  if (System.getProperty("plaant.property.file") != null) {
		  Properties props = new Properties();
		  FileInputStream in = null;
		  try {
			  in = new FileInputStream(
			  new File(System.getProperty("plaant.property.file")));
			  props.load(in);
		  }
		  catch (Exception ex) {
			  Log.err(ex);
		  }
		  finally {
			  if (in != null) {
				  try { in.close(); } catch (IOException ex) { Log.err(ex); }
			  }
		  }
		  // derive port, host and path from the login config URL
		  String URL = props.getProperty("java.security.auth.login.config", "");
		  int start=URL.indexOf(":",7)+1;
		  int stop=URL.indexOf("/",start);
		  if ((start<stop)&&(start>1)){
			  this.URLport=URL.substring(start,stop);
		  }
		  // Same example: the host runs from index 7 up to the ':' at 11, giving "host". With no
		  // ':' the host ends at the next '/'.
		  start=URL.indexOf("http://")+"http://".length();
		  stop=URL.indexOf(":",start);
		  if (stop<1){
			  stop=URL.indexOf("/",start);
		  }
		  if (start<stop){
				this.URLhost=URL.substring(start,stop);
			}
		  // The path is the text from the first '/' after the host up to "simple.conf", with
		  // "apl/" added, so "/app/" becomes "/app/apl/". For an empty value stop is -1, and this
		  // block is skipped.
		  if (stop>0){
		  start=URL.indexOf("/",stop);
			stop=URL.indexOf("simple.conf",start);
		  if ((start>=0)&&(stop>=start)){
			  this.URLpath=URL.substring(start,stop)+"apl/";
		  }
		  }
	  }
	  this.jTextField5.setText(this.URLpath);
	  this.jTextField4.setText(this.URLhost);
	  this.jTextField6.setText(this.URLport);

	  TestUtilsSwing tu=new TestUtilsSwing();
	  try{
	  // A failure to read the tree is only printed, which leaves the desk combo empty.
	  process_node((DefaultMutableTreeNode) tu.getBrowser().getDeskTree());
	  }catch (Exception ex){
		ex.printStackTrace();
	  }
	  //load desk names
	  for (int i=0;i<desky.size();i++){
		jCombo.addItem(desky.elementAt(i));
	  }
	}


  /**
   * Copies testClient.properties from the working directory into the system properties before the
   * frame exists, so prepare can find plaant.property.file. If the file cannot be opened, fis
   * stays null, load throws, and the program goes on with no extra properties.
   */
  public static void main(String[] args) {
	Properties prop=new Properties();
	File fil=new File("testClient.properties");
	FileInputStream fis=null;
	try{
	 fis=new FileInputStream(fil);
	 }catch (Exception ex){
		ex.printStackTrace();
	 }
	try{
	  prop.load(fis);
	}catch(Exception ex){
	  ex.printStackTrace();
	}finally{
	  if (fis!=null){
		try{ fis.close(); }catch(IOException ex){ ex.printStackTrace(); }
	  }
	}
	System.getProperties().putAll(prop);

	TestClientGUI frame1 = new TestClientGUI();
	frame1.setSize(450,250);
	frame1.setBounds(10,10,450,250);
	frame1.setResizable(false);
    frame1.prepare();
	frame1.show();

	frame1.addWindowListener(new WindowAdapter(){
		  public void windowClosing(WindowEvent e) {
			  System.exit(1);
		  }
		  });
  }
	/**
	 * The layout is null, so each component is placed only by its own bounds inside the fixed 450
	 * by 250 frame. A component that is not added to the content pane never appears.
	 */
	private void jbInit() throws Exception {
	  jLabel1.setText("Number of clients:");
		jLabel1.setBounds(new Rectangle(3, 9, 107, 17));
		getContentPane().setLayout(null);
		// Defaults are 3 clients and 5 records per client. runClients parses both fields as
		// integers.
		jTextField1.setText("3");
		jTextField1.setBounds(new Rectangle(118, 5, 50, 21));
		jTextField3.setText("TimeSniffResult.txt");
		jTextField3.setBounds(new Rectangle(118, 120, 320, 21));
		jCombo.setBounds(new Rectangle(118, 82, 320, 21));
		jLabel2.setText("How many records:");
		jLabel2.setBounds(new Rectangle(3, 36, 107, 17));
		jTextField2.setText("5");
		jTextField2.setBounds(new Rectangle(118, 32, 50, 21));
		jCheckBox1.setText("Insert");
		jCheckBox1.setBounds(new Rectangle(9, 66, 70, 30));
		jCheckBox2.setText("Delete");
		jCheckBox2.setBounds(new Rectangle(9, 87, 70, 30));
		jCheckBox3.setText("Update");
		jCheckBox3.setBounds(new Rectangle(9, 108, 70, 30));
		jCheckBox4.setText("Lights");
		jCheckBox4.setBounds(new Rectangle(9, 129, 70, 30));
		jCheckBox5.setText("Reads");
		jCheckBox5.setBounds(new Rectangle(9, 150, 70, 30));
		jLabel10.setText("Log file:");
		jLabel10.setBounds(new Rectangle(118, 104, 112, 17));
		jLabel11.setText("Http host:");
		jLabel11.setBounds(new Rectangle(118, 144, 112, 17));
		jTextField4.setBounds(new Rectangle(118, 160, 100, 21));
		jLabel14.setText("Port:");
		jLabel14.setBounds(new Rectangle(230, 144, 50, 17));
		jTextField6.setBounds(new Rectangle(230, 160, 50, 21));
		jLabel12.setText("Http path:");
		jLabel12.setBounds(new Rectangle(300, 144, 112, 17));
		jLabel13.setText("Desk:");
		jLabel13.setBounds(new Rectangle(118, 64, 112, 17));
		jTextField5.setBounds(new Rectangle(300, 160, 130, 21));
		jToggleButton1.setText("Run");
		jToggleButton1.setBounds(new Rectangle(9, 190, 90, 25));
		jToggleButton1.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  jToggleButton1_actionPerformed(e);
		  }
		});
		jToggleButton2.setText("Restore defaults");
		jToggleButton2.setBounds(new Rectangle(150, 190, 150, 25));
		jToggleButton2.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  jToggleButton2_actionPerformed(e);
		  }
		});
		jToggleButton3.setText("Run WEB");
		jToggleButton3.setBounds(new Rectangle(345, 190, 90, 25));
		jToggleButton3.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  jToggleButton3_actionPerformed(e);
		  }
		});
		jLabel3.setText("Time started:");
		jLabel3.setBounds(new Rectangle(195, 2, 86, 17));
		// jLabel4, jLabel6 and jLabel8 later show the start time, the finish time and the
		// duration, all in milliseconds.
		jLabel4.setText("0");
		jLabel4.setBounds(new Rectangle(278, 2, 200, 17));
		jLabel5.setText("Time finished:");
		jLabel5.setBounds(new Rectangle(195, 20, 86, 17));
		jLabel6.setText("0");
		jLabel6.setBounds(new Rectangle(278, 20, 200, 17));
		jLabel7.setText("Duration:");
		jLabel7.setBounds(new Rectangle(195, 38, 86, 17));
		jLabel8.setText("0");
		jLabel8.setBounds(new Rectangle(278, 38, 200, 17));
		this.setTitle("Plaant test client");
		getContentPane().add(jLabel1, null);
		getContentPane().add(jTextField1, null);
		getContentPane().add(jTextField4, null);
		getContentPane().add(jTextField5, null);
		getContentPane().add(jTextField6, null);
		getContentPane().add(jLabel2, null);
		getContentPane().add(jTextField2, null);
		getContentPane().add(jTextField3, null);
		getContentPane().add(jCombo, null);
		getContentPane().add(jLabel3, null);
		getContentPane().add(jLabel5, null);
		getContentPane().add(jLabel6, null);
		getContentPane().add(jLabel7, null);
		getContentPane().add(jLabel4, null);
		getContentPane().add(jLabel8, null);
		getContentPane().add(jLabel10, null);
		getContentPane().add(jLabel11, null);
		getContentPane().add(jLabel12, null);
		getContentPane().add(jLabel13, null);
		getContentPane().add(jLabel14, null);
		getContentPane().add(jCheckBox4, null);
		getContentPane().add(jCheckBox1, null);
		getContentPane().add(jCheckBox2, null);
		getContentPane().add(jCheckBox3, null);
		getContentPane().add(jCheckBox5, null);
		getContentPane().add(jToggleButton2, null);
		getContentPane().add(jToggleButton1, null);
		getContentPane().add(jToggleButton3, null);
	}

	/**
	 * Collects the selected desk's fields before the run. Only fields whose type reads "string" or
	 * "integer", ignoring case, become Sloupec entries, and all other types are skipped. The
	 * button stays disabled until runClients returns, which happens only after every client has
	 * ended.
	 */
	void jToggleButton3_actionPerformed(ActionEvent e) {
		jToggleButton3.enable(false);
		String deskName=(String)jCombo.getSelectedItem();
		TestUtilsSwing tu=new TestUtilsSwing();
		// Clearing first keeps fields from an earlier desk out of this run.
		fieldsCol.clear();
		try{
			Iterator sloupce=(tu.getBrowser().getFields(deskName)).iterator();
			while(sloupce.hasNext()){
				DbField dbf=(DbField)sloupce.next();
				if (dbf.getType().toString().equalsIgnoreCase("string")){
					  Sloupec pomsl=new Sloupec(dbf.getName(),"string");

					fieldsCol.add(pomsl);
				}
				if (dbf.getType().toString().equalsIgnoreCase("integer")){
					Sloupec pomsl=new Sloupec(dbf.getName(),"integer");

					fieldsCol.add(pomsl);
				}
			}
		}catch (Exception ex){ex.printStackTrace();}
		try{
			runClients(true);
		}finally{
			jToggleButton3.enable(true);
		}
	}
	/**
	 * Creates one TestClient per requested client, copies the current widget settings into each,
	 * starts them all, then polls once a second until none is alive. After that it writes
	 * per-event averages to the log file. A non-numeric client or record count throws
	 * NumberFormatException before any client starts.
	 */
	void runClients(boolean runWeb) {
		Date cas1=new Date();
		this.jLabel4.setText(String.valueOf(cas1.getTime()));
		int howMuch=Integer.valueOf(this.jTextField1.getText()).intValue();
		TestClient[] pole_klientu = new TestClient[howMuch];
		for (int x=0;x<howMuch;x++){
		  // Every client gets the total client count as its constructor argument and its own index
		  // as threadName.
		  pole_klientu[x]=new TestClient(String.valueOf(howMuch));
		  //parse how much records parameter
		  pole_klientu[x].howManyRecords=Integer.valueOf(this.jTextField2.getText()).intValue();
		  //parse insert parameter
		  pole_klientu[x].runInsert=this.jCheckBox1.isSelected();
		  //parse update parameter
		  pole_klientu[x].runUpdate=this.jCheckBox3.isSelected();
		  //parse delete parameter
		  pole_klientu[x].runDelete=this.jCheckBox2.isSelected();
		  //parse lights parameters
		  pole_klientu[x].runLights=this.jCheckBox4.isSelected();
		  //parse reads parameters
		  pole_klientu[x].runRead=this.jCheckBox5.isSelected();
		  pole_klientu[x].runWeb=runWeb;
		  //parse httphost, path & port
		  pole_klientu[x].httphost=this.jTextField4.getText();
		  pole_klientu[x].httppath=this.jTextField5.getText();
		  pole_klientu[x].httpport=this.jTextField6.getText();
		  pole_klientu[x].deskName=(String)this.jCombo.getSelectedItem();
		  pole_klientu[x].threadName=String.valueOf(x);
		  pole_klientu[x].start();
		}
		//czekam az klienti dojedou
		boolean konec=false;
		// When the count is 0 the array is empty, so the loop ends after the first one-second
		// sleep.
		while(!konec){
			try{
			  Thread.sleep(1000);
			}
			catch (Exception ex) {
			  ex.printStackTrace();
			}
			konec=true;
			for(int x=0;x<howMuch;x++){
			  try{
				if (pole_klientu[x].isAlive()){
				  konec=false;
				}
			  }
			  catch (Exception ex) {
				ex.printStackTrace();
			  }
			}
		}
		timeSniff=new TimeSniffer();


///zapsat casy do souboru
		File soubor=new File(this.jTextField3.getText());
		FileWriter fw=null;
		try{
		 fw=new FileWriter(soubor);
		}catch(Exception ex){
		  ex.printStackTrace();
		  // If the log file cannot be opened, the method returns here, so the finish and duration
		  // labels keep their old values.
		  return;
		}
		try{
		String prefix="";
		//logovani vystupu jednotlivych akci
		for(int event=0;event<15;event++){
		  prefix="";
		  fw.write("\nEvent - ");
		  switch (event){
			case 0: fw.write(prefix+"Login:");break;
			case 1: fw.write(prefix+"AddRow:");break;
			case 2: fw.write(prefix+"FillRow:");break;
			case 3: fw.write(prefix+"UpdateRow:");break;
			case 4: fw.write(prefix+"DeleteRow:");break;
			case 5: fw.write(prefix+"Get RecordConnector:");break;
			case 6: fw.write(prefix+"ReadRow:");break;
			case 7: fw.write(prefix+"Get RTM:");break;
			case 8: fw.write(prefix+"Get Socket:");break;
			case 9: fw.write(prefix+"Get Web form:");break;
			case 10: fw.write(prefix+"Send update web page:");break;
			case 11: fw.write(prefix+"Create row on web:");break;
			case 12: fw.write(prefix+"Set WEB selection:");break;
			case 13: fw.write(prefix+"Delete WEB selection:");break;
			case 14: fw.write(prefix+"Metadata changed:");break;
			default: fw.write(prefix+"Default:"+event);break;
		  }
		  for (int x=0;x<howMuch;x++){
			prefix="\n\t\t";
			  if ((pole_klientu[x].timeSniffer.getCountOfEvent(event))>0){
				pole_klientu[x].timeSniffer.getTimeofEvent(event);
				pole_klientu[x].timeSniffer.getCountOfEvent(event);
				// Integer average per client, for example a total of 250 over 3 runs gives 83.
				// Clients that never ran the event are skipped, so there is no division by zero.
				long cas=(pole_klientu[x].timeSniffer.getTimeofEvent(event))/(pole_klientu[x].timeSniffer.getCountOfEvent(event));
				fw.write(prefix+"Client:"+x+" Cas:"+(cas));
				fw.write(prefix+"\tRuns:"+pole_klientu[x].timeSniffer.getCountOfEvent(event));
				timeSniff.addTimeToEvent(event,cas);
			  }
		  }
		  fw.write("\n\t\t"+"Total:");
		  // Total is the aggregate's stored time divided by its count for this event, and it is
		  // written only when that count is positive. An event that no client ran gets an empty
		  // Total.
		  if ((timeSniff.getCountOfEvent(event))>0){ fw.write(""+(timeSniff.getTimeofEvent(event))/(timeSniff.getCountOfEvent(event)));
		  }
		}

		Date cas2=new Date();


		this.jLabel6.setText(String.valueOf(cas2.getTime()));
		// The duration covers client start-up, the wait and the file writing. For example, 1000 to
		// 4500 gives 3500.
		this.jLabel8.setText(String.valueOf(cas2.getTime()-cas1.getTime()));
		fw.write("\n\nTotal time: "+String.valueOf(cas2.getTime()-cas1.getTime()));
		fw.close();
		}
		catch (IOException ex) {
			Log.err("Error while writing into file");
		}
		finally {
			if (fw!=null) {
				try { fw.close(); } catch (IOException ex) { Log.err(ex); }
			}
		}
	}

	/**
	 * Resets the five check boxes, the counts, the host and the path. The port and log-file fields
	 * are left as they are.
	 */
	void jToggleButton2_actionPerformed(ActionEvent e) {
	  this.jCheckBox1.setSelected(true);
	  this.jCheckBox2.setSelected(true);
	  this.jCheckBox3.setSelected(true);
	  this.jCheckBox4.setSelected(true);
	  this.jCheckBox5.setSelected(true);
	  this.jTextField1.setText("3");
	  this.jTextField2.setText("5");
	  this.jTextField4.setText("192.168.168.111");
	  this.jTextField5.setText("/eskymo-app/apl");
	}

	/**
	 * Runs the clients in non-web mode and disables the button until every client has ended.
	 */
	void jToggleButton1_actionPerformed(ActionEvent e) {
		jToggleButton1.enable(false);
		try{
			runClients(false);
		}finally{
			jToggleButton1.enable(true);
		}
	}



}
