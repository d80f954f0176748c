/*
 * Brings the stored id counter for one named entry of the plaant_ids table in line with the
 * highest id found in a configured table. run checks the arguments and calls loadProperties, which
 * copies the configuration resource into the system properties; only after that can the
 * constructor read the connection and table settings from them. process queries max(id), then
 * processId reads the stored counter and inserts or updates it, changing nothing in test mode
 * while still printing what it would do.
 */
package com.ixnovia.development;

import com.ixnovia.util.Log;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class SynchronizeIdRecord {
	
	private String driver;
	private String url;
	private String name;
	private String password;
	private String tableToCheck;
	private String idKey;
	private boolean execute;
	public static final String CONF_FILE="SynchronizeIdRecord.properties";	

	/**
	 * Must run after loadProperties, because every setting is read from system properties; a
	 * missing key leaves its field null.
	 */
	public SynchronizeIdRecord()throws Exception{
		Properties props=System.getProperties();
		driver=props.getProperty("driver");
		url=props.getProperty("url");
		name=props.getProperty("login");
		password=props.getProperty("password");
		tableToCheck=props.getProperty("tableToCheck");
		idKey=props.getProperty("idKey");
	}
	
	/**
	 * Vypise se napoveda
	 */
	public static void usage(){
		Log.prn("Usage: java -classpath ... com.ixnovia.development.SynchronizeIdRecord [-t]");
		Log.prn("Options:");
		Log.prn(" -t only tests");
		System.exit(-1);
	}

	/**
	 * Urcuje, zda se provedou operace nad databazi (true) nebo se jen napocitaji id
	 */
	public void setExecute(boolean execute){
		this.execute=execute;
	}
	/**
	 * Reads the highest id of the checked table and synchronizes the id record with it.
	 */
	public void process()throws Exception{
		Connection conn=null;
		PreparedStatement stm=null;
	    ResultSet rs=null;
		try{
			
			conn=getConnection();
			if(!execute)System.out.println("Test mode only...");
			// On an empty table max(id) yields SQL NULL, which getInt turns into 0, so lastDeskId
			// stays 0.
			String sql="select max(id) from "+tableToCheck;
			stm=conn.prepareStatement(sql);
	        rs=stm.executeQuery();
			int lastDeskId=0;
			if(rs.next()){
				lastDeskId=rs.getInt(1);
			}
			System.out.println(tableToCheck+":Last id="+lastDeskId);
			processId(idKey,lastDeskId,conn);
			rs.close();
			stm.close();

		}
		catch(Exception ex){
			// Any failure, including one in processId, triggers a rollback attempt before the
			// exception is rethrown; finally closes the connection either way.
			try{
				if(conn!=null&&!conn.isClosed())conn.rollback();
			}
			catch(SQLException sex){Log.err(sex);}
			throw(ex);
		}
		finally{
			try{
				if(conn!=null&&!conn.isClosed())conn.close();
			}
			catch(SQLException ex){Log.err(ex);throw(ex);}
		}	
		
	}//process
		
	private Object processId(String deskName,int lastDeskId,Connection con)throws SQLException{
		
		String IDS_TABLE_NAME="plaant_ids";
		PreparedStatement stm=null;
	    ResultSet rs=null;
		Object retPK=null;
		int newPK=0;
		boolean needsUpdate=true;
		boolean updateMode=false;
		try{
			stm=con.prepareStatement("select id from "+IDS_TABLE_NAME+" where deskName=?");
			stm.setObject(1,deskName);
	        rs=stm.executeQuery();
	        if(rs.next()){
	        	Object genPK=rs.getObject(1);
	        	if(genPK instanceof Number)newPK=((Number)genPK).intValue();
	        	updateMode=true;
	        }
			// A missing row, a non-numeric value or a value of zero or less all count as invalid,
			// and newPK then starts from 1.
			boolean storedValid=newPK>0;
			if(newPK<=0)newPK=1;
			rs.close();rs=null;
			stm.close();stm=null;
			
			// In every branch the resulting id equals lastDeskId; the comparison only decides
			// whether a write is needed. Example: stored 50 and max 40 take the else branch and
			// update to 40; stored 40 and max 40 skip the write; no row and max 0 insert 0.
			if(lastDeskId>newPK){
				newPK=lastDeskId;
			}
			else if(lastDeskId==newPK&&storedValid){
				needsUpdate=false;
			}
			else {
				newPK=lastDeskId;
			}
			retPK=new Integer(newPK);
			if(updateMode){
				stm=con.prepareStatement("update "+IDS_TABLE_NAME+" set id=? where deskName=?");
				stm.setObject(1,retPK);
				stm.setObject(2,deskName);
				if(!needsUpdate)System.out.println("Nothing to update, id is OK");
				else System.out.println(IDS_TABLE_NAME+" updated:deskName="+deskName+",id="+retPK);
			}
			else{
				stm=con.prepareStatement("insert into "+IDS_TABLE_NAME+"(deskName,id) values(?,?)");
				stm.setObject(1,deskName);
				stm.setObject(2,retPK);
				System.out.println(IDS_TABLE_NAME+" created:deskName="+deskName+",id="+retPK);
			}
			// In test mode the statement is prepared and the message printed, but nothing reaches
			// the database.
			if(execute&&needsUpdate){
				stm.execute();
			}
			stm.close();
			stm=null;
			return retPK;
		}
		catch(SQLException sex){
			throw sex;
		}
	}

	
	
	private Connection getConnection()throws Exception{
		Class.forName(driver);
		return DriverManager.getConnection(url,name,password);
	}

	
	/**
	 * Accepts only the optional "-t" (test mode) argument.
	 */
	public static void run(String[] arg)throws Exception{
		// More than one argument, or any argument other than -t, ends the process through usage.
		if(arg.length>1)usage();
		boolean execute=true;
		for(int i=0;i<arg.length;i++){
			if("-t".equals(arg[i]))execute=false;
			else usage();
		}
		loadProperties();
		SynchronizeIdRecord sync=new SynchronizeIdRecord();
		sync.setExecute(execute);
		sync.process();
	}
	
    public static void loadProperties(){
    	try{
    		// If the resource is missing the stream is null, Properties.load throws, and the catch
    		// below reports it and exits.
    		InputStream in=SynchronizeIdRecord.class.getClassLoader().getResourceAsStream(CONF_FILE);
    		try{
    			System.getProperties().load(in);
    		}
    		finally{
    			if(in!=null)in.close();
    		}
    	}
    	catch(Exception e){
    		Log.err("Resource: '"+CONF_FILE+"' was not found.");
			System.exit(-1);
    	}
    }
    

	public static void main(String[] arg)	{
		try{
			run(arg);
		}
		catch(Exception ex){
			Log.err(ex);
			System.exit(-1);
		}
	}
	
	
}
