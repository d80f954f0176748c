/*
 * Container operations for desk records. It links records to one another through main flags and
 * owner references, gives access to the error map and message queue, and maps keys to
 * PlaantUniqueKey and class names to object definitions. It fires create, update and delete
 * triggers, each returning a container, and reports which triggers and which entity object are
 * defined.
 */
package com.ixnovia.plaant.desk.container;

import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.DeskEJB;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;

public interface PlaantContainer extends Container {

  void adjustMainFlag(String fromDomain, String thisDomain, PlaantUniqueKey pk);

  void adjustMainFlag(String thisDomain, String fieldName, PlaantUniqueKey thisPk, PlaantUniqueKey clientOldPk);

  void createOwnerReference(Record oldRec, String owningDeskName, String pkDstClassId, Record record1);

  void createReference(String oldFieldName, Record oldRec, Record record1);

  void removeOwnerReference(Record oldRec, String owningDeskName, String pkDstClassId, Record record1);

  ErrorsMap getErrors();

  void adjustOwnerReference(PlaantUniqueKey oldPk, String toDeskName, PlaantUniqueKey dstPk);

  MessageQueue getMessages();

  PlaantUniqueKey getPk(UniqueKey pk);

  DbObject lookUpDbObject(String className);

  void setTraversingContainer(Container container);

  Container fireCreateTrigger(Record rec) throws ApplicationErrorException;

  Container fireDeleteTrigger(Record rec) throws ApplicationErrorException;

  Container fireUpdateTrigger(Record rec) throws ApplicationErrorException;

  public DeskEJB getWrappedDeskEJB();

  /**
   * These flags allow a caller to check whether a trigger is defined before firing it.
   */
  public boolean isEntityObjectDefined();

  public boolean isCreateTriggerDefined();

  public boolean isCreateLocalTriggerDefined();

  public boolean isUpdateTriggerDefined();

  public boolean isDeleteTriggerDefined();

}
