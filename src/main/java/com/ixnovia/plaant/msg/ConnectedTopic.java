package com.ixnovia.plaant.msg;

import javax.jms.Topic;
import javax.jms.TopicConnection;

/**
 * JMS Helper class for topic messages published from one
 * Plaant client to all other Plaant clients.
 */ 

public final class ConnectedTopic
{
	public Topic topic;
	public TopicConnection topicConnection;
	
	
	
	ConnectedTopic()
	{}
}
