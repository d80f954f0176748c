/*
 * Server-side entity state. Plain fields, binary fields, references and collections are each kept
 * in a map keyed by field name. applyRecordConnector copies values from a RecordConnector into
 * those maps, records every change in fieldsChanges, and then hands the connector to a
 * PersistenceBroker. Mailer, UserTree, NumSeries and per-reference BinData beans are looked up
 * through JNDI on first use and cached. Desk links, set through setDeskEJB and setClassName, must
 * be present before localization, binary references or annotations can work. disconnect() drops
 * those links and removes the cached BinData beans.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.mail.Mailer;
import com.ixnovia.mail.MailerHome;
import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.DefaultApplicationBundle;
import com.ixnovia.plaant.NumSeriesHome;
import com.ixnovia.plaant.NumSeriesI;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.bindata.BinDataHome;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardMessage;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.history.History;
import com.ixnovia.plaant.history.HistoryRecord;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.statemachine.StateMachine;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Internal implementation of Entity interface
 *
 */
public class EntityImplInternal implements EntityInternal, Serializable{


    /**
     * Reference to persistent storage
     * NOT used now, fields are saved strait to persistent storage
     */
    private RecordConnector recordConnector;

    /**
     * Previous record actual cached at client side app
     */
    private Record savedRecord;

    /**
     * Primary key of entity
     */
    private PlaantUniqueKey primaryKey;
    private PlaantUniqueKey ownerPrimaryKey;
    /**
     * Project id read in the constructor from the DbBrowser bean. It stays null when JNDI is
     * disabled or the lookup fails.
     */
    private String pid;

    /**
     * Name of the class ( xxxxDesk)
     */
    private String className;

    /**
     * Static fields map
     */
    private Map fields = new HashMap();
    /**
     * Null until applyRecordConnector first runs, and replaced by a fresh map on each run. It maps
     * field names to new values, or to a marker string for binary fields.
     */
    private Map fieldsChanges;
    private Map binaryFields = new HashMap();

    /**
     * References of 0 or 1:1 cardinality, it keeps keys to target of association
     */
    private Map references;
    private Map collections = new HashMap();
    private String principalName;

    /**
     * Created lazily by getBinaryReference. It maps a binary reference name to the BinData bean
     * made for it.
     */
    private Map binaryReferences;


    /**
     * Desks under entity ( references, collections, conpositions, history )
     */
    private Map referencesDesks;
    private Map collectionsDesks;

    /**
     * Models state of entity lifecycle
     */
    private List stateMachineModels;

    protected Desk masterDesk;
    protected DeskEJB deskEJB;

    /**
     * Desk holding this entity
     */
    protected Desk desk;

    /**
     * Set to true whenever setPrimaryKey is called.
     */
    private boolean needsReload=false;

    private History history;
    private Mailer mailer;
    private UserTree userTree;
    private NumSeriesI numSeries;

    /**
     * Name of the system property that gates the constructor's JNDI lookup. It is EntityInternal's
     * full class name plus ".jndi". When absent, it counts as "yes", and any other value skips the
     * lookup.
     */
    public static final String JNDI_ENABLE_KEY = EntityInternal.class.getName()+".jndi";

    /**
     * Transient, so after deserialization this is null, because field initializers do not run
     * then. initAppBundle restores a default value.
     */
    private transient DefaultApplicationBundle appBundle = new DefaultApplicationBundle();



    /**
     * Construction never fails on lookup errors. The exception is logged, and pid simply stays
     * unset.
     */
    public EntityImplInternal() {
        try {
            String jndi_enable = System.getProperty(JNDI_ENABLE_KEY,"yes");
            boolean bool="yes".equals(jndi_enable);
            if (bool) {
                InitialContext initCtx=new InitialContext();
                DbBrowserHome home = (DbBrowserHome) initCtx.lookup("DbBrowserBean");
                DbBrowser browser=home.create();
                pid = browser.getProjectId();
            }
        }catch(Exception ex) {
            Log.err(ex);
        }
    }

    /**
     * Falls back to the key itself when the bundle has no entry or anything fails, including a
     * missing deskEJB. So a missing key "title" is displayed as "title".
     */
    public String getLocalizedString(String key) {
    	try{

            String val = getDeskEJB().dbBrowser.getLocalizedString(className,key);
            if (val!=null) return val;
            Log.err("Key not found in bundle:" + key + ","+className);
            return key;
    	} catch(Exception ex) {
    		Log.err(ex);
    		return key;
    	}
    }



    /**
     * Enables the null primary key check in setPrimaryKey
     */
    public static boolean DEBUG = false;

    /**
     * Sets primary key and marks entity for reload
     * @param newPrimaryKey
     */
    public void setPrimaryKey( PlaantUniqueKey newPrimaryKey ) {

        // Both assignments happen before the debug check. A rejected null key therefore still
        // leaves primaryKey null and needsReload true.
        needsReload = true;
        primaryKey = newPrimaryKey;
        if (DEBUG &&  primaryKey == null) throw new IllegalStateException("MAME TE !!!");

    }

    /**
     * Method for writing complete state of entity to history, errors are logged and ignored
     * @param historyRecord
     */
    public void writeHistory(HistoryRecord historyRecord) {
        // Silently skipped when there is no record or no history. Throwable is caught, so even
        // errors never reach the caller, although the interface declares Exception.
        try {
            if (historyRecord!=null && history!=null) {
                history.createRow(historyRecord);
            }
        } catch (Throwable ex) {
            Log.err("History could not been written, ignoring:",ex);
        }
    }


    public void setOwnerPrimaryKey(PlaantUniqueKey newOwnerPrimaryKey) {
        ownerPrimaryKey = newOwnerPrimaryKey;
    }

    public void setClassName( String newClassName ) {
        className = newClassName;
    }

    public void setMasterDesk( Desk masterDesk ) {
        this.masterDesk = masterDesk;
    }

    public void setDeskEJB( DeskEJB deskEJB ) {
        this.deskEJB = deskEJB;
    }

    public void setPrincipalName( String principalName ) {
        this.principalName = principalName;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public Map getFieldsChanges() {
        return fieldsChanges;
    }

    public void setDesk(Desk desk) {
        this.desk = desk;
    }

    public void setField( String name, Object value ) {
        fields.put( name, value );
    }

    public void setBinaryField( String name, Object value ) {
        binaryFields.put( name, value );
    }

    public void setCollection( String name, PrimaryKeyCollection value ) {
        collections.put( name, value );
    }

    public Desk getMasterDesk() {
        return masterDesk;
    }

    public DeskEJB getDeskEJB() {
        return deskEJB;
    }

    public Desk getDesk() {
        return desk;
    }

    public PlaantUniqueKey getPrimaryKey() {
        return primaryKey;
    }

    public PlaantUniqueKey getOwnerPrimaryKey() {
        return ownerPrimaryKey;
    }

    public String getClassName() {
        return className;
    }

    public Object getField(String name) {
        return fields.get( name );
    }

    public Object getBinaryField( String name ) {
        return binaryFields.get( name );
    }

    public EntityInternal getReference(String name) {
        return (EntityInternal)references.get( name );
    }
    /**
     * The first request for a name looks up the reference's target class in the class descriptor,
     * uses it as the JNDI name of a BinData home, creates a bean and caches it. If that fails, the
     * error is logged and null is returned. Nothing is cached then, so the next call tries again.
     */
    public BinData getBinaryReference(String name) {
        if (binaryReferences==null) {
            binaryReferences = new HashMap();
        }
        if (!binaryReferences.containsKey(name)) {
            try {
                Log.deb("BinaryReferenceDesk not in EntityImpl:"+name);
                String binRefDeskName = deskEJB.dbBrowser.getDescriptor(getClassName()).getBinaryReference(name).refClass;
                Context ctx = new InitialContext();
                BinDataHome home = (BinDataHome) PortableRemoteObject.narrow(
                    ctx.lookup( binRefDeskName ),
                    BinDataHome.class
                );
                BinData binRefDesk = home.create();
                binaryReferences.put(name,binRefDesk);
            }catch (Throwable ex) {
                Log.err("Cannot create new binary reference in EntityImpl:" + ex);
            }
        }

        return (BinData)binaryReferences.get(name);
    }

    public PrimaryKeyCollection getCollection( String name) {
        return new PrimaryKeyCollection();
    }

    public Map getReferenceDesks() {
        return referencesDesks;
    }

    public Map getCollectionDesks() {
        return collectionsDesks;
    }


    /**
     * Not used, always returns null
     *
     * @return null
     */
    public RecordConnector getRecordConnector( PersistenceBroker persistenceBroker ) throws ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException, IOException, StateMachineException {
    	return null;
    }

    /**
     * Binary fields and binary references are left alone here; disconnect() releases those.
     */
    public void clearFields(){
		if (recordConnector != null)
			recordConnector.clearFields();
        if (fields != null)
        	fields.clear();
        if (references != null)
        	references.clear();
        if (collections != null)
        	collections.clear();
    }

    /**
     * Applies values from RecordConnector to entity fields, collections and references
     * and updates them in persistenceBroker
     *
     * @param persistenceBroker
     * @param recordConnector
     */
    public void applyRecordConnector( PersistenceBroker persistenceBroker, RecordConnector recordConnector ) throws ValidationException, SQLException, IllegalAccessException, InstantiationException, Exception {

        Log.deb("ApplyRC:"+getPrimaryKey());

        // Each apply run starts a new change map, so only changes from the latest connector remain
        // visible.
        fieldsChanges = new HashMap();

        // Only names already present in each map are refreshed, and new names in the connector are
        // ignored. Re-putting an existing key does not structurally change a HashMap, so updating
        // while iterating its key set is allowed.
        Iterator fl = fields.keySet().iterator();

        while(fl.hasNext()) {
            String fn = (String)fl.next();
            applyField(fn, recordConnector.getFieldConnector(fn).getValue());
        }

        if (collections!=null) {
            Iterator cl = collections.keySet().iterator();
            while(cl.hasNext()) { String fn = (String)cl.next();
                applyCollection( fn, (PrimaryKeyCollection)(recordConnector.getFieldConnector(fn).getValue()) );
            }
        }
        if (references != null) {
            Iterator rl = references.keySet().iterator();

            while(rl.hasNext()) {
                String fn = (String)rl.next();
                applyReference(fn, (PlaantUniqueKey)(recordConnector.getFieldConnector(fn).getValue()));
            }
        }
        // For binary references only a change marker is recorded; binaryFields keeps its old
        // content.
        if (binaryReferences != null) {
            Iterator rl = binaryReferences.keySet().iterator();

            while(rl.hasNext()) {
                String fn = (String)rl.next();
                applyBinaryField(fn,recordConnector.getFieldConnector(fn).getValue());
            }
        }

        // update all changes to persistenceBroker
        if (persistenceBroker == null) {
            // The in-memory maps and fieldsChanges have already been updated at this point. Only
            // the persistence step is skipped.
            Log.err("Error in applyRecordConnector:persistenceBroker not set in EntityImpl"+
                     getClassName()+"ID:"+getPrimaryKey());
            return;
        }
        persistenceBroker.updateObject(recordConnector);
    }


    public Record getSavedRecord() {
        return savedRecord;
    }

    public void setSavedRecord(Record rc) {
        savedRecord = rc;

    }


    /**
     * Needs fieldsChanges to exist, so it must run inside applyRecordConnector after the change
     * map is created.
     */
    protected void applyField( String name, Object value ){
        Log.deb("applyFIELD:"+name+","+value);
        setField( name, value );
        fieldsChanges.put(name,value);
    }

    /**
     * The value is only logged. The change map receives a fixed marker instead of the data.
     */
    protected void applyBinaryField( String name, Object value ){
        Log.deb("applyBinaryFIELD:"+name+","+value);
        fieldsChanges.put(name,"binField changed");
    }

    /**
     * The existing reference entity is re-keyed rather than replaced. Its setPrimaryKey also marks
     * it for reload.
     */
    protected void applyReference( String name, PlaantUniqueKey newRefPK  ) {
        Log.deb("Apply REFERENCE:"+name+","+newRefPK);
        EntityInternal refent = getReference( name );
        refent.setPrimaryKey( newRefPK );
        fieldsChanges.put(name,newRefPK);
    }

    protected void applyCollection( String name, PrimaryKeyCollection value ) {
        Log.deb("applyCOLLECTION:"+name+","+value);
        // A null collection records no change and keeps the stored collection.
        if (value == null) return;
        setCollection(name, value);
        fieldsChanges.put(name,value);
    }

    public StateMachine getStateMachine() {
        return null;
    }

    public WizardMessage doTransition(String transitionId, Object params) throws StateMachineException, ExecutableActivityException {
        throw new UnsupportedOperationException("State machine not implemented");
    }

    public String getProjectId() {
        return pid;
    }

    public String getStringRepresentative(RecordConnector rc) {
        return null;
    }

    /**
     * Any failure, such as an unknown class or a missing deskEJB, is logged and yields null.
     */
    protected Object getAnnotation(String namespace){
        try{
    	    return getDeskEJB().dbBrowser.findObject(className).getAnnotation(namespace);
    	} catch(Exception e){
    		Log.err(e);
    		return null;
    	}
    }

    protected void finalize() throws Throwable{
    	super.finalize();

    	Log.deb("!!!Finalizuji EntityImpl:"+className);

    }
    /**
     * Each BinData bean is removed on its own, so one failed removal does not stop the others.
     * Plain fields are kept, and with deskEJB cleared, later binary reference lookups fail and
     * return null.
     */
    public void disconnect() {
        try {
            masterDesk = null;
            deskEJB = null;
            desk = null;
            if (binaryFields!=null) {
                binaryFields.clear();
            }
            if (binaryReferences!=null) {
                Iterator it = binaryReferences.values().iterator();
                binaryReferences.keySet().iterator();
                while (it.hasNext()) {
                    try {
                        BinData binRefDesk = (BinData) it.next();
                        binRefDesk.remove();
                    } catch (Exception ex) {
                        Log.err(ex);
                    }
                }
                binaryReferences.clear();
            }
            if (references!=null) {
                references.clear();
            }
            if (collections!=null) {
                collections.clear();
            }
        } catch (Throwable t) {
            Log.err(t);
        }
    }

    /**
     * Return mailer EJB reference
     */
    public Mailer getMailer() {
        // Cached after the first successful lookup through the component environment. Lookup or
        // create failures are rethrown as the unchecked EJBException rather than returning null.
        if (mailer != null) {
            return mailer;
        }
        try {
            Context initial = new InitialContext();
            Object objref = initial.lookup("java:comp/env/ejb/Mailer");
            MailerHome mhome = (MailerHome) PortableRemoteObject.narrow(
                objref,
                MailerHome.class);
            mailer = mhome.create();
        } catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }
        if (mailer == null) {
            Log.err("Entity Mailer reference is null");
        }
        return mailer;
    }

    /**
     * Put default value in appBundle
     */
    public void initAppBundle() {
         appBundle = new DefaultApplicationBundle();
    }
    UserTree ut;

    /**
     * Return UserTree EJB reference
     */
    public UserTree getUserTree() {
        // Same lazy lookup and caching pattern as getMailer, through the component's
        // "ejb/UserTree" entry.
        if (userTree != null) {
            return userTree;
        }
        try {
            Context initial = new InitialContext();
            Object objref = initial.lookup("java:comp/env/ejb/UserTree");
            UserTreeHome uthome = (UserTreeHome) PortableRemoteObject.narrow(
                objref,
                UserTreeHome.class);
            userTree = uthome.create();
        } catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }
        if (userTree == null) {
            Log.err("Entity UserTree reference is null");
        }
        return userTree;
    }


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
    public void sendMessage(String from, String[] to, String subject,
                            String body, File[] attachments, String host) throws
        MessagingException {
        // A fresh Session is built on each call, configured only with the SMTP host.
        Properties props = new Properties();
        // Set the properties
        props.put("mail.smtp.host", host);
        Session session = Session.getInstance(props, null);
        // Create the Message object
        MimeMessage msg = new MimeMessage(session);
        // Set the from address
        msg.setFrom(new InternetAddress(from));
        // Set the to addresses
        InternetAddress[] address = new InternetAddress[to.length];
        for (int i = 0; i < address.length; i++) {
            address[i] = new InternetAddress(to[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, address);
        // Set the subject and body
        msg.setSubject(subject);
        msg.setSentDate(new Date());
        // Set the content
        MimeBodyPart mbp1 = new MimeBodyPart();
        mbp1.setText(body);
        // The body goes out as the first text part of a multipart message, each file as one more part.
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(mbp1);
        // attachments must be a non-null array. An empty array sends only the body part. An
        // unreadable file becomes a MessagingException, and the whole message is not sent.
        for (int i = 0; i < attachments.length; i++) {
            MimeBodyPart mbp = new MimeBodyPart();
            try {
                mbp.attachFile(attachments[i]);
            } catch (IOException ex) {
                throw new MessagingException(ex.getMessage(), ex);
            }
            mp.addBodyPart(mbp);
        }
        msg.setContent(mp);
        Transport.send(msg);
    }

    /**
     * This method connects to a mail store and returns the opened folder,
     * read-write if possible, otherwise read-only
     *
     * @param protocol the mail protocol
     * @param host the mail store host
     * @param user the user name
     * @param password the password
     * @param folder the name of the folder
     * @return the open folder
     * @throws MessagingException
     */
    public Folder getFolder(String protocol, String host, String user,
                            String password, String folder) throws
        MessagingException {
        // Session.getDefaultInstance returns the JVM-wide shared session. Properties passed on
        // later calls do not replace those it was first created with.
        Properties props = System.getProperties();
        Session session = Session.getDefaultInstance(props, null);
        Store store = null;
        Folder rf = null;
        store = session.getStore(protocol);
        store.connect(host, user, password);
        rf = store.getFolder(folder);
        try {
            // If read-write opening fails, the folder is opened read-only instead. A failure there
            // propagates, and the connected store stays open.
            rf.open(Folder.READ_WRITE);
        } catch (MessagingException ex) {
            rf.open(Folder.READ_ONLY);
        }
        return rf;
    }

    /**
     * Closes the folder, expunging deleted messages, and closes its store
     * @param folder folder to be closed
     * @throws MessagingException
     */
    public void closeFolder(Folder folder) throws MessagingException {
        if (folder != null) {
            // Passing true expunges messages marked deleted. The store is closed only after its
            // folder, which is why closeFolder should follow every getFolder.
            folder.close(true);
            folder.getStore().close();
        }
    }

    /**
     * Same lazy lookup and caching pattern as getMailer, through the "ejb/NumSeries" entry.
     */
    public NumSeriesI getNumericSeries(){
        if (numSeries != null)
            return numSeries;
        try {
            Context initial = new InitialContext();
            Object objref = initial.lookup("java:comp/env/ejb/NumSeries");
            NumSeriesHome numSeriesHome = (NumSeriesHome) PortableRemoteObject.narrow(
                objref,
                NumSeriesHome.class);
            numSeries = numSeriesHome.create();
        } catch (Exception ex) {
            Log.err(ex);
            throw new EJBException(ex);
        }
        if (numSeries == null) {
            Log.err("Entity NumSeries reference is null");
        }
        return numSeries;
    }
}
