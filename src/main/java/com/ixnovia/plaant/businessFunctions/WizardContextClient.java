package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.dbdef.BusinessMethod;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;

import java.util.List;

/**
 * The wizard context for the wizard client implementation.
 */
public interface WizardContextClient extends BusinessFunctionContext
{
    /**
     * Performs the commit and returns the resulting UpdateResult.
     */
    public UpdateResult commit() throws ValidationException, WizardException, ApplicationErrorException;

    /**
     * Performs the rollback.
     */
    public void rollback();

    /**
     * Returns the businessMethod for which the wizard is being run.
     */
    public BusinessMethod getBusinessMethod();

    /**
     * Returns the domain of the main desk.
     */
    public Domain getDomain();

    /**
     * Returns the metadata.
     */
    public Metadata getMetadata();

    /**
     * Returns the selected PrimaryKeys.
     */
    public List getPrimaryKeys();

    /**
     * Returns the selected InstanceKeys.
     */
    public PlaantUniqueKey[] getSelectedKeys();

    /**
     * Returns the selected Records.
     */
    public RecordsIterator getSelectedRecords();

    /**
    * a reference to a wizard controller to do special things.
    */
    public WizardController getWizardController();

    /**
     * Returns the wizardRecord.
     */
    public Record getWizardRecord();

    /**
     * Invokes a method on the Wizard Entity
     *
     * @param aMethodName
     * @param someArgumentTypes
     * @param someArgumentValues
     */
    public Object invokeOnEntity(String aMethodName, Class[] someArgumentTypes, Object[] someArgumentValues) throws WizardException, ApplicationErrorException;

    /**
     * Notifies metadata changes
     *
     * @param metadata
     */
    public void metadataChanged(Metadata metadata) throws QueryException;

}
