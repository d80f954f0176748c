/*
 * Base for strategies that apply a received NewsEvent to a RecordTableModel;
 * NewsEventModelStrategyFactory builds subclasses reflectively through a public (RecordTableModel,
 * Environment) constructor.
 */
package com.ixnovia.plaant.msg;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;

public abstract class NewsEventModelStrategy
{
	protected RecordTableModel recTableModel;
	protected Environment environment;
	
	public NewsEventModelStrategy(RecordTableModel model,Environment environment)
	{
		this.recTableModel=model;
		this.environment=environment;
	}

	public abstract void newMessage(NewsEvent event);
}
