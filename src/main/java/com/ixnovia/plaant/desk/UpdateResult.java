package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.desk.container.MessageQueue;
import com.ixnovia.plaant.desk.result.ResultCommand;
import com.ixnovia.plaant.desk.result.ResultFilter;
import com.ixnovia.plaant.msg.NewsEvent;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Result object of an update, kept together with the message queue collected for it.
 */
public class UpdateResult implements Serializable {

	private Object result;
	private MessageQueue messages;
	
	
	public UpdateResult(Object res, MessageQueue messages) {
		result = res;
		this.messages = messages;
	}

	public Object getResult() {
		return result;
	}
	
	public MessageQueue getMessages() {
		return messages;
	}
	
	public void setResult(Object result) {
		this.result = result;
	}
	
	/**
	 * Iterates on messages filtered by <code>filter</code>, calling <code>command</code>.process(...) on each event accepted by the filter.
	 * @param filter The filter that will be used to accept or reject an element.
	 * @param command The command to use on each element selected by the filter.
	 */
	public void accept(ResultFilter filter, ResultCommand command) {
		// Every queued message must be a NewsEvent or the cast throws ClassCastException. Events
		// are visited in the queue iterator's order.
		Iterator i = messages.messagesIterator();
		while (i.hasNext()) {
			NewsEvent e = (NewsEvent) i.next();
			if (filter.accepts(e)) {
				command.process(e);
			}
		}
		
	}

	
}
