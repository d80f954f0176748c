/*
 * Maps sync records, addressed by unique keys, onto desk rows, addressed by primary keys, for a
 * desk and a DbBrowser obtained through JNDI. A unique key is resolved by turning its fields into
 * a metadata filter (createPlaantMetadata) and asking the desk for the matching primary key. The
 * result goes into the uk2pk cache, which get, insert, update, remove, exists, DefaultSort and the
 * resolvePrimaryKey variants all read and write. Record values reach a desk record connector
 * through the ValueProvider visitor, which turns reference, table and composite fields into
 * primary keys of other rows and creates those rows when no match is found. DefaultSort lists the
 * primary keys of a desk and turns each back into a unique key.
 */
package com.ixnovia.plaant.sync.impl.plaant;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.DbBrowserHome;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.DeskHome;
import com.ixnovia.plaant.desk.FieldConnectorImpl;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.QueryException;
import com.ixnovia.plaant.desk.RecordConnectorImpl;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantMemoryContainer;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.FilterRule;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.MetadataImpl;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.DomainFilter;
import com.ixnovia.plaant.sync.DuplicateRecordException;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldArray;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.HashCodeEqualsArbiter;
import com.ixnovia.plaant.sync.InsertException;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.RemoveException;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.Sort;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DefaultUniqueKey;
import com.ixnovia.plaant.sync.impl.TransientKey;
import com.ixnovia.util.ptable.Entry;
import com.ixnovia.util.ptable.PTableCache;
import com.ixnovia.util.ptable.PTableCacheConfig;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Keeps no transaction state of its own: every write goes straight to the desk, and the only
 * shared state is the uk2pk cache, the DbObject cache and the timing counters.
 */
public class PlaantContainer implements Container {

  private static final Logger Log = Logger.getLogger( PlaantContainer.class.getName() );

  /**
   * Source of the DbObject definitions: read once through objectsAsMap, and again by DefaultSort
   * and getDomains.
   */
  final DbBrowser dbb;
  /**
   * Desk name to DbObject, filled lazily by getDbObject; a name with no definition is stored as
   * null, so it is looked up only once.
   */
  final Map dboCache = new HashMap();
  /**
   * Snapshot of the definitions taken once in the constructor; definitions added to the browser
   * later are not seen by getDbObject.
   */
  final Map objectsAsMap;
  // maps unique keys (wrapped in HashCodeEqualsArbiter) to desk primary keys
  private final PTableCache uk2pk = new PTableCache( new PTableCacheConfig().setRelName( "plcont-uk2pk.ptable" ) );

  /**
   * Construction time in milliseconds, stamped into every TransientKey this container makes, so
   * that those keys belong to this instance.
   */
  final long session;
  final Desk desk;

  /**
   * Creates the browser bean and the desk bean from the context; the three checked failures of
   * lookup and creation are all reported as ContainerException.
   */
  public PlaantContainer( InitialContext ctx ) throws ContainerException {
    try{
      DbBrowserHome dbHome = (DbBrowserHome) ctx.lookup( "DbBrowserBean" );
      dbb = dbHome.create();
      DeskHome deskHome = (DeskHome) PortableRemoteObject.narrow( ctx.lookup( "com.ixnovia.plaant.desk.Desk" ), DeskHome.class );
      desk = deskHome.create();
      session = System.currentTimeMillis();
      objectsAsMap = dbb.getObjectsAsMap();
    }
    catch( RemoteException e ){
      throw new ContainerException( e );
    }
    catch( NamingException e ){
      throw new ContainerException( e );
    }
    catch( CreateException e ){
      throw new ContainerException( e );
    }
  }

  /**
   * A NamingException thrown while building the context propagates as it is, unlike the naming
   * failures inside the other constructor.
   */
  public PlaantContainer( Properties props ) throws ContainerException, NamingException {
    this( new InitialContext( props ) );
  }

  public Desk getDesk(){
    return desk;
  }

  /**
   * Every cache access wraps the unique key in a new HashCodeEqualsArbiter. A key cached with a
   * null primary key makes containsPK true while getPK returns null, so callers treat it as known
   * to be missing.
   */
  private boolean containsPK( UniqueKey uk ){
    return uk2pk.containsKey( new HashCodeEqualsArbiter( uk ) );
  }

  private PlaantUniqueKey getPK( UniqueKey uk ){
    return (PlaantUniqueKey) uk2pk.get( new HashCodeEqualsArbiter( uk ) );
  }

  void putPK( UniqueKey uk, PlaantUniqueKey pk ){
    uk2pk.put( new HashCodeEqualsArbiter( uk ), pk );
  }

  /**
   * Only the mapping for this exact key is dropped; other keys that map to the same primary key
   * stay cached.
   */
  void removePK( UniqueKey uk ){
    uk2pk.remove( new HashCodeEqualsArbiter( uk ) );
  }

  /**
   * Drops every cached unique key that maps to one of the given primary keys.
   */
  void removePKs( Set pks ){
    // Matching keys are collected first and removed in a second loop, so the table is not changed
    // while its entry iterator is open. The stored keys are already wrapped, so they are passed to
    // remove as they are.
    List keys = new ArrayList();
    try{
      for( Iterator iterator = uk2pk.getPtable().entryIterator(); iterator.hasNext(); ){
        Entry entry = (Entry) iterator.next();
        // Matching relies on PlaantUniqueKey equality between the cached value and the keys in
        // pks.
        if( pks.contains( entry.getValue() ) ){
          keys.add( entry.getKey() );
        }
      }
    }
    catch( IOException e ){
      // An I/O failure of the persistent table is not a checked exception of this method, so it is
      // rethrown unchecked.
      throw new RuntimeException( e );
    }
    for( Iterator iterator = keys.iterator(); iterator.hasNext(); ){
      uk2pk.remove( iterator.next() );
    }
  }

  /**
   * A cache hit is used directly, even when its stored key is null. On a miss the key is queried
   * once and the answer is cached even when it is null, so repeated calls for a missing record do
   * not query the desk again.
   */
  public Record get( UniqueKey uk ) throws ContainerException{
    try{
      PlaantUniqueKey pk;
      if( containsPK( uk ) ){
        pk = getPK( uk );
      }
      else{
        MetadataImpl mtd = createPlaantMetadata( uk, getDbObject( uk.getDomain().getQName() ) );

        // Transient keys and keys without fields produce no filter, so they can only be found
        // through the cache.
        if( mtd == null ){
          throw new ContainerException( "No record found for unique key " + uk );
        }

        pk = desk.getMatchingPrimaryKey( mtd );
        putPK( uk, pk );
      }

      if( pk == null ){
        throw new ContainerException( "No record found for unique key " + uk );
      }

      RecordConnector rc;
      try{
        rc = desk.getRecordConnector( pk );
      }
      catch( RecordNotFoundException e ){
        return null;
      }

      // The adapter keeps the caller's unique key, not one rebuilt from the row.
      return new RecordConnectorAdapter( this, rc, uk );
    }
    catch( RemoteException e ){
      throw new ContainerException( e );
    }
    catch( CreateException e ){
      throw new ContainerException( e );
    }
  }

  /**
   * Returns null, meaning "cannot be searched", for transient keys and for keys with no fields.
   * Otherwise each simple field adds one column and one filter rule, and a reference field expands
   * its own key recursively. For example, simple field code=A plus reference field owner with key
   * name=B gives the columns "code" and "owner.name".
   */
  MetadataImpl createPlaantMetadata( UniqueKey uk, DbObject dbo ) throws ContainerException{
    if( uk.isTransient() ){
      return null;
    }

    Field[] ukfs = uk.getFields();

    if( ukfs.length == 0 ){
      return null;
    }

    MetadataImpl mtd = new MetadataImpl();
    Columns cols = new Columns();
    Filter filter = new Filter();

    for( int i = 0; i < ukfs.length; i++ ){
      Field ukf = ukfs[i];

      appendFieldIntoFilter( filter, cols, "", ukf );
    }

    mtd.setColumns( cols );
    mtd.setFilter( filter );
    mtd.setDomain( uk.getDomain() );
    return mtd;
  }

  /**
   * The field is looked up in its own domain, which for a field nested under a reference is the
   * referenced desk, not the outer key's desk.
   */
  private DbField getDbField( Field fld ) throws ContainerException{
    Domain dom = fld.getDomain();

    DbObject dbobj = getDbObject( dom.getQName() );
    DbField dbfield = dbobj.getMember( fld.getLocalName() );

    if( dbfield == null ){
      throw new ContainerException( "No such field '" + fld.getLocalName() + "' in desk " + fld.getDomain().getQName() );
    }

    return dbfield;
  }

  /**
   * The prefix carries the dotted path of enclosing reference fields and is empty at the top
   * level.
   */
  private void appendFieldIntoFilter( Filter filter, Columns cols, String prefix, Field field ) throws ContainerException{
    if( field instanceof SimpleField ){
      SimpleField simpleField = (SimpleField) field;
      DbField dbf = getDbField( simpleField );

      Column col = new Column();
      col.setColumnName( prefix + dbf.getName() );
      col.setDbField( dbf );
      Object value = simpleField.getValue();
      // A null value is given a different rule constant from a non-null one, so a missing value
      // gets its own rule and is not compared as a value.
      if( value == null ){
        filter.addRule( new FilterRule( (byte) 1, 0, col, (byte) 15, value, 0, false, false ) );
      }else{
        filter.addRule( new FilterRule( (byte) 1, 0, col, (byte) 1, value, 0, false, false ) );
      }

      cols.addColumn( col );
    }
    else if( field instanceof ReferenceField ){
      ReferenceField refField = (ReferenceField) field;

      UniqueKey key = refField.getKey();

      // A reference with no key gets the same rule constant as a null simple value, on the
      // reference column itself.
      if( key == null ){
        DbField dbf = getDbField( refField );
        Column col = new Column();
        col.setColumnName( prefix + dbf.getName() );
        col.setDbField( dbf );
        filter.addRule( new FilterRule( (byte) 1, 0, col, (byte) 15, null, 0, false, false ) );

      }
      else{
        // key fields of the referenced record are matched through a dotted path
        String recursionPrefix = prefix + refField.getLocalName() + ".";
        Field[] flds = key.getFields();
        for( int i = 0; i < flds.length; i++ ){
          Field fld = flds[i];
          appendFieldIntoFilter( filter, cols, recursionPrefix, fld );
        }
      }
    }
    else{
      // Table, composite and binary fields cannot take part in a unique-key filter.
      throw new UnsupportedOperationException( "unsupported type of field in key '" + field.getType() + "'" );
    }
  }

  /**
   * The existence check may cache the key as missing; the putPK after createRow then replaces that
   * null with the new primary key.
   */
  public void insert( Record rec ) throws InsertException{
    long ts = System.currentTimeMillis();
    try{
      if( existsInternal( rec.getKey() ) ){
        throw new DuplicateRecordException( rec.getKey() );
      }

      PlaantUniqueKey pk = createRow( rec, null, null, null );

      putPK( rec.getKey(), pk );
    }
    catch( RemoteException e ){
      throw new InsertException( e, rec.getKey() );
    }
    catch( AddException e ){
      throw new InsertException( e, rec.getKey() );
    }
    catch( DuplicateRecordException e ){
      throw new InsertException( e, rec.getKey() );
    }
    catch( Exception e ){
      if( e instanceof RuntimeException ){
        throw (RuntimeException) e;
      }
      throw new InsertException( e, rec.getKey() );
    }
    finally{
      long dt = System.currentTimeMillis() - ts;
      insertCount++;
      insertTime += dt;
      System.out.println( ">> INSERT VZAL " + dt + " ms" );
    }
  }

  /**
   * Public call counters and summed wall-clock milliseconds, updated in the finally blocks of
   * insert, update and exists, so they include failed calls.
   */
  public int insertCount = 0;
  public int updateCount = 0;
  public int existsCount = 0;
  public long insertTime = 0;
  public long updateTime = 0;
  public long existsTime = 0;

  /**
   * Uses containsKey rather than a null check, so a cached null answer is returned without
   * consulting objectsAsMap again.
   */
  DbObject getDbObject( String deskName ){
    DbObject dbo;
    if( !dboCache.containsKey( deskName ) ){
      dbo = (DbObject) objectsAsMap.get( deskName );
      dboCache.put( deskName, dbo );
    }
    else{
      dbo = (DbObject) dboCache.get( deskName );
    }

    return dbo;
  }

  /**
   * Sets every field of fa on the connector with the same local name, using the value the visitor
   * computes. With a null pk, table and composite fields yield empty collections; with a real pk,
   * they link their rows to it.
   */
  private RecordConnector initRecordConnector( FieldArray fa, RecordConnector rc, Object pk ){
    Field[] fields = fa.getFields();
    for( int i = 0; i < fields.length; i++ ){
      Field field = fields[i];

      FieldConnector fc = rc.getFieldConnector( field.getLocalName() );
      ValueProvider vp = new ValueProvider( fc );
      // A record field with no counterpart in the desk definition stops the fill with an unchecked
      // exception; fields already set before it keep their new values.
      if( fc == null ){
        throw new RuntimeException( "No such field " + field.getLocalName() + " in desk " + fa.getDomain().getQName() );
      }

      fc.setValue( field.accept( vp, pk ) );
    }

    return rc;
  }

  /**
   * Unlike get, a key resolved by query here is not added to the cache; after the delete, its
   * mapping is dropped.
   */
  public void remove( UniqueKey uk ) throws RemoveException{
    try{

      PlaantUniqueKey pk;
      if( containsPK( uk ) ){
        pk = getPK( uk );
      }
      else{
        MetadataImpl mtd = createPlaantMetadata( uk, getDbObject( uk.getDomain().getQName() ) );

        if( mtd == null ){
          throw new ContainerException( "No record found for unique key " + uk );
        }

        pk = desk.getMatchingPrimaryKey( mtd );
      }

      if( pk == null ){
        throw new ContainerException( "No record found for unique key " + uk );
      }

      // The connector is fetched only so that a missing row fails before removeRow; its checked
      // not-found exception reaches the last catch and becomes a RemoveException.
      desk.getRecordConnector( pk );
      desk.removeRow( pk, null, null, null );
      removePK( uk );
    }
    catch( RemoteException e ){
      throw new RemoveException( e, uk );
    }
    catch( DeleteException e ){
      // throwRemoveException always throws, so the try block ends here.
      throwRemoveException( e );
    }
    catch( Exception e ){
      if( e instanceof RuntimeException ){
        throw (RuntimeException) e;
      }
      throw new RemoveException( e );
    }
  }

  /**
   * Each reference that blocked the delete becomes a TransientKey of its domain, numeric primary
   * key and this session. It is cached because transient keys cannot be searched by filter, so the
   * cache is the only way get or remove can reach those rows later.
   */
  private void throwRemoveException( DeleteException e ) throws RemoveException{
    Collection failed = e.getReferences();
    ArrayList failedKeys = new ArrayList();

    for( Iterator iterator = failed.iterator(); iterator.hasNext(); ){
      DeleteException.Reference ref = (DeleteException.Reference) iterator.next();

      PlaantUniqueKey refPK = ref.deskPK;
      UniqueKey failedKey = new TransientKey( refPK.getDomain(), refPK.getPrimaryKey(), session );
      failedKeys.add( failedKey );
      putPK( failedKey, refPK );
    }

    throw new RemoveException( failedKeys );
  }

  /**
   * Lists every primary key of the desk and removes the rows one by one. A blocked delete stops
   * the loop, and rows removed before it stay removed. The cached keys of the removed rows are
   * dropped.
   */
  public void removeAll( String deskName ) throws RemoveException{
    Set removed = new HashSet();
    try{
      // The same listing call DefaultSort uses, here for the whole desk with no further filter.
      List pks = desk.metadataChanged( new MetadataImpl( deskName, dbb ), null, null, new PlaantMemoryContainer(), false, true );

      for( Iterator iterator = pks.iterator(); iterator.hasNext(); ){
        PlaantUniqueKey pk = (PlaantUniqueKey) iterator.next();

        desk.removeRow( pk, null, null, null );
        removed.add( pk );
      }
    }
    catch( RemoteException e ){
      throw new RemoveException( e );
    }
    catch( DeleteException e ){
      throwRemoveException( e );
    }
    catch( QueryException e ){
      throw new RemoveException( e );
    }
    finally{
      // Runs on every exit, including the RemoveException for a blocked delete, so rows deleted
      // before the failure lose their cache entries.
      removePKs( removed );
    }
  }

  /**
   * Resolves the key like get, but caches it only when a row was found. It then loads the current
   * row, overwrites every field of the record, and writes it back with updateRow.
   */
  public void update( Record rec ) throws ContainerException{
    long ts = System.currentTimeMillis();
    try{
      PlaantUniqueKey pk;
      if( containsPK( rec.getKey() ) ){
        pk = getPK( rec.getKey() );
      }
      else{
        MetadataImpl mtd = createPlaantMetadata( rec.getKey(), getDbObject( rec.getDomain().getQName() ) );

        if( mtd == null ){
          throw new ContainerException( "No record found for unique key " + rec.getKey() );
        }

        pk = desk.getMatchingPrimaryKey( mtd );
      }

      if( pk == null ){
        throw new ContainerException( "No record found for unique key " + rec.getKey() );
      }

      putPK( rec.getKey(), pk );

      RecordConnector rc = desk.getRecordConnector( pk );

      // Filling with the real pk resolves table and composite children and removes owned rows that
      // are no longer listed. Those removals happen during the fill, before updateRow is called.
      rc = initRecordConnector( rec, rc, pk );

      desk.updateRow( pk, null, null, null, rc );
    }
    catch( RemoteException e ){
      throw new ContainerException( e );
    }
    catch( ContainerException e ){
      throw e;
    }
    catch( ValidationException e ){
      throw new ContainerException( e );
    }
    catch( RecordNotFoundException e ){
      throw new ContainerException( e );
    }
    catch( UpdateException e ){
      throw new ContainerException( e );
    }
    catch( Exception e ){
      if( e instanceof RuntimeException ){
        throw (RuntimeException) e;
      }
      throw new ContainerException( e );
    }
    finally{
      long dt = System.currentTimeMillis() - ts;
      updateCount++;
      updateTime += dt;
    }
  }

  /**
   * Computes the connector value for one field. fc is used only to read the field's previous
   * value, so that table and composite fields can drop rows they no longer reference.
   */
  private class ValueProvider implements FieldVisitor{
    private final FieldConnector fc;

    public ValueProvider( FieldConnector fc ){
      this.fc = fc;
    }

    /**
     * Simple values are passed through unchanged, including null.
     */
    public Object visit( SimpleField sf, Object pk ){
      return sf.getValue();
    }

    /**
     * The referenced row is found or created without an owner link; a reference with no key sets
     * the field to null.
     */
    public Object visit( ReferenceField rf, Object pk ){
      UniqueKey refKey = rf.getKey();
      if( refKey == null ){
        return null;
      }

      return resolvePrimaryKey( refKey, rf, pk );
    }

    /**
     * Each key is resolved and linked to the owner pk, and null results are skipped. For example,
     * an old collection {A, B} and new keys resolving to {B, C} give the value {B, C}, and A is
     * removed as an owned row.
     */
    public Object visit( TableField tf, Object pk ){
      // a row being created has no key yet: its records are linked once it exists (createRow)
      if( pk == null ){
        return new PrimaryKeyCollection();
      }
      try{
        UniqueKey[] keys = tf.getKeys();
        PrimaryKeyCollection pkCol = new PrimaryKeyCollection();

        for( int i = 0; i < keys.length; i++ ){
          UniqueKey key = keys[i];
          PlaantUniqueKey refPK = resolvePrimaryKey( key, tf, (PlaantUniqueKey) pk );

          if( refPK != null ){
            pkCol.addPrimaryKey( refPK );
          }
        }

        PrimaryKeyCollection oldPKs = (PrimaryKeyCollection) fc.getValue();
        if( oldPKs != null ){
          removeOldRows( desk, (PlaantUniqueKey) pk, pkCol, tf, oldPKs );
        }

        return pkCol;
      }
      catch( RemoteException e ){
        // The visitor methods declare no checked exceptions, so desk failures are rethrown
        // unchecked and surface unwrapped from insert and update.
        throw new RuntimeException( e );
      }
      catch( ValidationException e ){
        throw new RuntimeException( e );
      }
      catch( UpdateException e ){
        throw new RuntimeException( e );
      }
      catch( DeleteException e ){
        throw new RuntimeException( e );
      }
    }

    /**
     * Holds at most one primary key. Old rows are removed only when the new key resolves; a null
     * key returns null rather than an empty collection.
     */
    public Object visit( CompositeField cf, Object pk ){
      if( pk == null ){
        return new PrimaryKeyCollection();
      }
      try{
        UniqueKey refKey = cf.getKey();
        if( refKey == null ){
          return null;
        }
        PlaantUniqueKey refPK = resolvePrimaryKey( refKey, cf, (PlaantUniqueKey) pk );

        PrimaryKeyCollection pkCol = new PrimaryKeyCollection();
        if( refPK != null ){
          pkCol.addPrimaryKey( refPK );
          PrimaryKeyCollection oldPKs = (PrimaryKeyCollection) fc.getValue();
          if( oldPKs != null ){
            removeOldRows( desk, (PlaantUniqueKey) pk, pkCol, cf, oldPKs );
          }
        }

        return pkCol;
      }
      catch( RemoteException e ){
        throw new RuntimeException( e );
      }
      catch( ValidationException e ){
        throw new RuntimeException( e );
      }
      catch( UpdateException e ){
        throw new RuntimeException( e );
      }
      catch( DeleteException e ){
        throw new RuntimeException( e );
      }
    }

    /**
     * Binary fields are always set to null in the connector.
     */
    public Object visit( final BinaryField bf, Object data ){
      return null;
    }

    // removes owned rows that are no longer referenced by the owner record
    private void removeOldRows( Desk desk, PlaantUniqueKey pk, PrimaryKeyCollection pkCol, Field rf, PrimaryKeyCollection oldPKs ) throws RemoteException, DeleteException{
      List newPKs = pkCol.getPrimaryKeys();
      String ownerDesk = rf.getDomain().getQName();
      // The stored collection is expanded against the desk in the context of the owner row and
      // field; each old key not in the new list is removed as owned by that desk field and owner.
      for( Iterator it = oldPKs.getPrimaryKeys( desk, pk, rf.getLocalName(), null ).iterator(); it.hasNext(); ){
        PlaantUniqueKey oldPK = (PlaantUniqueKey) it.next();

        if( !newPKs.contains( oldPK ) ){
          desk.removeRow( oldPK, ownerDesk, rf.getLocalName(), pk );
        }
      }
    }
  }

  /**
   * A cached key only gets an owner reference to the current owner. The property value "true"
   * skips the query and creates an owned row directly; otherwise a match gets an owner reference
   * and a miss creates an owned row. A key cached as null goes to the query path.
   */
  private PlaantUniqueKey resolvePrimaryKey( UniqueKey key, TableField field, PlaantUniqueKey ownerPK ) throws RemoteException, ValidationException, UpdateException{
    if( getPK( key ) != null ){
      PlaantUniqueKey pk = getPK( key );
      desk.createOwnerReference( pk, field.getDomain().getQName(), field.getLocalName(), ownerPK );
      return pk;
    }

    try{
      PlaantUniqueKey pk;
      if( "true".equals( key.getProperty( "com.ixnovia.plaant.sync.sureThatNotExists" ) ) ){
        Log.fine( "Sure that record does not exist" );
        pk = createRow( key, field.getDomain().getQName(), field.getLocalName(), ownerPK );
        putPK( key, pk );
      }
      else{
        // In this variant a key found by the query is not added to the cache, so the next
        // resolution of the same key queries again; only created rows are cached.
        pk = findMatchingPrimaryKey( key );

        if( pk != null ){
          desk.createOwnerReference( pk, field.getDomain().getQName(), field.getLocalName(), ownerPK );
        }
        else{
          pk = createRow( key, field.getDomain().getQName(), field.getLocalName(), ownerPK );
          putPK( key, pk );
        }
      }
      return pk;
    }
    catch( ContainerException e ){
      throw new RuntimeException( e );
    }
    catch( RemoteException e ){
      throw new RuntimeException( e );
    }
    catch( AddException e ){
      throw new RuntimeException( e );
    }
  }

  /**
   * Empty bodies: this class buffers nothing, so there is nothing here to flush or discard.
   */
  public void commit() throws ContainerException{
  }

  public void rollback() throws ContainerException{
  }

  /**
   * Only the default order is supported; any non-null sort name is rejected.
   */
  public Sort getSort( String s, Domain domain ){
    if( s != null ){
      throw new UnsupportedOperationException( "Only default sort supported atm (name=null)" );
    }

    return new DefaultSort( domain );
  }

  public Sort getSort( Metadata metadata ){
    return new DefaultSort( metadata );
  }

  /**
   * Lists the primary keys matching its metadata once, at construction, and keeps that list. Rows
   * added or removed later do not change getSize or the positions used by getKey.
   */
  class DefaultSort implements Sort {

    private final List pks;
    private DbObject dbObject;
    private Domain domain;

    public DefaultSort( Domain domain ){
      this( new MetadataImpl( domain.getQName(), dbb ) );
    }

    public DefaultSort( Metadata metadata ){
      try{
        domain = metadata.getDomain();
        pks = desk.metadataChanged( metadata, null, null, new PlaantMemoryContainer(), false, true );
        // The definition is read from a fresh map of the browser, not from the container's cached
        // snapshot.
        dbObject = (DbObject) dbb.getObjectsAsMap().get( domain.getQName() );
      }
      catch( RemoteException e ){
        throw new RuntimeException( e );
      }
      catch( QueryException e ){
        throw new RuntimeException( e );
      }
    }

    public int getSize(){
      if( pks == null ){
        return 0;
      }

      return pks.size();
    }

    /**
     * Binary and table fields cannot form part of a key. Component fields get an adapter bound to
     * the record's key, reference fields get a reference adapter, and every other type is treated
     * as a simple value.
     */
    private Field createKeyField( PlaantUniqueKey recordKey, DbObject dbObject, DbField field, FieldConnector fc ) throws RemoteException{
      DbFieldType type = field.getType();

      if( DbFieldType.BINARY_TYPE.equals( type ) ){
        throw new RuntimeException( "Cannot use BINARY_TYPE in UniqueKey. field=" + field );
      }

      if( DbFieldType.TABLE_TYPE.equals( type ) ){
        throw new RuntimeException( "Cannot use TABLE_TYPE in UniqueKey. field=" + field );
      }

      if( DbFieldType.COMPONENT_TYPE.equals( type ) ){
        return new CompositeFieldAdapter( recordKey, dbObject, field.getName(), fc, PlaantContainer.this );
      }

      if( DbFieldType.REFKEY_TYPE.equals( type ) ){
        return new ReferenceFieldAdapter( dbObject, field.getName(), fc, PlaantContainer.this );
      }

      return new SimpleFieldAdapter( dbObject, field.getName(), fc, type );
    }

    /**
     * A position outside the list fails with the IndexOutOfBoundsException of List.get. Each key
     * returned is cached against its primary key, so later get, update or remove calls skip the
     * filter query.
     */
    public UniqueKey getKey( int pos ){
      if( pks == null ){
        throw new IndexOutOfBoundsException( "Empty set." );
      }

      try{
        DbField[] ukfs = dbObject.getUniqueFields();
        PlaantUniqueKey pk = (PlaantUniqueKey) pks.get( pos );

        // without unique fields the record is identified by its primary key for this session
        if( ukfs.length == 0 ){
          Number bg = pk.getPrimaryKey();
          TransientKey transientKey = new TransientKey( dbObject.getDomain(), bg, session );
          putPK( transientKey, pk );
          return transientKey;
        }

        RecordConnector rc = null;
        try{
          rc = desk.getRecordConnector( pk );
        }
        catch( RecordNotFoundException e1 ){
          // A row deleted since the listing still yields a key: its fields are built from empty
          // connectors with null values.
          Log.warning( e1.getMessage() );
        }

        Field[] keyFields = new Field[ukfs.length];
        for( int i = 0; i < ukfs.length; i++ ){
          DbField ukf = ukfs[i];
          FieldConnector rfc;

          if( rc != null ){
            rfc = rc.getFieldConnector( ukf.getName() );
          }
          else{
            rfc = new FieldConnectorImpl( ukf.getName(), null );
          }

          keyFields[i] = createKeyField( pk, dbObject, ukf, rfc );
        }

        // Key fields follow the order of the definition's unique fields, which is also the order
        // in which createPlaantMetadata turns them back into filter rules.
        DefaultUniqueKey key = new DefaultUniqueKey
            ( dbObject.getDomain(), keyFields );
        putPK( key, pk );
        return key;
      }
      catch( RemoteException e ){
        throw new RuntimeException( e );
      }
    }

    public Domain getDomain(){
      return domain;
    }

  }

  /**
   * One domain per definition, in the collection's order; a null collection gives an empty array.
   */
  public Domain[] getDomains(){
    try{
      Collection collection = dbb.getObjects();
      if( collection != null ){
        Domain[] domains = new Domain[collection.size()];
        int i = 0;
        for( Iterator iterator = collection.iterator(); iterator.hasNext(); ){
          DbObject dbObject = (DbObject) iterator.next();

          domains[i++] = dbObject.getDomain();
        }

        return domains;
      }
    }
    catch( RemoteException e ){
      throw new RuntimeException( e );
    }

    return new Domain[0];
  }

  /**
   * Keeps the accepted domains in the order getDomains returns them.
   */
  public Domain[] getDomains( DomainFilter filter ){
    Domain[] domains = getDomains();
    List list = new ArrayList();
    for( int i = 0; i < domains.length; i++ ){
      if( filter.accept( domains[i] ) ){
        list.add( domains[i] );
      }
    }

    return (Domain[]) list.toArray( new Domain[list.size()] );
  }

  /**
   * Timing wrapper for callers outside this class; insert calls existsInternal directly, so its
   * checks are not counted here.
   */
  public boolean exists( UniqueKey key ){
    long ts = System.currentTimeMillis();
    try{
      return existsInternal( key );
    }
    finally{
      existsTime += ( System.currentTimeMillis() - ts );
      existsCount++;
      System.out.println( ">> EXISTS PUBLIC   " + ( ( System.currentTimeMillis() - ts ) ) );
    }
  }

  /**
   * A cache hit answers at once, and a key cached as null means "absent". Transient and fieldless
   * keys return false without being cached, so a TransientKey not made by this instance is never
   * found. A queried result is cached even when it is null.
   */
  public boolean existsInternal( UniqueKey key ){
    long ts = System.currentTimeMillis();
    try{
      long ats = System.currentTimeMillis();
      if( containsPK( key ) ){
        PlaantUniqueKey pk = getPK( key );
        System.out.println( ">> EXISTS INTERNAL  contains+get" + ( System.currentTimeMillis() - ats ) );
        return pk != null;
      }
      System.out.println( ">> EXISTS INTERNAL  contains" + ( System.currentTimeMillis() - ats ) );

      MetadataImpl mtd = createPlaantMetadata( key, getDbObject( key.getDomain().getQName() ) );
      if( mtd == null ){
        return false;
      }

      PlaantUniqueKey pk = desk.getMatchingPrimaryKey( mtd );
      ats = System.currentTimeMillis();
      putPK( key, pk );
      System.out.println( ">> EXISTS INTERNAL  put" + ( System.currentTimeMillis() - ats ) );
      return pk != null;
    }
    catch( ContainerException e ){
      throw new RuntimeException( e );
    }
    catch( RemoteException e ){
      throw new RuntimeException( e );
    }
    finally{
      System.out.println( ">> EXISTS INTERNAL  " + ( System.currentTimeMillis() - ts ) );
    }
  }

  public void remove( Record rec ) throws RemoveException{
    remove( rec.getKey() );
  }

  /**
   * Same steps as the table-field variant, except that the resolved key is cached in every branch,
   * including when an existing row is found by query.
   */
  private PlaantUniqueKey resolvePrimaryKey( UniqueKey key, CompositeField field, PlaantUniqueKey ownerPK ) throws RemoteException, ValidationException, UpdateException{
    if( getPK( key ) != null ){
      PlaantUniqueKey pk = getPK( key );
      desk.createOwnerReference( pk, field.getDomain().getQName(), field.getLocalName(), ownerPK );
      return pk;
    }

    try{
      PlaantUniqueKey pk;
      if( "true".equals( key.getProperty( "com.ixnovia.plaant.sync.sureThatNotExists" ) ) ){
        Log.fine( "Sure that record does not exist" );
        pk = createRow( key, field.getDomain().getQName(), field.getLocalName(), ownerPK );
      }
      else{
        pk = findMatchingPrimaryKey( key );

        if( pk != null ){
          desk.createOwnerReference( pk, field.getDomain().getQName(), field.getLocalName(), ownerPK );
        }
        else{
          pk = createRow( key, field.getDomain().getQName(), field.getLocalName(), ownerPK );
        }
      }
      putPK( key, pk );
      return pk;
    }
    catch( ContainerException e ){
      throw new RuntimeException( e );
    }
    catch( RemoteException e ){
      throw new RuntimeException( e );
    }
    catch( AddException e ){
      throw new RuntimeException( e );
    }
  }

  /**
   * The new row gets a transient key of its domain before its fields are filled, and the fields
   * are filled with a null owner key; its table and composite fields are filled again with the
   * new key once the row exists, which links their records to it. ignoreMainflag is on only for
   * the exact value "true". The existing-reference search is off only for the exact value
   * "false".
   */
  private PlaantUniqueKey createRow( FieldArray fa, String ownerDesk, String ownerField, PlaantUniqueKey ownerKey ) throws AddException, RemoteException{
    RecordConnector rc = new RecordConnectorImpl();
    // The desk receives a connector whose primary key is a placeholder of the right domain; the
    // real key comes back from desk.createRow.
    PlaantUniqueKey key = new PlaantTransientKeyImpl( fa.getDomain() );
    rc.setPrimaryKey( key );
    rc = initRecordConnector( fa, rc, null );
    boolean ignoreMainflag = false;
    if( "true".equals( fa.getProperty( "com.ixnovia.plaant.sync.ignoreMainflag" ) ) ){
      ignoreMainflag = true;
    }
    boolean searchExisting = true;
    if( "false".equals( fa.getProperty( "com.ixnovia.plaant.sync.searchExistingReference" ) ) ){
      searchExisting = false;
    }
    PlaantUniqueKey pk = desk.createRow( fa.getDomain().getQName(), rc, ownerDesk, ownerField, ownerKey, searchExisting, ignoreMainflag );
    // Simple and reference fields are computed again in this second pass; references resolve from
    // the cache filled during the first pass, so no second row is created for them.
    initRecordConnector( fa, rc, pk );
    return pk;
  }

  /**
   * Returns null both when no row matches and when the key cannot be searched (transient or
   * fieldless), so callers then create a new row.
   */
  private PlaantUniqueKey findMatchingPrimaryKey( UniqueKey key ) throws RemoteException, ContainerException{
    Domain domain = key.getDomain();
    String qname = domain.getQName();
    MetadataImpl mtd = createPlaantMetadata( key, getDbObject( qname ) );

    if( mtd != null ){
      return desk.getMatchingPrimaryKey( mtd );
    }
    return null;
  }

  /**
   * Referenced rows are found or created without an owner link, and the result is cached in every
   * branch; a cache hit returns at once.
   */
  private Object resolvePrimaryKey( UniqueKey key, ReferenceField field, Object recordPK ){
    if( getPK( key ) != null ){
      return getPK( key );
    }

    try{
      PlaantUniqueKey pk;
      if( "true".equals( key.getProperty( "com.ixnovia.plaant.sync.sureThatNotExists" ) ) ){
        Log.fine( "Sure that record does not exist" );
        pk = createRow( key, null, null, null );
      }
      else{
        pk = findMatchingPrimaryKey( key );

        if( pk == null ){
          pk = createRow( key, null, null, null );
        }
      }
      putPK( key, pk );
      return pk;
    }
    catch( ContainerException e ){
      throw new RuntimeException( e );
    }
    catch( RemoteException e ){
      throw new RuntimeException( e );
    }
    catch( AddException e ){
      throw new RuntimeException( e );
    }
  }

  /**
   * Releases the unique-key cache that every lookup path in this class depends on.
   */
  public void close(){
    uk2pk.close();
  }
}
