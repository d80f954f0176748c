/*
 * Adapts the abstract record table model to a web session, where paging, row counts and saves go
 * through the server object and query errors become session messages rather than exceptions.
 * Unsaved edits live in the layer model's memory container: update(RecordConnector) writes a flat
 * connector into it, and update(PlaantMemoryContainer) sends a clone to the server, then rebuilds
 * the container for the key the server returns. A missing record, whether thrown directly or found
 * inside another exception, drops the edit container and its key before an UpdateException is
 * raised. Registering record mediator listeners throws UnsupportedOperationException, and the
 * activation and modification notices do nothing.
 */
package com.ixnovia.plaant.www;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.env.WebEnvironment;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.ui.table.RecordTableModelEvent;
import com.ixnovia.plaant.ui.table.impl.AbstractRecordTableModel;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.plaant.www.util.Messages;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * RecordTableModel web implementation
 */

public class LayerRecordTableModelWebImpl extends AbstractRecordTableModel {

  /**
   * Create Layer RecordTableModel
   * @param deskName domain
   */
  public LayerRecordTableModelWebImpl(String deskName, Environment environment) {
    super(deskName, environment);
  }

  @Override
  public Collection getRecordMediatorListeners() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void fireRecordActivated(int panel) {
  }

  @Override
  public void fireRecordModified(int panel, PlaantUniqueKey recordPK) {
  }

  @Override
  public void metadataChanged(Metadata metadata) {
    // Pending metadata is cleared and the new metadata is bound to a domain built from the
    // original desk name before it is used for counting and paging.
    metadataDirty = null;
    metadata.setDomain(new DomainImpl(originalDeskName));
    mtd = metadata;
    try {
      this.totalRowCount = server.getTotalRowCount(mtd, getCallSequence(), getReferrer());
    } catch (QueryException ex) {
      // A failed count only posts a session message, so totalRowCount keeps its old value and the
      // first page is still fetched below.
      Messages.addMessage(ex.getMessage(), ((WebEnvironment)environment).getSession());
    } catch (RemoteException ex1) {
      throw new RuntimeException(ex1);
    }
    // Reloads from the start: no last record, forward, last record excluded.
    getPage(mtd, null, true, false);
  }

  /**
   * Get record initial page
   * @param metadata metadata to retrieve page for
   * @param lastRC last found record
   * @param forward if forward or backward
   * @param includeLast if include last found record in page
   */
  @Override
  protected void getPage(Metadata metadata, RecordConnector lastRC, boolean forward, boolean includeLast) {
long start = System.currentTimeMillis();		
    try{
//new records from server
       try {
	  // The page size is the metadata's result-set maximum when it is positive, otherwise
	  // pageSize; for example, a maximum of 0 with pageSize 20 asks for 20 keys. On QueryException
	  // keyList is left unchanged, but the keys are still marked clean and a change event is still
	  // fired.
	  keyList = server.getPage(metadata, lastRC, forward, mtd.getResultSetMaxSize() > 0?mtd.getResultSetMaxSize():pageSize, includeLast, getCallSequence(), getReferrer(), new PlaantMemoryContainer());
      } catch (QueryException ex) {
          Messages.addMessage(ex.getMessage(), ((WebEnvironment)environment).getSession());
      }
      keysDirty = false;
      fireRecordTableModelChanged(RecordTableModelEvent.METADATA_CHANGED, -1, -1, null);
    }catch(RemoteException ex){
      throw new RuntimeException(ex);
    }
Log.deb("XXXXXGETPAGE:" + (System.currentTimeMillis() - start) + "ms");
  }

  /**
   * Update RecordConnector by change in underlying layer PlaantMemoryContainer
   * @param recordConnector flat RecordConnector
   */
  @Override
  public synchronized void update(RecordConnector recordConnector) {
    // Synchronized, so concurrent requests cannot interleave this get, setConnector and update
    // sequence on the shared memory container.
    PlaantUniqueKey puk = recordConnector.getPrimaryKey();
    try {
      Container container = containerLayerModel.getPlaantMemoryContainer();
      PlaantRecord record = (PlaantRecord)container.get(puk);
      record.setConnector(recordConnector);
      container.update(record);
    } catch (ContainerException e) {
      Log.err(e);
      throw new RuntimeException(e);
    }
  }

  @Override
  public void undoChanges(PlaantUniqueKey rowPK) {
    // The whole edit container is discarded, whatever row key is passed.
    layerModel.setPlaantMemoryContainer(null);
  }

  @Override
  public void addRecordMediatorListener(RecordMediator rm) {
     throw new UnsupportedOperationException();
  }

  @Override
  public void removeRecordMediatorListener(RecordMediator rm) {
     throw new UnsupportedOperationException();
  }

  @Override
  public void update(PlaantMemoryContainer container)
      throws PlaantContainerException, UpdateException, ApplicationErrorException,
      ContainerConcurrentModificationException {
    // Loaded up front because three of the failure paths below build their message from key
    // Msg0066.
    ResourceBundle bundle =
        ResourceBundle.getBundle(environment.getClientBundleName(), environment.getLocale());
    PlaantUniqueKey rowPK = getCurrentPrimaryKey();
    if (rowPK == null) {
      throw new UpdateException("Current row does not exist");
    }
    try {
      String formName = container.getFormName();
      Container containerForUpdate;
      PlaantUniqueKey key = null;
      UpdateResult ur = null;
      try {
        // The server gets the clone, while the original container still supplies the form name and
        // master key on the error path.
        containerForUpdate = (Container)container.clone();
        ur = server.update(containerForUpdate, rowPK.getDomain(), oldContainer, getCallSequence(), getReferrer(), environment.getUserUniqueIdentifier());
        key = (PlaantUniqueKey)ur.getResult();
      } catch (PlaantContainerException e) {
        // Critical errors are rethrown without touching the edit container. For the others,
        // messages are propagated only when the master key's domain has some, and the edit
        // container is rebuilt from the key in the update result before the same exception is
        // rethrown.
        if (e.hasCriticalErrors()) {
          throw e;
        }
        PlaantUniqueKey uk = container.getMasterKey();
        if (!e.getUpdateResult().getMessages().getMessages(uk.getDomain()).isEmpty()) {
          environment.getRecordTableModelFactory().propagateUpdateChanges(e.getUpdateResult().getMessages());
        }
        layerModel.setPlaantMemoryContainer(createContainerForRecord((PlaantUniqueKey)e.getUpdateResult().getResult(), formName));
        throw e;
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException(e); //this should never happen
      }
      // On success, messages go to the other table models, the edit container is reloaded for the
      // saved key, and keysDirty forces the key list to be fetched again.
      environment.getRecordTableModelFactory().propagateUpdateChanges(ur.getMessages());
      layerModel.setPlaantMemoryContainer(createContainerForRecord(key, formName));
      keysDirty=true;
    } catch (ContainerConcurrentModificationException e) {
      // A concurrent change discards local edits before the exception reaches the caller.
      undoChanges(rowPK);
      throw e;
    } catch (RecordNotFoundException e) {
      handleRecordNotFound(e);
      throw new UpdateException(ResourceBundleHelper.getString(bundle, "Msg0066") + "(" + e.getPrimaryKey() + ")");    
    } catch (AddException e) {
      throw new UpdateException(e);
    } catch (ApplicationErrorException e) {
      // A RecordNotFoundException may be wrapped inside this exception; if one is found it is
      // handled like a direct one, otherwise the original is rethrown.
      RecordNotFoundException exc = PlaantUtilities.getRecordNotFoundException(e);
      if (exc != null) {
        handleRecordNotFound(exc);
        throw new UpdateException(ResourceBundleHelper.getString(bundle, "Msg0066") + "(" + exc.getPrimaryKey() + ")");    
      } else {
        throw e;
      }
    } catch (RemoteException e) {
      // Same unwrapping as above, but an unrelated remote failure is logged and rethrown
      // unchecked.
      RecordNotFoundException exc = PlaantUtilities.getRecordNotFoundException(e);
      if (exc != null) {
        handleRecordNotFound(exc);
        throw new UpdateException(ResourceBundleHelper.getString(bundle, "Msg0066") + "(" + exc.getPrimaryKey() + ")");    
      } else {
        Log.err(e);
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public void handleRecordNotFound(RecordNotFoundException recordNotFoundException) {
	// Drops the edit container and removes the missing key from the key map.
	layerModel.setPlaantMemoryContainer(null);
    removeFromKeyMap(recordNotFoundException.getPrimaryKey());
  }

  @Override
  public void rowUpdated(NewsEvent newsEvent) {
    PlaantUniqueKeyImpl puk = (PlaantUniqueKeyImpl)newsEvent.getSource();
    // The metastate is cleared before the key is routed by event type; event types other than
    // create, update and delete are ignored.
    puk.setMetastate(null);
    if (newsEvent.getEventType() == NewsEvent.ROW_CREATE) { // row added
      afterCreateRow(puk);
    } else if (newsEvent.getEventType() == NewsEvent.ROW_UPDATE) { // row changed
      updateKeyMap(puk);
    } else if (newsEvent.getEventType() == NewsEvent.ROW_DELETE) { // row destroyed
      // The row number is read before afterDeleteRow is called.
      int rowNum = getRowNumber(puk);
      afterDeleteRow(puk, rowNum);
    }
  }
}
