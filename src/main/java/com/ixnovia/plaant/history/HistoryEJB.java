/*
 * Session bean that writes rows to a change-history table and looks them up again over JDBC.
 * setSessionContext reads the table name and an on/off switch from the JNDI environment, falling
 * back to plaant_history and "on"; both fields must be set before the business methods run.
 * createRow turns a HistoryRecord into one insert and takes its id from getNewId, which bumps a
 * per-desk counter in plaant_ids on the same connection. getKeysForDeskRow returns the history ids
 * stored for one desk row, wrapped as keys of the HistoryAdmin domain. Each business call opens
 * its own connection through getConnection and closes it before returning.
 */
package com.ixnovia.plaant.history;

import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.desk.PersistenceBroker;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.util.Log;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class HistoryEJB implements SessionBean {

    private SessionContext ctx;
    /**
     * Spliced straight into the SQL text rather than bound as a parameter, so it comes only from
     * the environment entry or the default.
     */
    private String tableName;
    /**
     * Only the exact value "off" stops createRow; any other value, including the "on" fallback,
     * lets rows be written.
     */
    private String switchs;

    public static final String HISTORY_TABLE_NAME_DEFAULT = "plaant_history";
    public static final String HISTORY_DATA_SOURCE_REF = "java:comp/env/jdbc/PlaantEJBDataSource";
    public static final String HISTORY_TABLE_NAME_ENV = "java:comp/env/HistoryTableName";
    public static final String HISTORY_SWITCH_ENV = "java:comp/env/Switch";


    public HistoryEJB() {
        super();
    }

    /**
     * Each entry is looked up in its own try block, so a missing table name does not keep the
     * switch from being read, and the reverse.
     */
    public void setSessionContext(SessionContext sc) {
        this.ctx = sc;
        Context initCtx = null;
        try {
            initCtx = new InitialContext();
            this.tableName = (String)initCtx.lookup(HISTORY_TABLE_NAME_ENV);
        } catch (NamingException ex) {
            this.tableName = HISTORY_TABLE_NAME_DEFAULT;
        }
        try {
        	// initCtx is still null here only if the InitialContext constructor threw in the first
        	// block, so a second attempt is made.
        	if (initCtx == null) initCtx = new InitialContext();
            this.switchs = (String)initCtx.lookup(HISTORY_SWITCH_ENV);
        } catch (NamingException ex) {
            this.switchs = "on";
        }
    }

    /**
     * Matches deskName to the domain's qualified name and rowIdent to the primary key, both
     * compared as strings; no matching rows gives an empty collection. Any failure is logged and
     * rethrown wrapped in a plain Exception.
     */
    public PrimaryKeyCollection getKeysForDeskRow(PlaantUniqueKey puk)
        throws Exception {
        PrimaryKeyCollection pkc = new PrimaryKeyCollection();
        Connection con = null;
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            con = this.getConnection();
            stm =
                    con.prepareStatement("select id from " + this.tableName + " where deskName=? and " + "rowIdent=?");
            stm.setString(1, String.valueOf(puk.getDomain().getQName()));
            stm.setString(2, String.valueOf(puk.getPrimaryKey()));
            rs = stm.executeQuery();
            while (rs.next()) {
                pkc.addPrimaryKey(new PlaantUniqueKeyImpl(
                        new DomainImpl(HistoryAdmin.class.getName()),
                        PersistenceBroker.convertToInt(rs.getObject(1))));
            }
            // Closing and nulling here lets the finally block skip these, while it still closes
            // them when the query throws first.
            rs.close();
            rs = null;
            stm.close();
            stm = null;
        } catch (Throwable nex) {
            Log.err(nex);
            throw new Exception(nex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ignore) {
            }
            try {
                if (stm != null) {
                    stm.close();
                    stm = null;
                }
            } catch (Exception ignore) {
            }
            // A failure closing the connection is thrown from finally, so it replaces both the
            // normal result and any exception already pending.
            try {
                if (con != null) con.close();
            } catch (SQLException sex) {
                Log.err(sex);
                throw new Exception(sex);
            }
        }
        return pkc;
    }


    /**
     * Returns null on every path. Nothing is written when the switch is "off" or when the record
     * belongs to the HistoryAdmin desk, so edits made to history rows are not themselves logged.
     */
    public Object createRow(HistoryRecord historyRecord)
        throws AddException {
        if (this.switchs.equals("off")) return null;
        if (historyRecord.getDeskName().equals(HistoryAdmin.class.getName())) {
            return null;
        }
        Connection con = null;
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            con = getConnection();
            // The id counter is keyed by the HistoryAdmin class name with a floor of 0, and it is
            // updated on the same connection as the insert that follows.
            Object pk = getNewId(HistoryAdmin.class.getName(), 0, con);
            stm =
                    con.prepareStatement("insert into " +
                    this.tableName +
                    "(id,rowIdent,rowIdentOwner,userid," +
                    "fieldOwner,actionType,deskName,deskNameOwner,fieldsChanges,timeOfChange" +
                    ",dateOfChange,remark) values(?,?,?,?,?,?,?,?,?,?,?,?)");
            stm.setObject(1, pk);
            stm.setObject(2, historyRecord.getRowId());
            // Optional columns are bound with setNull and an explicit SQL type: INTEGER for the
            // owner row id and VARCHAR for the text columns.
            if (historyRecord.getRowIdOwner() == null)
                stm.setNull(3, java.sql.Types.INTEGER);
            else
                stm.setObject(3, historyRecord.getRowIdOwner());
            stm.setObject(4, historyRecord.getUserid());
            if (historyRecord.getFieldOwner() == null)
                stm.setNull(5, java.sql.Types.VARCHAR);
            else
                stm.setObject(5, historyRecord.getFieldOwner());
            stm.setObject(6, historyRecord.getActionType());
            stm.setObject(7, historyRecord.getDeskName());
            if (historyRecord.getDeskNameOwner() == null)
                stm.setNull(8, java.sql.Types.VARCHAR);
            else
                stm.setObject(8, historyRecord.getDeskNameOwner());
            // Receives the formatted string from HistoryRecord, with entries joined by "#" and cut
            // to 250 characters plus "...", not the map itself.
            if (historyRecord.getFieldsChanges() == null)
                stm.setNull(9, java.sql.Types.VARCHAR);
            else
                stm.setString(9, historyRecord.getFieldsChanges());

            // One millisecond value fills both a TIME and a DATE column; a null timeOfChange
            // throws here and surfaces as an AddException through the catch below.
            stm.setTime(10,
                    new Time(historyRecord.getTimeOfChange().getTime()));
            stm.setDate(11,
                    new Date(historyRecord.getTimeOfChange().getTime()));
            if (historyRecord.getRemark() == null)
                stm.setNull(12, java.sql.Types.VARCHAR);
            else
                stm.setObject(12, historyRecord.getRemark());
            stm.execute();
            stm.close();
            stm = null;
        } catch (Throwable nex) {
            Log.err(nex);
            throw new AddException(nex);
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                    stm = null;
                }
            } catch (Exception ignore) {
            }
            try {
                if (con != null) con.close();
            } catch (SQLException sex) {
                Log.err(sex);
                throw new AddException(sex);
            }
        }
        return null;
    }


    /**
     * Increments first and then reads, so a stored 41 becomes 42 and 42 is returned. With no row
     * for the desk name the update touches nothing, the id becomes 1, and a row holding 1 is
     * inserted so the next call returns 2. lastDeskId only raises the value returned.
     */
    private Object getNewId(String deskName, int lastDeskId, Connection con)
        throws SQLException {
        final String IDS_TABLE_NAME = "plaant_ids";
        PreparedStatement stm = null;
        ResultSet rs = null;
        Object retPK = null;
        int newPK = 0;
        boolean updateMode = false;
        try {
            stm =
                    con.prepareStatement(
                            "update " + IDS_TABLE_NAME + " set id=id+1 where deskName=?");
            stm.setObject(1, deskName);
            stm.execute();
            stm.close();
            stm =
                    con.prepareStatement("select id from " + IDS_TABLE_NAME +
                    " where " + "deskName=?");
            stm.setObject(1, deskName);
            rs = stm.executeQuery();
            if (rs.next()) {
                Object genPK = rs.getObject(1);
                // A non-numeric value leaves newPK at 0 and it becomes 1, but updateMode stays
                // true, so no row is inserted.
                if (genPK instanceof Number) {
                    newPK = ((Number)genPK).intValue();
                };
                updateMode = true;
            }
            // A counter of zero or below is also replaced by 1.
            if (newPK <= 0) {
                newPK = 1;
            }
            rs.close();
            rs = null;
            stm.close();
            stm = null;
            if (lastDeskId > newPK) {
                newPK = lastDeskId;
            }
            retPK = new Integer(newPK);
            if (!updateMode) {
                stm =
                        con.prepareStatement("insert into " + IDS_TABLE_NAME +
                        "(deskName,id) values(?,?)");
                stm.setObject(1, deskName);
                stm.setObject(2, retPK);
                stm.execute();
                stm.close();
                stm = null;
            }
        } catch (SQLException sex) {
            throw sex;
        } finally {
            // Only the statement and result set are closed; the caller owns the connection and
            // closes it.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception ignore) {
            }
            try {
                if (stm != null) {
                    stm.close();
                    stm = null;
                }
            } catch (Exception ignore) {
            }
        }
        return retPK;
    }


    /**
     * The lifecycle callbacks hold no logic, since all state is set up in setSessionContext.
     */
    public void ejbCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * Clears only the context; tableName and switchs keep their values.
     */
    public void unsetSessionContext() {
        this.ctx = null;
    }


    /**
     * Performs a fresh JNDI lookup on each call. The caller must close the returned connection, as
     * both business methods do in their finally blocks.
     */
    private Connection getConnection() throws Exception {
        Context initCtx = new InitialContext();
        DataSource ds =
                (DataSource)initCtx.lookup(HISTORY_DATA_SOURCE_REF);
        return ds.getConnection();
    }

}
