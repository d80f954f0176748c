/*
 * Declares the remote calls clients make on the desk bean: record lookup, paged queries, row
 * changes with their owner links, trigger and entity method calls, and state machine operations on
 * a record key. Being an EJBObject, every method declares RemoteException; PrimaryKeyCollection,
 * for one, rewraps it in a RuntimeException. The paging and count calls declare QueryException,
 * row writes the add, delete, update or validation exception of the operation, and trigger, entity
 * and container updates ApplicationErrorException. Arguments and results cross the remote boundary
 * by value, so a caller sees the bean's changes only in what a method returns.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.statemachine.StateMachineException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface of the desk bean (DeskEJB): reading, searching and storing the records of the
 * desks, their triggers, entity methods and state machine transitions.
 */
public interface Desk extends EJBObject {

    public PlaantUniqueKey getFirstMatch(int column, Object toFindValue, Metadata metadata) throws RemoteException;

    public PlaantUniqueKey getMatchingPrimaryKey(Metadata mtd) throws RemoteException;

    public RecordConnector getRecordConnector(PlaantUniqueKey primaryKey) throws RemoteException, RecordNotFoundException;

    public BinaryData loadBinaryData(RecordConnector rc, String fieldName) throws RemoteException;

    /**
     * lastRecord, forward, size and includeLast place the page relative to a row already read; the
     * callerSequence and referrer pair is also taken by the count, copy, update and trigger calls
     * below.
     */
    public List getPage(Metadata metadata, RecordConnector lastRecord, boolean forward, int size, boolean includeLast,
            DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer, Container container) throws RemoteException, QueryException;

    public List metadataChanged(Metadata newMetadata, DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer,
            Container container, boolean fillColumns, boolean useStateSecurity) throws RemoteException, QueryException;

    public int getTotalRowCount(Metadata newMetadata, DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer)
            throws RemoteException, QueryException;

    /**
     * The owner desk, field and key name the owning record's field the row is tied to; createRow,
     * createOwnerReference and updateRow take the same three values.
     */
    public void removeRow(PlaantUniqueKey rowPK, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey)
            throws RemoteException, DeleteException;

    public PlaantUniqueKey createRow(String deskName, RecordConnector rc, String ownerDesk, String ownerField,
            PlaantUniqueKey ownerPrimaryKey, boolean searchExisting, boolean ignoreMainflag) throws RemoteException, AddException;

    public void createOwnerReference(PlaantUniqueKey primaryKey, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey)
            throws RemoteException, UpdateException;

    public UpdateResult copyRow(PlaantUniqueKey puk, DeskOwnerInfo[] callSequence, DeskOwnerInfo referrer, String userUniqueIdentifier)
            throws RemoteException, AddException, ApplicationErrorException;

    public void updateRow(PlaantUniqueKey rowPK, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey,
            RecordConnector recordConnector) throws RemoteException, ValidationException, UpdateException;

    public boolean hasEntityXPathMethod(String deskName, String name) throws RemoteException;

    /**
     * Pairs a Class array with an argument array for the method name of deskName;
     * hasEntityXPathMethod takes the same desk and name pair.
     */
    public UpdateResult invokeOnEntity(String deskName, String name, Class[] parameterTypes, Object[] args, String userUniqueIdentifier)
            throws RemoteException, WizardException, ApplicationErrorException;

    public String getCurrentState(PlaantUniqueKey pk) throws RemoteException, StateMachineException;

    public String getOwner(PlaantUniqueKey pk) throws RemoteException, StateMachineException;

    public ListSource getAvailableTransitions(PlaantUniqueKey pk) throws RemoteException, StateMachineException;

    /**
     * Takes the same pk and transitionId pair as getActionArguments and hasAction, plus a raw Map
     * of params; unlike those two it declares no StateMachineException.
     */
    public TransitionResult doTransition(PlaantUniqueKey pk, String transitionId, Map params, String userUniqueIdentifier)
            throws RemoteException, ExecutableActivityException, WizardException, ValidationException;

    public List getActionArguments(PlaantUniqueKey pk, String transitionId)
            throws RemoteException, StateMachineException, ExecutableActivityException;

    public boolean hasAction(PlaantUniqueKey pk, String transitionId) throws RemoteException, StateMachineException;

    public String getPreview(List visitedDesks, PlaantUniqueKey primaryKey, Metadata mtd, String rootPath) throws RemoteException;

    public String getPreviewForRecord(List visitedDesks, Record rec, Metadata mtd, String rootPath) throws RemoteException;

    /**
     * PrimaryKeyCollection calls this with metadata null to load its own keys, copying the
     * result's keys and main index and marking itself FETCHED, and with metadata to get filtered
     * keys that it only returns.
     */
    public PrimaryKeyCollection getPKCollection(String fieldId, PlaantUniqueKey primaryKey, Metadata metadata) throws RemoteException;

    /**
     * update declares the same arguments as genericUpdate and adds UpdateException and
     * RecordNotFoundException; oldContainer travels beside container, and both declare
     * ContainerConcurrentModificationException.
     */
    public UpdateResult genericUpdate(Container container, Domain domain, Container oldContainer,
            DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer, String userUniqueIdentifier)
            throws RemoteException, PlaantContainerException, ContainerConcurrentModificationException, ApplicationErrorException;

    public UpdateResult update(Container container, Domain domain, Container oldContainer,
            DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer, String userUniqueIdentifier)
            throws RemoteException, PlaantContainerException, ContainerConcurrentModificationException, UpdateException,
            ApplicationErrorException, RecordNotFoundException;

    /**
     * Both trigger calls return a Container, which is how the caller receives the changes the
     * trigger made.
     */
    public Container fireFieldChangedTrigger(String fieldId, PlaantUniqueKey uk, Container container,
            DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer) throws RemoteException, ApplicationErrorException;

    public Container fireCreateLocalTrigger(Container container, PlaantUniqueKey puk, DeskOwnerInfo[] callerSequence,
            DeskOwnerInfo referrer) throws RemoteException, AddException, ApplicationErrorException;
}
