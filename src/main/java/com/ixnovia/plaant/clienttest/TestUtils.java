/*
 * Contract for a test helper that exposes a database browser and a timing recorder, sets per-run
 * options like those the GUI copies onto each client, and parses one desk's objects.
 */
package com.ixnovia.plaant.clienttest;

import com.ixnovia.plaant.DbBrowser;

public interface TestUtils	{

  public abstract DbBrowser getBrowser();

  public abstract TimeSniffer getTimeSniffer();

  public abstract void setInsert(boolean ins);
  public abstract void setUpdate(boolean ins);
  public abstract void setDelete(boolean ins);
  public abstract void setLights(boolean ins);
  public abstract void setReads(boolean ins);
  public abstract void setThreadName(String ins);
  public abstract void setHttpHost(String ins);
  public abstract void setHttpPath(String ins);
  public abstract void setHttpPort(String ins);
  public abstract void setHowManyRecords(int ins);

  public abstract void parse_dbobj(String deskname);

}
