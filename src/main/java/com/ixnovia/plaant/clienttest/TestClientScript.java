/*
 * Runs one test from testClient.properties without showing a window. It builds a TestClientGUI but
 * never calls prepare, copies the property values into the widgets, runs the clients, releases the
 * record table model factory's resources and exits with status 0.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class TestClientScript {

  public static void main(String[] args) {
  //parsovat desku
  //parsovat Variables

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
	try{
	  if (fis!=null) fis.close();
	}catch(Exception ex){
	  ex.printStackTrace();
	}
  }


		TestClientGUI testGui=new TestClientGUI();
		testGui.jCombo.removeAllItems();
		// The combo is replaced by the single desk named in the file, so index 0 is always that
		// desk.
		testGui.jCombo.addItem(prop.getProperty("desk"));
		testGui.jCombo.setSelectedIndex(0);
		testGui.jTextField1.setText(prop.getProperty("clients"));
		testGui.jTextField2.setText(prop.getProperty("records"));
		testGui.jTextField3.setText(prop.getProperty("log"));
		testGui.jTextField4.setText(prop.getProperty("httphost"));
		testGui.jTextField5.setText(prop.getProperty("httppath"));
		testGui.jTextField6.setText(prop.getProperty("httpport"));

		// The keys insert, delete, update, lights, reads and web must all be present, because
		// equalsIgnoreCase is called on each value. Any value other than "true", ignoring case,
		// clears the box or selects non-web mode.
		if (prop.getProperty("insert").equalsIgnoreCase("true")){
		  testGui.jCheckBox1.setSelected(true);
		} else testGui.jCheckBox1.setSelected(false);

		if (prop.getProperty("delete").equalsIgnoreCase("true")){
		  testGui.jCheckBox2.setSelected(true);
		} else testGui.jCheckBox2.setSelected(false);

		if (prop.getProperty("update").equalsIgnoreCase("true")){
		  testGui.jCheckBox3.setSelected(true);
		} else testGui.jCheckBox3.setSelected(false);

		if (prop.getProperty("lights").equalsIgnoreCase("true")){
		  testGui.jCheckBox4.setSelected(true);
		} else testGui.jCheckBox4.setSelected(false);

		if (prop.getProperty("reads").equalsIgnoreCase("true")){
		  testGui.jCheckBox5.setSelected(true);
		} else testGui.jCheckBox5.setSelected(false);

		if (prop.getProperty("web").equalsIgnoreCase("true")){
		  testGui.runClients(true);
		} else   testGui.runClients(false);
		com.ixnovia.plaant.Environment.get().getRecordTableModelFactory().releaseResources();
		System.exit(0);
	}
}
