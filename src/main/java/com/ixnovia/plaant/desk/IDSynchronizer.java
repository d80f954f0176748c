package com.ixnovia.plaant.desk;

import com.ixnovia.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps the last assigned id of a desk in the plaant_ids table in line
 * with the highest id found in the desk table.
 *
 */
public final class IDSynchronizer {

	private IDSynchronizer() {}
	
	/**
	 * Thru this method we will check that master ids will always be not duplicated.
	 * Errors are logged and not rethrown.
	 */
	public static void process(Connection conn, String tableToCheck, String idKey) {

		PreparedStatement stm = null;
		ResultSet rs = null;
		
		try {
			// Check if desk new contains higher ID
			String sql = "select max(id) from " + tableToCheck;
				
			Log.deb("SyncIds (tableToCheck):" + sql);
			stm = conn.prepareStatement(sql);
			
			rs = stm.executeQuery();
			
			int lastDeskId = 0;
			if (rs.next()) {
				lastDeskId = rs.getInt(1);
			}
			
			Log.deb(tableToCheck + ":Last id="+lastDeskId);
			// Exceptions from processId reach the catch below and are only logged.
			processId(idKey, lastDeskId, conn);
		}
		catch(Exception ex) {
			Log.err("Error in ID DefaultSynchronizer:", ex );		
		} finally {
			
			try { if (rs != null) rs.close();} catch(Exception ex) {}
			try { if (stm != null) stm.close();} catch(Exception ex) {}
		}
		
	}
		
	/**
	 * Process mechanism for synchronize IDs.
	 * @param deskName
	 * @param lastDeskId
	 * @param con
	 * @return
	 * @throws SQLException
	 */
	private static Object processId(String deskName, int lastDeskId, Connection con) throws SQLException {
		
		final String IDS_TABLE_NAME = "plaant_ids";
		PreparedStatement stm = null;
		ResultSet rs = null;
		Object retPK = null;
		int newPK =  0;
		boolean needsUpdate = true, updateMode = false;
		try {
			// If no row exists for the desk, newPK stays 0 and a row is inserted instead of
			// updated.
			stm = con.prepareStatement("select id from "+IDS_TABLE_NAME +" where deskName=?");
            stm.setObject(1, deskName);
			
			rs = stm.executeQuery();
			if (rs.next()) {
				Object genPK = rs.getObject(1);
				if (genPK instanceof Number) 
					newPK = ((Number)genPK).intValue();
				updateMode = true;
			}
			// The first statement is closed here so that the finally block only has to release the
			// second one.
			rs.close(); rs = null; stm.close(); stm = null;
			
			// the desk id is taken; no update when it already matches
			if ( lastDeskId > newPK ) 
				newPK = lastDeskId;
            else if ( lastDeskId == newPK )
            	needsUpdate = false;
            else newPK = lastDeskId;
			
			retPK = new Integer(newPK);
			if (updateMode) {
				stm = con.prepareStatement("update "+IDS_TABLE_NAME +" set id=? where deskName=?");
				// 1-st set params
                stm.setObject(1,retPK);
				// 2-nd set params
                stm.setObject(2,deskName);
                if(! needsUpdate) 
                	Log.deb( "Nothing to update, id is OK");
                else
                	Log.deb("plaant_ids updated:deskName=" + deskName + ",id="+retPK);
			    
			}
			else {
			    // in case when there are no records in desk
			    if ( newPK <= 0 ) { newPK = 1; needsUpdate = true; }       
				stm = con.prepareStatement("insert into "+IDS_TABLE_NAME+"(deskName,id) values(?,?)");
				// 1-st set params
                stm.setObject(1,deskName);
				// 2-nd set params
                stm.setObject(2,retPK);

				Log.deb("plaant_ids created:deskName=" + deskName + ",id="+retPK);			
			}	
            
            // The statement is only prepared when no update is needed. It runs only when
            // needsUpdate is set.
            if( needsUpdate )          
                stm.execute();		
            		
		} finally {

			try { if (rs != null) rs.close();} catch(Exception ex) {}
			try { if (stm != null) { stm.close(); stm = null;} } catch(Exception ex) {}
		}  
	
		return retPK;
	}

}
