package com.ixnovia.plaant;

import com.ixnovia.model.Stamp;
import com.ixnovia.plaant.desk.GroupInfo;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.util.Collection;

/**
 <p>This class holds one record while used on GUI special object.
 <p>RecordConnector holds a collection of FieldConnector objects.
   * @see FieldConnector
 */
public interface RecordConnector {

  /**
   * Looks up a field by the id that FieldConnector.getId returns.
   */
  FieldConnector getFieldConnector(String fieldID);

  void addFieldConnector(FieldConnector fc);

  Collection getFields();

  void clearFields();

  /**
   * Gives the record the Environment it works in; Environment also resolves connectors by primary
   * key.
   */
  void setEnvironment(Environment env);

  /**
   * Public, so a record can be copied through the interface; implementations may refuse.
   */
  Object clone() throws CloneNotSupportedException;
  
  GroupInfo getGroupInfo();
  
  void setGroupInfo(GroupInfo groupInfo);
  
  boolean isGrouped();

  void setPrimaryKey(PlaantUniqueKey key);
  
  PlaantUniqueKey getPrimaryKey();
  
  void setRowRepresentative(String rrep);
  
  String getRowRepresentative();
  
  void setStamp(Stamp stamp);
  
  Stamp getStamp();
  
  void putProperty(Object key, Object property);
  
  Object getProperty(Object key);
};
