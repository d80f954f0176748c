package com.ixnovia.plaant.desk;

import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.mail.Mailer;
import com.ixnovia.plaant.NumSeriesI;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.history.HistoryRecord;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.statemachine.StateMachine;
import com.ixnovia.statemachine.StateMachineException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javax.mail.Folder;
import javax.mail.MessagingException;

/**
 * Internal entity interface, it wraps desk and provides fields manipulation methods
 *
 */
public interface EntityInternal extends Cloneable {

    public static final String CLASS_SUFFIX="Entity";
    /**
     * Primary key of target entity
     */
    PlaantUniqueKey getPrimaryKey();

    PlaantUniqueKey getOwnerPrimaryKey();

    /**
     * Maps field name to the value applied by the last applyRecordConnector; binary fields map to
     * a marker string. Null before the first apply.
     */
    Map getFieldsChanges();

    /**
     * In EntityImplInternal, setting a key also marks the entity for reload.
     */
    void setPrimaryKey( PlaantUniqueKey newPrimaryKey );
    void setOwnerPrimaryKey( PlaantUniqueKey newOwnerPrimaryKey );

    /**
     * May return null when the bean cannot be created. Beans are cached per name, so repeated
     * calls return the same instance.
     */
    BinData getBinaryReference(String name);

    /**
     * Sets principal name
     * @param principalName
     */
    void setPrincipalName(String principalName);

    String getPrincipalName();

    /**
     * Method for writing complete state of entity to history
     * @param historyRecord
     */
    void writeHistory(HistoryRecord historyRecord) throws Exception ;



    void setBinaryField( String name, Object value );

    void setMasterDesk( Desk masterDesk );

    void setDesk( Desk desk );

    void setDeskEJB( DeskEJB deskEJB );

    Desk getMasterDesk();

    Desk getDesk();

    DeskEJB getDeskEJB();

    /**
     * Falls back to the key itself when no localized text is found.
     */
    String getLocalizedString(String key);


    String getClassName();

    void setClassName( String className );

    void setField( String name, Object value );

    Object getField(String name);

    Object getBinaryField(String name);

    EntityInternal getReference(String name);

    Map getReferenceDesks();


    void setCollection( String name, PrimaryKeyCollection value );

    PrimaryKeyCollection getCollection(String name);

    Map getCollectionDesks();

    /**
     * Applies values from RecordConnector to entity fields, collections and references
     *
     * @param persistenceBroker
     * @param recordConnector
     */
    void applyRecordConnector( PersistenceBroker persistenceBroker, RecordConnector recordConnector ) throws ValidationException, SQLException, IllegalAccessException, InstantiationException, Exception ;

    /**
     * EntityImplInternal always returns null here.
     */
    RecordConnector getRecordConnector(PersistenceBroker persistenceBroker) throws ClassNotFoundException,
			SQLException, IllegalAccessException, InstantiationException, IOException, StateMachineException;

    /**
     * Clears fields, references and collections, but not binary data.
     */
    void clearFields();

    /**
     * EntityImplInternal returns null; its doTransition throws UnsupportedOperationException.
     */
    StateMachine getStateMachine();


    WizardMessage doTransition( String transitionId, Object params ) throws StateMachineException, ExecutableActivityException;

    String getProjectId();

    String getStringRepresentative( RecordConnector rc );

    /**
     * Send a message
     * @param from Sender E-mail
     * @param to Recipient E-mails
     * @param subject Subject
     * @param body Body
     * @param attachments Attachments
     * @param host SMTP address
     * @throws javax.mail.MessagingException
     */
    void sendMessage(String from, String[] to, String subject,
                            String body, File[] attachments, String host) throws
        MessagingException;

    /**
      * This method connects to a mail store and returns the opened folder
      *
      * @param protocol the mail protocol
      * @param host the mail store host
      * @param user the user name
      * @param password the password
      * @param folder the name of the folder
      * @return the open folder
      * @throws MessagingException
      */
     Folder getFolder(String protocol, String host, String user,
                             String password, String folder) throws
         MessagingException;

     /**
      * Closes the folder, expunging deleted messages, and closes its store
      * @param folder folder to be closed
      * @throws MessagingException
      */
     void closeFolder(Folder folder) throws MessagingException;

     void setSavedRecord(Record rc);

     Record getSavedRecord();

     /**
      * Return UserTree EJB reference
      */
     UserTree getUserTree();

     /**
      * Return NumericSeries EJB reference
      */
     public NumSeriesI getNumericSeries();

     /**
      * Cached after first creation; lookup failures surface as EJBException.
      */
     Mailer getMailer();

     /**
      * Resets the application bundle to defaults. In EntityImplInternal the bundle is transient,
      * so this must run again after deserialization.
      */
     void initAppBundle();

}
