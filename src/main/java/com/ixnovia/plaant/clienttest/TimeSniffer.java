/*
 * Accumulates elapsed milliseconds and a stop count per numeric event id. startEvent subtracts the
 * current clock from the event's total and stopEvent adds it back, so each start/stop pair adds
 * the span length: a start at 1000 and a stop at 1250 add 250. Events are created on first use of
 * an id and kept in one list that is searched linearly. There is no locking, and each test object
 * owns its own instance.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class TimeSniffer
{
	private class TimeEvent
	{
		private int eventId = -1;
		private long eventTime = 0;
		/**
		 * Raised only by addTime, so starts do not count, and each stop or addTimeToEvent call
		 * counts once.
		 */
		private int eventCount = 0;

		TimeEvent( int id ){
			this.eventId = id;
			this.eventTime = 0;
			this.eventCount = 0;
		}

		public void addTime( long time ) {
			this.eventTime += time;
			this.eventCount++;
		}

		public void removeTime( long time ) {
			this.eventTime -= time;
		}

		public long getTime() {
			return this.eventTime;
		}

		public int getCount() {
			return this.eventCount;
		}

		public int getId() {
			return this.eventId;
		}
	}

    public static final int TS_LOGIN_EVENT = 0;
    public static final int TS_ADD_ROW_EVENT = 1;
    public static final int TS_FILL_ROW_EVENT = 2;
    public static final int TS_UPDATE_ROW_EVENT = 3;
    public static final int TS_DELETE_ROW_EVENT = 4;
    public static final int TS_GET_RECORD_CONNECTOR_EVENT = 5;
    public static final int TS_READ_ROW_EVENT = 6;
    public static final int TS_GET_RECORD_TABLE_MODEL_EVENT = 7;
    public static final int TS_GET_SOCKET = 8;
    public static final int TS_GET_WEB_FORM = 9;
    public static final int TS_SEND_UPDATE_WEB_PAGE = 10;
    public static final int TS_CREATE_ROW_IN_WEB = 11;
    public static final int TS_SET_SELECTION = 12;
    public static final int TS_DELETE_ROW_IN_WEB = 13;
    public static final int TS_METADATA_CHANGED = 14;

    /**
     * Equal to the highest id defined above.
     */
    public static final int TS_MAX_EVENTS = 14;

    public Collection events = new ArrayList();

	//creates the new Time Event
	public TimeEvent initTimeEvent( int id ) {
		// Appends without checking for an existing id; a second entry for the same id is never
		// found by getTimeEvent, which returns the first match.
		TimeEvent newEvent = new TimeEvent(id);
		events.add( newEvent );
		return newEvent;
	}

	//gets the time event in events collection; if it does not exists creates it
	private TimeEvent getTimeEvent( int id ) {
		// Never returns null: an unknown id gets a new zeroed event.
		TimeEvent currentTE = null;
		for ( Iterator eventIter = this.events.iterator(); eventIter.hasNext(); )
		{
			currentTE = (TimeEvent) eventIter.next();
			if ( currentTE.eventId == id )
				return currentTE;
		}
		currentTE = this.initTimeEvent( id );
		return currentTE;
	}

	//adds the time to event
	public void addTimeToEvent( int id, long time ) {
		TimeEvent evt = this.getTimeEvent( id );
		if ( evt != null)
			evt.addTime( time );
		else
			Log.err( "Event not found (Event #:" + id + ")" );
	}

	//returns the time of the event
	public long getTimeofEvent( int id ) {
		// Read during an open span, the total still includes the subtracted start clock, so a
		// start at 1000 reads as -1000.
		TimeEvent evt = this.getTimeEvent( id );
		if ( evt != null)
			return evt.getTime();
		Log.err( "Event not found (Event #:" + id + ")" );
		return -1;
	}

	//returns the count of the events
	public int getCountOfEvent( int id ) {
		TimeEvent evt = this.getTimeEvent( id );
		if ( evt != null)
			return evt.getCount();
		Log.err( "Event not found (Event #:" + id + ")" );
		return -1;
	}

	//starts the event ( detracts the current time from the eventTime)
	public void startEvent( int id ) {
		TimeEvent evt = this.getTimeEvent( id );
		if ( evt != null )
			evt.removeTime( System.currentTimeMillis() );
		else
			Log.err( "Event not found (Event #:" + id + ")" );
	}

	//stops the event ( adds the current time to the eventTime )
	public void stopEvent( int id ) {
		// An unmatched stop adds the raw clock value to the total.
		TimeEvent evt = this.getTimeEvent( id );
		if ( evt != null )
			evt.addTime( System.currentTimeMillis() );
		else
			Log.err( "Event not found (Event #:" + id + ")" );
	}

}
