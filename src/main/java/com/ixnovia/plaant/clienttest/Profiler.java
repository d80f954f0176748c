/*
 * Accumulates elapsed wall-clock time and completed-run counts for ten numbered event kinds.
 * Callers pair startEvent and stopEvent on the same id, and totals and averages are read back per
 * id.
 */
package com.ixnovia.plaant.clienttest;

/** Simple clock class.
 */

public class Profiler
{
  public static final int LOGIN = 0;
  public static final int APPLY_METADATA = 1;
  public static final int READ = 2;
  public static final int ADD = 3;
  public static final int ADD_COMMIT = 4;
  public static final int UPDATE = 5;
  public static final int UPDATE_COMMIT = 6;
  public static final int DELETE = 7;
  public static final int DELETE_COMMIT = 8;
  public static final int INIT = 9;

  private static final int EVENT_COUNT = 10;

  private class ProfilerEvent {
	  private long eventTime = 0; 
	  private int eventCount;
	  public void addTime(long time) {
		  eventTime += time;
		  eventCount++;
	  }
	  public void removeTime(long time) {
		  eventTime -= time;		  
	  }
	  public long getTime() {
		  return eventTime;
	  }
	  public int getCount() {
		  return eventCount;
	  }
  }

  private ProfilerEvent[] events;

  /** Instantiates a Profiler
   */

  public Profiler()
  {
    initTimeEvents();
  }

  private void initTimeEvents() {
	  events = new ProfilerEvent[EVENT_COUNT];
	  for (int i = 0; i < EVENT_COUNT; i++) {
		  events[i] = new ProfilerEvent();
	  }
  }
  
  public long getEventTotalTime(int id) { 
	  return events[id].getTime();
  }
  
  public long getEventTime(int id) {
	  int cnt = getEventCount(id);
	  // Integer average, zero when no run has finished: 700 ms over 3 runs gives 233.
	  return cnt > 0 ? events[id].getTime() / cnt : 0;
  }
    
  public int getEventCount(int id) {
	  return events[id].getCount();
  }
  
  public void startEvent(int id) {
	  // Subtracting the start time and later adding the stop time leaves their difference: start
	  // 1000, stop 1250 adds 250 and counts one run. Ids outside 0 to 9 throw
	  // ArrayIndexOutOfBoundsException.
	  events[id].removeTime(System.currentTimeMillis());
  }
  
  public void stopEvent(int id) {
	  events[id].addTime(System.currentTimeMillis());
  }
  
}
