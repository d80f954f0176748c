package com.ixnovia.exchange.sync.fieldinfo;

import com.ixnovia.exchange.sync.FieldSyncInfo;
import com.ixnovia.plaant.sync.Domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Ulozeni instanci {@link FieldSyncInfo} pro kazdou domenu.
 * 
 */
public class FieldSyncInfoCache {
  /** Mapa domena (QName) -> mapa sloupcu (local name) -> {@link FieldSyncInfo} */
  private Map<String/*domainQName*/, Map<String/*fieldLocalName*/, FieldSyncInfo>> map = new HashMap<String, Map<String, FieldSyncInfo>>();
  
  /**
   * Vrati mapu sloupcu dane domeny
   * 
   * @param qnameDomain
   *          {@link Domain#getQName()}, ke kteremu hledame jednotlive sloupecky
   * @return mapa sloupcu domeny nebo NULL
   */
  private Map<String, FieldSyncInfo> getFieldMap(String qnameDomain) {
    // Returns null for a domain with no fields added. Entries are never removed, so once a domain
    // appears it stays.
    return map.get(qnameDomain);
  }
  
  /**
   * Vlozi (pripadne prepise) zaznam
   * 
   * @param fieldSyncInfo
   *          {@link FieldSyncInfo}, ktery bude vlozen do cache.
   * @return Pokud uz byl jednou vkladan, prepise ho a vrati jeho starou hodnotu. Pokud se vklada poprve
   *         navrati NULL
   */
  public FieldSyncInfo addFieldSyncInfo(FieldSyncInfo fieldSyncInfo) {
    final Domain domain = fieldSyncInfo.getDomain();
    // Keyed by QName string, not by the Domain object. Distinct Domain instances with the same
    // QName share one field map. A null domain throws NullPointerException.
    final String domainQName = domain.getQName();

    Map<String, FieldSyncInfo> fieldMap = getFieldMap(domainQName);

    if (fieldMap == null) {
      fieldMap = new HashMap<String, FieldSyncInfo>();
      map.put(domainQName, fieldMap);
    }

    // A second info with the same domain QName and local name replaces the first, and the old one
    // is returned.
    return fieldMap.put(fieldSyncInfo.getLocalName(), fieldSyncInfo);
  }
  
  /**
   * Je domena v cache?
   * 
   * @param qDomainName
   *          QName domeny
   * @return TRUE v pripade, ze cache obsahuje sloupce teto domeny
   */
  public boolean contains(String qDomainName) {
    return getFieldMap(qDomainName) != null;
  }

  /**
   * Je domena v cache?
   * 
   * @param domain
   *          domena
   * @return TRUE v pripade, ze cache obsahuje sloupce teto domeny
   */
  public boolean contains(Domain domain) {
    return contains(domain.getQName());
  }
  
  /**
   * Globalni getter.
   * 
   * @param qDomainName
   *          {@link Domain#getQName()} domeny, ke ktere se hleda zaregistrovane pole
   * @param fieldName
   *          local name sloupce, ke kteremu je hledan {@link FieldSyncInfo} 
   * @return prislusna instance {@link FieldSyncInfo} nebo NULL, pokud neni zaregistrovana
   */
  public FieldSyncInfo getFieldSyncInfo(String qDomainName, String fieldName) 
  {
    final Map<String, FieldSyncInfo> fieldMap = getFieldMap(qDomainName);
    // An unknown domain and an unknown field in a known domain both give null.
    if (fieldMap == null) {
      return null;
    }
    return fieldMap.get(fieldName);
  }

  /**
   * Globalni getter.
   * 
   * @param domain
   *          domena {@link Domain}, ke ktere se hleda instance {@link FieldSyncInfo}
   * @param fieldName
   *          local name sloupce, ke kteremu je hledan {@link FieldSyncInfo}
   * @return prislusna instance {@link FieldSyncInfo} nebo NULL, pokud neni zaregistrovana
   */
  public FieldSyncInfo getFieldSyncInfo(Domain domain, String fieldName) {
    return getFieldSyncInfo(domain.getQName(), fieldName);
  } 
}
