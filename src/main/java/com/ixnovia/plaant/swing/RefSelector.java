/*
 * Keeps a stack of pending selection listeners, each paired with a desk name in a parallel stack,
 * plus a selecting flag. Firing delivers the event only to the most recently added listener, then
 * removes that listener and its desk name. Listeners are therefore served last-in, first-out, and
 * each gets at most one event.
 */
package com.ixnovia.plaant.swing;

import java.util.Stack;

public class RefSelector
{
    Stack listeners;
    Stack listenersDesks;
    boolean selecting;

    public void addRecordSelectedListener(RecordSelectedListener listener, String deskName)
    {
        if (listeners == null)
        {
            listeners = new Stack();
            listenersDesks = new Stack();
        }
        listeners.push(listener);
        listenersDesks.push(deskName);
    }


    public void removeRecordSelectedListener(RecordSelectedListener listener)
    {
        
    }

    /**
     * Throws if no listener has ever been added, since the stacks are created lazily, and also
     * once every listener has been fired.
     */
    public String peekDeskName()
    {
    	return (String)listenersDesks.peek();
    }
    
    public void fireRecordSelected(RecordSelectedEvent evt)
    {
        if (listeners == null || listeners.size() == 0)
            return;
            
        RecordSelectedListener l = (RecordSelectedListener)listeners.pop();
        
        l.recordSelected(evt);
        listenersDesks.pop();
    }

    public boolean noMoreListener()
    {
        return (listeners == null || listeners.size() == 0);
    }

    public void setSelecting(boolean sel)
    {
    	selecting = sel;
    }
    
    public boolean isSelecting()
    {
    	return selecting;
    }
    
}
