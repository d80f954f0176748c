/*
 * Holds the settings for reaching the Plaant application: topic factory and topic names, an alias,
 * a project name, and a Properties set of JNDI environment entries. AbstractDbBrowserCall passes
 * getEnv() to InitialContext when it looks up the bean. The activity methods required by
 * ListenerConfigurator do no work: they return null streams, false flags and no tool.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.repository.ListenerConfigurator;

import java.awt.Component;
import java.io.InputStream;
import java.util.Properties;

public class JNDIConfig implements ListenerConfigurator {

	String topicFactory;
	String topic;
	/**
	 * getEnv() returns this same Properties object, so changes made through it alter this config,
	 * and later setEnv calls are seen by anyone already holding it.
	 */
	Properties env = new Properties();
	String alias;
	String project;
    
	public String getTopicFactory() {
		return topicFactory;
	}

	public void setTopicFactory(String topicFactory) {
		this.topicFactory = topicFactory;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}
	
	public void setEnv(String key, String value) {
		env.setProperty(key,value);
	}

	/**
	 * Returns null for a key that was never set.
	 */
	public String getEnv(String key) {
		return env.getProperty(key);
	}
	
	public Properties getEnv() {
		return env;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
	
	public InputStream getInputTemplate(Active target) throws ExecutableActivityException, MarshallingException {
		return null;
	}

	/**
	 * Returns null instead of a stream, and producesOutput below reports false to match.
	 */
	public InputStream execute(Active target, InputStream input) throws ExecutableActivityException, MarshallingException {
		return null;
	}

	public boolean requiresInput(Active target) {
		return false;
	}

	public boolean producesOutput(Active target) {
		return false;
	}

	public boolean requiresMarshalling() {
		return false;
	}

	public ActivityTool getActivityTool(Component parentComponent, ActivityEditor activityEditor) {
		return null;
	}

	public String getName() {
		return "Configuration";
	}

	public String getDescription() {
		return "Configures connection to Plaant application";
	}

	public String getId() {
		return "com.ixnovia.plaant.repository.config.Configuration";
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}
}
