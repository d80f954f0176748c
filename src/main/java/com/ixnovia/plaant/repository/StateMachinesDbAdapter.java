/*
 * Stores state machine data for records identified by a desk name and a record primary key. Each
 * record has one row in the state machines table, holding the XStream XML of its metastate map and
 * its owner, and one row per state in the states table. For a transient key, the public methods
 * work only on the session's transient-key map and never touch the database. Any other key is
 * reduced to a desk name and a primary-key string and passed to the String-based overloads. Every
 * statement runs on the single connection opened in the constructor.
 */
package com.ixnovia.plaant.repository;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantTransientKeyImpl;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.repository.impl.db.ConnectionPool;
import com.ixnovia.repository.impl.db.DataSourceConnectionPoolFactory;
import com.ixnovia.repository.impl.db.JDBCConnectionPoolFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.sql.BLOB;

public class StateMachinesDbAdapter {
  public static final String STATE_MACHINES_TABLE = "plaant_state_machines";
  public static final String STATE_MACHINES_STATES_TABLE = "plaant_sm_states";

  public static final String DESK_COLUMN = "desk";
  public static final String RECORDPK_COLUMN = "recordpk";
  public static final String STATE_COLUMN = "state";
  public static final String METASTATES_COLUMN = "metastates";
  public static final String OWNER_COLUMN = "owner";

  /**
   * Created once by the constructor and closed by close(), which is the only place the pool is
   * released.
   */
  final ConnectionPool cp;
  /**
   * The single connection taken from the pool at construction; every query, update, commit and
   * rollback in this class uses it.
   */
  Connection con;
  /**
   * When true, auto-commit is turned off in the constructor and commit() and rollback() do
   * nothing.
   */
  final boolean cmt;
  /**
   * Supplies tkMap for transient keys and is registered as their primary-key-assign listener; it
   * is null when built with the URL constructor.
   */
  final StateMachineSession smsession;


  public StateMachinesDbAdapter(String dataSource, boolean cmt, StateMachineSession smsession) throws SQLException {
    this.cmt = cmt;
    cp = new DataSourceConnectionPoolFactory(dataSource).createPool();
    con = cp.getConnection();
    this.smsession = smsession;
    if (this.cmt)
      con.setAutoCommit(false);
  }

  /**
   * Always turns auto-commit off and sets cmt to false, so writes through this adapter persist
   * only after commit() is called.
   */
  StateMachinesDbAdapter(String url, String user, String password) throws SQLException {
    cmt = false;
    cp = new JDBCConnectionPoolFactory(url, user, password).createPool();
    con = cp.getConnection();
    con.setAutoCommit(false);
    smsession = null;
  }

  public void close() throws SQLException {
    cp.close();
  }

  public void commit() throws SQLException {
    if (!cmt)
      con.commit();
  }

  public void rollback() throws SQLException {
    if (!cmt)
      con.rollback();
  }

  /**
   * A transient key gets no database row yet: the session is registered for its primary-key
   * assignment, and an entry carrying the metastates is cached under the key.
   */
  public void create(PlaantUniqueKey key, Map metastates) throws SQLException, IOException {
    if (key instanceof PlaantTransientKeyImpl) {
      PlaantTransientKeyImpl tkey = (PlaantTransientKeyImpl)key;
      tkey.addPKAssignListener(smsession);
      smsession.tkMap.put(tkey, new StateMachineSession.TransientKeyEntry(tkey, metastates, null));
    } else
      create(PlaantUtilities.getDeskOriginalName(key.getDomain().getQName()), ((PlaantUniqueKeyImpl) key).getPrimaryKey().toString(), metastates);
  }

  /**
   * The bare row must be inserted before update(), because updateMetaState throws SQLException
   * when it finds no row. Passing null states then deletes any stored state rows and inserts none.
   */
  void create(String desk, String pk, Map metastates) throws SQLException, IOException {
    String q = "insert into " + StateMachinesDbAdapter.STATE_MACHINES_TABLE + " (" +
        DESK_COLUMN + "," +
        RECORDPK_COLUMN + ")" +
        " values (?,?)";
    PreparedStatement stm = con.prepareStatement(q);
    try {
      stm.setString(1, desk);
      stm.setString(2, pk);
      stm.executeUpdate();
    } finally {
      stm.close();
    }
    update(desk, pk, null, metastates);
  }

  /**
   * Writes the serialized metastate into the existing row. The row is selected FOR UPDATE through
   * an updatable result set, so it stays locked on this connection until the transaction ends.
   */
  private void updateMetaState(String desk, String pk, String metastates) throws SQLException, IOException {
    // Uses the platform default charset, the same one createMetastateFromBytes uses to decode, so
    // both sides must run with matching defaults.
    byte bytes[] = metastates.getBytes();

    String q = "SELECT "+ DESK_COLUMN + ","+ RECORDPK_COLUMN + ","+ METASTATES_COLUMN +","+OWNER_COLUMN+" FROM "+STATE_MACHINES_TABLE+
        " WHERE " + DESK_COLUMN + "=? AND " +
        RECORDPK_COLUMN + "=? FOR UPDATE";
    PreparedStatement stm = con.prepareStatement(q, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
    PreparedStatement update = null;
    try {
      stm.setString(1, desk);
      stm.setString(2, pk);
      try {
        // Some drivers reject setting the fetch direction; the query works without it, so the
        // exception is ignored.
        stm.setFetchDirection(ResultSet.FETCH_FORWARD);
      } catch (UnsupportedOperationException uoe) {}
      ResultSet rs = stm.executeQuery();
      if (rs.next()) {
        // Column 3 is the metastates column in the select list above. Its reported type name picks
        // the Oracle BLOB path or the plain binary path.
        if(rs.getMetaData().getColumnTypeName(3).equalsIgnoreCase("BLOB")){
          Object mobj = rs.getObject(3);
          // A null BLOB column has no locator to write through, so it is set to EMPTY_BLOB() and
          // the row is queried again to fetch a writable locator.
          if(mobj==null) {
            update = con.prepareStatement("UPDATE "+STATE_MACHINES_TABLE+" set "+METASTATES_COLUMN+"=EMPTY_BLOB() WHERE "+
              DESK_COLUMN + "=? AND " +
              RECORDPK_COLUMN + "=?");
            update.setString(1, desk);
            update.setString(2, pk);
            update.executeUpdate();
            rs = stm.executeQuery();
            rs.next();
            mobj = rs.getObject(3);
          }
          // Casts to the Oracle driver class, so this branch only works with Oracle's JDBC driver.
          BLOB b1 = (BLOB)mobj;
          BufferedOutputStream wr =
            new BufferedOutputStream(b1.getBinaryOutputStream());
          wr.write(bytes);
          wr.flush();
          wr.close();
        } else {
          // The stream is bound with its exact byte length, so the column receives exactly the
          // bytes of the XML string.
          InputStream in = new ByteArrayInputStream (bytes);
          update = con.prepareStatement("UPDATE "+STATE_MACHINES_TABLE+" set "+METASTATES_COLUMN+"=? WHERE "+
            DESK_COLUMN + "=? AND " +
            RECORDPK_COLUMN + "=?");
          update.setBinaryStream(1, in, bytes.length);
          update.setString(2, desk);
          update.setString(3, pk);
          update.executeUpdate();
        }
      } else {
        // Reached when create() was never called for this desk and primary key.
        throw new SQLException("Cannot find row for state machine "+desk+"/"+pk);
      }
    } finally {
      try {
        if (stm!=null) stm.close();
      } catch (Exception e1) {}
      try {
        if (update!=null) update.close();
      } catch (Exception e1) {}
    }
  }

  /**
   * For a transient key, returns the cached map, which may itself be null; a key that is not in
   * the cache raises IllegalStateException.
   */
  public Map getMetastate(PlaantUniqueKey key) throws SQLException, IOException {
    if (key instanceof PlaantTransientKeyImpl) {
      StateMachineSession.TransientKeyEntry e = (StateMachineSession.TransientKeyEntry)smsession.tkMap.get(key);
      if (e==null)
        throw new IllegalStateException("Cannot find entry in the transient key cache (key="+key+")");
      return e.metastates;
    }
    return getMetastate(PlaantUtilities.getDeskOriginalName(key.getDomain().getQName()), ((PlaantUniqueKeyImpl) key).getPrimaryKey().toString());
  }

  /**
   * Returns null both when no row exists and when the stored column is null or empty.
   */
  public Map getMetastate(String desk, String pk) throws SQLException, IOException {
    String query = "SELECT " + METASTATES_COLUMN + " FROM " + STATE_MACHINES_TABLE + " WHERE " +
        DESK_COLUMN + "=? AND " +
        RECORDPK_COLUMN + "=?";

    byte bytes[];
    PreparedStatement stm = con.prepareStatement(query);
    try {
      stm.setString(1, desk);
      stm.setString(2, pk);
      // The product name decides how readMetastateColumn reads the column.
      String product = con.getMetaData().getDatabaseProductName();
      ResultSet rs = stm.executeQuery();
      if (rs.next()) {
        bytes = readMetastateColumn(rs, product);
        if (bytes!=null && bytes.length!=0)
          return createMetastateFromBytes(bytes);
        else
          return null;
      }
    } finally {
      if (stm != null) stm.close();
    }

    return null;
  }

  /**
   * The inverse of the XStream toXML call in update(). The bytes are decoded with the platform
   * default charset.
   */
  public static Map createMetastateFromBytes(byte[] bytes) {
    XStream xs = new XStream(new PureJavaReflectionProvider());
    return (Map) xs.fromXML(new String(bytes));
  }

  /**
   * Returns a map from primary-key string to metastate. Keys that have no row, or whose column is
   * empty, are absent from the map.
   */
  public Map getMetastates(String desk, List pks) throws SQLException, IOException {
    StringBuffer pkSet = new StringBuffer();
    if (pks.isEmpty()){
      // With an empty list the literal keeps the SQL valid, and no primary-key parameters are
      // bound.
      pkSet.append("(-1)");
    }else{
      // Builds one placeholder per key; for example, three keys give "(?,?,?)", filled after the
      // desk parameter at indexes 2 to 4.
      pkSet.append('(');
      for (Iterator iterator = pks.iterator(); iterator.hasNext();) {
        iterator.next();
        pkSet.append('?');
        if (iterator.hasNext()) pkSet.append(',');
      }
      pkSet.append(')');
    }

    String query = "SELECT "+RECORDPK_COLUMN + "," + METASTATES_COLUMN + " FROM " + STATE_MACHINES_TABLE + " WHERE " +
        DESK_COLUMN + "=? AND " +
        RECORDPK_COLUMN + " IN " + pkSet.toString();

    byte bytes[];
    PreparedStatement stm = con.prepareStatement(query);
    Map metastatesMap = new HashMap();
    try {
      // desk first, then one parameter per primary key
      int index = 1;
      stm.setString(index++, desk);
      for (Iterator iterator = pks.iterator(); iterator.hasNext();)
        stm.setString(index++, iterator.next().toString());
      String product = con.getMetaData().getDatabaseProductName();
      ResultSet rs = stm.executeQuery();
      while (rs.next()) {
          bytes = readMetastateColumn(rs,product);
          if (bytes!=null && bytes.length!=0){
              Map metastate = createMetastateFromBytes(bytes);
              // The map key is the primary key as stored in the row, not the list element itself.
              String pk = rs.getString(RECORDPK_COLUMN);
              metastatesMap.put(pk, metastate);
          }
        }
      return metastatesMap;
    } finally {
        if (stm != null) stm.close();
    }
  }

  /**
   * On Oracle, a null Blob returns null, while other products turn a null column into an empty
   * array. Callers treat both as "no metastate".
   */
  public static byte[] readMetastateColumn(ResultSet rs, String product) throws SQLException, IOException {
    byte[] bytes;
    if (!"Oracle".equalsIgnoreCase(product)) {
        bytes = rs.getBytes(METASTATES_COLUMN);
    } else {
        Blob pom = rs.getBlob(METASTATES_COLUMN);
        if (pom==null) return null;
        // The BLOB length is narrowed to int so it can size a single byte array, and the stream is
        // read into it in one call.
        int blob_length = (int) pom.length();
        bytes = new byte[blob_length];
        //read BLOB as a stream
        pom.getBinaryStream().read(bytes,0,blob_length);
    }
    return bytes==null ? new byte[0]: bytes;
  }

  /**
   * Update state machine states and metastate stored in the database for given entity.
   * Replaces previous states for given key in the database with list of states given.
   * states set to null removes the stored states; metastates set to null leaves the metastates unchanged.
   *
   *
   * @param key
   * @param states
   * @param metastates
   * @throws SQLException
   * @throws IOException
   */
  public void update(PlaantUniqueKey key, List states, Map metastates) throws SQLException, IOException {
    // For a transient key, both cached fields are overwritten exactly as given, so a null
    // metastates here replaces the cached map. The null metastates rule in the comment above
    // applies only to the database path.
    if (key instanceof PlaantTransientKeyImpl) {
        StateMachineSession.TransientKeyEntry e = (StateMachineSession.TransientKeyEntry)smsession.tkMap.get(key);
        if (e==null)
          throw new IllegalStateException("Cannot find entry in the transient key cache (key="+key+")");
        e.metastates = metastates;
        e.states = states;
    } else
      update(PlaantUtilities.getDeskOriginalName(key.getDomain().getQName()), ((PlaantUniqueKeyImpl) key).getPrimaryKey().toString(), states, metastates);
  }

  /**
   * The metastate is written first, so a missing row throws before the states are touched. The
   * states are then replaced wholesale. For example, ["a","b"] deletes all existing state rows and
   * inserts two new ones. An empty list and null both leave no state rows.
   */
  public void update(String desk, String pk, List states, Map metastates) throws SQLException, IOException {
    String q;
    PreparedStatement stm = null;
    try {
      if (metastates!=null) {
        XStream xs = new XStream(new PureJavaReflectionProvider());
        String mms = xs.toXML(metastates);
        updateMetaState(desk, pk, mms);
      }

      q = "delete from "+STATE_MACHINES_STATES_TABLE+" WHERE "+
        DESK_COLUMN + "=? AND " +
        RECORDPK_COLUMN + "=?";
      stm = con.prepareStatement(q);
      stm.setString(1, desk);
      stm.setString(2, pk);
      stm.executeUpdate();
      stm.close();
      stm = null;

      if (states==null) return;

      for (Iterator iterator = states.iterator(); iterator.hasNext();) {
        // Each list element must be a String, or the cast throws ClassCastException.
        String state = (String) iterator.next();
        q = "insert into "+STATE_MACHINES_STATES_TABLE+" ("+
          DESK_COLUMN + "," +
          RECORDPK_COLUMN +","+
          STATE_COLUMN+")"+
          " values (?,?,?)";

        stm = con.prepareStatement(q);
        stm.setString(1, desk);
        stm.setString(2, pk);
        stm.setString(3, state);
        stm.executeUpdate();
        stm.close();
        stm = null;
      }
    } finally {
      if (stm != null) stm.close();
    }
  }

  /**
   * For a transient key, only the cache entry is dropped; no database row exists for it yet.
   */
  public void remove(PlaantUniqueKey key) throws SQLException {
    if (key instanceof PlaantTransientKeyImpl) {
      PlaantTransientKeyImpl tkey = (PlaantTransientKeyImpl)key;
      tkey.addPKAssignListener(smsession);
      smsession.tkMap.remove(key);
    } else
      remove(PlaantUtilities.getDeskOriginalName(key.getDomain().getQName()), ((PlaantUniqueKeyImpl) key).getPrimaryKey().toString());
  }

  /**
   * Deletes the main row and then its state rows on the same connection. With auto-commit off,
   * both deletes commit or roll back together.
   */
  void remove(String desk, String pk) throws SQLException {
    String q = "DELETE FROM " + STATE_MACHINES_TABLE + " WHERE " +
        DESK_COLUMN + "=? AND " +
        RECORDPK_COLUMN + "=?";
    PreparedStatement stm = con.prepareStatement(q);
    try {
      stm.setString(1, desk);
      stm.setString(2, pk);
      stm.executeUpdate();
      stm.close();
      stm = null;

      q = "DELETE FROM "+STATE_MACHINES_STATES_TABLE+" WHERE "+
        DESK_COLUMN + "=? AND " +
        RECORDPK_COLUMN + "=?";
      stm = con.prepareStatement(q);
      stm.setString(1, desk);
      stm.setString(2, pk);
      stm.executeUpdate();
      stm.close();
      stm = null;

    } finally {
      if (stm != null) stm.close();
    }
  }


  /**
   * Checks if state machine associated with given key exists.
   *
   * @param key check state machine existence for this key
   * @return true if state machine exists
   * @throws SQLException
   */
  boolean exists(PlaantUniqueKey key) throws SQLException {
    // A transient key counts as existing once create() has cached an entry for it.
    if (key instanceof PlaantTransientKeyImpl) {
      return smsession.tkMap.containsKey(key);
    } else
      return exists(PlaantUtilities.getDeskOriginalName(key.getDomain().getQName()), ((PlaantUniqueKeyImpl) key).getPrimaryKey().toString());
  }

  boolean exists(String desk, String pk) throws SQLException {
    String query =
        "SELECT " + DESK_COLUMN + " FROM " + STATE_MACHINES_TABLE + " WHERE " +
        DESK_COLUMN + "=? AND " +
        RECORDPK_COLUMN + "=?";

    PreparedStatement stm = con.prepareStatement(query);
    try {
      stm.setString(1, desk);
      stm.setString(2, pk);
      ResultSet rs = stm.executeQuery();
      if (rs.next())
        return true;
      return false;
    } finally {
      if (stm != null) stm.close();
    }
  }

  /**
   * sets owner of state machine of given key
   * @param key
   * @param owner
   * @throws SQLException
   */
  public void setOwner(PlaantUniqueKey key, String owner) throws SQLException {
    // For a non-transient key, a missing row makes the update affect nothing, with no error. The
    // primary key is read straight from the key, without the cast the other methods use.
    if (key instanceof PlaantTransientKeyImpl) {
      StateMachineSession.TransientKeyEntry e = (StateMachineSession.TransientKeyEntry)smsession.tkMap.get(key);
      if (e==null)
        throw new IllegalStateException("Cannot find entry in the transient key cache (key="+key+")");
      e.owner = owner;
    } else {
      String desk = PlaantUtilities.getDeskOriginalName(key.getDomain().getQName());
      String pk = key.getPrimaryKey().toString();
      String q =
          "update " + STATE_MACHINES_TABLE + " set " + OWNER_COLUMN + "=? where " +
          DESK_COLUMN + "=? AND " + RECORDPK_COLUMN + "=?";
      PreparedStatement stm = con.prepareStatement(q);
      try {
        stm.setString(1, owner);
        stm.setString(2, desk);
        stm.setString(3, pk);
        stm.executeUpdate();
      } finally {
        if (stm != null) stm.close();
      }
    }
  }

  /**
   * returns owner of state machine of given key
   * @param key
   * @return owner
   * @throws SQLException
   */
  public String getOwner(PlaantUniqueKey key) throws SQLException {
    // For a stored key, returns null both when no row matches and when the owner column is null.
    if (key instanceof PlaantTransientKeyImpl) {
      StateMachineSession.TransientKeyEntry e = (StateMachineSession.TransientKeyEntry)smsession.tkMap.get(key);
      if (e==null)
        throw new IllegalStateException("Cannot find entry in the transient key cache (key="+key+")");
      return e.owner;
    } else {
      String desk = PlaantUtilities.getDeskOriginalName(key.getDomain().getQName());
      String pk = key.getPrimaryKey().toString();
      String q =
          "select " + OWNER_COLUMN + " from " + STATE_MACHINES_TABLE + " where " +
          DESK_COLUMN + "=? AND " + RECORDPK_COLUMN + "=?";
      PreparedStatement stm = con.prepareStatement(q);
      try {
        stm.setString(1, desk);
        stm.setString(2, pk);
        ResultSet rs = stm.executeQuery();
        if (rs.next())
          return rs.getString(OWNER_COLUMN);
        return null;
      } finally {
        if (stm != null) stm.close();
      }
    }
  }

}
