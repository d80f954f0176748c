/*
 * Thread that copies its public settings into either a web or a Swing TestUtils, chosen by runWeb,
 * then runs parse_dbobj on deskName. The fields are read only inside run, so they must be set
 * before start().
 */
package com.ixnovia.plaant.clienttest;

public class TestClient extends Thread {
	
	public boolean runInsert = true;
	public boolean runUpdate = true;
	public boolean runDelete = true;
	public boolean runLights = true;
	public boolean runRead = true;
	
	public boolean runWeb = false;
	public String httphost = "";
	public String httppath = "";
	public String httpport = "";

	
	public int howManyRecords = 5;
	public String deskName = "com.ixnovia.relief.common.CorpAuthor";
	
	public String threadName = "";
	
	/**
	 * Stays null until run starts; it then holds the TestUtils' sniffer for callers to read.
	 */
	public TimeSniffer timeSniffer = null; 
	
	public TestClient( String threadName ){
		super( threadName );
		this.threadName = threadName;
		
	}
	
	public void run(){
		
		TestUtils tu = null;
		if( runWeb )
			tu = new TestUtilsWeb();
		else
			tu = new TestUtilsSwing();
		timeSniffer = tu.getTimeSniffer();
		tu.setHowManyRecords( howManyRecords );
		tu.setInsert( runInsert );
		tu.setUpdate( runUpdate );
		tu.setDelete( runDelete );
		tu.setLights( runLights );
		tu.setReads( runRead );
		tu.setThreadName( threadName );
		tu.setHttpHost( httphost );
		tu.setHttpPath( httppath );
		tu.setHttpPort( httpport );

		tu.parse_dbobj(deskName);

	}
	
	

}
