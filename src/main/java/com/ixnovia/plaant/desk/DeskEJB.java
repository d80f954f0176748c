/*
 * Runs the server side of Plaant desks as a session bean. It loads records by primary key, and it
 * answers paged and filtered list queries with record connectors, going through PersistenceBroker
 * on a pooled JDBC connection or on a saved one. Those records are annotated with state-machine
 * security flags and passed through the desk entity's onGetRecord hook. Row changes go to
 * DeskEJBUpdateAssistant and state-machine queries to DeskEJBStateMachineAssistant. Entity
 * triggers and wizard methods run with one of three shared contexts bound to a container just for
 * the call. The bean also renders HTML previews of records. setSessionContext must run before
 * ejbCreate, and every context binding is undone in a finally block.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.active.NoSuchActiveException;
import com.ixnovia.model.Stamp;
import com.ixnovia.model.StateConditionFactory;
import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.EnvironmentI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNavigator;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.RecordsIterator;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardException;
import com.ixnovia.plaant.businessFunctions.impl.RecordNavigatorImpl;
import com.ixnovia.plaant.businessFunctions.impl.StateMachineContextImpl;
import com.ixnovia.plaant.businessFunctions.impl.TriggerContextImpl;
import com.ixnovia.plaant.businessFunctions.impl.WizardContextServerImpl;
import com.ixnovia.plaant.dbdef.DbBrowserData;
import com.ixnovia.plaant.dbdef.DbBrowserPool;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.dbdef.ListSource;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.MessageQueue;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantRecordFactory;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterExpression;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.metadata.SortRule;
import com.ixnovia.plaant.msg.ConnectedTopic;
import com.ixnovia.plaant.msg.NewsNotifier;
import com.ixnovia.plaant.msg.TopicTools;
import com.ixnovia.plaant.repository.CommonActivity;
import com.ixnovia.plaant.repository.PlaantSMID;
import com.ixnovia.plaant.repository.StateMachineSession;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.Navigatable;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.security.SecuritySession;
import com.ixnovia.security.SecuritySubject;
import com.ixnovia.security.impl.NoSuchUserException;
import com.ixnovia.statemachine.StateMachineException;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jaxen.Context;

/**
  * DeskEJB is a core class responsible for handling all business logic in the Plaant applications.
  * A typical business transaction is:<br>
  * <ol>
  * <li>a container instance loads data from the database using RecordConnector.
  * <li>RecordConnectors are manipulated on the client side.
  * <li>a modified container is sent back to the session bean for storing in the DB.
  * </ol>
  * RecordConnector-based manipulation is cumbersome and error prone.<br>
  * To make life easier, desk.container-based manipulation was introduced.
  * The session bean detects changes in the container's records and
  * automatically generates necessary DB queries.
  * <p>
  * A typical business transaction is:<br>
  * <ol>
  * <li> User asks session bean for one or more records.
  * <li> The session bean returns <code>PlaantUniqueKey</code>s of requested records.
  * <li> User asks session bean for the content of records, <code>PlaantUniqueKey</code>s
  *      are sent as arguments.
  * <li> The session bean returns <code>PlaantMemoryContainer<code> with records data.
  * <li> The records and its collections are manipulated using desk.container methods
  *      on the client side.
  * <li> The entire modified container is sent back to the session bean for storing in the DB.
  * </ol>
*/


public class DeskEJB implements SessionBean, Serializable {

  /**
   * Messaging handle opened by startJMS and cleared by stopJMS; transient, so it is not part of
   * the bean's serialized state.
   */
  transient ConnectedTopic connectedTopic;
  
  /**
   * Notifier obtained in startJMS once messaging is up; transient like connectedTopic.
   */
  transient NewsNotifier ntf;
  
  
  /**
   * A {@link javax.ejb.SessionContext SessionContext} reference
   * associated with the session bean by the ejbcontainer.
   *
   */
  public SessionContext ctx ;
  
  /**
   * Reference to the Plaant repository {@link DbBrowserI DbBrowserI}.
   *
   */
  public DbBrowserI dbBrowser;
  
  /**
   * Reference to the Plaant {@link BinData BinData} session bean.
   *
   */
  public BinData binData;


  MessageQueue messageQueue;

  /**
   * Trigger context built in ejbCreate and shared by all entity triggers. initUserEntity retargets
   * its desk name on every call, and associateTriggerContextContainer binds a container to it for
   * the length of one trigger only.
   */
  TriggerContextImpl tcx;
  
  /**
   * Wizard context used by invokeOnEntity. Its commit produces the UpdateResult returned to the
   * caller, and its rollback runs on any failure.
   */
  WizardContextServerImpl wcx;
  
  /**
   * State-machine context handed to each StateMachineSession and to removeStateMachine. Container
   * binding goes through associateSMContextContainer and disassociateSMContextContainer.
   */
  StateMachineContextImpl smcx;
  
  /**
   * Created in ejbCreate with this bean, so it can reach the contexts and connections above; every
   * state-machine method below delegates to it.
   */
  DeskEJBStateMachineAssistant stateMachineAssistant;

  /**
   * Created in ejbCreate with this bean; every row update, create, delete and reference method
   * below delegates to it.
   */
  DeskEJBUpdateAssistant updateAssistant;
  
  /**
   * Guards startJMS and stopJMS so that each does its work only once per start/stop cycle.
   */
  boolean jmsStarted = false;
  
  /**
   * Set once in setSessionContext; it selects the DbBrowserPool data used for entity, DbObject and
   * bundle lookups.
   */
  private String projectID;
  
  /**
   * While non-null, getConnection hands out this one connection and returnConnection closes
   * nothing, so all work shares it and the holder owns its lifetime.
   */
  private Connection savedConnection;
  
  
  /**
   * Looked up lazily from JNDI by getConnection on first use and cached for later calls.
   */
  private DataSource dataSource;
  
  /**
   * Passed as the fillColumns argument by getPage, so paged queries load column values and take
   * the per-row securing path in metadataChanged.
   */
  static final boolean FILL_COLUMNS = true;
  
  public Connection getSavedConnection() {
    return savedConnection;
  }

  /**
   * Setting a connection routes every later PersistenceBroker call through it; setting null
   * returns the bean to pooled connections.
   */
  public void setSavedConnection(Connection savedConnection) {
    this.savedConnection = savedConnection;
  }


  /**
   * Called by the EJB container before ejbCreate. It looks up the DbBrowser and BinData helper
   * beans with null properties and caches the project id; ejbCreate relies on dbBrowser being set
   * here.
   */
  public void setSessionContext(SessionContext sc) {
    ctx = sc;
    // Lookup other session beans.
    dbBrowser = PlaantUtilities.getDbBrowser((Properties) null);
    binData = PlaantUtilities.getBinData((Properties) null);
    try{
      projectID = dbBrowser.getProjectId();
      }
    catch(RemoteException e){
        // fall back to an empty project id
        projectID = "";
        Log.err(e);
        }
    }

  public String getProjectId(){
      return projectID;
      }
  
  /**
   * Opens messaging and the notifier once. If the notifier fails, messaging is stopped again and
   * jmsStarted stays false, so a later call retries; the IllegalStateException reaches ejbCreate,
   * which wraps it.
   */
  private void startJMS(){
    if( !jmsStarted ){
      connectedTopic = TopicTools.initMessaging();
      try{
        ntf = NewsNotifier.getOnServer();
        }
      catch(Exception ex){
        Log.err("Unable to start JMS" + ex);
        TopicTools.stopMessaging(connectedTopic);
        connectedTopic = null;
        throw new IllegalStateException("Error when starting JMS:" + ex.toString());
        }
      jmsStarted = true;
      }
    }
  
  /**
   * Stops messaging only if it was started and resets the flag; ntf is left as it was.
   */
  private void stopJMS(){
    if( jmsStarted ){
      TopicTools.stopMessaging(connectedTopic);
      connectedTopic = null;
      jmsStarted = false;
      }
    }
  
  
  /**
   * Returns the SessionContext set during context creation
   *
   * @return  SessionContext
   */
  public SessionContext getSessionContext(){
      return ctx;
      }

  /**
   * Searches for the first suitable entity in the database and returns its
   * primary key. If nothing is found, <code>null</code> is returned.
   * @param column index of the searched column in the <code>metadata</code>
   * @param toFindValue searched value
   * @param metadata metadata of the table field; its first sort rule
   * decides the search direction.
   * @return primary key of the first match or <code>null</code>
   */
  public PlaantUniqueKey getFirstMatch(int column, Object toFindValue, Metadata metadata){
    try{ 
      PlaantUniqueKey retval = null;
      // A null value, or one whose text is empty, returns null at once without touching the
      // database.
      if( toFindValue == null || toFindValue.toString().equals("") ){
          return retval;
          }
      Column col = metadata.getColumns().getColumn(column);
      String colName = col.getColumnName();
      // The metadata must have a sort with at least one rule; that first rule decides the search
      // direction and, through its offset, whether a substring match is built.
      boolean descending = metadata.getSort().getRule(0).isDescending();
      boolean ignoreUppercase = true;
      boolean wasOK = true; 
      Metadata matchMetadata = null;
     
      
      
      // The search rule goes onto this clone. When the clone has no filter, a new one is attached
      // to the clone only.
      matchMetadata = (Metadata)metadata.clone();
      
      
      Filter flt = matchMetadata.getFilter();
      if( flt == null ){
        flt = new Filter();
        matchMetadata.setFilter(flt);
        }
      
      
      byte criterium = 0;
      // Three cases. A string column sorted from an offset above 1 gets a raw expression that
      // compares the upper-cased substring from that offset with an upper-cased prefix pattern.
      // Example: offset 3, column NAME, value ab gives "##CONDITION UPPER(SUBSTR( ##COLUMN NAME
      // ,3)) LIKE UPPER('ab%')", and criterium stays 0. Other string columns get LIKE with a
      // trailing %. Non-strings get <= when the sort descends and >= when it ascends.
      if( metadata.getSort().getRule(0).getOffset() > 1 &&  col.getDbField().isStringType()){
        StringBuffer buff = new StringBuffer("##CONDITION");
            buff.append( " UPPER(SUBSTR( " + "##COLUMN ");
            buff.append( colName + " ,");
            buff.append( String.valueOf(metadata.getSort().getRule(0).getOffset()) + "))");
        buff.append(" LIKE ");
        buff.append( "UPPER('");
        // The value is cast to String because the column is string-typed, and single quotes are
        // doubled so the literal stays closed: O'Neil becomes O''Neil%.
        buff.append(((String)toFindValue).replace("'", "''") + "%");
        buff.append( "')");
        toFindValue = new FilterExpression(buff.toString());
        }
      else if(col.getDbField().isStringType()){
        criterium = Filter.LIKE_CRIT;
        toFindValue = (String)toFindValue + "%";
        }
      else{
        if(descending){
          criterium = Filter.LESS_OR_EQ_CRIT;
          }
        else{
          criterium = Filter.GREATER_OR_EQ_CRIT;
          }
        }
      
      
      // The new rule is AND-joined to any existing filter, ignores case, and is flagged as a sort
      // rule.
      FilterRule frule = new FilterRule(
          Filter.AND_OP,
          0,
          col,
          criterium,
          toFindValue,
          0,
          false,
          ignoreUppercase
          );
      frule.setForSort(true);

      flt.addRule(frule);
      
      retval = getMatchingPrimaryKey(matchMetadata);
      
      return retval;
      }
    catch(Exception e){
      // EJBExceptions are rethrown unchanged so they are not wrapped twice; everything else is
      // wrapped.
      if( e instanceof EJBException ){
        EJBException ejbExcp = (EJBException)e;
        
        throw ejbExcp;
        }
      throw new EJBException(e);
      }
  }
  
  /**
   * Borrows a connection and lets PersistenceBroker run the query for the first key matching mtd.
   * Any failure marks the transaction rollback-only before rethrowing, and the connection goes
   * back in finally.
   */
  public PlaantUniqueKey getMatchingPrimaryKey(Metadata mtd){
      Connection con = null;
      try{
        PlaantUniqueKey primaryKey  = null;
        con = getConnection();
        PersistenceBroker pb = new PersistenceBroker(con,this);
        primaryKey = pb.getMatchingPrimaryKey( mtd);
        
        
        return primaryKey;
        
      }
      catch(Exception ex){
        ctx.setRollbackOnly();
        if( ex instanceof EJBException){
          EJBException excEJB = (EJBException)ex;
          throw excEJB;
          }
        throw new EJBException(ex);
        }
      finally{
        if( con != null ){
          returnConnection(con);
          }
        }
      }
  
  /**
   * If the desk's DbObject declares no onGet hook, rc is returned untouched. Otherwise a clone of
   * rc is wrapped in a PlaantRecord inside a fresh container, and the entity's onGetRecord may
   * replace that record while the trigger context is bound to the container. The resulting
   * connector is returned, so callers may receive a different object than rc.
   */
  private RecordConnector fireOnGetRecordConnector(RecordConnector rc) {
    try {
      PlaantUniqueKey puk = rc.getPrimaryKey();
      DbObject dbObject = dbBrowser.findObject(puk.getDomain().getQName());
      if (!dbObject.isOnGetRecordDeclared())
        return rc;
      RecordConnector newRC = (RecordConnector) rc.clone();
      Entity entity = initUserEntity(puk.getDomain().getQName());
      PlaantMemoryContainer container = new PlaantMemoryContainer();
      PlaantRecord prec = PlaantRecordFactory.createPlainRecord(
          puk.getDomain().getQName(),
          newRC,
          dbBrowser.findObject(puk.getDomain().getQName()),
          container);
      // Without an entity, the plain record built from the clone is what comes back.
      if (entity != null) {
        associateTriggerContextContainer(container, null, null, null, null);
        try {
          prec = (PlaantRecord) entity.onGetRecord(prec);
        } finally {
          disassociateTriggerContextContainer(container, null);
        }
      }
      return prec.getConnector();
    }
    catch(Exception e) {
     throw new EJBException(e);
    }
  }

  /**
   * Order matters: the record is loaded, then secured (stamp, statemachine field and security
   * flags), and only then handed to the onGet hook, which therefore sees the annotated record. A
   * null key is rejected before any database work.
   */
  public RecordConnector getRecordConnector(PlaantUniqueKey primaryKey) throws RecordNotFoundException{
    if(primaryKey == null)
    	throw new IllegalArgumentException("primaryKey must not be null in getRecordConnector");
    RecordConnector retVal=getRecordConnector(primaryKey, RepositoryController.getCurrentSession());
    secureRecordConnector(retVal);
    retVal = fireOnGetRecordConnector(retVal);
    return retVal;
  }

  /**
   * Borrows a connection and loads the record through PersistenceBroker.loadObject.
   * RecordNotFoundException propagates unchanged, SQLException is wrapped in EJBException, and the
   * connection is returned in finally.
   */
  private RecordConnector getRecordConnector(PlaantUniqueKey primaryKey, RepositoryHandler handler) throws RecordNotFoundException{
    Connection con = null;
    try{
      if(primaryKey == null)
        throw new IllegalArgumentException("primaryKey must not be null in getRecordConnector");
      boolean wasOK = true; 
      con = getConnection();
      PersistenceBroker pb = new PersistenceBroker(con,this);
      RecordConnector retval = null;
        retval = pb.loadObject( primaryKey);
       
      
      return retval;
      }
   
    catch(SQLException ex){
      throw new EJBException(ex);
      }
    finally{
      if( con != null ){
        returnConnection(con);
        }
      }
    }

  /**
   * Reads one binary field of the record on a borrowed connection; any failure is wrapped in
   * EJBException, and the connection is returned in finally.
   */
  public BinaryData loadBinaryData(RecordConnector rc, String fieldName){
    Connection con = null;
    try{
      con = getConnection();
      PersistenceBroker pb = new PersistenceBroker(con,this);
       return pb.loadBinaryData(rc, fieldName);
      }
    
    catch(Exception ex){
      throw new EJBException(ex);
      }
    finally{
      if( con != null ){
        returnConnection(con);
        }
      }
    }

  /**
   * Annotates one record with the caller's state-machine rights. It attaches the repository
   * controller, opens a StateMachineSession for the desk entity and smcx, and logs in as the
   * calling principal. The nested finally blocks close the session and then detach the controller
   * even if close throws.
   */
  private void secureRecordConnector(RecordConnector rc){
     String deskName = rc.getPrimaryKey().getDomain().getQName();
     final DbObject dbObject = DbBrowserPool.getDbBrowserData(getProjectId()).getDbObject(deskName, null, null);
     RepositoryController.attach();
     StateMachineSession ssession = null;  
     try{
       ssession = new StateMachineSession(initUserEntity(deskName) , smcx);
       oneArgumentLogin(ssession,ctx.getCallerPrincipal().getName());
       secureRecordConnectorInternal(rc, dbObject, ssession, false);
       
       }
     catch(NoSuchActiveException e){
       throw new EJBException(e);
       }
     catch(NoSuchUserException e){
       throw new EJBException(e);
       }
     finally{
     	try{
         if(ssession!=null)
           ssession.close();
         }
       finally{
         RepositoryController.detach();
         } 
       }     
    }

  /**
   * Applied per record. The subject for the record key drives the statemachine field, the stamp
   * and the record-level flags; then each other field is checked against its own subject.
   */
  private void secureRecordConnectorInternal(RecordConnector rc, DbObject dbObject, StateMachineSession ssession, boolean fillColumns)
      throws NoSuchActiveException
    {
      SecuritySubject sm1=ssession.getSubject(new PlaantSMID(dbObject,rc.getPrimaryKey()));       
      FieldConnector fc1 = rc.getFieldConnector("statemachine");
      // With no record subject, the statemachine field is cleared and no record-level flags are
      // written.
      if(sm1==null){
        fc1.setValue(null);
      }
      else{
        Stamp stmp = sm1.getStamp();
        rc.setStamp(stmp);
       
        
        // The stamp expression is parsed and localized with the default application bundle for the
        // user's locale, using the desk name plus a dot as prefix. If localizing fails, the error
        // is logged and the unlocalized expression is stored instead.
        if(stmp!=null){
          String expr=stmp.getExpression();
          try {
            expr= StateConditionFactory.newInstance().parse(expr).localize(
                DbBrowserPool.getDbBrowserData(getProjectId()).getDefaultApplicationBundle(
                dbBrowser.currentUserLocale()),
                 rc.getPrimaryKey().getDomain().getQName()+".");
          }
          catch (Exception e1) {
            Log.err(e1);
          }
          fc1.setValue(expr);
        }
        else{
          fc1.setValue(null);
        }
      }
      // Each record flag is written as the text "true" or "false": SHOW decides hidden.security,
      // EDIT decides readonly.security and DELETE decides removeForbidden.security.
      if(sm1!=null){
		if(sm1.getActivityGuard().allowed(CommonActivity.SHOW))
          rc.putProperty("hidden.security", "false");
		else
          rc.putProperty("hidden.security", "true");
		if(sm1.getActivityGuard().allowed(CommonActivity.EDIT))
		  rc.putProperty("readonly.security", "false");
		else
		  rc.putProperty("readonly.security", "true");
		if(sm1.getActivityGuard().allowed(CommonActivity.DELETE))
		  rc.putProperty("removeForbidden.security", "false");
		else
		  rc.putProperty("removeForbidden.security", "true");
      }
  	    
  	  
        // Each field except statemachine is looked up in the DbObject and checked against its own
        // subject. Fields without a subject keep whatever properties they had and are not marked
        // annotated. Example: SHOW allowed and EDIT denied give hidden.security "false" and
        // readonly.security "true". The cast requires the connector to be a FieldConnectorImpl.
        for(Iterator it=rc.getFields().iterator();it.hasNext();){
          final FieldConnector fc=(FieldConnector)it.next();
          if("statemachine".equals(fc.getId()))continue;
          DbField dbf = dbObject.getMember(fc.getId());
          SecuritySubject sm=ssession.getSubject(new PlaantSMID(dbf,rc.getPrimaryKey()));
          if(sm==null) 
            continue;
          if( sm.getActivityGuard().allowed(CommonActivity.SHOW))
            fc.putProperty("hidden.security", "false");
          else 
            fc.putProperty("hidden.security", "true");
         if( sm.getActivityGuard().allowed(CommonActivity.EDIT))
           fc.putProperty("readonly.security", "false");
         else 
           fc.putProperty("readonly.security", "true");
          ((FieldConnectorImpl)fc).setAnnotated(true);
        }
    }


  /**
   * Logs the session in as the repository administrator first: the user comes from the
   * com.ixnovia.repository.user system property, defaulting to admin, and the password from
   * DbBrowserData. It then switches the session to the given user and returns the result of the
   * administrator login.
   */
  private Object oneArgumentLogin(SecuritySession session, String user) throws NoSuchUserException{
    // log in as the repository administrator first, then switch to the given user
    String adminUser = System.getProperty("com.ixnovia.repository.user","admin");
    String adminPassword = DbBrowserData.getAdminPassword();
    Object memento = session.login(adminUser,adminPassword);
    session.login(user);
    return memento;
  }
  

   
  /**
  * Creates a session EJB
  *
  */
  public void ejbCreate() throws CreateException{
    // The controller is attached only while the contexts are built. Two separate navigators are
    // created over this bean's EJB object: the first is shared by the trigger, wizard and
    // state-machine contexts, and the second serves only the old record in update triggers. JMS
    // starts last; any failure becomes EJBException, and the controller is detached in finally.
    RepositoryController.attach();
    try {  
      RecordNavigator nav =
        new RecordNavigatorImpl((Desk) ctx.getEJBObject(), getDbBrowser());
      RecordNavigator navForOldRecord =
        new RecordNavigatorImpl((Desk) ctx.getEJBObject(), getDbBrowser());
      tcx = new TriggerContextImpl();
      tcx.setRecordNavigator(nav);
      tcx.setNavigatorForOldRecord(navForOldRecord);
      wcx = new WizardContextServerImpl();
      wcx.setRecordNavigator(nav);
      smcx = new StateMachineContextImpl();
      smcx.setRecordNavigator(nav);
      stateMachineAssistant=new DeskEJBStateMachineAssistant(this);
      updateAssistant=new DeskEJBUpdateAssistant(this);
      startJMS();
      }
    catch(Exception e){
      throw new EJBException(e);
      }
    finally{      
      RepositoryController.detach();
      }
    }
  
  /**
   * Normalizes the desk name, then fetches the entity from the project's pool data. When one
   * exists, the three shared contexts are attached to it and their desk name is set, so each call
   * retargets those contexts to this desk. A missing entity only logs a debug message and returns
   * null, which callers treat as "no hooks".
   */
  public Entity initUserEntity(String deskName){
    deskName = PlaantUtilities.getDeskOriginalName(deskName);
    Entity retval =
        DbBrowserPool.getDbBrowserData(getProjectId()).getEntityObject(
            deskName);
    if(retval!=null) {
      retval.setTriggerContext(tcx);
      tcx.setDeskName(deskName);
      retval.setWizardContextServer(wcx);
      wcx.setDeskName(deskName);
      retval.setStateMachineContext(smcx);    
      smcx.setDeskName(deskName);
    }
    else{
      Log.deb("ENTITA BY NIKDY NEMELA BYT NULL:" + deskName);
    }
    return retval;

    }
  
  /**
  * Removes the session bean.
  *
  */
  public void ejbRemove() {
    // Stops JMS, then removes each helper bean. Removal failures are only logged, and both
    // references are nulled either way.
    stopJMS();
    if( dbBrowser != null ){
      try{
        dbBrowser.remove();
        }
      catch(Exception e){
        Log.err(e);
        }
      dbBrowser = null;
      }
    if( binData != null ){
      try{
        binData.remove();
        }
      catch(Exception e){
        Log.err(e);
        }
      binData = null;
      }
    }
    
    
  /**
  * Required by ejbcontainer, not used here.
  *
  */
  public void ejbActivate() throws EJBException, RemoteException {
    }
  
  /**
  * Required by ejbcontainer, not used here.
  *
  */
  public void ejbPassivate() throws EJBException, RemoteException {
    }
      
    
  /**
  * Removes the {@link SessionContext SessionContext} previously set by the
  * ejbcontainer.
  *
  */
  public void unsetSessionContext(){
    // After this, ctx is null, so any later call that uses the context, such as setRollbackOnly or
    // getCallerPrincipal, cannot work.
    ctx = null;
    }
  
  
    
  /**
   * Returns a database connection.
   * The connection is returned from the connection pool.
   *
   * @return   <code>Connection</code> to the Plaant application database
   */
  public Connection getConnection(){
    // A saved connection takes priority. Otherwise the data source is looked up once under
    // java:comp/env/jdbc/PlaantEJBDataSource and a fresh pooled connection is handed out; lookup
    // and connection failures are logged and wrapped in EJBException.
    if( savedConnection != null){
      return savedConnection;
      }
      if(dataSource==null){
      try {
        InitialContext initCtx = new InitialContext();
        dataSource = (DataSource) initCtx.lookup("java:comp/env/jdbc/PlaantEJBDataSource");
        }
      catch(Exception ex) {
        Log.err("Exception when getting datasource manager:", ex);
        throw new EJBException(ex);
        }
      }
    try {
      return dataSource.getConnection();
      }
    catch(Exception e){
        Log.err(e);
        throw new EJBException(e);
        }
    }
  
    
  /**
   * Returns a database connection to the connection pool.
   *
   * @param   con <code>Connection</code> to be returned to the connection pool
   */
  public void returnConnection(Connection con){
      // While a saved connection is set, nothing is closed, whichever connection is passed. A null
      // argument is ignored, and a failure on close is only logged.
      if( savedConnection != null){
        return;
        }
      if( con == null ){
          return;
          }
      try{
          con.close();
          }
      catch(SQLException e){
          Log.err(e);
          }
      }

  
  /**
   * Returns one page of at most size rows next to lastRecord, using the sort values of that row
   * rather than an offset. It appends the root object's primary key as the last sort rule and
   * builds a filter meaning "after (or before) this row in sort order". For backward pages it
   * flips every sort direction, and it then reverses the result so rows come back in display
   * order.
   */
  public List getPage(Metadata metadata, 
                      RecordConnector lastRecord, 
                      boolean forward, 
                      int size, 
                      boolean includeLast, 
                      DeskOwnerInfo[] callerSequence, 
                      DeskOwnerInfo referrer, 
                      Container container)
        throws QueryException{
    //Update criteria according to the last record
    Metadata alteredMetadata = null;
    
    try{
      // The page criteria are built on a clone; if cloning fails, the error is only logged.
      alteredMetadata = (Metadata)metadata.clone();
      }
    catch(CloneNotSupportedException e1){
        Log.err(e1);
        }

    //Add the metadata rules that produce the transition from lastRecord to the record on the list.
    Sort srt = alteredMetadata.getSort();
    // Without a sort, the key rule below becomes the only rule.
    if(srt == null){
      srt = new Sort();
      }
      //the primary key of the desk root object is the last sort rule
      Column col = new Column();
      // The tie-breaker column is named ID and uses the primary-key field of the topmost desk root
      // object, reached by following getDeskRootObject. Its declaring desk and domain are set to
      // that root, and the rule is appended last so it orders rows that match on every earlier
      // rule.
      col.setColumnName("ID");
      DbObject dbo=null;
      try{
        dbo=dbBrowser.findObject(alteredMetadata.getDomain().getQName());
        while(dbo.getDeskRootObject()!=null) dbo=dbo.getDeskRootObject();
      }
      catch(RemoteException e){
        Log.err(e);
        throw new EJBException(e);
      }
      DbField idField=dbo.getPrimaryKeyField();
      idField.setDeclaringDeskName(dbo.getClassName());
      idField.setDeclaringDomain(dbo.getDomain());
      col.setDbField(idField);
      SortRule rule =  new SortRule(col, false);
      srt.addRule(rule);
      alteredMetadata.setSort(srt);
    
    int sortRulesCount = srt.getRulesCount();
    // With no last record this is the first page: no position filter is added, only the row limit
    // and sort.
    if( lastRecord != null){
      Filter flt = alteredMetadata.getFilter();
      // The user's existing rules get one extra pair of parentheses, so their OR operators cannot
      // mix with the AND-joined position groups added below.
      surroundFilterWithParenthesis(flt);
      if(flt == null){
        flt = new Filter();
        }
      Column[] cols = new Column[sortRulesCount];
      Object[] vals = new Object[sortRulesCount];
      boolean[] ascendings = new boolean[sortRulesCount];
      //At first, all fields of sort rules.
      for( int i = 0; i < sortRulesCount - 1; i++){
        
        
        // Every rule except the last takes its value from lastRecord. State-machine columns have
        // no plain field value, so the stamp expression is compared instead.
        cols[i] = srt.getRule(i).getColumn();
        ascendings[i] = !srt.getRule(i).isDescending();
        if( cols[i].getDbField().isStateMachineType() ){
          vals[i] = lastRecord.getStamp().getExpression(); 
          }
        else{
        
          vals[i] = lastRecord.getFieldConnector(cols[i].getColumnName()).getValue();
          }
        
        
        
        }
      //At last, the primary key
      cols[sortRulesCount - 1] = srt.getRule(sortRulesCount - 1).getColumn();
      // The last rule is the ID tie-breaker, so its value is lastRecord's primary key.
      vals[sortRulesCount -1] = lastRecord.getPrimaryKey().getPrimaryKey();
      ascendings[sortRulesCount - 1] = !srt.getRule(sortRulesCount - 1).isDescending();

      // Builds one OR group per rule i: earlier columns equal to the last row's values, and column
      // i strictly beyond it. Example: sort NAME asc then ID asc, forward, includeLast false, last
      // row (Smith, 42). Since true ^ true is false, the > branch is used, giving ((NAME > Smith)
      // OR (NAME = Smith AND ID > 42)). Backward with ascending rules gives true ^ false, so < is
      // used instead. includeLast turns the strict comparison into <= or >=.
      for( int i = 0; i < sortRulesCount; i++ ){
        for( int j = 0; j <= i; j++){ //i - rule from which parenthesis are started.
          FilterRule frule = new FilterRule();
          frule.setColumn(cols[j]);
          frule.setForSort(true);
          // For a string rule sorted from an offset, both sides are cut with SUBSTR from that
          // offset and compared in a raw expression with =, <, <=, > or >=; unlike getFirstMatch,
          // no upper-casing is applied. Example: offset 3 gives SUBSTR( ##COLUMN NAME ,3) >
          // SUBSTR( 'Smith' ,3).
          if(srt.getRule(j).getOffset() > 1 && cols[j].getDbField().isStringType()){
            //compare substrings starting at the sort offset
            int offset = srt.getRule(j).getOffset();
            StringBuffer buff = new StringBuffer("##CONDITION");
            buff.append(" SUBSTR( " + "##COLUMN " + cols[j].getColumnName() + " ," + String.valueOf(offset) + ")");
            if(j < i){
              buff.append("=");
              }
            else if(ascendings[j] ^ forward){
              if( includeLast ){
                buff.append("<=");
                }
              else{
                buff.append("<");
                } 
              }
            else{
              if( includeLast ){
                buff.append(">=");
                }
              else{
                buff.append(">");
                } 
              }

            
            // The last row's value is embedded as a quoted literal with single quotes doubled, so
            // a value like O'Neil stays inside the literal.
            buff.append(" SUBSTR( '" + String.valueOf(vals[j]).replace("'", "''") + "' ," + String.valueOf(offset) + ")");
            frule.setValue(new FilterExpression(buff.toString()));
            }
          else{
            
            frule.setValue(vals[j]);
            // Columns before the deciding one must equal the last row's value; a null value uses
            // EMPTY_CRIT, so rows with an empty column still join that group.
            if(j < i){ //fields before the last field - '=' must be used
              if(vals[j] != null){
                 frule.setCriterium(Filter.EQUAL_CRIT);
                 }
              else{
                 frule.setCriterium(Filter.EMPTY_CRIT);
                 }
              
              }
            else if(ascendings[j] ^ forward){ //last field (asc & forward) or (desc & back) - <=
              if(vals[j] != null){
                if( includeLast ){
                  frule.setCriterium(Filter.LESS_OR_EQ_CRIT);
                  }
                else{
                  frule.setCriterium(Filter.LESS_CRIT);
                  } 
                }
              else{
                //simulate zero result list, forbid backward navigation
                StringBuffer buff = new StringBuffer("##CONDITION");
                buff.append(" 1=0 ");
              frule.setValue(new FilterExpression(buff.toString()));
                
                }
              }
            else{ //last field (asc & back or desc & forward) - >=
              if(vals[j] != null){
                if( includeLast ){
                  frule.setCriterium(Filter.GREATER_OR_EQ_CRIT);
                  }
                else{
                  frule.setCriterium(Filter.GREATER_CRIT);
                  } 
                }
              else{
                //simulate zero result list, forbid forward navigation
                StringBuffer buff = new StringBuffer("##CONDITION");
                buff.append(" 1=0 ");
              frule.setValue(new FilterExpression(buff.toString()));
                
                }
              }
            
            }
          
          
          
          // Each group opens with OR, except group 0, whose first rule is AND-joined to the
          // wrapped user filter; all rules inside a group are AND-joined.
          if( j > 0 || i == 0){
            frule.setLogicalOp(Filter.AND_OP);
            }
          else{
            frule.setLogicalOp(Filter.OR_OP);
            }
          // Group 0 opens two parentheses: one for the whole disjunction and one for the group.
          // The final rule closes two, and every other group opens and closes one, so for two
          // rules the result is ((A) OR (B AND C)).
          if(i == 0){
            frule.setLeftParenthesis(2);
            }
          else if( j == 0 ){
            frule.setLeftParenthesis(1);
            }
          else{
            frule.setLeftParenthesis(0);
            }
          if( j == sortRulesCount - 1){
            frule.setRightParenthesis(2);
            }
          else if( j == i ){
            frule.setRightParenthesis(1);
            }
          else{
            frule.setRightParenthesis(0);
            }
          
          flt.addRule(frule);
          }
        }
      alteredMetadata.setFilter(flt);
      }

    // Caps the query at one page of rows.
    alteredMetadata.setResultSetMaxSize(size);

    // Flipping every rule, the ID tie-breaker included, makes the database return the nearest
    // preceding rows first. Example with IDs 1..10, size 3, backward from 7, includeLast false:
    // the query returns 6, 5, 4, which the reverse below turns into 4, 5, 6.
    if( !forward ){
      //toggle orders
      for( int i = 0; i < sortRulesCount; i++){
        srt.getRule(i).setDescending(!srt.getRule(i).isDescending());
        }
      }
    
    //Query the matching records
    List retval = metadataChanged(alteredMetadata,callerSequence,referrer,container, FILL_COLUMNS, true);
    
    if(!forward){
      //reverse list if opposite orders were requested
      Collections.reverse(retval);
      }
    
    return retval;
    }

  /**
   * Adds one opening parenthesis to the first rule and one closing parenthesis to the last rule; a
   * null or empty filter is left as is.
   */
  private void surroundFilterWithParenthesis(Filter flt){
    if( flt == null){
      return;
      }
    if( flt.getRulesCount() == 0 ){
      return; //nothing to surround
      }
    FilterRule rule = flt.getRule(0);
    rule.setLeftParenthesis( rule.getLeftParenthesis() + 1 );
    rule = flt.getRule(flt.getRulesCount() - 1);
    rule.setRightParenthesis( rule.getRightParenthesis() + 1);
    
    }
  
    
    
  /**
   * Resolves a list query into record connectors. The desk entity may rewrite the metadata first,
   * an include-only filter without sort skips the database, and otherwise PersistenceBroker
   * returns the list. With fillColumns set, each row may then be secured and passed through
   * onGetRecord, and every resource opened here is released in the finally block.
   */
  public List metadataChanged(Metadata newMetadata, DeskOwnerInfo[] callerSequence, 
                              DeskOwnerInfo referrer, Container container, boolean fillColumns, boolean useStateSecurity)
        throws QueryException{
    Log.deb("metadataChanged:" + newMetadata.getDomain().getQName());
    Connection con = null;
    Entity entity = initUserEntity(newMetadata.getDomain().getQName());
    boolean toDisassociate = false;
    Metadata metadata = null;
    List primaryKeys;
    StateMachineSession ssession=null;
    RepositoryController.attach();
    try{
      // The trigger context is bound only when a container is given that has no navigator yet;
      // toDisassociate makes sure only a binding made here is undone.
      if(entity != null){
        if(container != null){
          if( ((PlaantMemoryContainer)container).getNavigator() == null){
            toDisassociate = true;
            associateTriggerContextContainer(container, callerSequence, referrer, null, null);
          }
        }
        metadata = entity.onMetadataChanged(newMetadata);
      }  
      else{
        metadata = newMetadata;
        }
      
      Filter f=null;
      if(metadata!=null){
        f=metadata.getFilter();
      }
      // No sort and a filter made only of includes: the include list itself is returned, and no
      // query is run.
      if(!metadata.hasSort() && f!=null && f.hasIncludesOnly()){
        primaryKeys=f.getIncludes();
      }
      else{
        con = getConnection();
        PersistenceBroker pb = new PersistenceBroker(con,this);
        primaryKeys = pb.getPrimaryKeysList(metadata,fillColumns);
      }  
      
      // securing begin
      final DbObject domainDBO = dbBrowser.findObject(newMetadata.getDomain().getQName());
      // Per-row state security needs both the desk's useStateSecurity setting and the caller's
      // useStateSecurity argument.
      final boolean resolveState = domainDBO.useStateSecurity() && useStateSecurity;

      
      // Rows are only secured or hooked when column values were loaded and an entity exists. The
      // onGet hook test uses the queried desk's DbObject, while each record is built with its own
      // row's DbObject.
      if (fillColumns && entity != null && (resolveState || (domainDBO.isOnGetRecordDeclared() ))) {
    	  Log.deb("SECURING RECORD CONNNECTOR LIST"); 
       // Rows may come from several domains; each DbObject is fetched once per call and reused for
       // later rows of the same domain.
       Map dboCache = new HashMap();
      
       if (resolveState) {
    	  
         // One session and one login serve the whole list; it is closed in the finally block.
         ssession = new StateMachineSession(entity, smcx);
         oneArgumentLogin(ssession, ctx.getCallerPrincipal().getName());
       }   
       for (int i = 0; i < primaryKeys.size(); i++) {
         RecordConnector rc = (RecordConnector) primaryKeys.get(i);
         PlaantUniqueKey puk = rc.getPrimaryKey();
         String domainName = puk.getDomain().getQName();
         if (!dboCache.containsKey(domainName))
           dboCache.put(domainName, dbBrowser.findObject(domainName));
         DbObject dbObject = (DbObject)dboCache.get(domainName);
         if (resolveState) 
           secureRecordConnectorInternal(rc, dbObject, ssession, FILL_COLUMNS);
         if (domainDBO.isOnGetRecordDeclared()) {
           RecordConnector newRC = (RecordConnector)rc.clone();
           PlaantRecord prec = PlaantRecordFactory.createPlainRecord(puk.getDomain().getQName(),newRC, dbObject, container);
           prec = (PlaantRecord)entity.onGetRecord(prec);
           rc = prec.getConnector();
         }   
         // The processed connector replaces the original in place, so list order and size are
         // preserved.
         primaryKeys.set(i, rc);
       }
      }
      // securing end

      if(primaryKeys != null){
        Log.deb("Sending primary keys:" + primaryKeys.size());
      }
      return primaryKeys;
    }
    catch(SQLException th){
      Log.err(th);
      ctx.setRollbackOnly();
      throw new EJBException(th);
      }
    catch(Throwable th){
        Log.err(th);
        throw new RuntimeException(th);
        }
    finally{
      // Release order: connection, then container binding, then session; the controller detach
      // sits in an inner finally so it runs even if one of these throws.
      try {
        if(con != null )
          returnConnection(con);
        if(toDisassociate){
          disassociateTriggerContextContainer(container, null);
        }
        if(ssession!=null)
          ssession.close();   
        Log.deb("Primary keys sent.");
      }
      finally{
        RepositoryController.detach();
      }
    }
  }
  
  /**
   * Counts the rows a list query would return. The entity's metadata hook runs with the trigger
   * context bound to a throwaway container, and an include-only filter without sort is counted
   * from the include list itself. Otherwise PersistenceBroker runs a count on a borrowed
   * connection, which is returned in finally.
   */
  public int getTotalRowCount(Metadata newMetadata, DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer)
      throws QueryException {
    Log.deb("getTotalRowCount:" + newMetadata.getDomain().getQName());
    Connection con = null;
    Entity entity = initUserEntity(newMetadata.getDomain().getQName());
    Metadata metadata = null;
    int retval;
    try{
      if(entity != null){

          PlaantMemoryContainer container = new PlaantMemoryContainer();
          associateTriggerContextContainer(container, callerSequence, referrer, null, null);      
          try{
            metadata = entity.onMetadataChanged(newMetadata);
          }
          finally{
            disassociateTriggerContextContainer(container, null);
          }
      }  
      else{
        metadata = newMetadata;
        }
      
      Filter f=null;
      if(metadata!=null){
        f=metadata.getFilter();
      }
      if(!metadata.hasSort() && f!=null && f.hasIncludesOnly()){
        retval=f.getIncludes().size();
      }
      else{
        con = getConnection();
        PersistenceBroker pb = new PersistenceBroker(con,this);
        retval= pb.getTotalRowCount(metadata);
      }  
    }
    catch(SQLException th){
      Log.err(th);
      ctx.setRollbackOnly();
      throw new EJBException(th);
      }
    finally{
        if(con != null ){
          returnConnection(con);
        }
    }
    Log.deb("TotalRowCount sent:" + retval);
    return retval;
  }
  
  /**
   * This method and the row and reference methods below are thin delegations to
   * DeskEJBUpdateAssistant, which does the database and trigger work with this bean's connections
   * and contexts.
   */
  public void removeRow(PlaantUniqueKey rowPK, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey) throws DeleteException{
    updateAssistant.removeRow(rowPK, ownerDesk, ownerField, ownerPrimaryKey);
  }
  
  public PlaantUniqueKey createRow(String deskName, RecordConnector rc, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey, 
                                   boolean searchExisting, boolean ignoreMainflag) throws AddException{
    return updateAssistant.createRow(deskName, rc, ownerDesk, ownerField, ownerPrimaryKey, 
    		                         searchExisting, ignoreMainflag);
  }
    
  
  public PlaantUniqueKey[] getMasterKeysList(PlaantUniqueKey puk){
    return updateAssistant.getMasterKeysList(puk);
  }
  
  public void createReference(String refField, PlaantUniqueKey ownerPK, PlaantUniqueKey refPK)
     throws UpdateException {
    updateAssistant.createReference(refField, ownerPK, refPK);
  }
  
  public void createOwnerReference(PlaantUniqueKey primaryKey, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey) 
     throws UpdateException {
    updateAssistant.createOwnerReference(primaryKey, ownerDesk, ownerField, ownerPrimaryKey);
  }
  
  public void adjustOwnerReference(PlaantUniqueKey primaryKey, String ownerField, PlaantUniqueKey ownerPrimaryKey) throws RemoteException {
    updateAssistant.adjustOwnerReference(primaryKey, ownerField, ownerPrimaryKey);
  }
  
  /**
   * Without a key, the assistant chooses which row of the owner's collection carries the main
   * flag.
   */
  public void adjustMainFlag(String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey){
    updateAssistant.adjustMainFlag(ownerDesk, ownerField, ownerPrimaryKey);
  }

  /**
   * This overload names the row, mainFlagPK, that should carry the main flag.
   */
  public void adjustMainFlag(String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey,PlaantUniqueKey mainFlagPK){
    updateAssistant.adjustMainFlag(ownerDesk, ownerField, ownerPrimaryKey, mainFlagPK);
  }

  public UpdateResult copyRow(PlaantUniqueKey puk, DeskOwnerInfo[] callSequence, DeskOwnerInfo referrer, String userUniqueIdentifier)
     throws AddException, ApplicationErrorException{
    return updateAssistant.copyRow(puk, callSequence, referrer, userUniqueIdentifier); 
  }



  public void updateRow(PlaantUniqueKey rowPK, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey, RecordConnector recordConnector) throws ValidationException, UpdateException {
    updateAssistant.updateRow(rowPK, ownerDesk, ownerField, ownerPrimaryKey, recordConnector);
  }
  
  
  
  
  // --- CALLING ENTITY XPATH METHODS ---  
  public boolean hasEntityXPathMethod(String deskName, String name){
      // True only when the entity has a public method with exactly this name and the parameters
      // (jaxen Context, List); no entity or no such method gives false, and a SecurityException is
      // wrapped.
      Entity entity = initUserEntity(deskName);
    try{
      if(entity == null){
        return false;
      }
      entity.getClass().getMethod(name, new Class[]{Context.class, List.class});
      return true;
      }
    catch (NoSuchMethodException e){
        return false;
    }
    catch (SecurityException e){
        Log.err(e);
        throw new EJBException(e);
        }
  }
      
  
  /**
   * Matches any public method, inherited ones included, by name alone, whatever its parameters; a
   * desk without an entity gives false.
   */
  public boolean hasEntityMethod(String deskName, String name){
	  
	Entity entity = initUserEntity(deskName);
    if(entity==null){
      return false;
    }
    
    try {
      Method[] ma=entity.getClass().getMethods();
      for(int i=0;i<ma.length;i++){
        Method method=ma[i];
        if(method.getName().equals(name)) 
          return true;
      }
    }
    catch (Exception ex) {
      throw new EJBException(ex);
    }
    return false;
}
  
  /**
   * Calls a public entity method reflectively with the wizard context bound to a fresh container
   * and the given user id. On success, wcx.commit builds the UpdateResult and the method's return
   * value is stored in it. On failure, the wizard context is rolled back: WizardException and
   * ApplicationErrorException are rethrown, and anything else is wrapped. Per Method.invoke, an
   * exception thrown by the entity method itself arrives wrapped in InvocationTargetException, so
   * it takes the wrapping path. No entity gives null.
   */
  public UpdateResult invokeOnEntity(String deskName, String name, Class[] parameterTypes, Object[] args, String userUniqueIdentifier) throws WizardException, ApplicationErrorException{
    Entity entity = initUserEntity(deskName);
    if(entity==null) 
      return null;
    PlaantMemoryContainer container = new PlaantMemoryContainer();
    associateWizardServerContextContainer(container, userUniqueIdentifier);      
    Object ret=null;
    UpdateResult ur;
    try{
      Method m = entity.getClass().getMethod(name, parameterTypes);
      ret=m.invoke(entity, args); 
      ur=wcx.commit();
      ur.setResult(ret);
    }  
    catch(Exception ex){
       wcx.rollback();
       if(ex instanceof WizardException) 
         throw (WizardException)ex;
       if(ex instanceof ApplicationErrorException){
          Log.err(ex);
          throw (ApplicationErrorException)ex;
        }
        Log.err(ex);
        throw new ApplicationErrorException(ex);
      }
    finally{
      disassociateWizardServerContextContainer(container);
    }
    return ur; 
  }

  
  /**
   * Clears everything associateWizardServerContextContainer set, including the user id; a
   * container that is not Navigatable is left alone.
   */
  private PlaantMemoryContainer disassociateWizardServerContextContainer(PlaantMemoryContainer container){
    if(container instanceof Navigatable){
      Navigatable navig = (Navigatable)container;
      navig.setNavigator(null);
      wcx.getRecordNavigator().setContainer(null);
      wcx.setContainer(null);
      wcx.setUserUniqueIdentifier(null);
    }
    return container;
  }

  
  /**
   * Points the container and the wizard navigator at each other and records the container and user
   * id on the wizard context, but only for Navigatable containers.
   */
  private PlaantMemoryContainer associateWizardServerContextContainer(PlaantMemoryContainer container, String userUniqueIdentifier){
    if(container instanceof Navigatable){
      Navigatable navig = (Navigatable)container;
      navig.setNavigator(wcx.getRecordNavigator());
      wcx.getRecordNavigator().setContainer(container);
      wcx.setContainer(container);
      wcx.setUserUniqueIdentifier(userUniqueIdentifier);
    }
    return container;
  }
  

  /**
   * methodId must equal Method.toString of a public entity method, the form that includes
   * modifiers, return type, declaring class, name and parameter types. The first match is invoked
   * through the overload above; no match throws WizardException, and a missing entity throws
   * ApplicationErrorException.
   */
  public UpdateResult invokeOnEntity(String deskName,String methodId, Object[] args, String userUniqueIdentifier) throws WizardException,ApplicationErrorException{
    Entity entity = initUserEntity(deskName);
    if(entity==null){
      throw new ApplicationErrorException("No entity defined on the desk "+deskName);
    }
    
    Method[] ma=entity.getClass().getMethods();
    for(int i=0;i<ma.length;i++){
      Method method=ma[i];
      if(method.toString().equals(methodId)) return invokeOnEntity(deskName, method.getName(), method.getParameterTypes(), args, userUniqueIdentifier);
    }
    throw new WizardException("No method found for methodid="+methodId+" in the desk "+deskName);
    
  }
  
  // --- END CALLING ENTITY XPATH METHODS ---  
  
  // --- STATE_MACHINE ---
  public String getCurrentState(PlaantUniqueKey pk) throws StateMachineException{
    // This and the following state-machine queries and transitions are handled by
    // DeskEJBStateMachineAssistant.
    return stateMachineAssistant.getCurrentState(pk);
  }
  
  public String getOwner(PlaantUniqueKey pk) throws StateMachineException{
    return stateMachineAssistant.getOwner(pk);
  }
  
  public ListSource getAvailableTransitions(PlaantUniqueKey pk) throws StateMachineException{
    return stateMachineAssistant.getAvailableTransitions(pk);
  }
  
  public TransitionResult doTransition(PlaantUniqueKey pk, String transitionId, Map params, String userUniqueIdentifier)
      throws ExecutableActivityException, WizardException, ValidationException{
    return stateMachineAssistant.doTransition(pk,transitionId,params,userUniqueIdentifier); 
  }
  
  public List getActionArguments(PlaantUniqueKey pk, String transitionId) throws StateMachineException, ExecutableActivityException{
    return stateMachineAssistant.getActionArguments(pk,transitionId);
  }

  public boolean hasAction(PlaantUniqueKey pk, String transitionId) throws StateMachineException{
    return stateMachineAssistant.hasAction(pk,transitionId);
  }

  public String getActionDescription(PlaantUniqueKey pk, String transitionId) throws StateMachineException{
    return stateMachineAssistant.getActionDescription(pk,transitionId);
  }

  public String getActionName(PlaantUniqueKey pk, String transitionId) throws StateMachineException{
    return stateMachineAssistant.getActionName(pk,transitionId);
  }

  
  // ---  END STATE MACHINE ---

  public String getPreview(List visitedDesks, PlaantUniqueKey primaryKey, Metadata mtd, String rootPath){
    try{
      RecordConnector rc = null;     
        // Goes through the public getRecordConnector, so the preview sees the secured record after
        // its onGet hook; getPreviewForRC recurses back here for referenced and collection rows.
        rc = getRecordConnector(primaryKey);
      return getPreviewForRC(visitedDesks, primaryKey, rc, mtd, rootPath);
      }
    catch(Exception e){
      Log.err(e);
      if(e instanceof EJBException){
        EJBException ejbEx = (EJBException)e;
        throw ejbEx;
        }
      throw new EJBException(e);
      }    
    }

  /**
   * Renders the record as a nested HTML list. Columns not in mtd, checked with rootPath plus the
   * field id, are skipped, and state-hidden values are masked. References and collection rows are
   * rendered recursively with rootPath extended by the field id and a dot. Example: rootPath ""
   * and reference field customer give nested checks such as customer.name. A failing field adds a
   * "cannot display" line and rendering continues.
   */
  private String getPreviewForRC(List visitedDesks, PlaantUniqueKey primaryKey, RecordConnector rc, Metadata mtd, String rootPath) {
    Log.deb("getPreviewForRC() START GET PREVIEW");

    DbObject dbo;
    try{
       dbo = dbBrowser.findObject(primaryKey.getDomain().getQName());
       }
    catch(Exception ex){
        Log.err("Cannot display preview:" + ex);
        return "Cannot display preview.<br> See server error log for details.";
        }
    
    // The DbObject lookup comes first, so a failed lookup reports a server error even when rc is
    // also null.
    if( rc == null ){
      return "Cannot display preview.<br> Record not found.";
      }
    if( visitedDesks == null ){
      visitedDesks = new ArrayList();
      }
    // visitedDesks collects primary keys across the whole recursion, so the same list must be
    // passed down to stop reference cycles.
    visitedDesks.add(primaryKey);
    StringBuffer buff = new StringBuffer("<ul>");
    Iterator iter = dbo.getMembers().iterator();
    while( iter.hasNext() ){
      DbField dbf = (DbField)iter.next();
      FieldConnector fc = rc.getFieldConnector(dbf.getName());
      String fid = fc.getId();
      Object val = fc.getValue();
      if( mtd != null &&  !mtd.getColumns().containsColumnOrGroup(rootPath + fid)){
        continue;
        }
      
      try{
        if( val != null ){
          // A value hidden by state security is shown as five asterisks, so the value itself never
          // reaches the HTML.
          if( SecurityApplication.isStateDependentHidden(fc) ){
            buff.append("<li>")
              .append(dbf.getHumanName())
              .append(": <b>")
              .append("*****")
              .append("</b>");
            continue;
            }
          if( dbf.getType().equals(DbFieldType.REFKEY_TYPE)){
            buff.append("<li><b>")
              .append(dbf.getHumanName())
              .append(": ")
              .append(((PlaantUniqueKey)val).getPrimaryKey())
              .append(" -&gt;</b>");
            Log.deb("getPreviewForRC() REFERENCE: " + fid + ": " + val);
            // A reference to a record already rendered prints an ellipsis instead of recursing,
            // which ends cycles such as A referring to B and B referring back to A.
            if( visitedDesks.contains(val) ){
              buff.append("...");
              continue;
              }          
            buff.append(getPreview(visitedDesks, (PlaantUniqueKey)val, mtd, rootPath + fid + ".") );
            Log.deb("getPreviewForRC() END REF------------------" + fid + ":" + val);
            continue;
            }
          if( dbf.getType().equals(DbFieldType.COMPONENT_TYPE) || dbf.getType().equals(DbFieldType.TABLE_TYPE)){
            // The collection's row keys are resolved through this bean for the owner key and field
            // name; each row is rendered with its own getPreview call.
            Iterator subit = ((PrimaryKeyCollection)val).getPrimaryKeys(
                this,
                primaryKey,
                dbf.getName(),
                null ).iterator();
            
            if( subit.hasNext() ){
              buff.append("<li><b>")
                .append(dbf.getHumanName())
                .append(": *</b>");
              Log.deb("getPreviewForRC() COLLECTION: " + fid);
              }
            while( subit.hasNext() ){
              PlaantUniqueKey reppk = (PlaantUniqueKey)subit.next();
              Log.deb("getPreviewForRC() REPETITION: " + reppk);
              buff.append(getPreview(visitedDesks, reppk, mtd, rootPath + fid + ".") );
              Log.deb("getPreviewForRC() END REPETITION------------------" + reppk);
              }
            Log.deb("getPreviewForRC() END COLLECTION----------" + fid);
            continue;
            }
          // Plain fields are formatted as table cells would show them; an empty result adds no
          // line.
          String fval = PlaantTableFieldRenderer.getFormattedColumnValue(
              dbf,
              fc,
              getDeskEnvironment(),
              rc);
          if( !"".equals(fval) ){
            buff.append("<li>")
                .append(dbf.getHumanName())
                .append(": <b>")
                .append(fval)
                .append("</b>");
            Log.deb("getPreviewForRC()" + fid + " = " + val);
            }
          }
        }
      catch(Exception exc){
          buff.append(dbf.getHumanName())
              .append(": cannot display")
              .append("<br>");
          Log.err("Cannot preview field: " + fid + "\n" + exc);  
          exc.printStackTrace();
          }
      }
    buff.append("</ul>");
    Log.deb("getPreviewForRC() END GET PREVIEW");
    return buff.toString();
    }    
  
  /**
   * Same layout as getPreviewForRC, but it reads an in-memory Record and its reference and table
   * fields instead of loading from the database, and it applies no state-security masking. A null
   * record gives an empty string.
   */
  public String getPreviewForRecord(List visitedDesks, Record rec, Metadata mtd, String rootPath) {
    if(rec==null) return "";
    Log.deb("getPreviewForRecord() START GET PREVIEW");

    DbObject dbo;
    try{
       dbo = dbBrowser.findObject(rec.getDomain().getQName());
       }
    catch(Exception ex){
        Log.err("Cannot display preview:" + ex);
        return "Cannot display preview.<br> See server error log for details.";
        }
    
    if( visitedDesks == null ){
      visitedDesks = new ArrayList();
      }
    visitedDesks.add(rec.getKey());
    StringBuffer buff = new StringBuffer("<ul>");
    Iterator iter = dbo.getMembers().iterator();
    while( iter.hasNext() ){
      DbField dbf = (DbField)iter.next();
      if( mtd != null &&  !mtd.getColumns().containsColumnOrGroup(rootPath + dbf.getName())){
        continue;
        }
      
      try{
        if( dbf.getType().equals(DbFieldType.REFKEY_TYPE)){
          // A reference field absent from the record is skipped silently.
          ReferenceField ref=rec.getReferencedField(dbf.getName());
          if(ref==null) continue;
          buff.append("<li><b>")
            .append(dbf.getHumanName())
            .append(": ")
            .append(ref.getValue())
            .append(" -&gt;</b>");
          Log.deb("getPreviewForRC() REFERENCE: " + dbf.getName() + ": " + ref.getValue());
          // The cycle check compares the reference's value with the collected record keys.
          if( visitedDesks.contains(ref.getValue()) ){
            buff.append("...");
            continue;
            }          
          buff.append(getPreviewForRecord(visitedDesks, ref.getReferencedRecord(), mtd, rootPath + dbf.getName() + ".") );
          Log.deb("getPreviewForRC() END REF------------------" + dbf.getName() + ":" + ref.getValue());
          continue;
          }
        if( dbf.getType().equals(DbFieldType.COMPONENT_TYPE) || dbf.getType().equals(DbFieldType.TABLE_TYPE)){
          TableField tab=rec.getTableField(dbf.getName());
          if(tab==null) continue;
          RecordsIterator subit = tab.getTableRecords();
          
          if( subit.hasMoreRecords() ){
            buff.append("<li><b>")
              .append(dbf.getHumanName())
              .append(": *</b>");
            Log.deb("getPreviewForRC() COLLECTION: " + dbf.getName());
            }
          while( subit.hasMoreRecords() ){
            Record reppk = subit.nextRecord();
            Log.deb("getPreviewForRC() REPETITION: " + reppk.getKey());
            buff.append(getPreviewForRecord(visitedDesks, reppk, mtd, rootPath + dbf.getName() + ".") );
            Log.deb("getPreviewForRC() END REPETITION------------------" + reppk.getKey());
            }
          Log.deb("getPreviewForRC() END COLLECTION----------" + dbf.getName());
          continue;
          }
        // A missing simple field is formatted as a null value; the value is wrapped in a
        // FieldConnectorImpl so the table renderer can format it, and no record connector is
        // passed.
        Field sim = rec.getSimpleField(dbf.getName());
        String fval = PlaantTableFieldRenderer.getFormattedColumnValue(
            dbf,
            new FieldConnectorImpl(dbf.getName(),sim!=null?sim.getValue():null),
            getDeskEnvironment(),
            null);
        if( !"".equals(fval) ){
          buff.append("<li>")
              .append(dbf.getHumanName())
              .append(": <b>")
              .append(fval)
              .append("</b>");
          Log.deb("getPreviewForRC()" + dbf.getName() + " = " + fval);
          }
        }
      catch(Exception exc){
          buff.append(dbf.getHumanName())
              .append(": cannot display")
              .append("<br>");
          Log.err("Cannot preview field: " + dbf.getName() + "\n" + exc);  
          exc.printStackTrace();
          }
      }
    buff.append("</ul>");
    Log.deb("getPreviewForRC() END GET PREVIEW");
    return buff.toString();
    }    

  
  /**
   * Loads the keys of a collection field into a new PrimaryKeyCollection using mtd. The finally
   * block calls returnConnection even if getConnection failed, which is harmless because a null
   * connection is ignored.
   */
  public PrimaryKeyCollection getPKCollection(String fieldId, PlaantUniqueKey primaryKey, Metadata metadata){
    Connection con = null;
    try{
      PrimaryKeyCollection pkCol = new PrimaryKeyCollection();
      con = getConnection();
      PersistenceBroker pb = new PersistenceBroker(con,this);
      pb.loadCollectionPK(fieldId, primaryKey, pkCol, metadata);
      return pkCol;
      }  
    catch(Exception e){
      Log.err(e);
      if( e instanceof EJBException ){
        EJBException ejbEx = (EJBException)e;
        throw ejbEx;
        }
      throw new EJBException(e);
      }
      finally{
        returnConnection(con);
      }
    }
  
  /**
   * A new DeskEnvironment wrapping this bean is made on each call.
   */
  public EnvironmentI getDeskEnvironment(){
    return new DeskEnvironment(this);
    }
  
  public DbBrowserI getDbBrowser(){
    return dbBrowser;
    }

  /**
   * Both update entry points hand the whole container, with its previous version, to
   * DeskEJBUpdateAssistant.
   */
  public UpdateResult genericUpdate(Container container, Domain domain, Container oldContainer,
                          DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer, String userUniqueIdentifier)
         throws PlaantContainerException, ContainerConcurrentModificationException, ApplicationErrorException{     
    return updateAssistant.genericUpdate(container,domain,oldContainer,callerSequence,referrer, userUniqueIdentifier);
  }
  
  public UpdateResult update(Container container, Domain domain, Container oldContainer,
                          DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer, String userUniqueIdentifier)
          throws PlaantContainerException, ContainerConcurrentModificationException, UpdateException, ApplicationErrorException, RecordNotFoundException{     
      return updateAssistant.update(container,domain,oldContainer,callerSequence,referrer, userUniqueIdentifier);
      }
  
  
  /**
   * Trigger pattern shared by the fire methods below. No entity returns the container unchanged;
   * otherwise the trigger context is bound and the record is fetched by key, with
   * ContainerException becoming EJBException. Then the entity hook runs: its declared exceptions
   * pass through and others become ApplicationErrorException, and the binding is undone in
   * finally.
   */
  public Container fireCreateTrigger(PlaantUniqueKey uk, Container container, DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer)
     throws AddException, ValidationException, ApplicationErrorException{
    Entity entity = initUserEntity(uk.getDomain().getQName());
    if(entity==null)
      return container;
    Record rec = null;
    associateTriggerContextContainer(container, callerSequence, referrer, null, null);      
    try{
       try{
         rec = container.get(uk);
         }
       catch(ContainerException e){
         throw new EJBException(e);
         }
       try{
         entity.onCreate(rec);
         return container;
         }
       catch(AddException e){
         throw e;
         }
       catch(ValidationException e){
         throw e;
         }
       catch(Exception e){
         throw new ApplicationErrorException(e);
         }
       }
    finally{
      disassociateTriggerContextContainer(container, null);
    }
  }

  /**
   * No entity lookup here: the state-machine context is bound with no user id while the assistant
   * creates the state machine for the record; every failure becomes ApplicationErrorException.
   */
  public Container fireCreateSMTrigger(PlaantUniqueKey uk, Container container)
     throws AddException, ValidationException, ApplicationErrorException{
    Record rec = null;
    associateSMContextContainer(container, null);      
    try{
       try{
         rec = container.get(uk);
         }
       catch(ContainerException e){
         throw new EJBException(e);
         }
       try{
         stateMachineAssistant.createStateMachine(rec);
         return container;
         }
       catch(Exception e){
         throw new ApplicationErrorException(e);
         }
       }
    finally{
      disassociateSMContextContainer(container);
    }
  }  
  
  /**
   * Same pattern as fireCreateTrigger; only DeleteException from onRemove passes through
   * unwrapped.
   */
  public Container fireDeleteTrigger(PlaantUniqueKey uk, Container container, DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer)
     throws DeleteException,ApplicationErrorException{
    Entity entity = initUserEntity(uk.getDomain().getQName());
    if(entity==null)
      return container;
    associateTriggerContextContainer(container, callerSequence, referrer, null, null);      
    Record rec = null;
    try{
       try{
         rec = container.get(uk);
         }
       catch(ContainerException e){
         throw new EJBException(e);
         }
       try{
         entity.onRemove(rec);
         return container;
         }
       catch(DeleteException e){
         throw e;
         }
       catch(Exception e){
         throw new ApplicationErrorException(e);
         }
       }
    finally{
      disassociateTriggerContextContainer(container, null);
    }
  }
  
  /**
   * The record is fetched only so that a missing key fails as EJBException; the state machine is
   * then removed by key using smcx.
   */
  public Container fireDeleteSMTrigger(PlaantUniqueKey uk, Container container)
     throws DeleteException,ApplicationErrorException{
    associateSMContextContainer(container, null);      
    Record rec = null;
    try{
       try{
         rec = container.get(uk);
         }
       catch(ContainerException e){
         throw new EJBException(e);
         }
       try{
         stateMachineAssistant.removeStateMachine(uk,smcx);
         return container;
         }
       catch(Exception e){
         throw new ApplicationErrorException(e);
         }
       }
    finally{
      disassociateSMContextContainer(container);
    }
  }
  

  /**
   * Binds the shared trigger context to container: navigator, call sequence, referrer and old
   * record. The user id is always cleared for triggers. oldContainer, when given, must be
   * Navigatable and gets the separate old-record navigator; otherwise the cast fails.
   */
  private void associateTriggerContextContainer(Container container, 
                                                DeskOwnerInfo[] callerSequence, 
                                                DeskOwnerInfo referrer, 
                                                PlaantRecord oldRecord,
                                                Container oldContainer){
    if(container instanceof Navigatable){
      Navigatable navig = (Navigatable)container;
      navig.setNavigator(tcx.getRecordNavigator());
      tcx.getRecordNavigator().setContainer(container);
      tcx.setContainer(container);  
      tcx.setCallSequence(callerSequence);
      tcx.setReferrer(referrer);
      tcx.setOldRecord(oldRecord);
      tcx.setUserUniqueIdentifier(null);      
    }
    if(oldContainer != null){
        Navigatable navigOld = (Navigatable)oldContainer;
        navigOld.setNavigator(tcx.getNavigatorForOldRecord());
        tcx.getNavigatorForOldRecord().setContainer(oldContainer);
    }
  }
  
    
  /**
   * Mirrors the association step by step, so after each trigger the shared context holds no
   * container, caller data or old record.
   */
  private void disassociateTriggerContextContainer(Container container, Container oldContainer){
    if(container instanceof Navigatable){
      Navigatable navig = (Navigatable)container;
      navig.setNavigator(null);
      tcx.getRecordNavigator().setContainer(null);
      tcx.setContainer(null);
      tcx.setCallSequence(null);
      tcx.setReferrer(null);
      tcx.setOldRecord(null);
      tcx.setUserUniqueIdentifier(null);
      }
    if(oldContainer != null){
        Navigatable navigOld = (Navigatable)oldContainer;
        navigOld.setNavigator(null);
        tcx.getNavigatorForOldRecord().setContainer(null);
      }
  }

    
  /**
   * Package-private so the assistants can bind the state-machine context too; only Navigatable
   * containers are bound.
   */
  void associateSMContextContainer(Container container, String userUniqueIdentifier){
      if(container instanceof Navigatable){
        Navigatable navig = (Navigatable)container;
        navig.setNavigator(smcx.getRecordNavigator());
        smcx.getRecordNavigator().setContainer(container);
        smcx.setContainer(container);
        smcx.setUserUniqueIdentifier(userUniqueIdentifier);
      }
    }

      
  /**
   * Undoes associateSMContextContainer and returns the same container for chaining.
   */
  Container disassociateSMContextContainer(Container container){
    if(container instanceof Navigatable){
      Navigatable navig = (Navigatable)container;
      navig.setNavigator(null);
      smcx.getRecordNavigator().setContainer(null);
      smcx.setContainer(null);
      smcx.setUserUniqueIdentifier(null);
      }
    return container;
    }


  /**
   * The previous record is looked up before anything is bound, so a lookup failure there leaves
   * the context untouched. A null previousContainer means no old record. During onUpdate the old
   * container is reachable through the old-record navigator. ValidationException and
   * UpdateException pass through; anything else, including a failed lookup of the new record,
   * becomes ApplicationErrorException.
   */
  public Container fireUpdateTrigger(PlaantUniqueKey previousUk, Container previousContainer, PlaantUniqueKey uk, Container container,
                                   DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer)
     throws UpdateException,ValidationException,ApplicationErrorException{
    Entity entity = initUserEntity(uk.getDomain().getQName());
    if(entity==null)
      return container;
    PlaantRecord previousRec = null;
    try{
      previousRec = previousContainer != null ? (PlaantRecord)previousContainer.get(previousUk) : null;
    }
    catch(ContainerException e){
      throw new EJBException(e);
    }
    associateTriggerContextContainer(container, callerSequence, referrer, previousRec, previousContainer);      
    try{
     PlaantRecord rec = (PlaantRecord)container.get(uk);
     entity.onUpdate(rec);
     return container;
      }
    catch(ValidationException e){
     throw e;
    }
    catch(UpdateException e){
     throw e;
    }
    catch(Exception e){
       throw new ApplicationErrorException(e);
       }
    finally{
      disassociateTriggerContextContainer(container, previousContainer);
    }
  }
  

  public Container fireUpdateSMTrigger(PlaantUniqueKey previousUk, Container previousContainer, PlaantUniqueKey uk, Container container)
     throws UpdateException,ValidationException,ApplicationErrorException{
    // Returns the container as received; nothing else happens on this path.
    return container;
    }


    /**
     * Delegates to the update assistant, like the other reference methods.
     */
    public void removeOwnerReference(PlaantUniqueKey primaryKey, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey){
    updateAssistant.removeOwnerReference(primaryKey, ownerDesk, ownerField, ownerPrimaryKey);
  }

  
  /**
   * Same pattern as fireCreateTrigger, except every exception from onFieldChanged becomes
   * ApplicationErrorException.
   */
  public Container fireFieldChangedTrigger(String fieldId,PlaantUniqueKey uk, Container container,
                                         DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer)
           throws ApplicationErrorException{
      Entity entity = initUserEntity(uk.getDomain().getQName());
      if(entity==null)
        return container;
      associateTriggerContextContainer(container, callerSequence, referrer, null, null);      
      Record rec = null;
      try{
         try{
           rec = container.get(uk);
         }
         catch(ContainerException e){
           throw new EJBException(e);
           }
         try{
          entity.onFieldChanged(fieldId,rec);
          return container;
          }
        catch(Exception ex){
            throw new ApplicationErrorException(ex);
            }
        }
      finally{
        disassociateTriggerContextContainer(container, null);
    }
  }

  /**
   * Writes each simple field's init value into the record. A FilterExpression containing ##USER
   * becomes the caller's name; otherwise one containing ##TODAY becomes the current date and time;
   * any other expression is warned about and written as null. Plain values are written as they
   * are. Any failure is only logged, so fields after the failing one keep their values.
   */
  private void handleInitValues(Container container,PlaantUniqueKey puk){
    try{
      Record rec=container.get(puk);
      DbObject dbObject = dbBrowser.findObject(puk.getDomain().getQName());
      Iterator it=dbObject.getMembers().iterator();
      while (it.hasNext()) {
        DbField dbField = (DbField)it.next();
        Object initValue=dbField.getInitValue();
        if(initValue!=null && dbField.isSimpleField()) {
          if(initValue instanceof FilterExpression) {
            FilterExpression expressionInitValue=(FilterExpression)initValue;
            String exp = expressionInitValue.getExpression();
            if (exp.indexOf("##USER") > -1) {
              initValue=ctx.getCallerPrincipal().getName();
            } 
            else if (exp.indexOf("##TODAY") > -1) {
              initValue=new Date();
            }
            else {
              Log.warn("Unsupported init value expression:"+exp);
              initValue=null;
            }
          }
          // Overwrites whatever value the field already had.
          rec.getSimpleField(dbField.getName()).setValue(initValue);
        }
      }
    }
    catch (Exception e) {
      Log.err(e);
    }
  }

  /**
   * Init values are applied first, even for desks without an entity. The trigger context is bound
   * only if the container, which must be a PlaantMemoryContainer, has no navigator yet, and only
   * that binding is undone. AddException passes through, while other failures are logged and
   * become ApplicationErrorException.
   */
  public Container fireCreateLocalTrigger(Container container, PlaantUniqueKey puk, DeskOwnerInfo[] callerSequence, DeskOwnerInfo referrer)
         throws AddException, ApplicationErrorException{
    handleInitValues(container,puk);
    Entity entity = initUserEntity(puk.getDomain().getQName());
    if(entity==null)
      return container;
    Record rec = null;
    boolean toAssociate = false;
    if(((PlaantMemoryContainer)container).getNavigator() == null){
        toAssociate = true;
        associateTriggerContextContainer(container, callerSequence, referrer, null, null);  
        }    
    try{
       try{
         rec = container.get(puk);
         }
         catch(ContainerException e){
             throw new EJBException(e);
             }
      try{
          entity.onCreateLocal(rec);
          }
       catch(AddException e){
              throw e;
              }
      catch(Exception e){
          Log.err(e);
          throw new ApplicationErrorException(e);
          }
      return container;
      }
    finally{
      if(toAssociate){
        disassociateTriggerContextContainer(container, null);
        }
      }
  }

}
