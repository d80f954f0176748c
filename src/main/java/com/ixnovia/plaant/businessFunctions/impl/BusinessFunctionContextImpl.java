/*
 * Gives business functions access to one desk's data and to platform services. Construction looks
 * up the user, numeric-series, DB-object, mail and scheduler services, the DB browser and the desk
 * through JNDI; a data-source service is added only when its lookup succeeds. Queries pass
 * Metadata and the current container to desk.metadataChanged and wrap the returned primary keys in
 * ContextRecordsIterator or ContextRecordsArray. create and remove work on the shared container,
 * and create also runs the desk's create trigger. deskName, container, recordNavigator and the
 * user id are set from outside and must be set before the methods that use them.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.BusinessFunctionContext;
import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsArray;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.factories.GetFactoryHelper;
import com.ixnovia.plaant.businessFunctions.factories.NeedDBObject;
import com.ixnovia.plaant.businessFunctions.factories.NeedDbBrowser;
import com.ixnovia.plaant.businessFunctions.services.PlaantService;
import com.ixnovia.plaant.businessFunctions.services.datasource.DataSourceService;
import com.ixnovia.plaant.businessFunctions.services.datasource.impl.DataSourceServiceImpl;
import com.ixnovia.plaant.businessFunctions.services.dbobjects.DbObjectService;
import com.ixnovia.plaant.businessFunctions.services.dbobjects.impl.DbObjectServiceImpl;
import com.ixnovia.plaant.businessFunctions.services.mail.MailService;
import com.ixnovia.plaant.businessFunctions.services.mail.impl.MailServiceImpl;
import com.ixnovia.plaant.businessFunctions.services.numseries.NumericSeriesService;
import com.ixnovia.plaant.businessFunctions.services.numseries.impl.NumericSeriesServiceImpl;
import com.ixnovia.plaant.businessFunctions.services.user.UserService;
import com.ixnovia.plaant.businessFunctions.services.user.impl.PlaantUserInfoServiceImpl;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.TransitionList;
import com.ixnovia.plaant.desk.TransitionResult;
import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.plaant.desk.container.ContainerCreatorForNewRecord;
import com.ixnovia.plaant.desk.container.MessageQueue;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.msg.NewsEvent;
import com.ixnovia.plaant.scheduler.PlaantScheduler;
import com.ixnovia.plaant.scheduler.PlaantSchedulerStub;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.util.Log;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class BusinessFunctionContextImpl implements BusinessFunctionContext {

    private final static Logger logger = Logger.getLogger(BusinessFunctionContextImpl.class.getName());

    /**
     * Used by getLocalizedString, getFactory and getAnnotation; the query methods use the desk
     * name of the metadata's domain instead.
     */
    protected String deskName;
    /**
     * Keys are interface class names such as UserService.class.getName(), and getService looks
     * services up by the same string.
     */
    protected HashMap services = new HashMap();
    protected RecordNavigator recordNavigator;
    protected DbBrowserI browser;
    /**
     * Never assigned in this class; subclasses such as AbstractServerContext set it, and create
     * and addRootDomain require it to be a PlaantMemoryContainer.
     */
    protected Container container;
    protected Desk desk;
    /**
     * Passed to desk.doTransition; it is null until setUserUniqueIdentifier is called.
     */
    protected String userUniqueIdentifier;
    

    public BusinessFunctionContextImpl() {
        // A null Properties makes InitialContext use its default JNDI environment.
        this((Properties) null);
    }

    protected BusinessFunctionContextImpl(Properties props) {
        InitialContext initialContext;
        try {
            initialContext = new InitialContext(props);
            initServices(initialContext);
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the given naming context as it is, so no NamingException can arise here.
     */
    protected BusinessFunctionContextImpl(InitialContext initialContext) {
        initServices(initialContext);
    }

    private void initServices(InitialContext initialContext) {
        UserService userService = new PlaantUserInfoServiceImpl(PlaantUtilities.getUserTreeCtx(initialContext));
        services.put(UserService.class.getName(), userService);

        NumericSeriesService numSerService = new NumericSeriesServiceImpl(PlaantUtilities.getNumericSeriesCtx(initialContext));
        services.put(NumericSeriesService.class.getName(), numSerService);

        // browser is assigned inside the argument, so this field and the DbObjectService share the
        // same DbBrowser.
        DbObjectService service = new DbObjectServiceImpl(browser = PlaantUtilities.getDbBrowserCtx(initialContext));
        services.put(DbObjectService.class.getName(), service);

        MailService mailService = new MailServiceImpl(PlaantUtilities.getMailerCtx(initialContext));
        services.put(MailService.class.getName(), mailService);

        final PlaantScheduler sch = new PlaantSchedulerStub(initialContext);
        services.put(PlaantScheduler.class.getName(), sch);

        desk = PlaantUtilities.getDeskCtx(initialContext);
        
        // The data source is optional: when its lookup fails, only a warning is logged and
        // getService returns null for DataSourceService.
        try {
            DataSourceService dataSourceService = new DataSourceServiceImpl(initialContext);
            services.put(DataSourceService.class.getName(), dataSourceService);
        } catch (NamingException e) {
            logger.log(Level.WARNING, "Unable to get Plaant datasource from JNDI. One possible cause is that the code is not running on server. Message:" + e.getMessage());
            // DO NOT REGISTER SERVICE FOR DATASOURCES
        }
    }


    public String getLocalizedString(String src) {
        try {
            return browser.getLocalizedString(deskName, src);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setUserUniqueIdentifier(String userUniqueIdentifier) {
        this.userUniqueIdentifier = userUniqueIdentifier;
    }

    /**
     * A factory can implement both marker interfaces; it then receives this desk's DbObject and
     * the shared browser.
     */
    public GenericFactory getFactory(Class clazz) {
        try {
            GenericFactory factory = GetFactoryHelper.getFactory(clazz);
            if (factory instanceof NeedDBObject) {
                NeedDBObject needDbObjecct = (NeedDBObject) factory;
                needDbObjecct.setDbObject(browser.findObject(deskName));
            }
            if (factory instanceof NeedDbBrowser) {
                NeedDbBrowser needDbBrowser = (NeedDbBrowser) factory;
                needDbBrowser.setDbBrowser(browser);
            }
            return factory;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null for an id that was never registered.
     */
    public PlaantService getService(String serviceId) {
        return (PlaantService) services.get(serviceId);
    }

    /**
     * Differs from getRecordsArray only in the wrapper type, and from getRecordsIterator in
     * passing false rather than true as the fifth argument to metadataChanged.
     */
    public RecordsIterator applyMetadata(Metadata metadata) throws QueryException {
        try {
            final List primaryKeys = desk.metadataChanged(metadata, null, null, container, false, true);
            // The desk name comes from the metadata's domain and shadows the deskName field.
            String deskName = metadata.getDomain().getQName();
            ContextRecordsIterator iterator = new ContextRecordsIterator(desk, browser, container,
                    deskName,
                    primaryKeys);
            return iterator;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public RecordsIterator getRecordsIterator(Metadata metadata) throws QueryException {
        return getRecordsIteratorInternal(metadata, true);
    }

    public RecordsArray getRecordsArray(Metadata metadata) throws QueryException {
        try {
            final List primaryKeys = desk.metadataChanged(metadata, null, null, container, false, true);
            String deskName = metadata.getDomain().getQName();
            DbObject dbObject = browser.findObject(deskName);
            ContextRecordsArray iterator = new ContextRecordsArray(desk, dbObject, container,
                    deskName,
                    primaryKeys);
            return iterator;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public RecordsIterator getNonsecuredRecordsIterator(Metadata metadata) throws QueryException {
        return getRecordsIteratorInternal(metadata, false);
    }

    /**
     * The sixth argument to metadataChanged is the state-security flag: getRecordsIterator passes
     * true and getNonsecuredRecordsIterator passes false.
     */
    private RecordsIterator getRecordsIteratorInternal(Metadata metadata, boolean useStateSecurity) throws QueryException {
        try {
            final List primaryKeys = desk.metadataChanged(metadata, null, null, container, true, useStateSecurity);
            String deskName = metadata.getDomain().getQName();
            ContextRecordsIterator iterator = new ContextRecordsIterator(desk, browser, container,
                    deskName,
                    primaryKeys);
            return iterator;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a new record under a transient key in the container, lets
     * ContainerCreatorForNewRecord add basic records, then runs the desk's create trigger and
     * takes over the container contents it returns.
     */
    public Record create(Domain domain) throws AddException, ApplicationErrorException {
        try {
            // The record keeps this transient key until it is stored; getRealKey later maps it to
            // the stored key.
            PlaantTransientKeyImpl plaantTransientKey = new PlaantTransientKeyImpl(domain);

            RecordConnector rconnector = new RecordConnectorImpl();
            rconnector.setPrimaryKey(plaantTransientKey);

            DbObject dbObject = browser.findObject(domain.getQName());
            PlaantRecord record = PlaantRecordFactory.createPlainRecord(domain.getQName(), rconnector, dbObject, container);

            container.insert(record);

            ContainerCreatorForNewRecord creator = new ContainerCreatorForNewRecord(domain.getQName(), browser, desk, rconnector, null, null, (PlaantMemoryContainer) container);
            creator.createBasicRecords();

            // The trigger gets a clone without a navigator, and the result replaces the container
            // contents; with any other container type the casts fail with ClassCastException.
            PlaantMemoryContainer containerForDesk = (PlaantMemoryContainer) ((PlaantMemoryContainer) container).clone();
            containerForDesk.setNavigator(null);

            PlaantMemoryContainer newData = (PlaantMemoryContainer) desk.fireCreateLocalTrigger(containerForDesk, plaantTransientKey, null, null);
            ((PlaantMemoryContainer) container).replaceContents(newData);

            // The record is read back from the refreshed container by its transient key.
            return container.get(plaantTransientKey);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } catch (ContainerException e) {
            throw new RuntimeException(e);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

    }

    public void remove(PlaantUniqueKey uniqueKey) throws ApplicationErrorException {
        // Transient keys are rejected before any desk call.
        if (uniqueKey.isTransient()) {
            throw new IllegalArgumentException("record for '" + uniqueKey + "' cannot be deleted");
        }

        try {
            Domain domain = uniqueKey.getDomain();

            RecordConnector rconnector = desk.getRecordConnector(uniqueKey);

            DbObject dbObject = browser.findObject(domain.getQName());
            PlaantRecord record = PlaantRecordFactory.createPlainRecord(domain.getQName(), rconnector, dbObject, container);


            // A plain record is built from the desk's connector and inserted first, so that
            // container.remove has that record to remove.
            container.insert(record);
            container.remove(record);
        } catch (RemoteException e) {
            Log.err(e);
            throw new RuntimeException(e);
        } catch (ContainerException e) {
            Log.err(e);
            throw new RuntimeException(e);
        } catch (RecordNotFoundException e) {
            Log.warn(e);
        }
    }

    public void remove(Record rec) throws ApplicationErrorException {
        remove((PlaantUniqueKey) rec.getKey());
    }

    public RecordNavigator getRecordNavigator() {
        return recordNavigator;
    }

    public void setRecordNavigator(RecordNavigator recordNavigator) {
        this.recordNavigator = recordNavigator;
    }

    /**
     * Needs setRecordNavigator first, otherwise recordNavigator is null.
     */
    public Record getRecord(PlaantUniqueKey uniqueKey) throws RecordNotFoundException {
        return recordNavigator.getRecord(uniqueKey);
    }

    public String getDeskName() {
        return deskName;
    }

    public void setDeskName(String deskName) {
        this.deskName = deskName;
    }

    public void addRootDomain(Domain domain) {
        ((PlaantMemoryContainer)container).addRootDomain(domain);
    }


    /**
     * Any failure, including an unset or unknown desk name, is logged and gives null.
     */
    public Object getAnnotation(String namespace) {
        try {
            return browser.findObject(deskName).getAnnotation(namespace);
        } catch (Exception e) {
            Log.err(e);
            return null;
        }
    }

    /**
     * A remote failure is logged and gives an empty preview string.
     */
    public String getPreview(Record record, Metadata mtd) {
        try {
            return desk.getPreviewForRecord(null, record, mtd, "");
        } catch (RemoteException e) {
            Log.err(e);
            return "";
        }
    }

    public TransitionResult doTransition(PlaantUniqueKey pk, String transitionId, Map params) throws ExecutableActivityException, WizardException, ValidationException {
        try {
            return desk.doTransition(pk, transitionId, params, this.userUniqueIdentifier);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public List getActionArguments(PlaantUniqueKey pk, String transitionId) throws com.ixnovia.statemachine.StateMachineException, com.ixnovia.active.ExecutableActivityException {
        try {
            return desk.getActionArguments(pk, transitionId);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public TransitionList getAvailableTransitions(PlaantUniqueKey pk) throws com.ixnovia.statemachine.StateMachineException {
        try {
            return (TransitionList) desk.getAvailableTransitions(pk);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds the real (persistent) primary key of a record that was created from the given transient key,
     * by looking for the matching create event among the messages of the update result.
     *
     * @param transientKey transient unique key of the created record
     * @param updateResult result of firing a trigger
     * @return the real primary key, or null if no matching create event was found
     */
    public PlaantUniqueKey getRealKey(UniqueKey transientKey, UpdateResult updateResult) {
        PlaantUniqueKey puk = null;
        MessageQueue messageQueue = updateResult.getMessages();
        // Only messages of the transient key's domain are scanned, and the first matching create
        // event wins.
        for (final Iterator it = messageQueue.getMessages(transientKey.getDomain()).iterator(); it.hasNext();) {
            final NewsEvent newsEvent = (NewsEvent) it.next();
            // event type 1 marks a created record
            if (newsEvent.getEventType() == NewsEvent.ROW_CREATE && newsEvent.getTransientKey().equals(transientKey)) {
                puk = newsEvent.getPrimaryKey();
                break;
            }
        }
        return puk;
    }
    
}
