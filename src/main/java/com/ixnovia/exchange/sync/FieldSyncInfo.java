package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.Datatypes;
import com.ixnovia.plaant.sync.Domain;

import java.io.Serializable;

/**
 * Identifikuje {@link com.ixnovia.plaant.sync.Field} pro sychronizaci. Instance teto tridy 
 * nesou pouze malou cast metainformaci o sloupci.
 * 
 */
public interface FieldSyncInfo extends Serializable {
  
  /**
   * Typ sloupecku: 0 .. {@link com.ixnovia.plaant.sync.SimpleField},
   * 1 .. {@link com.ixnovia.plaant.sync.ReferenceField},
   * 2 .. {@link com.ixnovia.plaant.sync.TableField},
   * 3 .. {@link com.ixnovia.plaant.sync.CompositeField}
   * @return typ sloupecku
   */
  public int getType();
  /**
   * @return {@link Domain} ve kterem sloupec lezi
   */
  public Domain getDomain();

  /**
   * Vraci nazev sloupce (bez domeny)
   * @return nazev sloupce (bez domeny)
   */
  public String getLocalName();

  /**
   * Vraci TRUE pokud je sloupecek urcen k transientnimu prenosu hodnot.
   * 
   * @return TRUE v pripade, ze sloupecek je urcen k transientnimu prenosu hodnot
   */
  public boolean isTransient();  
  /**
   * Vraci datovy typ. Pouze pro typ 0 .. {@link com.ixnovia.plaant.sync.SimpleField}
   * @return samotny datovy typ
   */
  public Datatypes.Datatype getDataType();
  /**
   * DOMENA, na kterou se ODKAZUJE. 
   * Vraci nenulovou hodnotu pro typy:
   * <ul>
   *   <li>1 .. {@link com.ixnovia.plaant.sync.ReferenceField}</li> 
   *   <li>2 .. {@link com.ixnovia.plaant.sync.TableField}</li>
   *   <li>3 .. {@link com.ixnovia.plaant.sync.CompositeField}</li>
   * </ul>
   * 
   * @return DOMENA, na kterou se ODKAZUJE
   */
  public Domain getReferencedDomain();
}
