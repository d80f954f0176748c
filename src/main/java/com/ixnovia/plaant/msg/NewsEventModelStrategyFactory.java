/*
 * Builds the NewsEventModelStrategy named by a system property through reflection, falling back to
 * DefaultNewsEventModelStrategy, and hands out one shared factory instance.
 */
package com.ixnovia.plaant.msg;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.ui.table.impl.DefaultNewsEventModelStrategy;

import java.lang.reflect.Constructor;

public class NewsEventModelStrategyFactory
{
	/**
	 * The property key is the strategy class name plus ".class", i.e.
	 * "com.ixnovia.plaant.msg.NewsEventModelStrategy.class".
	 */
	public static final String STRATEGY_CLASS=NewsEventModelStrategy.class.getName()+".class";
	public static final String DEFAULT_IMPLEMENTATION=DefaultNewsEventModelStrategy.class.getName();
	protected static NewsEventModelStrategyFactory _instance;
	
	public NewsEventModelStrategy newStrategy(RecordTableModel recTableModel, Environment environment) throws Exception
	{
		String clazzName=System.getProperty(STRATEGY_CLASS,DEFAULT_IMPLEMENTATION);
		
		Class clazz=Class.forName(clazzName);
		
		// The chosen class needs a public constructor of exactly (RecordTableModel, Environment);
		// lookup, instantiation and cast failures propagate to the caller.
		Constructor constructor=clazz.getConstructor(new Class[]{RecordTableModel.class,Environment.class});
		
		return (NewsEventModelStrategy)constructor.newInstance(new Object[]{recTableModel,environment});
	}
	
	
	public static synchronized NewsEventModelStrategyFactory getInstance()
	{
		if(_instance==null)
			_instance=new NewsEventModelStrategyFactory();
		
		return _instance;
	}
}
