/*
 * A process-wide singleton map from a find-row query key to the unique key that was found, with no
 * eviction or size limit.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.util.HashMap;

class FindRowCache
{
  private static FindRowCache instance = new FindRowCache();
  
  public static FindRowCache get()
  {
    return instance;
  }
  
  private HashMap map = new HashMap();
  
  private FindRowCache()
  {
  }
  
  public PlaantUniqueKey get(FindRowKey key)
  {
    return (PlaantUniqueKey) map.get(key);
  }
  
  public void put(FindRowKey key, PlaantUniqueKey puk)
  {
    map.put(key, puk);
  }
}
