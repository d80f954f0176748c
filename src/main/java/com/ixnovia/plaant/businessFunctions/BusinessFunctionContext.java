package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.businessFunctions.services.PlaantService;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.TransitionList;
import com.ixnovia.plaant.desk.TransitionResult;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.statemachine.StateMachineException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Context for businessFunctionality.
 */
public interface BusinessFunctionContext extends Serializable
{
    /**
     * Resolves a message key to text for this context's locale.
     */
    public String getLocalizedString(String key);
    
    /**
     * Gets a factory for the given factory class.
     *
     * @param factoryClass
     */
    public GenericFactory getFactory(Class factoryClass);

    /**
     * Looks up a service by name; the result is typed only as PlaantService, so callers needing a
     * specific service must cast it.
     */
    public PlaantService getService(String serviceName);
    
    /**
     * Gets a records iterator for the main desk.
     */
    public RecordsIterator applyMetadata(Metadata metadata) throws QueryException;


    /**
     * Gets a records iterator for the main desk.
     */
    public RecordsIterator getRecordsIterator(Metadata metadata) throws QueryException;



    /**
     * Gets a records iterator on nonsecured records for the main desk.
     */
    public RecordsIterator getNonsecuredRecordsIterator(Metadata metadata) throws QueryException;

    /**
     * Gets a records array for the main desk.
     */
    public RecordsArray getRecordsArray(Metadata metadata) throws QueryException;

    /**
     * Creates new records in the active desk.
     */
    public Record create(Domain domain) throws AddException, ApplicationErrorException;

    /**
     * Deletes records by UniqueKey.
     */
    public void remove(PlaantUniqueKey primaryKey) throws ApplicationErrorException;

    /**
     * Deletes records by Record.
     */
    public void remove(Record record) throws ApplicationErrorException;

    /**
     * Get record by key.
     */
    public Record getRecord(PlaantUniqueKey primaryKey) throws RecordNotFoundException;

    /**
     * Inject domain.
     */
    public void addRootDomain(Domain domain);

    /**
     * Get annotation.
     */
    public Object getAnnotation(String key);

    /**
     * Retrieves a preview of the information on the passed record based on the provided metadata.
     * @param record
     * @param metadata
     */
    public String getPreview(Record record, Metadata metadata);
    
    /**
     * Does a transition as defined in the state machine
     * @param aStateNeidPk
     * @param aTransitionName
     * @param aTransitionContext
     * @throws ExecutableActivityException
     * @throws WizardException
     * @throws ValidationException
     */
    public TransitionResult doTransition(PlaantUniqueKey aStateNeidPk, String aTransitionName, Map aTransitionContext) throws ExecutableActivityException, WizardException, ValidationException;
    
    /**
     * Returns the list of possible arguments for a given transition action.
     * 
     * @param aStateNeidPk
     * @param aTransitionName
     * @return List
     * @throws StateMachineException
     * @throws ExecutableActivityException
     */
    public List getActionArguments(PlaantUniqueKey aStateNeidPk, String aTransitionName) throws StateMachineException, ExecutableActivityException;
    
    /**
     * Returns the list of transitions available in the current state of the entity
     * @param aStateNeidPk
     * @return TransitionList
     * @throws StateMachineException
     */
    public TransitionList getAvailableTransitions(PlaantUniqueKey aStateNeidPk) throws StateMachineException;

    /**
     * Gets the real key of a record added on the server.
     * 
     * @param uniqueKey
     * @param aResult
     * @return PlaantUniqueKey
     */
    public PlaantUniqueKey getRealKey(UniqueKey uniqueKey, UpdateResult aResult);
}
