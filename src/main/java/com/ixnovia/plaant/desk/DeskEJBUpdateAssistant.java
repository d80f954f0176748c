/*
 * Carries out the write side of a desk bean: row updates, creates, deletes, owner references and
 * main-flag changes, plus whole-container updates and record copies. The single-row methods take a
 * connection from the shared DeskEJB, hand the work to a new PersistenceBroker and give the
 * connection back. Container updates run in two stages: trigger mergers walk the memory container
 * once per root domain, including root domains added while they walk. Then, unless critical errors
 * were collected, a PlaantMerger writes each root domain through a connection saved on the bean.
 * Critical errors mark the bean's transaction rollback-only and propagate; warnings are still
 * stored and then thrown with an UpdateResult attached.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.forms.AbstractFormModelVisitor;
import com.ixnovia.plaant.dbdef.forms.containers.Form;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.ContainerCreator;
import com.ixnovia.plaant.desk.container.ErrorsMap;
import com.ixnovia.plaant.desk.container.HashMapPair;
import com.ixnovia.plaant.desk.container.MessageQueue;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantMerger;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantEJBContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryComparator;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Exporter;
import com.ixnovia.plaant.sync.MergerException;
import com.ixnovia.plaant.sync.Synchronizer;
import com.ixnovia.plaant.sync.impl.DefaultExporter;
import com.ixnovia.plaant.sync.impl.DefaultSynchronizer;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.ejb.EJBException;

/**
 * Holds no state of its own beyond the bean reference, so every method works on the connections,
 * session context, dbBrowser and messageQueue of that DeskEJB.
 */
public class DeskEJBUpdateAssistant implements Serializable {

    /**
     * The bean whose getConnection/returnConnection, ctx, dbBrowser, savedConnection and
     * messageQueue every method here reads or sets.
     */
    protected DeskEJB deskEJB;

    public DeskEJBUpdateAssistant(DeskEJB deskEJB) {
        this.deskEJB = deskEJB;
    }

    /**
     * Loads "SystemBundle" for the current user's locale; a RemoteException from the locale lookup
     * is logged and rethrown unchecked, so callers such as update need not declare it.
     */
    private ResourceBundle getBundle() {
        try {
            return PlaantResourceBundleHolder.getBundle("SystemBundle", deskEJB.dbBrowser.currentUserLocale(), false, null);
        } catch (RemoteException e) {
            com.ixnovia.util.Log.err(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * update the data of a record
     *
     * @param recordConnector the RecordConnector holding the data to be stored
     */
    public void updateRow(PlaantUniqueKey rowPK, String ownerDesk, String ownerField,
            PlaantUniqueKey ownerPrimaryKey, RecordConnector recordConnector) throws ValidationException, UpdateException {
        com.ixnovia.util.Log.deb("updateRow():" + rowPK);
        Connection con = null;
        try {

            // The state machine is told about rowPK before any connection is taken; if
            // notification throws, no database work is done.
            deskEJB.stateMachineAssistant.notifyStateMachine(rowPK);

            con = deskEJB.getConnection();

            PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
            pb.updateObject(recordConnector);

        } catch (java.sql.SQLException ex) {
            // Every SQL failure marks the transaction rollback-only; SQLSTATE classes 22 and 23
            // become UpdateException, every other state an EJBException.
            deskEJB.ctx.setRollbackOnly();
            if (checkApplicationSQLException(ex))
                throw new UpdateException(ex);
            else {
                com.ixnovia.util.Log.err(ex);
                throw new EJBException(ex);
            }
        } finally {
            // con stays null when getConnection itself failed, so nothing is returned in that
            // case.
            if (con != null)
                deskEJB.returnConnection(con);
        }
    }

    /**
     * This method is a virtual traversal of the memory container driven through PlaantTriggerMerger
     */
    private void processTriggers(PlaantMemoryContainer container, PlaantEJBContainer plaantEJBContainer, String fullDeskName) throws ContainerException {
        // The exporter emits the entries of the domain named fullDeskName, and the trigger merger
        // receives them; the EJB container is pointed at this memory container before the
        // synchronizer starts.
        Exporter exporter = new DefaultExporter(container, fullDeskName);
        @SuppressWarnings({"unused"})
        PlaantMemoryContainer memoryContainer = container;
        plaantEJBContainer.setTraversingContainer(container);
        PlaantTriggerMerger triggerMerger = new PlaantTriggerMerger(container, plaantEJBContainer);
        Synchronizer sync = DefaultSynchronizer.newInstance();
        sync.synchronize(exporter, triggerMerger);
    }

    /**
     * This method is a real store to database: the memory container is synchronized through PlaantMerger
     * using a saved connection, which is closed afterwards.
     */
    private void storeToDatabase(PlaantMemoryContainer container, PlaantEJBContainer plaantEJBContainer, String fullDeskName) throws ContainerException, Exception {
        // The connection is parked on the bean rather than kept local, so code reached from
        // PlaantMerger can fetch it through getSavedConnection during the merge.
        try {
            Connection savedConnection = deskEJB.getConnection();
            deskEJB.setSavedConnection(savedConnection);
            Exporter exporter = new DefaultExporter(container, fullDeskName);
            @SuppressWarnings({"unused"})
            PlaantMemoryContainer memoryContainer = container;
            plaantEJBContainer.setTraversingContainer(container);
            PlaantMerger merger = new PlaantMerger(container, plaantEJBContainer);
            Synchronizer sync = DefaultSynchronizer.newInstance();
            sync.synchronize(exporter, merger);
        } finally {
            // Reads the connection back from the bean and clears the field before closing it, so
            // the next call starts with no saved connection; it is closed here, not handed to
            // returnConnection.
            Connection savedConnection = deskEJB.getSavedConnection();
            if (savedConnection != null) {
                deskEJB.setSavedConnection(null);
                savedConnection.close();
            }
        }
    }


    /**
     * This method replace error keys which were transient to regular persistece keys
     */
    private void repairErrors(ErrorsMap errorsMap, PlaantEJBContainer plaantEJBContainer) {
        // For each error keyed by a transient key, asks the EJB container for the persistent key
        // it assigned and moves the exception there under the same domain; entries with persistent
        // keys stay as they are. Example: an error under transient key T in domain D, with
        // getPk(T) giving P, ends up stored under (P, D).
        HashMapPair[] pair = errorsMap.getKeys();
        for (int i = 0; i < pair.length; i++) {
            if (pair[i].getUk().isTransient()) {
                PlaantUniqueKey puk = plaantEJBContainer.getPk(pair[i].getUk());
                Domain domain = pair[i].getDomain();
                Exception vexcp = errorsMap.getError(pair[i].getUk(), domain);
                errorsMap.removeError(pair[i].getUk(), domain);
                errorsMap.addError(puk, domain, vexcp);
            }
        }
    }


    /**
     * Runs the two stages of a container update against one PlaantEJBContainer; returns normally
     * only when no errors at all were collected, otherwise it always throws.
     */
    public void genericUpdateHelper(Container container, PlaantEJBContainer plaantEJBContainer, Domain domain,
            DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer) throws PlaantContainerException, ContainerConcurrentModificationException, ApplicationErrorException {
        String ownerDesk = null;
        String ownerField = null;
        PlaantUniqueKey ownerPrimaryKey = null;
        // Only the first caller-sequence entry is read, and the owner values taken from it are
        // used here for debug logging alone.
        if (callerSequence != null && callerSequence.length > 0) {
            ownerDesk = callerSequence[0].getOwnerPK().getDomain().getQName();
            ownerField = callerSequence[0].getOwnerField();
            ownerPrimaryKey = callerSequence[0].getOwnerPK();
        }
        com.ixnovia.util.Log.deb("----------------------START Container Generic UPdate----");
        com.ixnovia.util.Log.deb("ownerDesk=" + (ownerDesk == null ? "null" : ownerDesk) + ",ownerField=" + (ownerField == null ? "null" : ownerField) + ",ownerPrimaryKey=" + (ownerPrimaryKey == null ? "null" : ownerPrimaryKey.toString()));
        com.ixnovia.util.Log.deb("referrerDesk=" + (referrer == null ? "null" : referrer.getOwnerPK().getDomain().getQName())
                + ",referrerField=" + (referrer == null ? "null" : referrer.getOwnerField())
                + ",referrerPrimaryKey=" + (referrer == null ? "null" : referrer.getOwnerPK().toString()));
        com.ixnovia.util.Log.deb("**CONTAINER=" + container);

        // Any other Container type is refused with an EJBException before the container or the EJB
        // container is touched.
        if (!(container instanceof PlaantMemoryContainer)) {
            throw new EJBException("expecting PlaantMemoryContainer implementation");
        }

        // A non-null domain becomes both a root domain of the memory container and the EJB
        // container's default root domain; with null, the container's existing root domains are
        // used as they are.
        if (domain != null) {
            ((PlaantMemoryContainer) container).addRootDomain(domain);
            plaantEJBContainer.setDefaultRootDomain(domain);
        }
        try {
            //Stage I - enter virtual traversing of memory container by trigger merger
            plaantEJBContainer.setTraversingContainer(container);
            ArrayList finishedDomains = new ArrayList();
            ArrayList processingDomains = new ArrayList();
            // Triggers can add new root domains, so the root list is re-read until every domain
            // has been processed once. Example: roots [A]; processing A adds B; the next pass sees
            // [A, B] minus finished [A], leaving [B]; the pass after that is empty and the loop
            // breaks.
            while (true) {
                Domain[] allRootDomains = ((PlaantMemoryContainer) container).getRootDomains();
                processingDomains.clear();
                processingDomains.addAll(Arrays.asList(allRootDomains));
                processingDomains.removeAll(finishedDomains);
                if (processingDomains.isEmpty()) {
                    break;
                }
                // processingDomains is a copy, so domains added during this pass are not seen
                // until the next getRootDomains call.
                for (int i = 0; i < processingDomains.size(); i++) {
                    Domain dm = (Domain) processingDomains.get(i);
                    processTriggers((PlaantMemoryContainer) container, plaantEJBContainer, dm.getQName());
                    finishedDomains.add(dm);
                }
            }

            // The errors gathered by the EJB container during the trigger stage decide which
            // branch follows.
            ErrorsMap errorsMap = plaantEJBContainer.getErrors();
            if (errorsMap.isEmpty()) {
                com.ixnovia.util.Log.deb("**CONTAINER_AFTER_TRIGGERS=" + container);
                Domain[] allRootDomains = ((PlaantMemoryContainer) container).getRootDomains();
                // Each root domain is stored in turn; a critical error after any domain stops
                // before the remaining domains are written and marks rollback.
                for (int i = 0; i < allRootDomains.length; i++) {
                    Domain dm = allRootDomains[i];
                    storeToDatabase((PlaantMemoryContainer) container, plaantEJBContainer, dm.getQName());
                    if (errorsMap.hasCriticalErrors()) {
                        PlaantContainerException excp = new PlaantContainerException(errorsMap);
                        deskEJB.ctx.setRollbackOnly();
                        throw excp;
                    }
                }
                // On full success the EJB container's messages become the bean's message queue.
                deskEJB.messageQueue = plaantEJBContainer.getMessages();
                com.ixnovia.util.Log.deb("----------------------END Container Generic UPdate----------------");
                return;
            } else {
                // With errors present, critical ones abort before anything is stored; only
                // warnings lead to the store below.
                PlaantContainerException excp = new PlaantContainerException(errorsMap);
                if (excp.hasCriticalErrors()) {
                    ErrorsMap emap = excp.getErrorsMap();
                    emap.getErrors();
                    com.ixnovia.util.Log.deb("----------Critical errors----------------");
                    deskEJB.ctx.setRollbackOnly();
                    throw excp;
                } else {
                    com.ixnovia.util.Log.deb("----------Warnings----------------");
                    // With warnings only, every root domain is still stored, the messages are
                    // published, and errors under transient keys are re-keyed to the persistent
                    // keys the store produced; the warnings are then thrown so the caller still
                    // sees them.
                    Domain[] allDomains = ((PlaantMemoryContainer) container).getRootDomains();
                    for (int i = 0; i < allDomains.length; i++) {
                        Domain dmn = allDomains[i];
                        storeToDatabase((PlaantMemoryContainer) container, plaantEJBContainer, dmn.getQName());
                        if (errorsMap.hasCriticalErrors()) {
                            deskEJB.ctx.setRollbackOnly();
                            throw excp;
                        }
                    }
                    deskEJB.messageQueue = plaantEJBContainer.getMessages();
                    // Re-keying has to follow the store, since persistent keys for new records
                    // exist only after it.
                    repairErrors(errorsMap, plaantEJBContainer);
                    throw excp;
                }
            }
        } catch (PlaantTriggerMergerException er) {
            com.ixnovia.util.Log.err(er);
            com.ixnovia.util.Log.err(er.getApplicationError());
            deskEJB.ctx.setRollbackOnly();
            throw er.getApplicationError();
        } catch (AddExceptionWrapper e) {
            throw e.getPlaantContainerException();
        } catch (UpdateExceptionWrapper e) {
            throw e.getPlaantContainerException();
        } catch (DeleteExceptionWrapper e) {
            throw e.getPlaantContainerException();
        } catch (MergerException er) {
            com.ixnovia.util.Log.err(er);
            deskEJB.ctx.setRollbackOnly();
            throw new EJBException(er);
        } catch (ApplicationErrorException er) {
            com.ixnovia.util.Log.err(er);
            deskEJB.ctx.setRollbackOnly();
            throw er;
        } catch (PlaantContainerException e) {
            com.ixnovia.util.Log.deb("----------------------END Container Generic UPdate --PlaantContainerException--------------");
            throw e;
        } catch (Exception e) {
            com.ixnovia.util.Log.err(e);
            deskEJB.ctx.setRollbackOnly();
            if (e instanceof EJBException) {
                EJBException ex = (EJBException) e;
                throw ex;
            } else {
                throw new EJBException(e);
            }
        }
    }

    /**
     * Runs a container update with no change check and no concurrency check, and reports a null
     * key. A warnings-only exception gets an UpdateResult with the messages attached before it is
     * rethrown; a critical one is rethrown bare.
     */
    public UpdateResult genericUpdate(Container container, Domain domain, Container oldContainer,
            DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer, String userUniqueIdentifier)
            throws PlaantContainerException, ContainerConcurrentModificationException, ApplicationErrorException {
        PlaantEJBContainer plaantEJBContainer = new PlaantEJBContainer(deskEJB, oldContainer, callerSequence, referrer, userUniqueIdentifier);
        try {
            genericUpdateHelper(container, plaantEJBContainer, domain, callerSequence, referrer);
            return new UpdateResult(null, plaantEJBContainer.getMessages());
        } // if the error is just warnings, then we return UpdateResult.
        catch (PlaantContainerException e) {
            if (!e.hasCriticalErrors()) {
                e.setUpdateResult(new UpdateResult(null, plaantEJBContainer.getMessages()));
            }
            throw e;
        }
    }

    /**
     * Rebuilds the stored state of pk as a memory container: the master record comes from a clone
     * of the current record connector, and when formName is non-null a ContainerCreator walks the
     * form's children to add the related records. With a null formName the container holds the
     * master record only. Other checked failures are logged and wrapped in RuntimeException.
     */
    private PlaantMemoryContainer createContainerForRecord(PlaantUniqueKey pk, String formName) throws ApplicationErrorException, RecordNotFoundException {
        try {
            String deskName = pk.getDomain().getQName();
            // create new, empty container, unattached
            PlaantMemoryContainer plaantMemoryContainer = new PlaantMemoryContainer();
            plaantMemoryContainer.setFormName(formName);
            plaantMemoryContainer.setMasterKey(pk);
            DbObject dbObject = deskEJB.dbBrowser.findSecureObject(deskName);
            // The container doesn't own the fields of records; make sure the field-holders are distinct from the records stored in the EJB.
            RecordConnector rc = (RecordConnector) deskEJB.getRecordConnector(pk).clone();
            PlaantRecord record = PlaantRecordFactory.createPlainRecord(deskName, rc, dbObject, plaantMemoryContainer);
            plaantMemoryContainer.insert(record);
            AbstractFormModelVisitor creator = new ContainerCreator(deskEJB.dbBrowser, (Desk) deskEJB.ctx.getEJBObject(), rc, null);
            if (formName != null) {
                Form form = PlaantUtilities.lookUpForm(deskEJB.dbBrowser, deskName, formName);
                form.acceptChildren(creator, plaantMemoryContainer);
            }
            // Changes recorded by the inserts above are cleared, so the rebuilt container reports
            // no changes of its own.
            plaantMemoryContainer.clearChangedKeys();
            return plaantMemoryContainer;
        } catch (ApplicationErrorException er) {
            throw er;
        } catch (RecordNotFoundException e) {
            throw e;
        } catch (Exception e) {
            com.ixnovia.util.Log.err(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Updates a memory container whose master key identifies the edited record. For a persistent
     * key it returns at once when nothing changed and rejects the update when the stored state
     * differs from oldContainer. It then runs the generic update and reports the persistent key of
     * the master record.
     */
    public UpdateResult update(Container container, Domain domain, Container oldContainer,
            DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer, String userUniqueIdentifier)
            throws PlaantContainerException, ContainerConcurrentModificationException, UpdateException,
            ApplicationErrorException, RecordNotFoundException {
        // Unlike genericUpdateHelper, this check also logs the received container before refusing
        // it.
        if (!(container instanceof PlaantMemoryContainer)) {
            com.ixnovia.util.Log.err("expecting PlaantMemoryContainer implementation, received:" + container);
            throw new EJBException("expecting PlaantMemoryContainer implementation");
        }
        PlaantEJBContainer plaantEJBContainer = null;
        PlaantUniqueKey key = null;
        try {
            key = ((PlaantMemoryContainer) container).getMasterKey();
            // A transient master key marks a record not yet stored, so the change and concurrency
            // checks are skipped.
            if (!key.isTransient()) {
                // An unchanged container writes nothing and returns the original key with an empty
                // message queue for the bean's project.
                if (!((PlaantMemoryContainer) container).isChanged()) {
                    com.ixnovia.util.Log.deb("----------------------END Container UPdate No changes----------------");
                    MessageQueue messageQueue = new MessageQueue(deskEJB.getDbBrowser().getProjectId());
                    return new UpdateResult(key, messageQueue);
                }
                // compare the container before update with a freshly read one to detect concurrent modification
                String formName = ((PlaantMemoryContainer) container).getFormName();
                // oldContainer must be a PlaantMemoryContainer or null; any other type fails this
                // cast and is reported as an EJBException by the last handler.
                PlaantMemoryContainer containerBeforeUpdate = (PlaantMemoryContainer) oldContainer;
                Container containerReRead = createContainerForRecord(key, formName);
                // With a null oldContainer the re-read is still done, but no comparison is made.
                if (containerBeforeUpdate != null
                    && !com.ixnovia.plaant.desk.container.impl.PlaantMemoryComparator.isEquals(containerBeforeUpdate,
                        (PlaantMemoryContainer) containerReRead)) {
                    throw new ContainerConcurrentModificationException(getBundle().getString("Msg1007"));
                }
            }
            plaantEJBContainer = new PlaantEJBContainer(deskEJB, oldContainer, callerSequence, referrer, userUniqueIdentifier);
            genericUpdateHelper(container, plaantEJBContainer, domain, callerSequence, referrer);
            // getPrimaryKey maps the master key, possibly transient, to the key the store
            // assigned; when no mapping exists the original key is returned.
            PlaantUniqueKey retVal = plaantEJBContainer.getPrimaryKey(key);
            if (retVal == null) {
                retVal = key;
            }
            return new UpdateResult(retVal, plaantEJBContainer.getMessages());
        } // if the error is just warnings, then we return UpdateResult.
        catch (PlaantContainerException e) {
            // With warnings only, the same key mapping is done so the caller gets the stored
            // record's key along with the messages.
            if (!e.hasCriticalErrors()) {
                PlaantUniqueKey retVal = plaantEJBContainer.getPrimaryKey(key);
                if (retVal == null) {
                    retVal = key;
                }
                e.setUpdateResult(new UpdateResult(retVal, plaantEJBContainer.getMessages()));
            }
            throw e;
        } catch (ContainerConcurrentModificationException e) {
            com.ixnovia.util.Log.deb("----------------------END Container Generic UPdate --ConcurrentModificationException--------------");
            throw e;
        } catch (ApplicationErrorException e) {
            com.ixnovia.util.Log.deb("----------------------END Container Generic UPdate --ApplicationErrorException--------------");
            throw e;
        } catch (RecordNotFoundException e) {
            com.ixnovia.util.Log.deb("----------------------END Container Generic UPdate --RecordNotFoundException--------------");
            throw e;
        } catch (Exception e) {
            com.ixnovia.util.Log.err(e);
            if (e instanceof EJBException) {
                EJBException ejbEx = (EJBException) e;
                throw ejbEx;
            } else {
                throw new EJBException(e);
            }
        }

    }



    /** returns the master keys for the given key, as read by the persistence broker */
    public PlaantUniqueKey[] getMasterKeysList(PlaantUniqueKey puk) {
        // Failures, checked or not, surface as EJBException; unlike the writing methods, no
        // rollback is marked.
        com.ixnovia.util.Log.deb("getMasterKeysList for:" + puk);

        PlaantUniqueKey[] keysArray = null;
        Connection connection = null;

        try {
            connection = deskEJB.getConnection();
            PersistenceBroker broker = new PersistenceBroker(connection, deskEJB);
            keysArray = broker.getMasterKeysList(puk);
            return keysArray;
        } catch (Exception e) {
            if (e instanceof EJBException) {
                EJBException ejbEx = (EJBException) e;
                throw ejbEx;
            } else {
                throw new EJBException(e);
            }
        } finally {
            deskEJB.returnConnection(connection);
        }
    }

    /**
     * The owner desk name is translated with getDeskOriginalName before it reaches the broker;
     * searchExisting and ignoreMainflag pass straight through. SQL failures always mark rollback,
     * and SQLSTATE classes 22 and 23 become AddException.
     */
    public PlaantUniqueKey createRow(String deskName, RecordConnector rc, String ownerDesk,
            String ownerField, PlaantUniqueKey ownerPrimaryKey, boolean searchExisting, boolean ignoreMainflag)
            throws AddException {
         Connection con = null;
        try {
            con = deskEJB.getConnection();
            PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
            PlaantUniqueKey newPK = pb.createObject(deskName, rc, PlaantUtilities.getDeskOriginalName(ownerDesk),
                    ownerField, ownerPrimaryKey, searchExisting, ignoreMainflag);
            com.ixnovia.util.Log.deb("createdRow:" + newPK);
            return newPK;
        } catch (java.sql.SQLException ex) {
            deskEJB.ctx.setRollbackOnly();
            if (checkApplicationSQLException(ex)) {
                throw new AddException(ex);
            } else {
                throw new EJBException(ex);
            }
        } finally {
            if (con != null) {
                deskEJB.returnConnection(con);
            }
        }
    }

    /**
     * Classes SQLSTATE by its first two characters: 23 is the standard class for integrity
     * constraint violations and 22 for data exceptions. Example: "23505" starts with "23" and
     * gives true, "08001" gives false, and a null state gives false before any prefix test.
     */
    public boolean checkApplicationSQLException(java.sql.SQLException ex) {
        com.ixnovia.util.Log.deb("SQLSTATE:" + ex.getSQLState());
        if (ex.getSQLState() == null) {
            return false;
        }
        else if (ex.getSQLState().startsWith("23") || ex.getSQLState().startsWith("22")) {
            return true;
        } else {
            return false;
        }
    }

/**
     * adjusts the 'main' flag of the records of a collection field
     */
    public void adjustMainFlag(String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey) {
        // A null or deleted owner makes this a no-op with no connection taken; failures are
        // wrapped as EJBException without marking rollback.
        if (ownerPrimaryKey == null || ownerPrimaryKey.isDeleted()) {
            return;
        }
        com.ixnovia.util.Log.deb("adjustMainFlag for:" + ownerPrimaryKey + ",field=" + ownerField);
        Connection con = null;
        try {
            con = deskEJB.getConnection();

            PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
            pb.adjustMainFlag(ownerDesk, ownerField, ownerPrimaryKey);

        } catch (Exception ex) {
            if (ex instanceof EJBException) {
                EJBException ejbEx = (EJBException) ex;
                throw ejbEx;
            } else {
                throw new EJBException(ex);
            }
        } finally {
            if (con != null) {
                deskEJB.returnConnection(con);
            }
        }
    }

    /**
     * Same guard and failure handling as the overload above, with mainFlagPK passed on to the
     * broker's matching method.
     */
    public void adjustMainFlag(String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey,
            PlaantUniqueKey mainFlagPK) {
        if (ownerPrimaryKey == null || ownerPrimaryKey.isDeleted()) {
            return;
        }
        com.ixnovia.util.Log.deb("adjustMainFlag for:" + ownerPrimaryKey + ",mainFlagPK=" + mainFlagPK + ",field=" + ownerField);
        Connection con = null;
        try {
            con = deskEJB.getConnection();
            PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
            pb.adjustMainFlag(ownerDesk, ownerField, ownerPrimaryKey, mainFlagPK);

        } catch (Exception ex) {
            if (ex instanceof EJBException) {
                EJBException ejbEx = (EJBException) ex;
                throw ejbEx;
            } else {
                throw new EJBException(ex);
            }

        } finally {
            if (con != null) {
                deskEJB.returnConnection(con);
            }
        }
    }

    /**
     * Any failure, checked or not, marks rollback-only and reaches the caller as an EJBException.
     */
    public void createReference(String refField, PlaantUniqueKey ownerPK, PlaantUniqueKey refPK) throws UpdateException {
        com.ixnovia.util.Log.deb("createReference for " + refField + ":ownerPK=" + ownerPK + ",refPK=" + refPK);
        Connection con = null;

        try {
            con = deskEJB.getConnection();
            PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
            pb.createReference(refField, ownerPK, refPK);
        } catch (Exception ex) {
            deskEJB.ctx.setRollbackOnly();
            if (ex instanceof EJBException) {
                EJBException ejbEx = (EJBException) ex;
                throw ejbEx;
            } else {
                throw new EJBException(ex);
            }
        } finally {
            if (con != null) {
                deskEJB.returnConnection(con);
            }
        }
    }

    /**
     * creates the reference from the owner record to the given record
     */
    public void createOwnerReference(PlaantUniqueKey primaryKey, String ownerDesk, String ownerField,
            PlaantUniqueKey ownerPrimaryKey) throws UpdateException {
        // The owner desk name is translated with getDeskOriginalName before the broker call;
        // failures mark rollback and surface as EJBException.
        com.ixnovia.util.Log.deb("createOwnerReference for " + ownerField + ":ownerPK=" + ownerPrimaryKey + ",PK=" + primaryKey);

        Connection con = null;

        try {

            con = deskEJB.getConnection();

            PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
            pb.createOwnerReference(primaryKey, PlaantUtilities.getDeskOriginalName(ownerDesk), ownerField, ownerPrimaryKey);

        } catch (Exception ex) {
            deskEJB.ctx.setRollbackOnly();
            if (ex instanceof EJBException) {
                EJBException ejbEx = (EJBException) ex;
                throw ejbEx;
            } else {
                throw new EJBException(ex);
            }
        } finally {
            if (con != null) {
                deskEJB.returnConnection(con);
            }
        }
    }

    /**
     * Takes no owner desk name; failures mark rollback and surface as EJBException.
     */
    public void adjustOwnerReference(PlaantUniqueKey primaryKey, String ownerField,
            PlaantUniqueKey ownerPrimaryKey) throws RemoteException {
        Connection con = null;
        try {
            con = deskEJB.getConnection();
            PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
            pb.adjustOwnerReference(primaryKey, ownerField, ownerPrimaryKey);
        } catch (Exception ex) {
            deskEJB.ctx.setRollbackOnly();
            if (ex instanceof EJBException) {
                EJBException ejbEx = (EJBException) ex;
                throw ejbEx;
            } else {
                throw new EJBException(ex);
            }
        } finally {
            if (con != null) {
                deskEJB.returnConnection(con);
            }
        }
    }
    
    /**
     * Copy fields of old record connector to new.
     * Binary values are marked as inserted; for each one-to-many table field and each component field
     * the referenced records are copied as well and collected into a new PrimaryKeyCollection.
     */
    @SuppressWarnings("unchecked")
    private void copyTabFields(RecordConnector oldRec, RecordConnector newRec,
            String ownerField, PlaantUniqueKey ownerPrimaryKey, DbObject dbObject, PlaantMemoryContainer container, Domain rootDomain) throws Exception {
        // Fields are matched by id between the old and new connectors; fields that the DbObject
        // does not describe are skipped.
        Iterator it = oldRec.getFields().iterator();
        while (it.hasNext()) {
            FieldConnector oldFc = (FieldConnector) it.next();
            FieldConnector newFc = newRec.getFieldConnector(oldFc.getId());
            DbField dbf = dbObject.getMember(oldFc.getId());
            if (dbf == null) {
                continue;
            }
            // Only the copy's binary value is marked INSERTED; a null value is left as is.
            if (dbf.getType().equals(DbFieldType.BINARY_TYPE)) {
                BinaryData binaryData = (BinaryData) newFc.getValue();
                if (binaryData != null) {
                    binaryData.setState(BinaryDataState.INSERTED);
                }
            }

            // && binds tighter than ||, so this reads as (aggregation table field) or (component
            // field of any relationship).
            if (dbf.getType().equals(DbFieldType.TABLE_TYPE) && dbf.getRelationshipType() == DbField.AGGREGATION_RELATIONSHIP
                    || dbf.getType().equals(DbFieldType.COMPONENT_TYPE)) {
                String referencedClass = dbf.getRefClass();
                DbObject referencedDbObject = deskEJB.dbBrowser.findObject(referencedClass);
                PrimaryKeyCollection pkc = new PrimaryKeyCollection();
                // Each child key of the old record is cloned, its connector copied with a fresh
                // transient key, and copied recursively with the new record as owner under this
                // field's name. The main index is taken from the old collection, so the same
                // position stays main. Example: children [K1, K2, K3] with main index 1 give
                // copies [N1, N2, N3] with main index 1, which is N2.
                List primaryKeys = pkc.getPrimaryKeys(deskEJB, oldRec.getPrimaryKey(), oldFc.getId(), null);
                PrimaryKeyCollection newCollection = new PrimaryKeyCollection();
                Iterator it1 = primaryKeys.iterator();
                while (it1.hasNext()) {
                    PlaantUniqueKey pk = (PlaantUniqueKey) ((PlaantUniqueKey) it1.next()).clone();
                    RecordConnector rcCollection = deskEJB.getRecordConnector(pk);
                    RecordConnector newRcCollection = createCopyOfRecordConnector(rcCollection);
                    PlaantUniqueKey uk = copyRowInternal(rcCollection, newRcCollection, dbf.getName(),
                            newRec.getPrimaryKey(), referencedDbObject, container, rootDomain);
                    newCollection.addPrimaryKey(uk);

                }
                newCollection.setMainIndex(pkc.getMainIndex());
                newFc.setValue(newCollection);

            }
        }
    }

    /**
     * Clones the connector and gives the clone a new transient key in the same domain, so storing
     * it creates a new row; a clone failure becomes a RuntimeException.
     */
    public static RecordConnector createCopyOfRecordConnector(RecordConnector oldRec) {
        try {
            RecordConnector newRec = (RecordConnector) oldRec.clone();
            PlaantTransientKeyImpl uniqueKey = new PlaantTransientKeyImpl(newRec.getPrimaryKey().getDomain());
            newRec.setPrimaryKey(uniqueKey);
            return newRec;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Children are copied first, so their records enter the container before the parent's record.
     * The parent is then built as a plain record when it has no owner, or linked to the owner's
     * field otherwise. Each call sets the container's master key, and the outermost call sets it
     * last, so the top-level copy ends as master.
     */
    private PlaantUniqueKey copyRowInternal(RecordConnector oldRec, RecordConnector newRec, String ownerField,
            PlaantUniqueKey ownerPrimaryKey, DbObject dbObject, PlaantMemoryContainer memoryContainer, Domain rootDomain) throws Exception {

        copyTabFields(oldRec, newRec, ownerField, newRec.getPrimaryKey(), dbObject, memoryContainer, rootDomain);
        PlaantRecord newRecord = null;
        if (ownerPrimaryKey == null) {
            newRecord = PlaantRecordFactory.createPlainRecord(newRec.getPrimaryKey().getDomain().getQName(), newRec, dbObject, memoryContainer);
        } else {
            newRecord = PlaantRecordFactory.createRecord(ownerPrimaryKey, ownerField, newRec.getPrimaryKey().getDomain().getQName(),
                    newRec, dbObject, memoryContainer, deskEJB.dbBrowser);
        }
        memoryContainer.insert(newRecord);
        memoryContainer.setMasterKey((PlaantUniqueKey) newRecord.getKey());
        // The local create trigger runs on the container for each copied record, and its returned
        // container replaces the current contents.
        PlaantMemoryContainer newData = (PlaantMemoryContainer) deskEJB.fireCreateLocalTrigger(memoryContainer, newRec.getPrimaryKey(), null, null);
        memoryContainer.replaceContents(newData);
        return (PlaantUniqueKey) newRecord.getKey();
    }

    /**
     * copies the row identified by PlaantUniqueKey puk, and returns the update result of the new entry
     */
    public UpdateResult copyRow(PlaantUniqueKey puk, DeskOwnerInfo[] callSequence, DeskOwnerInfo referrer,
            String userUniqueIdentifier) throws AddException, ApplicationErrorException {
        // The owner comes from the first caller-sequence entry, if any. The copy is then pushed
        // through update with a null old container; its transient master key skips the change and
        // concurrency checks.
        com.ixnovia.util.Log.deb("copyRow:" + puk);

        try {
            Domain rootDomain = puk.getDomain();
            String ownerField = null;
            PlaantUniqueKey ownerPrimaryKey = null;
            if (callSequence != null && callSequence.length > 0) {
                ownerField = callSequence[0].getOwnerField();
                ownerPrimaryKey = callSequence[0].getOwnerPK();
            }

            RecordConnector rec = deskEJB.getRecordConnector(puk);
            RecordConnector newRec = createCopyOfRecordConnector(rec);
            PlaantMemoryContainer memoryContainer = new PlaantMemoryContainer();
            DbObject dbObject = deskEJB.dbBrowser.findObject(puk.getDomain().getQName());
            copyRowInternal(rec, newRec, ownerField, ownerPrimaryKey, dbObject, memoryContainer, rootDomain);
            return update(memoryContainer, puk.getDomain(), null, callSequence, referrer, userUniqueIdentifier);
        } catch (AddException e) {
            throw e;
        } catch (ApplicationErrorException e) {
            throw e;
        } catch (PlaantContainerException e) {
            if (e.hasCriticalErrors()) {
                throw new AddException(e.getErrorsMap().toString());
            } else {
                return e.getUpdateResult();
            }
        } catch (Exception e) {
            com.ixnovia.util.Log.err(e);
            if (e instanceof EJBException) {
                EJBException ejbEx = (EJBException) e;
                throw ejbEx;
            } else {
                throw new EJBException(e);
            }
        }
    }


    /**
     * delete a whole row through the persistence broker
     * @param rowPK PlaantUniqueKey of the record to be deleted
     * @param ownerDesk name of parent desk , if any
     * @param ownerField field, in which is 'rowPK' stored, if any
     * @param ownerPrimaryKey PK of parent Plaant Record
     */
    public void removeRow(PlaantUniqueKey rowPK, String ownerDesk, String ownerField,
            PlaantUniqueKey ownerPrimaryKey) throws DeleteException {
        com.ixnovia.util.Log.deb("removeRow:" + rowPK);
        Connection con  = null;

        // Every failure marks rollback-only; a DeleteException is rethrown as is, while other
        // failures surface as EJBException.
        try {

            con = deskEJB.getConnection();
            PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
            pb.removeObject(rowPK, PlaantUtilities.getDeskOriginalName(ownerDesk), ownerField, ownerPrimaryKey);

        } catch (DeleteException de) {
            deskEJB.ctx.setRollbackOnly();
            throw de;
        }
        catch (Exception e) {
            if(e instanceof EJBException)
            {
                EJBException ejbEx = (EJBException)e;
                deskEJB.ctx.setRollbackOnly();
                throw ejbEx;
            }
            else{
                deskEJB.ctx.setRollbackOnly();
                throw new EJBException(e);
            }
        } finally{
            if (con != null) {
                deskEJB.returnConnection(con);
            }
        }
    }

    public void removeOwnerReference(PlaantUniqueKey primaryKey, String ownerDesk,
            String ownerField, PlaantUniqueKey ownerPrimaryKey) {
        // Failures in the broker call, including Errors, are logged and mark rollback-only but are
        // not rethrown, so the caller sees a normal return.
        com.ixnovia.util.Log.deb("removeOwnerReference for " + ownerField + ":ownerPK=" + ownerPrimaryKey +
                ",fPK=" + primaryKey);
        boolean wasOK = true;
        Connection con = null;

        con = deskEJB.getConnection();
        PersistenceBroker pb = new PersistenceBroker(con, deskEJB);
        try {
            pb.removeOwnerReference(primaryKey, PlaantUtilities.getDeskOriginalName(ownerDesk), ownerField, ownerPrimaryKey);
        } catch (Throwable th) {
            com.ixnovia.util.Log.err("Error in persistence layer:", th);
            wasOK = false;
            deskEJB.ctx.setRollbackOnly();
        }
        // The connection is returned after the broker call whether it succeeded or not.
        deskEJB.returnConnection(con);
    }

}
