/*
 * Runs one thread's load test against a desk through an ExternalContext and times each step in its
 * own TimeSniffer. The constructor logs in by creating an ExternalContextServer and fetching a
 * DbBrowser. parse_dbobj then builds Metadata for the desk, applies it to get a RecordsIterator,
 * and runs the read, insert, update and delete phases in that order. Each phase runs only if its
 * flag is set and handles at most howManyRecords rows. Read, update and delete all pull records
 * with nextRecord from that one iterator, while insert creates new records in a fresh domain.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.ExternalContext;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.businessFunctions.impl.ExternalContextServer;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class TestUtilsSwing implements TestUtils{

    private DbBrowser browser;

    private TimeSniffer timeSniffer = new TimeSniffer();;
    /**
     * Set once by login in the constructor; every phase creates, commits, removes or applies
     * metadata through it.
     */
    private ExternalContext ctx;

    //parametry spusteni testu (kvuli multithreadingu musi byt v 1: instanci tridy)
    private boolean runInsert = true;
    private boolean runUpdate = true;
    private boolean runDelete = true;
    private boolean runLights = true;
    private boolean runRead = true;
    private String threadName = "";
    /**
     * Rows per phase; read, update and delete lower it to the iterator's record count, while
     * insert uses it as given.
     */
    private int howManyRecords=5;
    private Environment env = null;

    //konecna implementace
    public DbBrowser getBrowser() { return browser;}
    public TimeSniffer getTimeSniffer() { return timeSniffer;}
    public void setInsert(boolean xinsert) { this.runInsert = xinsert;}
    public void setUpdate(boolean xupdate) { this.runUpdate = xupdate;}
    public void setDelete(boolean xdelete) { this.runDelete = xdelete;}
    public void setLights(boolean xlights) { this.runLights = xlights;}
    public void setReads(boolean xreads) { this.runRead = xreads;}
    public void setThreadName(String xthread) { this.threadName = xthread;}
    public void setHowManyRecords(int xrec) { this.howManyRecords = xrec;}
    /**
     * The HTTP settings have no effect in this variant, which never builds HTTP requests.
     */
    public void setHttpHost(String xhost) { }
    public void setHttpPath(String xpath) { }
    public void setHttpPort(String xport) { }

    public TestUtilsSwing() {
	super();
	this.login();
    }

    // implementace loginu pro swing
    private void login()
    {
	timeSniffer.startEvent(TimeSniffer.TS_LOGIN_EVENT);
	try {
	    ctx = new ExternalContextServer();

	} catch (NamingException e) {
	    // Each checked exception is logged, then rethrown as IllegalArgumentException with only
	    // its message, so construction fails and the cause stays only in the log.
	    Log.err(e);
	    throw new IllegalArgumentException(e.getMessage());
	} catch (CreateException e) {
	    Log.err(e);
	    throw new IllegalArgumentException(e.getMessage());
	} catch (RemoteException e) {
	    Log.err(e);
	    throw new IllegalArgumentException(e.getMessage());
	}
	timeSniffer.stopEvent(TimeSniffer.TS_LOGIN_EVENT);

        // The browser lookup comes after stopEvent, so it is not counted in the login time.
        browser = PlaantUtilities.getDbBrowser((Properties) null);
    }

    //cteni N radku
    private void read_rows(RecordsIterator rIt, int howMuch ) {
	int numRows = rIt.getRecordsCount();
	// Clamp so nextRecord is not called past the count; for example, 5 requested with 3 records
	// reads 3.
	if (numRows < howMuch)
	{
	    howMuch = numRows;
	}
	Object obj = null;
	for (int a = 0; a < howMuch; a++)
	{
	    // The timed span covers fetching the record and its fields array.
	    timeSniffer.startEvent(TimeSniffer.TS_READ_ROW_EVENT);
	    Record rec = null;
	    rec = rIt.nextRecord();
	    Field[] fields = rec.getFields();
	    timeSniffer.stopEvent(TimeSniffer.TS_READ_ROW_EVENT);
	    try
	    {
		Thread.yield();
	    }
	    catch (Exception ex)
	    {
		ex.printStackTrace();
	    }
	}
    }

    //pridavani novych radku na konec tabulky
    private void add_rows(int howMuch, String deskName ) {
    	int pridavany_radek = 0;
    	int rnumber = 0;

	Domain domain = new DomainImpl( deskName );
	ctx.addRootDomain( domain );

    	Record rec = null;
    	for (int x=0; x<howMuch; x++)
    	{
			timeSniffer.startEvent(TimeSniffer.TS_ADD_ROW_EVENT);
			try {
				rec = ctx.create( domain );
		    } catch (Exception ex) {
			    Log.err(ex);
			    // A failed create still stops the add timer so start and stop stay paired, then
			    // the row is skipped.
			    timeSniffer.stopEvent(TimeSniffer.TS_ADD_ROW_EVENT);
			    continue;
		    }
			timeSniffer.stopEvent(TimeSniffer.TS_ADD_ROW_EVENT);

			//metoda, ve ktere dochazi k nastaveni prislusnych tabulek a sloupcu
			try
			{
				fillRow(rec, deskName);
			}
			catch (Exception ex)
			{
				Log.err(ex);
			}

			try
			{
				Thread.yield();
			}
			catch (Exception ex)
			{
				Log.err(ex);
			}
		}
    	// One commit for all inserted rows, timed as an update. It sits outside any try, so a
    	// failing commit ends add_rows, and parse_dbobj logs it and skips update and delete.
    	timeSniffer.startEvent(TimeSniffer.TS_UPDATE_ROW_EVENT);
	    ctx.commit();
	    timeSniffer.stopEvent(TimeSniffer.TS_UPDATE_ROW_EVENT);

    }

  // vyplni textove a celociselne jednoduche fieldy zaznamu
  private void fillRow(Record rcon, String deskName) {
  timeSniffer.startEvent(TimeSniffer.TS_FILL_ROW_EVENT);
    Field[] sloupce = rcon.getFields();
    DbField dbf = null;
    for ( int i=0 ; i<sloupce.length ;i++ )
    {
    	// Only simple TEXT and INTEGER fields get values; every other field keeps what it had.
    	if (sloupce[i].getType() == Field.SIMPLE)
	{
    		if ( ((SimpleField)sloupce[i]).getDataType().equals( Datatypes.TEXT ) )
    			((SimpleField)sloupce[i]).setValue( getString(1) );
		if ( ((SimpleField)sloupce[i]).getDataType().equals(Datatypes.INTEGER))
			((SimpleField)sloupce[i]).setValue(getInt());
	}

    }
	timeSniffer.stopEvent(TimeSniffer.TS_FILL_ROW_EVENT);
	dbf = null;
	sloupce = null;
  }


    // updatovani N radku; vybira ctene ze zvoleneho vyberu
    private void update_rows(RecordsIterator rIt, int howMuch, String deskName ) {
	int numRows = rIt.getRecordsCount();
	if (numRows < howMuch)
	    {
		howMuch = numRows;
	    }
	for (int x=0; x<howMuch; x++)
	    {
		timeSniffer.startEvent(TimeSniffer.TS_GET_RECORD_CONNECTOR_EVENT);
		Record rec;
		try
		{
			rec = rIt.nextRecord();
		    timeSniffer.stopEvent(TimeSniffer.TS_GET_RECORD_CONNECTOR_EVENT);

            this.fillRow(rec,deskName );

            // Unlike add_rows, each updated row is committed on its own.
            timeSniffer.startEvent(TimeSniffer.TS_UPDATE_ROW_EVENT);
		    ctx.commit();

	    } catch (Exception ex) {
		Log.err(ex);
	    }
		timeSniffer.stopEvent(TimeSniffer.TS_UPDATE_ROW_EVENT);
	    try
	    {
		Thread.yield();
	    }
	    catch (Exception ex)
	    {
		ex.printStackTrace();
	    }
	    }
    }

    private void delete_rows(RecordsIterator rIt, int howMuch , String deskName ) {
	int numRows = rIt.getRecordsCount();
	if (numRows < howMuch)
	{
	    howMuch = numRows;
	}
	for (int x = 0; x < howMuch; x++)
	{
	    timeSniffer.startEvent(TimeSniffer.TS_DELETE_ROW_EVENT);
	    Record rec = null;
	    rec = rIt.nextRecord();

	    try
	    {
		// A failed remove is logged and the loop goes on to the next record.
		ctx.remove(rec);
	    }
	    catch (ApplicationErrorException e)
	    {
		Log.err(e);
	    }
	    timeSniffer.stopEvent(TimeSniffer.TS_DELETE_ROW_EVENT);
	    try
	    {
		Thread.yield();
	    }
	    catch (Exception ex)
	    {
		ex.printStackTrace();
	    }
	}
    }


    // zatim provizorni metody pro generovani retezcu
    private Object getString(int length)
    {
	Date datum = new Date();
	// Yields the millisecond clock plus the thread name, for example 123456 ( Thread : 2); the
	// length argument is not used.
	return datum.getTime()+" ( Thread : "+threadName+")";
  }

    private Object getInt()
    {
  	// A new Random seeded with the current milliseconds is built per call, so two calls in the
  	// same millisecond give the same number; it is returned as a String.
  	Random x = new Random( (new java.util.Date()).getTime() );
  	return String.valueOf(x.nextInt());
  }

    // hlavni volane metody

    public void parse_dbobj(String deskName)
    {
	try
	{
		// Only applying the metadata is timed, not creating it through the factory.
		Metadata newMetadata = (Metadata)ctx.getFactory(Metadata.class).create(deskName);
		timeSniffer.startEvent(TimeSniffer.TS_METADATA_CHANGED);
		RecordsIterator rIt = ctx.applyMetadata(newMetadata);
		timeSniffer.stopEvent(TimeSniffer.TS_METADATA_CHANGED);

	    if (runRead) {
		this.read_rows(rIt, howManyRecords );
	    }
	    if (runInsert) {
		    this.add_rows( howManyRecords, deskName );
	    }
	    if (runUpdate) {
	    	this.update_rows( rIt, howManyRecords, deskName );
	    }
	    if (runDelete) {
	    	this.delete_rows( rIt, howManyRecords, deskName );
	    }
	}
	catch (Exception ex)
	{
		Log.err(ex);
	}
    }

}
