/*
 * Records named start and end events under integer ids and writes their durations to a text
 * report, using indentation to show nesting. A single shared instance is created when the class
 * loads, and a shutdown hook writes its report on exit. Recording and reporting do nothing unless
 * the system property plaant.timeMeter is "true", but getEventId hands out ids regardless.
 */
package com.ixnovia.development;

import com.ixnovia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**Mereni casu
 * Singleton
 */
public class TimeMeter{
	
	/**
	 * Start and end times keyed by event id; a repeated id overwrites the earlier time.
	 */
	private HashMap eventStartList=new HashMap();
	private HashMap eventEndList=new HashMap();
	/**
	 * Each entry is a list of id, info and START or END, kept in call order; the report walks this
	 * list.
	 */
	private Collection eventList=new ArrayList();
	private int evtCounter;
	public static final String DIR_NAME=System.getProperty("plaant.timeMeter.file.dir",".");
	public static final boolean USE="true".equals(System.getProperty("plaant.timeMeter","false"));
	
	private static TimeMeter instance;
	
	
	public TimeMeter(){}
	
	public int getEventId(){
		return (++evtCounter);
	}

	private void addEventStart(int evtId,String info,long time){

		Collection evt=new ArrayList();
		evt.add(new Integer(evtId));
		evt.add(info);
		evt.add("START");
		eventList.add(evt);
		eventStartList.put(new Integer(evtId),new Long(time));
		
	}
	public void addEventStart(int evtId,String info){
		if(!USE)return;
		addEventStart(evtId,info,System.currentTimeMillis());
	}

	private void addEventEnd(int evtId,String info,long time){

		Collection evt=new ArrayList();
		evt.add(new Integer(evtId));
		evt.add(info);
		evt.add("END");
		eventList.add(evt);
		eventEndList.put(new Integer(evtId),new Long(time));

		
	}
	public void addEventEnd(int evtId,String info){
		if(!USE)return;
		addEventEnd(evtId,info,System.currentTimeMillis());
	}

	public void printReport(String ext){
		if(!USE)return;
		File repFil=null;
		FileWriter fw=null;
		try{
			// With the default directory and an empty ext the file is TimeMeter.txt in the working
			// directory; an existing file is overwritten.
			repFil=new File(DIR_NAME+System.getProperty("file.separator")+"TimeMeter"+ext+".txt");
			fw=new FileWriter(repFil);
			
			fw.write("+++++++++++ TimeMeter Report START ++++++++++++++\n");
			long startTime=0,endTime=0,evtTime=0;
			Integer evtId=null;
			String info=null,type=null;
			StringBuffer sb=new StringBuffer();
			boolean first=true;
			for(Iterator itEvts=eventList.iterator();itEvts.hasNext();){
				Iterator itEvt=((Collection)itEvts.next()).iterator();
				evtId=(Integer)itEvt.next();
				info=(String)itEvt.next();
				type=(String)itEvt.next();
				// The duration pairs the id's start and end times whichever event line is being
				// printed, but only END lines show it.
				startTime=((Long)eventStartList.get(evtId)).longValue();
				Object et=eventEndList.get(evtId);
				if(et!=null){
					endTime=((Long)et).longValue();
					evtTime=endTime-startTime;
					// Indentation grows by one space before each START and shrinks after each END,
					// so start 1, start 2, end 2, end 1 prints " >1", "  >2", "  <2", " <1".
					if(type.equals("START")){
						sb.append(" ");
						  fw.write(sb.toString()+">" + ("") + evtId + ":" + info+"\n");
					}
					else{
						  fw.write(sb.toString()+"<" + ("") + evtId + ":" + info+":millis="+evtTime+"\n");
						if(sb.length()>0)sb.deleteCharAt(sb.length()-1);
					}
				}
				else{
					String errMsg="** START tag found, but END is missing, fix it in your source code!\n(" + evtId + ":" + info+")\nThe report generating has been stopped.\n";
					  fw.write(errMsg);
			    	break;
				}
			}
			fw.write("+++++++++++ TimeMeter Report END   ++++++++++++++");
		}
		catch(FileNotFoundException ex){
		Log.err(ex);
		}
		catch(Exception ex){
			Log.err(ex);
		}
		finally{
			try{
				if(fw!=null)fw.close();
				// Clearing here means each report covers only the events since the previous one,
				// so a later call with the same ext rewrites the file with just the header and
				// footer lines.
				eventStartList=new HashMap();
				eventEndList=new HashMap();
				eventList=new ArrayList();
			}
			catch(Exception ex){Log.err(ex);}
		}
	}
	

	
	/**
	 * Vraci instanci Timememteru
	 */
	public static TimeMeter get(){
		return instance;
	}
	
	protected void finalize()throws Throwable{
		super.finalize();
		Log.deb("!!!Finalizuji Timememter");
		printReport("");
	}

	static{
		// Writes a final report on exit (finalizers no longer run on exit since Java 11).
		instance=new TimeMeter();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				instance.printReport("");
			}
		});
	}
	
	
	
	
}//class timeMeter
