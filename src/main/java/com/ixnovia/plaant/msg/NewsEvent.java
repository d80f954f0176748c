package com.ixnovia.plaant.msg;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.util.EventObject;

/**
 * JMS Messages objects used to broadcast Plaant database changes.
 * Messages can occur in three versions :
 * 
 * ROW_CREATE : new row/table-line created on the server. 
 * Only the PrimaryKey of the new row is navigable,
 * the row's data has to be reloaded from the database.
 * 
 * ROW_UPDATE : row updated on a Plaant client. 
 * All the row data is contained in this message and should be refreshed locally.
 * 
 * ROW_DELETE : row deleted.
 * @see com.ixnovia.plaant.msg.NewsEventModelStrategy
 * @see com.ixnovia.plaant.ui.table.impl.DefaultNewsEventModelStrategy
 */

public class NewsEvent extends EventObject implements Serializable, Cloneable
{
	static public final int ROW_CREATE = 1;
	static public final int ROW_UPDATE = 2;
	static public final int ROW_DELETE = 3;
	static public final int LOAD_PROJECT = 10;
	static public final int LOAD_REPORTS = 11;
	static public final int LOAD_SECURITY = 12;
	
	private int eventType;
	private PlaantUniqueKey eventSource;
	private PlaantUniqueKey transientKey;
	private PlaantUniqueKey ownerPK;
	private String ownerField;
	private int number;
	private long timestamp;
	/** Identifier of the user that made the change. */
	private String userUniqueIdentifier;

	
	public long getTimestamp()
	{
		return timestamp;
	}


	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}


	public NewsEvent(PlaantUniqueKey source)
	{
		super(source);
		eventSource = source;
	}
	
	public NewsEvent()
	{
		super(new Object());
		eventSource = null;
	}
	

	public void setEventType(int newEventType)
	{
		eventType = newEventType;
	}
	
	public int getEventType()
	{
		return eventType;
	}
	
	
	public Object getSource()
	{
		return eventSource;
	}
	
	
	public PlaantUniqueKey getPrimaryKey()
	{
		return eventSource;
	}



	public String toString()
	{
		return "NewsEvent - source:" + eventSource + ", type:" + eventType;
	}
	
	
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			Log.err(e);
			return null;
		}
	}
	
	public PlaantUniqueKey getOwnerPK()
	{
		return ownerPK;
	}
	
	public void setOwnerPK(PlaantUniqueKey aOwnerPK)
	{
		ownerPK = aOwnerPK;
	}
	
	public int getDeletedRowNumber()
	{
		return number;
	}
	
	public void setDeletedRowNumber(int aNumber)
	{
		number = aNumber;
	}

	public String getUserUniqueIdentifier()
	{
		return userUniqueIdentifier;
	}
	public void setUserUniqueIdentifier(String aUserKeyId)
	{
		userUniqueIdentifier = aUserKeyId;
	}


	public String getOwnerField()
	{
		return ownerField;
	}
	public void setOwnerField(String aOwnerField)
	{
		ownerField = aOwnerField;
	}


	public PlaantUniqueKey getTransientKey()
	{
		return transientKey;
	}


	public void setTransientKey(PlaantUniqueKey transientKey)
	{
		this.transientKey = transientKey;
	}
}
