package com.ixnovia.plaant;

/**
 * General messaging service of client envirenment. It can be used for showing messages to user.
 * Any visual component can be used for showing the messages.
 */
public interface Messenger {

	 void addMessage( String text );

	 /**
	  * The meaning of duration is left to the implementation; the no-op messenger in Environment
	  * ignores both forms.
	  */
	 void addMessage( String text, int duration );

}
