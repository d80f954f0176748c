/*
 * Extends Swing's TableModel with a record view: each row maps to a PlaantUniqueKey, and the model
 * is backed by a Desk. Callers convert between row indices and keys, obtain record and field
 * connectors, and create, copy, remove and update records. They also move the current row and
 * register RecordMediator and RecordTableModelListener observers. Owner and referrer keys, desk
 * names and field ids link a nested model to the model set through setOwnerRecordTableModel, and
 * the model carries Metadata and layer models.
 */
package com.ixnovia.plaant;

import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.DeskOwnerInfo;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.msg.NewsEventModelStrategy;
import com.ixnovia.plaant.swing.Table;
import com.ixnovia.plaant.ui.table.FormDataChangedEvent;
import com.ixnovia.plaant.ui.table.LayerModel;
import com.ixnovia.plaant.ui.table.RecordTableModelListener;

import java.util.Collection;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

public interface RecordTableModel extends TableModel
{
  public static final char SEPARATOR_DESK_NAMES = '_';
  public static final int MOVE_FAST_STEP = 10;
  void clearRecordConnectorCache();
  void metadataChanged(Metadata md);
  void metadataChangedForInnerTable(Metadata md);
  void setOwnerRecordTableModel(RecordTableModel recordTableModel);
  RecordTableModel getOwnerRecordTableModel();
  Desk getDesk();
  List getPrimaryKeys();
  /**
   * Goes from a row index to a key; getRowNumber goes the other way, from a key to a row index, so
   * callers can switch between Swing row positions and record identity.
   */
  PlaantUniqueKey getPrimaryKey(int row);
  /**
   * getFirstMatch answers with a row index and getFirstMatchPK with a key, for the same
   * column-and-value search.
   */
  int getFirstMatch(int column, Object value);
  PlaantUniqueKey getFirstMatchPK(int column, Object value);
  int getRowNumber(PlaantUniqueKey pKey) ;
  /**
   * The no-argument forms of getRecordConnector, copy and remove take no key, so the
   * implementation decides which record they act on; the keyed forms name it.
   */
  RecordConnector getRecordConnector() throws RecordNotFoundException;
  RecordConnector getRecordConnector(PlaantUniqueKey pkey) throws RecordNotFoundException;
  FieldConnector getFieldConnectorAt(int rowIndex, int columnIndex);
  String getRowRepresentative(int row);
  
  /**
   * This update overload declares no checked exceptions, while the container form further down
   * declares container, concurrency, update and application failures.
   */
  void update(RecordConnector recordConnector);

  /**
   * create and both copy forms return the key of the record they produce; copy also declares
   * RecordNotFoundException, which create does not.
   */
  PlaantUniqueKey create() throws AddException, ApplicationErrorException;
  PlaantUniqueKey copy() throws AddException, RecordNotFoundException, ApplicationErrorException;
  PlaantUniqueKey copy(PlaantUniqueKey primaryKey) throws AddException, RecordNotFoundException, ApplicationErrorException;

  void remove() throws DeleteException, ApplicationErrorException ;  
  void remove(PlaantUniqueKey pKey)throws DeleteException, ApplicationErrorException;
  
  ListSelectionModel getListSelectionModel();
  PlaantUniqueKey getCurrentPrimaryKey();
  Collection getSelectedPrimaryKeys();
  /**
   * goToRow takes a row index; the other movers take no arguments, so where they land depends on
   * the model's own position and page state.
   */
  void goToRow(int rowIndex);
  void first();
  void previousFast();
  void previous();
  void next();
  void current();
  void nextFast();
  void last();
  void firstPage();
  void previousPage();
  void nextPage();
  void lastPage();
  void showPage(PlaantUniqueKey currentKey);
  void addRecordMediatorListener(RecordMediator rl);
  void removeRecordMediatorListener(RecordMediator rl);
  void removeRecordTableModelListener(RecordTableModelListener rl);
  void setTable(Table table);
  Table getTable();
  Metadata getMetadata();
  Metadata getMetadataDirty();
  String getDeskName();
  void fireRecordActivated();
  void fireRecordActivated(int row);
  void fireRecordModified(PlaantUniqueKey pKey);
  void fireRecordModified(int row, PlaantUniqueKey pKey);
  void setCurrentPanelIndex(int index);
  int getCurrentPanelIndex();
  void removeRemoteDesk();
  void addRecordTableModelListener(RecordTableModelListener rl);
  /**
   * The owner desk name, field id and key, and the referrer key and field id, are set apart from
   * setOwnerRecordTableModel; each has a getter except the referrer field id.
   */
  void setOwnerDeskName(String ownerDeskName);
  void setOwnerFieldId(String fieldId);
  void setOwnerPK(PlaantUniqueKey ownerPK);
  void setReferrerPK(PlaantUniqueKey referrerPK);
  PlaantUniqueKey getReferrerPK();
  void setReferrerFieldId(String referrerFieldId);
  String getOwnerDeskName();
  String getOwnerFieldId();
  PlaantUniqueKey getOwnerPK();
  Collection getRecordMediatorListeners();
  void undoChanges(PlaantUniqueKey pKey);
  void formDataChanged(FormDataChangedEvent fdce) throws ApplicationErrorException;
  void update(PlaantMemoryContainer pmc) throws PlaantContainerException, UpdateException, ApplicationErrorException, ContainerConcurrentModificationException;
  NewsEventModelStrategy getNewsEventModelStrategy();
  void setLayerModel(LayerModel newLayerModel);
  void setMetadataDirty(Metadata md);
  LayerModel getLayerModel();
  void setContainerLayerModel(LayerModel newLayerModel);
  LayerModel getContainerLayerModel();
  
  /**
   * Returns an array of DeskOwnerInfo, while getReferrer returns a single one.
   */
  DeskOwnerInfo[] getCallSequence();
  DeskOwnerInfo getReferrer();
  
  void rowUpdated(NewsEvent newsEvent);
  PlaantMemoryContainer createContainerForRecord(PlaantUniqueKey rowPK, String relationFieldName) throws AddException, ApplicationErrorException, RecordNotFoundException;
  
  /*	 
   * getTotalRowCount() returns the number of available rows
   * under consideration that there might be filters in place
   */
  int getTotalRowCount();
}
