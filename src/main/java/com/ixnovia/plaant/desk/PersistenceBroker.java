/*
 * Stores and loads entity records through JDBC, using per-desk entity descriptors that map fields,
 * references, collections and binaries to tables. Each public method looks up the descriptor by
 * the key's domain name and then hands the work to the inner Processor. Processor runs statements
 * from a StatementManager over the one connection and, for a descriptor with a root name, first
 * recurses to the root so each level of a type hierarchy handles its own table. References and
 * collections are kept as link rows with ONE, MANY and MainFlag columns. Binary contents live in a
 * separate repository, and only their keys are linked to the owning row. New primary keys come
 * from a per-desk counter table.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.PlaantResourceBundleHolder;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.DbObject;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Filter;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.repository.StateMachinesDbAdapter;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.util.GenericPlaantValuesConvertor;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * <b>INTERNAL USE ONLY.</b>
 * Processes all SQL operations 
 */
public class PersistenceBroker {
    /**
     * Inner helper that holds all SQL logic; as a non-static inner class it reads this broker's
     * connection, statement manager, browser, repository and desk directly.
     */
    private Processor processor;
    /**
     * Built on the same connection as this broker, so every prepared statement it hands out runs
     * in the same session as getNewId and the constructor's init statements.
     */
    private StatementManager statementManager;
    /**
     * Taken from the desk; source of entity descriptors, DbObjects, the current principal and the
     * SQL generator for search and count queries.
     */
    private DbBrowserI dbBrowser;
    /**
     * Repository for binary field contents; loads skip the lookup when it is null, while create,
     * update and delete paths call it directly.
     */
    private BinData binData;
    /**
     * Used by Processor to load a full record before removal, to remove owned nested rows, and as
     * context for PrimaryKeyCollection.getPrimaryKeys.
     */
    private DeskEJB desk;
    /**
     * Used directly only by getNewId and to read the database product name for metastates; other
     * statements go through statementManager.
     */
    private Connection connection;
    
    /**
     * Name of the system property that selects the charset for BLOB columns; the default below
     * applies when it is unset.
     */
    private static final String BLOB_ENCODING = "plaant.blob.encoding";
    private static final String BLOB_ENCODING_DEFAULT = "ISO-8859-2";
    
    /**
     * Read once per broker instance. The same charset turns BLOB bytes into strings on read and
     * strings into bytes on insert and update, so text written and read back through one broker
     * comes back with the same characters.
     */
    private String blobEncoding = System.getProperty(BLOB_ENCODING, BLOB_ENCODING_DEFAULT);

    /**
     * Counter table with one row per desk name; getNewId increments and reads the id column of
     * that row.
     */
    private static final String IDS_TABLE_NAME = "plaant_ids";
    
    /**
     * Creates a new PersistenceBroker object.
     *
     * @param newConnection The connection which is to be used.
     * @param desk Parent desk object.
     */
    public PersistenceBroker(Connection newConnection, DeskEJB desk) {
        // The Processor is created before the other fields are set, which is fine because it reads
        // them only when its methods run.
        this.processor = new Processor();
        this.dbBrowser = desk.dbBrowser;
        this.binData = desk.binData;
        this.desk = desk;
        this.statementManager = new StatementManager(newConnection, dbBrowser);
        this.connection = newConnection;
        String[] sql = null;
        try {
            // Asks the SQL generator for statements that must run on each new session; a
            // RemoteException is logged and leaves sql null, so no init runs.
            sql = dbBrowser.getDataSourceManager().getSQLGenerator().getSessionInitStatements(dbBrowser);
        } catch (RemoteException e) {
            Log.err("Exception when getting SQL session init statements:", e);
        }
        // All init statements run in order on a single Statement; the first failure is logged and
        // stops the rest, but construction still completes.
        if(sql != null && sql.length > 0) {
            Statement st = null;
            try {
                st = newConnection.createStatement();
                for(int i=0; i<sql.length; i++) {
                    st.execute(sql[i]);
                }
                // Closing here and nulling the variable keeps the finally block from closing the
                // statement a second time on the normal path.
                st.close();
                st = null;
            } catch (Throwable e) {
                Log.err(e);
            } finally {
                try {if(st != null)st.close();}catch(Exception e){}
            }
        }
    }

    /**
     * Leaves every field null, including processor, so no operation can run on an instance created
     * this way.
     */
    private PersistenceBroker() {
    }

	/**
	 * Loads SystemBundle for the current user's locale; it supplies the Msg1001 text used in
	 * DeleteException. A RemoteException is logged and rethrown unchecked.
	 */
	private ResourceBundle getBundle() {
		ResourceBundle retval = null;
		try {
			retval = PlaantResourceBundleHolder.getBundle("SystemBundle",
								   dbBrowser.currentUserLocale(), false, null);
		} catch (RemoteException e) {
			Log.err(e);
			throw new RuntimeException(e);
		}
		return retval;
	}

	/**
	 * Converts object to Integer.
	 *
	 * @param number Object which is to be converted.
	 *
	 * @return Integer
	 */
	public static Integer convertToInt(Object number) {
		// Any Number is narrowed with intValue, so a Long of 5000000000 becomes 705032704 and a
		// BigDecimal of 12.9 becomes 12. A null or non-numeric argument is logged and raises
		// IllegalArgumentException.
		if (number instanceof Number) {
			return new Integer(((Number) number).intValue());
		} else {
			Log.err("Cannot convert " + number + "to Integer.");
			throw new IllegalArgumentException("Cannot convert " + number + "to Integer.");
		}
	}

    /**
     * Resolves the descriptor from the metadata's domain and runs the search. A RemoteException
     * while fetching the descriptor returns null, not an empty list, so callers must check for
     * null.
     */
    public List getPrimaryKeysList(Metadata metadata, boolean fillColumns) throws SQLException {
        try {
            return processor.getPrimaryKeysList(dbBrowser.getDescriptor(metadata.getDomain().getQName()), metadata, null, fillColumns);
        } catch (RemoteException e) {
            Log.err("Exception when getting descriptor:", e);
            return null;
        }
    }
	
    /**
     * Returns 0 when the descriptor lookup fails remotely, which cannot be told apart from a query
     * that matched nothing.
     */
    public int getTotalRowCount(Metadata metadata) throws SQLException {
        try {
            return processor.getTotalRowCount(dbBrowser.getDescriptor(metadata.getDomain().getQName()), metadata, null);
        } catch (RemoteException e) {
            Log.err("Exception when getting descriptor:", e);
            return 0;
        }
    }
    /**
     * Returns the key of the first row the search yields; null both when nothing matches and when
     * the descriptor lookup fails.
     */
    public PlaantUniqueKey getMatchingPrimaryKey(Metadata metadata) throws SQLException {
        try {
            return processor.getMatchingPrimaryKey(dbBrowser.getDescriptor(metadata.getDomain().getQName()), metadata, null);
        } catch (RemoteException e) {
            Log.err("Exception when getting descriptor:", e);
            return null;
        }
    }

    public RecordConnector loadObject(PlaantUniqueKey puk)
	    throws SQLException, RecordNotFoundException {
        // A null key is logged and answered with null rather than an exception.
        if(puk == null) {
            Log.err("PB:loadObject:obj=null");
            return null;
        }
        // A RemoteException is only logged here; desc stays null and the method then fails with
        // the RuntimeException below.
        EntityDescriptor desc = null;
        try {
            desc = dbBrowser.getDescriptor(puk.getDomain().getQName());
        } catch (RemoteException e) {
            Log.err("Exception when getting descriptor:", e);
        }

        // executeSelect fills rc from every level of the hierarchy and may replace its key with
        // one in the row's real subclass domain; RecordNotFoundException propagates when the row
        // is gone.
        if (desc != null) {
            RecordConnector rc = new RecordConnectorImpl();
            rc.setPrimaryKey(puk);
            processor.executeSelect(desc, rc);
            return rc;
        }

        else {
            Log.err("Load Object: No entity descriptor found for:" + puk.getDomain().getQName());
            throw new RuntimeException("Load Object: No entity descriptor found for:" + puk.getDomain().getQName());
        }
    }

    /**
     * Writes the changed direct fields of every hierarchy level and then syncs reference and
     * binary links. Unlike the loaders, a descriptor lookup failure is rethrown as an unchecked
     * exception.
     */
    public void updateObject(RecordConnector rc)
	    throws SQLException {
        EntityDescriptor desc = null;
        try {
            desc = dbBrowser.getDescriptor(rc.getPrimaryKey().getDomain().getQName());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        // A null descriptor becomes IllegalStateException, so an unknown domain never reaches
        // Processor.
        if (desc != null) {
            processor.executeUpdate(desc, rc);
        }else { 
            Log.err("Update Object: No entity descriptor found for:"+rc.getPrimaryKey().getDomain().getQName());
	        throw new IllegalStateException("No entity descriptor found for:" +  rc.getPrimaryKey().getDomain().getQName());
  	    }
    }
 
    /**
     * Reads one binary field on demand. The descriptor's binary map gives the link row, whose key
     * is looked up in the repository. It returns null when there is no link, no repository or a
     * repository error, which is only logged.
     */
    public BinaryData loadBinaryData(RecordConnector rc, String fieldName) throws SQLException {
        EntityDescriptor desc = null;
        try {
            desc = dbBrowser.getDescriptor(rc.getPrimaryKey().getDomain().getQName());
        } catch (RemoteException e) {
            Log.err(e);
        }
        BinaryData bd = null;
        if (desc != null) {
            RefFieldMap rfm = desc.getBinaryReference(fieldName);
            // The link lookup reads the MANY column of the first link row for rc's key, which
            // holds the repository key of the binary.
            Number brPK = processor.getBinaryReferencePK(rfm, rc);
            if (binData != null && brPK != null) {
                try {
                    bd = binData.getBinaryData(brPK);
                } catch (Exception ex) {
                    Log.err(ex);
                }
            } 
        }	else { 
            Log.err("loadBinaryData: No entity descriptor found for:"+rc.getPrimaryKey().getDomain().getQName());
	        throw new IllegalStateException("No entity descriptor found for:" +  rc.getPrimaryKey().getDomain().getQName());
  	    }

        return bd;
    }
	 
    /**
     * Sets one reference field of the owner. An existing link is looked up and updated, or deleted
     * when refPK is null, and main flags are adjusted. An owner without a descriptor throws
     * IllegalStateException.
     */
    public void createReference(String refField, PlaantUniqueKey ownerPK, PlaantUniqueKey refPK) throws SQLException {
        if (ownerPK == null) {
            throw new IllegalArgumentException("OwnerPK is null.");
        }
        EntityDescriptor desc = null;
        try {
            desc = dbBrowser.getDescriptor(ownerPK.getDomain().getQName());
        } catch (RemoteException e) {
            Log.err("Exception when getting descriptor:", e);
        }

        if (desc != null) {
            RefFieldMap refMap = desc.getReference(refField);
            processor.executeCreateReference(refMap, ownerPK, refPK);
        } else {
            throw new IllegalStateException("Set reference: No entity descriptor found for:" + ownerPK);
        }
    }

    /**
     * Links an existing object into an owner's collection field. A null obj is a no-op. With no
     * ownerDesk, or an owner descriptor that cannot be found, ownerMap stays null and Processor
     * inserts nothing.
     */
    public void createOwnerReference(PlaantUniqueKey obj, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey) throws SQLException {
		if(obj == null)return;
		EntityDescriptor desc = null;
		try {
			desc = dbBrowser.getDescriptor(obj.getDomain().getQName());
		} catch (RemoteException e) {
			Log.err("Exception when getting descriptor:", e);
		}
		if(desc != null) {
		    RefFieldMap ownerMap = null;
			// Owner descriptor errors are only logged; they silently turn the call into a no-op
			// instead of failing.
			if(ownerDesk != null) {
			    EntityDescriptor od = null;
			    try {
					od = dbBrowser.getDescriptor(ownerDesk);
				} catch (RemoteException e) {
					Log.err("Exception when getting descriptor:", e);
				}
			    if(od != null) {
                    ownerMap = od.getCollection(ownerField);
                }
            }
            // Processor links the object only when its domain is an instance of the collection's
            // referenced class; otherwise the call does nothing.
            processor.executeCreateOwnerReference(desc, obj, ownerMap, ownerPrimaryKey);
        }
		else { 
  		    throw new IllegalStateException("Set owner: No entity descriptor found for:" + obj.getDomain().getQName());
		}
    }
 
    /**
     * Mirror of createOwnerReference. It deletes the collection link between the owner and obj
     * under the same null, no-owner and instanceOf rules.
     */
    public void removeOwnerReference(PlaantUniqueKey obj, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey) throws SQLException {
		if(obj == null)return;
		EntityDescriptor desc = null;
		try {
			desc = dbBrowser.getDescriptor(obj.getDomain().getQName());
		} catch (RemoteException e) {
			Log.err("Exception when getting descriptor:", e);
		}
		if(desc != null) {
		    RefFieldMap ownerMap = null;
			if(ownerDesk != null) {
			    EntityDescriptor od = null;
			    try {
					od = dbBrowser.getDescriptor(ownerDesk);
				} catch (RemoteException e) {
					Log.err("Exception when getting descriptor:", e);
				}
			    if(od != null) {
                    ownerMap = od.getCollection(ownerField);
                }
            }
            // The row for obj itself is not touched; only the link row in the owner's collection
            // table is deleted.
            processor.executeRemoveOwnerReference(desc, obj, ownerMap, ownerPrimaryKey);
        }
		else { 
  		    throw new IllegalStateException("Remove owner: No entity descriptor found for:" + obj.getDomain().getQName());
		}
    }

    /**
     * Inserts a new object at every hierarchy level, syncs its references, and, when an owner is
     * given, links it into the owner's collection. It returns the generated key in the deskName
     * domain. searchExisting and ignoreMainflag are passed through to reference linking.
     */
    public PlaantUniqueKey createObject(String deskName, RecordConnector rc, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey, boolean searchExisting, boolean ignoreMainflag) throws SQLException {
		EntityDescriptor desc = null;
		try {
			desc = dbBrowser.getDescriptor(deskName);
		} catch (RemoteException e) {
			Log.err("Exception when getting descriptor:", e);
		}
		if(desc != null) {
		    RefFieldMap ownerMap = null;
			if(ownerDesk != null) {
			    EntityDescriptor od = null;
			    try {
					od = dbBrowser.getDescriptor(ownerDesk);
				} catch (RemoteException e) {
					Log.err("Exception when getting descriptor:", e);
				}
			    if(od != null) {
                    ownerMap = od.getCollection(ownerField);
                }
            }
            // KeyHolder starts without a key; the root-level insert in createDirect assigns one
            // from getNewId, and the subtype levels reuse it.
            KeyHolder obj = new KeyHolder();
            obj.setClassName(deskName);
            processor.executeCreate(desc, obj, rc, ownerMap, ownerPrimaryKey, searchExisting, ignoreMainflag);
			// The key is read back from the holder after the insert, so it carries the id assigned
			// during this call.
			return new PlaantUniqueKeyImpl(new DomainImpl(deskName), obj.getPrimaryKey());
        }else { 
  		    throw new IllegalStateException("Create Object: No entity descriptor found for:" + deskName);
		}
    }

    /**
     * Deletes an object with its nested data and links. Descriptor lookups are not wrapped here,
     * so a RemoteException leaves as a checked Exception.
     */
    public void removeObject(PlaantUniqueKey obj, String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey) throws SQLException, Exception {
		if(obj == null)return;
		// Unlike the other methods, this lookup is not guarded; a remote failure aborts the
		// removal before any SQL runs.
		EntityDescriptor desc = dbBrowser.getDescriptor(obj.getDomain().getQName());
		if(desc != null) {
		    RefFieldMap ownerMap = null;
			if(ownerDesk != null) {
			    EntityDescriptor od = dbBrowser.getDescriptor(ownerDesk);
			    if(od != null) {
                    ownerMap = od.getCollection(ownerField);
                }
            }
            processor.executeRemove(desc, obj, ownerMap, ownerPrimaryKey);
        }else { 
  		    throw new IllegalStateException("Remove Object: No entity descriptor found for:" + obj.getDomain().getQName());
		}
    }

    /**
     * Makes sure the owner's collection has a main row. The desk name is first mapped through
     * getDeskOriginalName. Every exception, including SQL errors, is logged and swallowed.
     */
    public void adjustMainFlag(String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey) {
        try {
            // getDeskOriginalName maps the given desk name to the one used to look up the
            // descriptor.
            EntityDescriptor desc = dbBrowser.getDescriptor(PlaantUtilities.getDeskOriginalName(ownerDesk));
            if(desc != null) {
               RefFieldMap ownerMap = desc.getCollection(ownerField);
               processor.adjustMainFlag(ownerMap, ownerPrimaryKey);
            }else { 
       		    Log.err("Remove Object: No entity descriptor found for:" + ownerDesk);
            }
		} catch (Exception e) {
 		    Log.err(e);
		}
    }
	 
	/**
	 * Moves a detail record under a new owner in the owner's collection. It does nothing when the
	 * detail row is absent, inserts a link when the detail has no owner yet, and relinks when the
	 * current owner differs. A RemoteException is rethrown unchecked.
	 */
	public void adjustOwnerReference(PlaantUniqueKey detailPrimaryKey, String ownerField, PlaantUniqueKey ownerPrimaryKey) throws SQLException {
 		try {
            EntityDescriptor descDetail = dbBrowser.getDescriptor(detailPrimaryKey.getDomain().getQName());
	        // A detail whose row is already gone is left alone, so no dangling link row is
	        // created.
	        boolean recordExists = processor.executeRecordExists(descDetail, detailPrimaryKey);
	        if(!recordExists) return;

		    EntityDescriptor descMaster = dbBrowser.getDescriptor(ownerPrimaryKey.getDomain().getQName());
		    RefFieldMap map = descMaster.getCollection(ownerField);
		    // The reference select of the collection map, bound with the detail key, yields the
		    // detail's current owner from the ONE column, or null.
		    PlaantUniqueKey originalMasterKey = processor.getReferencePK(map, detailPrimaryKey); 
	        // No current owner: a link with MainFlag 0 is inserted; createOwnerReference skips the
	        // insert if the same pair already exists.
	        if(originalMasterKey == null) {
                processor.createOwnerReference(map, ownerPrimaryKey.getPrimaryKey(), detailPrimaryKey.getPrimaryKey());
                Log.deb("adjusted owner reference for:detail="+detailPrimaryKey+",ownerField="+ownerField+",ownerPK="+ownerPrimaryKey);
		    }else {
				Number originalMasterKeyNumber = originalMasterKey.getPrimaryKey();
				// Keys are compared as strings, so an Integer 7 and a Long 7 count as the same
				// owner and nothing changes.
				if(!originalMasterKeyNumber.toString().equals(ownerPrimaryKey.getPrimaryKey().toString())) {
			        processor.removeOwnerReference(map, originalMasterKeyNumber, detailPrimaryKey.getPrimaryKey());
			        // After the old link is removed, the old owner's collection may have lost its
			        // main row. Example: detail 12 moves from owner 3 to owner 5. The link (3, 12)
			        // is deleted, owner 3 gets a new main row if needed, and (5, 12) is inserted.
			        processor.adjustMainFlag(map, new PlaantUniqueKeyImpl(ownerPrimaryKey.getDomain(), originalMasterKeyNumber));

		            processor.createOwnerReference(map, ownerPrimaryKey.getPrimaryKey(), detailPrimaryKey.getPrimaryKey());
                Log.deb("adjusted owner reference for:detail="+detailPrimaryKey+",ownerField="+ownerField+",ownerPK="+ownerPrimaryKey);
                }
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
	}
    /**
     * Forces mainFlagPK to be the only main row in the owner's collection. Descriptor and SQL
     * errors are logged and swallowed, as in the two-argument version.
     */
    public void adjustMainFlag(String ownerDesk, String ownerField, PlaantUniqueKey ownerPrimaryKey, PlaantUniqueKey mainFlagPK) {
        try {
            EntityDescriptor desc = dbBrowser.getDescriptor(PlaantUtilities.getDeskOriginalName(ownerDesk));
            if(desc != null) {
               RefFieldMap ownerMap = desc.getCollection(ownerField);
               processor.adjustMainFlag(ownerMap, ownerPrimaryKey, mainFlagPK);
            }else { 
       		    Log.err("Remove Object: No entity descriptor found for:" + ownerDesk);
            }
		} catch (Exception e) {
 		    Log.err(e);
		}
    }

    /**
     * Fills col with the keys in the collection field of primaryKey. When metadata is non-null,
     * the list is then filtered and reordered through a search; an unknown descriptor throws
     * IllegalStateException.
     */
    public void loadCollectionPK(String fieldId, PlaantUniqueKey primaryKey, PrimaryKeyCollection col, Metadata metadata) throws SQLException{
        EntityDescriptor desc = null;
        try {
            desc = dbBrowser.getDescriptor(primaryKey.getDomain().getQName());
        } catch (RemoteException e) {
            Log.err(e);
        }

        if(desc != null) {
            RefFieldMap map = desc.getCollection(fieldId);
            processor.loadCollectionPK(map, primaryKey, col, metadata);
        }else {
            throw new IllegalStateException("LoadCollectionPK: No entity descriptor found for: " + primaryKey.getDomain().getQName());
        }
    }

	/**
	 * Returns the keys of all objects whose collections contain entity. The array is empty for a
	 * null entity, an unknown descriptor or a remote failure.
	 */
	public PlaantUniqueKey[] getMasterKeysList(PlaantUniqueKey entity) throws SQLException {
		try {
			PlaantUniqueKey[] retval = new PlaantUniqueKey[0];
			if(entity == null)return retval;
			EntityDescriptor desc = dbBrowser.getDescriptor(entity.getDomain().getQName());
			if (desc != null) {
				retval = processor.getMasterPrimaryKeys(desc, entity);
			} else {
				Log.err("cannot find descriptor for entity '" + entity.getDomain().getQName() + "'");
			}
			return retval;
		} catch (RemoteException e) {
			Log.err(e);
			return new PlaantUniqueKey[0];
		}
	}

    /**
     * Holds the SQL for one broker. Methods that take a descriptor with a non-empty root name
     * first recurse to the root descriptor, so the root table is handled before, or in
     * removeDirect after, the subtype table.
     */
    class Processor {

        /**
         * Increments the desk's counter row and then reads it back, so the returned id is the
         * value after the increment. Example: id 41 becomes 42 and 42 is returned. A desk with no
         * counter row updates nothing, finds nothing and throws IllegalStateException.
         */
        protected Number getNewId(String deskName) throws SQLException {
            long start = System.currentTimeMillis();
            PreparedStatement stm = null;
            ResultSet rs = null;
            Number retPK = null;
            try {
                // The increment must run before the select; reversing them would hand out the last
                // id again.
                stm = connection.prepareStatement("update " + IDS_TABLE_NAME +
                                                  " set id=id+1 where deskName=?");
                stm.setObject(1, deskName);

                stm.execute();
                stm.close();

                stm = connection.prepareStatement("select id " +
                            "from " + IDS_TABLE_NAME + " where deskName=?");
                stm.setObject(1, deskName);

                rs = stm.executeQuery();

                // A missing row means the counter table was never set up for this desk name.
                if (!rs.next()) {
                    Log.err("PLAANT_IDS not initialized for desk: " + deskName);
                    throw new IllegalStateException("PLAANT_IDS not initialized for desk: " + deskName);
                }
                else {
                    retPK = convertToInt(rs.getObject(1));
                }
                rs.close();
                rs = null;

                stm.close();
                stm = null;
            } finally {
                try {if(rs != null) rs.close();}catch(Exception e){}
                try {if(stm != null) stm.close();}catch(Exception e){}
            }
            return retPK;
        }

        /**
         * Looks for the real class name of the object with the given primary key.
         * Walks up to the root descriptor and, if the root has descendants, reads
         * the class name stored in the row. Otherwise (or if no row is found)
         * the domain of 'currentClassname' is returned.
         */
        private Domain getDescendantRealClassname(String currentClassname, Number primaryKey) {
            // Null here means the class has no descriptor; the code below then skips straight to
            // the DbObject of currentClassname.
            EntityDescriptor currentDescriptor = null;
            try {
                currentDescriptor = dbBrowser.getDescriptor(currentClassname);
                if (currentDescriptor != null) {
                    // Follows root names until a descriptor with an empty root name is reached,
                    // because only the top of a hierarchy stores the class-name column.
                    while (currentDescriptor.getRootName() != null && !"".equals(currentDescriptor.getRootName())){
                        currentDescriptor = dbBrowser.getDescriptor(currentDescriptor.getRootName());
                    }
                    // A root without children has no class-name column, so no row is read and the
                    // given class is returned.
                    if (currentDescriptor.hasChildren()) {
                        ResultSet rs = null;
                        PreparedStatement stmt = null;
                        try {
                            stmt = statementManager.getSelectClassnameStatement(currentDescriptor);
                            statementManager.bindSelectClassname(stmt, primaryKey);
                            rs = stmt.executeQuery();
                            // The first row's class name is turned into a domain through
                            // findObject. No row, or an SQLException (logged), falls through to
                            // the domain of the class the caller passed in, not the root.
                            if (rs.next()) {
                                String realClassname = rs.getString(1);
                                DbObject dbo = dbBrowser.findObject(realClassname);
                                return new DomainImpl(dbo);
                            }
                        } catch (SQLException sqlex) {
                            Log.err(sqlex);
                        } finally {
                            try {if (rs != null) {rs.close();}} catch (Exception e) {}
                            try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
                        }
                    }
                }
                DbObject dbo = dbBrowser.findObject(currentClassname);
                return new DomainImpl(dbo);
            } catch (RemoteException e) {
                Log.err(e);
                return null;
            }
        }
		/**
		 * Runs a search for metadata and returns keys, or RecordConnectors holding the listed
		 * column values when fillColumns is set. Subtype descriptors met on the way up are
		 * collected in subdescriptors, most derived first, and handed to the SQL generator at the
		 * root. Example: C has root B and B has root A, so A's search receives [C, B].
		 */
		public List getPrimaryKeysList(EntityDescriptor desc, Metadata metadata, List subdescriptors, boolean fillColumns) throws SQLException {
			// Only a descriptor without a root name and with a table name runs SQL; a root without
			// a table is logged and yields an empty list.
			if (desc.getRootName() != null && !desc.getRootName().equals("")) {
				try {
					if(subdescriptors == null) {
						subdescriptors = new ArrayList();
					}
					subdescriptors.add(desc);
					return getPrimaryKeysList(dbBrowser.getDescriptor(desc.getRootName()), metadata, subdescriptors, fillColumns);
				} catch (RemoteException e) {
					Log.err("Exception when getting descriptor:", e);
					return null;
				}
			} else if (desc.getTableName() != null && !desc.getTableName().equals("")) {
				List primaryKeys = new ArrayList();
				ResultSet rs = null;
				Statement stmt = null;
				int recordCounter = 0;

				boolean readMetastates = false;

				try {
                    try {
                        // Metastates are read only for stateful desks; a remote failure leaves
                        // this false, so keys come back without metastate.
                        DbObject dbo = dbBrowser.findObject(metadata.getDomain().getQName());
                        readMetastates =
                                dbo.isStateful();
                    } catch (RemoteException e) {
                        Log.err("Exception when getting datasource manager:", e);
                    }
					// The Statement comes from statementManager, but the SQL text is built by the
					// generator and passed to executeQuery.
					stmt = statementManager.getSearchStatement(desc);
					String sql = "";

                    try {
                    // The generator takes the current principal, so the query text can differ
                    // between users for the same metadata.
                    sql = dbBrowser.getDataSourceManager().getSQLGenerator().getSearchStatement(desc, metadata, 
                                                                            subdescriptors, 
                                                                            dbBrowser.getCurrentPrincipal(),
                                                                            fillColumns, readMetastates);
                    } catch (RemoteException e) {
                        Log.err("Exception when getting datasource manager:", e);
                    }

					long start = System.currentTimeMillis();
					// A positive maximum limits rows on the driver, with fetch size capped at
					// 10000. Example: 25000 gives max rows 25000 and fetch size 10000, while 500
					// gives 500 for both. Zero or less sets no limit.
					if(metadata.getResultSetMaxSize() > 0) {
						int rssize = metadata.getResultSetMaxSize();
						int fetchsize = rssize > 10000 ? 10000 : rssize;
						stmt.setMaxRows(rssize);
						stmt.setFetchSize(fetchsize);
						Log.deb("RESULTSET MAXSIZE SET:"+rssize+",  FETCHSIZE:"+fetchsize);
					}
					long executed = System.currentTimeMillis();
                    String curPrinc = null;
                    try { curPrinc = dbBrowser.getCurrentPrincipal(); } catch(Exception e){}
                    try {
                        rs = stmt.executeQuery(sql);
                    } catch (SQLException exc) {
                        Log.err("Query failed (user: " + curPrinc + "):\n" + sql, exc);
                        throw exc;
                    }
					Log.deb("Query executed (sec): " + (executed - start) / 1000 + " (user: " + curPrinc + "):\n" + sql);
					Domain commonDomain = desc.getDomain();
					Domain dom = null;
					while (rs.next()) {
						// We should return domains for real objects.	
						if (desc.hasChildren()) {
							try {
								// In a hierarchy each row names its concrete class, so every key
								// is built in its real subclass domain rather than the searched
								// one.
								dom = dbBrowser.getDescriptor(rs.getString(desc.getEntityClassField())).getDomain();
							} catch (Exception e) {
								Log.err(e);
								throw new RuntimeException(e);
							}
						} else {
							dom = commonDomain;
						}
						PlaantUniqueKeyImpl puk = new PlaantUniqueKeyImpl(dom, readPrimaryKeyFromResultSet(rs, desc));
						// The metastate is read from the same row and attached to the key, and
						// only when readMetastates was set.
						if (readMetastates) {
							puk.setMetastate(readMetastateFromResultSet(rs));
						}
						if (fillColumns) {
							RecordConnector rc = new RecordConnectorImpl();
							rc.setPrimaryKey(puk);
							Columns columns = metadata.getColumns();
							// Column 1 holds the primary key, so data starts at 2. One column is
							// added for the metastate, one for the class name and one per sort
							// rule. Example: stateful, hierarchical, two sort rules gives
							// 2+1+1+2=6.
							int firstDataColumnIndex = 2;
							if (readMetastates) {
								firstDataColumnIndex++;
							}
							if (desc.hasChildren()) {
								firstDataColumnIndex++;
							}
							Sort srt = metadata.getSort();
							if(srt != null) {
								firstDataColumnIndex = firstDataColumnIndex + srt.getRulesCount();
							}

							// state machine columns are not part of the result set
							int stateMachineColumns = 0;
							// State machine columns are absent from the result set, so each one
							// seen shifts later columns back by one. Example: columns [a, SM, b]
							// starting at 2 read a from 2 and b from 2+2-1=3.
							for(int i = 0; i < columns.getColumnCount(); i++) {
								Column col = columns.getColumn(i);
								if(DbFieldType.STATEMACHINE_TYPE.equals(col.getDbField().getType())) {
									stateMachineColumns++;
								}
								else {
									// The value is read by index, and addFieldConnectorFromDbField
									// gets a null column name so it also uses the index for time
									// values.
									Object dbobj = rs.getObject(firstDataColumnIndex + i - stateMachineColumns);
									addFieldConnectorFromDbField(rs, dbobj, rc, col.getColumnName(), col.getDbField().getType(), null, firstDataColumnIndex + i - stateMachineColumns);
								}
							}
							primaryKeys.add(rc);
						} else {
							primaryKeys.add(puk);
						}
						recordCounter++;
						// Stops at exactly the maximum. A maximum of 0 never matches because the
						// counter is at least 1 here, so all rows are read.
						if(recordCounter == metadata.getResultSetMaxSize())break;

					}
					long finished = System.currentTimeMillis();
					Log.deb("PrimKeys read (sec): " + (finished - executed) / 1000 + ", size:" + primaryKeys.size());
				} finally {
					try {if (rs != null) {rs.close();}} catch (Exception e) {}
					try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
				}
				return primaryKeys;
			}
			Log.err("PersistenceBroker getPrimaryKeyList returning - table name not set for top level desk!!!");
			return new ArrayList();
		}

		/**
		 * Counts the rows the search would match. It uses the same root-ward recursion and
		 * subdescriptor list as getPrimaryKeysList and reads the count from the first column of
		 * the first row; 0 when there is no row.
		 */
		public int getTotalRowCount(EntityDescriptor desc, Metadata metadata, List subdescriptors) throws SQLException {
			if (desc.getRootName() != null && !desc.getRootName().equals("")) {
				try {
					if(subdescriptors == null) {
						subdescriptors = new ArrayList();
					}
					// The subtype is recorded before recursing, so the root's count query is
					// limited to the subtypes passed in.
					subdescriptors.add(desc);
					return getTotalRowCount(dbBrowser.getDescriptor(desc.getRootName()), metadata, subdescriptors);
				} catch (RemoteException e) {
					Log.err("Exception when getting descriptor:", e);
					return 0;
				}
			} else if (desc.getTableName() != null && !desc.getTableName().equals("")) {
				int retval = 0;

				ResultSet rs = null;
				Statement stmt = null;
				try {
					stmt = statementManager.getSearchStatement(desc);
					String sql = "";

                    try {
					sql = dbBrowser.getDataSourceManager().getSQLGenerator().getRowCountStatement(desc, metadata, 
                                                                            subdescriptors, 
                                                                            dbBrowser.getCurrentPrincipal());
                    } catch (RemoteException e) {
                        Log.err("Exception when getting datasource manager:", e);
                    }
					long start = System.currentTimeMillis();
					rs = stmt.executeQuery(sql);
					long executed = System.currentTimeMillis();
					Log.deb("Count query executed (sec): " + (executed - start) / 1000);
					// An empty result leaves the count at 0.
					if (rs.next()) {
						retval = rs.getInt(1);
					}
				} finally {
					try {if (rs != null) {rs.close();}} catch (Exception e) {}
					try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
				}
				return retval;
			}
			Log.err("PersistenceBroker getPrimaryKeyList returning - table name not set for top level desk!!!");
			return 0;
		}

		/**
		 * Runs the search without column data or metastates and returns the key of the first row
		 * only, in its real domain; null when nothing matches.
		 */
		public PlaantUniqueKey getMatchingPrimaryKey(EntityDescriptor desc, Metadata metadata, List subdescriptors) throws SQLException {
			if (desc.getRootName() != null && !desc.getRootName().equals("")) {
				try {
					if(subdescriptors == null) {
						subdescriptors = new ArrayList();
					}
					subdescriptors.add(desc);
					return getMatchingPrimaryKey(dbBrowser.getDescriptor(desc.getRootName()), metadata, subdescriptors);
				} catch (RemoteException e) {
					Log.err("Exception when getting descriptor:", e);
					return null;
				}
			} else if (desc.getTableName() != null && !desc.getTableName().equals("")) {
				List primaryKeys = new ArrayList();
				ResultSet rs = null;
				Statement stmt = null;
				PlaantUniqueKey retval = null;
				try {
					stmt = statementManager.getSearchStatement(desc);
					String sql = "";

                    try {
					sql = dbBrowser.getDataSourceManager().getSQLGenerator().getSearchStatement(desc, metadata, 
                                                                            subdescriptors, 
                                                                            dbBrowser.getCurrentPrincipal(),
                                                                            false, false);
                    } catch (RemoteException e) {
                        Log.err("Exception when getting datasource manager:", e);
                    }
					long start = System.currentTimeMillis();
					rs = stmt.executeQuery(sql);
					// Rows after the first are never read, so the ordering of the generated SQL
					// decides which match is returned.
					if (rs.next()) {
						Domain dom = null;
						// We should return domains for real objects.	
						if (desc.hasChildren()) {
							try {
								dom = dbBrowser.getDescriptor(rs.getString(desc.getEntityClassField())).getDomain();
							} catch (Exception e) {
								Log.err(e);
								throw new RuntimeException(e);
							}
						} else {
							dom = desc.getDomain();
						}
						retval = new PlaantUniqueKeyImpl(dom, readPrimaryKeyFromResultSet(rs, desc));
					}
				} finally {
					try {if (rs != null) {rs.close();}} catch (Exception e) {}
					try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
				}
				return retval;
			}
			Log.err("PersistenceBroker getMatchingPrimaryKey returning - table name not set for top level desk!!!");
			return null;
		}



	    /**
	     * Loads a record into obj. The root is loaded first through recursion, then this level's
	     * direct fields, then this level's references, empty collections and binaries. A record
	     * therefore collects the fields of every level, root fields first.
	     */
	    public void executeSelect(EntityDescriptor desc, RecordConnector obj) throws SQLException, RecordNotFoundException {
             // A remote failure on the root lookup is only logged; loading then continues with
             // this level alone.
             if (desc.getRootName() != null && !desc.getRootName().equals("")) {
                 try {
			        executeSelect(dbBrowser.getDescriptor(desc.getRootName()), obj);
                 } catch (RemoteException e) {
                     Log.err("Exception when getting descriptor:", e);
                 }
			 }

	        //read direct fields, fails if the record does not exist
	        selectDirectFields(desc, obj);
			
            // The key may still carry a base domain; the class column in the row decides the real
            // subclass.
            Domain realRefClass = getDescendantRealClassname(desc.getDomain().getQName(), obj.getPrimaryKey().getPrimaryKey());
            // The key is replaced only when the domain differs, so a key already in the real
            // domain keeps its object.
            if (!realRefClass.equals(obj.getPrimaryKey().getDomain())) {
                PlaantUniqueKey newPUK = new PlaantUniqueKeyImpl(realRefClass, obj.getPrimaryKey().getPrimaryKey());
                obj.setPrimaryKey(newPUK);
            }            
            		
	        //read reference fields		
	        Iterator ri = desc.getReferences().iterator();
            while (ri.hasNext()) {
                RefFieldMap rfm = (RefFieldMap)ri.next();
		        // Each reference field becomes a key in the referenced row's real domain, or null
		        // when there is no link row.
		        PlaantUniqueKey rfpk = getReferencePK(rfm, obj.getPrimaryKey());
	            FieldConnector reffc = new FieldConnectorImpl(rfm.name, rfpk);
		        obj.addFieldConnector(reffc);
            }

            //create empty collection fields (only primary keys)
	        Iterator ci = desc.getCollections().iterator();
            while (ci.hasNext()) {
                RefFieldMap rfm = (RefFieldMap)ci.next();
	            // Collections are created empty here; their keys are filled later by
	            // loadCollectionPK.
	            PrimaryKeyCollection colobj = new PrimaryKeyCollection();
	            obj.addFieldConnector(new FieldConnectorImpl(rfm.name, colobj));
            }

            //read binary fields
	        Iterator bi = desc.getBinaries().iterator();
            while (bi.hasNext()) {
                RefFieldMap rfm = (RefFieldMap)bi.next();		        
		        // Binaries are loaded eagerly. A missing link, missing repository or repository
		        // error (logged) stores a null value.
		        Number brPK = getBinaryReferencePK(rfm, obj);
	    		BinaryData bd = null;
                if (binData != null && brPK != null) {
                    try {
                        bd = binData.getBinaryData(brPK);
                    } catch (Exception ex) {
                        Log.err(ex);
                    }
                } 
	            obj.addFieldConnector(new FieldConnectorImpl(rfm.name, bd));
            }
	    }

	/**
	 * Answers whether a row with puk's key exists in desc's table, using the plain select
	 * statement; only the presence of a first row matters.
	 */
	public boolean executeRecordExists(EntityDescriptor desc, PlaantUniqueKey puk) throws SQLException {
         if (desc.getRootName() != null && !desc.getRootName().equals("")) {
             try {
        executeRecordExists( dbBrowser.getDescriptor(desc.getRootName()), puk);
         } catch (RemoteException e) {
             Log.err("Exception when getting descriptor:", e);
         }
     }

	    ResultSet rs = null;
	    PreparedStatement stmt = null;
	    Object primaryKey = null;
	    try {
			// The statement is bound with the raw number from the key, not with its domain.
			stmt = statementManager.getSelectStatement(desc);
			primaryKey = puk.getPrimaryKey();
			statementManager.bindSelect(stmt, primaryKey);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
	    } finally {
	        try {if (rs != null) {rs.close();}} catch (Exception e) {}
	        try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
	    }
	}

	    /**
	     * Writes the changed fields of rc to each level's table, root first, and then syncs this
	     * level's reference and binary links. A remote failure on the root lookup is rethrown
	     * unchecked.
	     */
	    public void executeUpdate(EntityDescriptor desc, RecordConnector rc)
		    throws SQLException
	    {
		    long start = System.currentTimeMillis();
             // The recursion updates the root row and the root's references before this level's
             // row.
             if (desc.getRootName() != null && !desc.getRootName().equals("")) {
                 try {
			executeUpdate(dbBrowser.getDescriptor(desc.getRootName()), rc);
			} catch (RemoteException e) {
            throw new RuntimeException(e);
        }
			}

		    if (desc.getTableName() == null || desc.getTableName().equals("")) {
			    Log.deb("executeUpdate directfields - table name not set.");
		    }
		    else {
			    //check existence
			    ResultSet rs = null;
			    PreparedStatement stmt = null;
			    boolean rowExists = false;
			    try {
			        // The row is re-read through the statement from getSelectForUpdateStatement,
			        // and each changed column is then written by its own UPDATE.
			        stmt = statementManager.getSelectForUpdateStatement(desc);
			        statementManager.bindSelectForUpdate(stmt, rc.getPrimaryKey().getPrimaryKey());
			        rs = stmt.executeQuery();
                    // Only a row that was found gets field updates; the result-set values serve as
                    // the old values for comparison.
                    if (rs.next()) {
				        //update direct fields
	        			rowExists = true;
	    		        updateResultSetFromFields(rs, desc, rc);
				    }
                } finally {
                    try {if (rs != null) {rs.close();}} catch(Exception e) {}
                    try {if (stmt != null) {stmt.close();}} catch(Exception e) {}
                }
                // A vanished row is only logged. References for this level are still updated
                // afterwards, with searchExisting true and ignoreMainflag false.
                if (!rowExists) {
						Log.err("The row no longer exists in the database:" + rc.getPrimaryKey());
					}
			    }

		    //update reference and binary fields
		    updateReferences(desc, rc, true, false);
	    }


	/**
	 * Syncs each reference field and then each binary field of desc with rc. rc must hold a field
	 * connector for every reference and binary name of the descriptor, or the getValue calls fail.
	 */
	private void updateReferences(EntityDescriptor desc, RecordConnector rc, boolean searchExisting, boolean ignoreMainflag) throws SQLException{
		    //update reference fields
	        Iterator ri = desc.getReferences().iterator();
            while (ri.hasNext()) {
                RefFieldMap rfm = (RefFieldMap)ri.next();
	            // A reference value must be a PlaantUniqueKey or null; null removes the current
	            // link.
	            PlaantUniqueKey refobj = (PlaantUniqueKey)rc.getFieldConnector(rfm.name).getValue();
		        updateReferencePK(rfm, rc.getPrimaryKey(), refobj, searchExisting, ignoreMainflag);
            }

	        // Binaries are handled after all references, each by the state carried on its
	        // BinaryData.
	        Iterator bi = desc.getBinaries().iterator();
            while (bi.hasNext()) {
		        RefFieldMap rfm = (RefFieldMap)bi.next();		        
		        updateBinaryReferencePK(rfm, rc);
            }
	    } 

		/**
		 * Inserts the collection link from owner to obj. The owner key and obj's key must both be
		 * set, or IllegalStateException is thrown.
		 */
		public void executeCreateOwnerReference(EntityDescriptor desc, PlaantUniqueKey obj, RefFieldMap ownerMap, PlaantUniqueKey ownerPrimaryKey) throws SQLException {
			// A null map means the object has no owner collection, and nothing is done.
			if(ownerMap != null) {//desktype collection
				if(ownerPrimaryKey == null){
					throw new IllegalStateException("Owner PK is null -ownerDesk:"+ownerMap.deskOwnerClassName+", created desk:"+ownerMap.deskClassName+"createdPK:"+obj.getPrimaryKey());
				}
				if(obj.getPrimaryKey() == null){
					throw new IllegalStateException("Referred PK is null -ownerDesk:"+ownerMap.deskOwnerClassName+", created desk:"+ownerMap.deskClassName+"ownerPK:"+ownerPrimaryKey);
				}
				Domain refdom = new DomainImpl(ownerMap.refClass);
				// Objects outside the collection's referenced class are skipped without an error.
				if(obj.getDomain().instanceOf(refdom)) {
					createOwnerReference(ownerMap, ownerPrimaryKey.getPrimaryKey(), obj.getPrimaryKey());
				}
			}
		}

		/**
		 * Always searches for an existing link and always adjusts main flags.
		 */
		public void executeCreateReference(RefFieldMap map, PlaantUniqueKey ownerPK, PlaantUniqueKey refPK) throws SQLException {
			updateReferencePKHelper(map, ownerPK, refPK, true, false);
		}

		/**
		 * Deletes the collection link from owner to obj under the same null checks and instanceOf
		 * filter as executeCreateOwnerReference.
		 */
		public void executeRemoveOwnerReference(EntityDescriptor desc, PlaantUniqueKey obj, RefFieldMap ownerMap, PlaantUniqueKey ownerPrimaryKey) throws SQLException {
			if(ownerMap != null) {//desktype collection
				if(ownerPrimaryKey == null){
					throw new IllegalStateException("Owner PK is null -ownerDesk:"+ownerMap.deskOwnerClassName+", created desk:"+ownerMap.deskClassName+"createdPK:"+obj.getPrimaryKey());
				}
				if(obj.getPrimaryKey() == null){
					throw new IllegalStateException("Referred PK is null -ownerDesk:"+ownerMap.deskOwnerClassName+", created desk:"+ownerMap.deskClassName+"ownerPK:"+ownerPrimaryKey);
				}
				Domain refdom = new DomainImpl(ownerMap.refClass);
				// A non-matching domain leaves any existing link in place.
				if(obj.getDomain().instanceOf(refdom)) {
					removeOwnerReference(ownerMap, ownerPrimaryKey.getPrimaryKey(), obj.getPrimaryKey());
				}
			}
		}

		/**
		 * Inserts the rows first so obj holds the new key, then links the new object into the
		 * owner's collection with MainFlag 0.
		 */
		public void executeCreate(EntityDescriptor desc, KeyHolder obj, RecordConnector rc, RefFieldMap ownerMap, PlaantUniqueKey ownerPrimaryKey, boolean searchExisting, boolean ignoreMainflag) throws SQLException {
		    // Both the reference flags and the key assignment happen inside createDirect; the
		    // owner link can only be made after it.
		    createDirect(desc, obj, rc, searchExisting, ignoreMainflag);
			if(ownerMap != null) {//desktype collection
				if(ownerPrimaryKey == null){
					throw new IllegalStateException("Owner PK is null -ownerDesk:"+ownerMap.deskOwnerClassName+", created desk:"+ownerMap.deskClassName+"createdPK:"+obj.getPrimaryKey());
				}
				if(obj.getPrimaryKey() == null){
					throw new IllegalStateException("Referred PK is null -ownerDesk:"+ownerMap.deskOwnerClassName+", created desk:"+ownerMap.deskClassName+"ownerPK:"+ownerPrimaryKey);
				}
				// No instanceOf check is made here, unlike executeCreateOwnerReference.
				createOwnerReference(ownerMap, ownerPrimaryKey.getPrimaryKey(), obj.getPrimaryKey());
			}
		}

		/**
		 * Deletes an object in four ordered steps; an exception in any step stops the later ones.
		 */
		public void executeRemove(EntityDescriptor desc, PlaantUniqueKey obj, RefFieldMap ownerMap, PlaantUniqueKey ownerPrimaryKey) throws SQLException, Exception {
    		// The full record is loaded first because the nested removals read collection,
    		// reference and binary values from its field connectors.
    		RecordConnector rc = desk.getRecordConnector(obj);
            //1. remove nested collections, binaries and references
            removeNestedCollections(desc, rc);
            // Binary links and repository contents are removed before the references; collections
            // were handled just above.
            removeNestedBinaries(desc, rc);
            removeNestedReferences(desc, rc);
            //2. check whether the object can be removed, then remove the owner reference
            validateRemovingObject(desc, obj);
            // The owner link is removed only after validation passes, and only when both keys are
            // known.
            if(ownerMap != null && ownerPrimaryKey != null && obj.getPrimaryKey() != null) {
                removeOwnerReference(ownerMap, ownerPrimaryKey.getPrimaryKey(), obj.getPrimaryKey());
            }
            //3. remove all M:N references from collections pointing to this object
            removeReferingCollections(desc, obj);
            //4. remove the rows from the database
            removeDirect(desc, obj);			
		}

        /**
         * Returns the key stored in the ONE column of the first link row for parentPk, resolved to
         * its real subclass; null when there is no row or ONE is null.
         */
        private PlaantUniqueKey getReferencePK(RefFieldMap map, PlaantUniqueKey parentPk) throws SQLException {
            PlaantUniqueKey retval = null;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            try {
                stmt = statementManager.getReferenceSelectStatement(map);
                statementManager.bindReferenceSelect(stmt, parentPk.getPrimaryKey());
                rs = stmt.executeQuery();
                // Only the first row is read, so a reference is treated as single-valued.
                if (rs.next() && rs.getObject("ONE")!=null) {
					Number rfpkobj = convertToInt(rs.getObject("ONE"));

                    // The referenced row's class column decides the domain, so a reference
                    // declared to a base class can yield a subclass key.
                    Domain realRefClass = getDescendantRealClassname(map.refClass, rfpkobj);
					retval = new PlaantUniqueKeyImpl(realRefClass, rfpkobj);
                }
            } finally {
                try {if (rs != null) {rs.close();}} catch (Exception e) {}
                try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
            }
            return retval;
        }

        /**
         * Returns the repository key from the MANY column of the binary link row for parent's key,
         * or null.
         */
        private Number getBinaryReferencePK(RefFieldMap map, RecordConnector parent) throws SQLException {
            Number retval = null;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            try {
                stmt = statementManager.getBinarySelectStatement(map);
                statementManager.bindCollectionSelect(stmt, parent.getPrimaryKey().getPrimaryKey());
                rs = stmt.executeQuery();
                // The first row decides; a null MANY counts as no binary.
                if (rs.next() && rs.getObject("MANY")!=null) {
                    retval = convertToInt(rs.getObject("MANY"));
                }
            } finally {
                try {if (rs != null) {rs.close();}} catch (Exception e) {}
                try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
            }
            return retval;
        }

        /**
         * Handles every collection before deletion, root level first. Owned collections
         * (relationship type 1) have each element removed through the desk. Any other collection
         * that still has elements blocks deletion with a DeleteException listing them.
         */
        private void removeNestedCollections(EntityDescriptor desc, RecordConnector obj)
		    throws SQLException, DeleteException {

        // Root-level collections are handled first; a remote failure there is only logged.
        if (desc.getRootName() != null && !desc.getRootName().equals("")) {
            try {
            removeNestedCollections(dbBrowser.getDescriptor(desc.getRootName()), obj);
        } catch (RemoteException e) {
        Log.err("Exception when getting descriptor:", e);
        }
		}

	        Iterator colit = desc.getCollections().iterator();
            while(colit.hasNext()) {
                RefFieldMap rfm = ((RefFieldMap)colit.next());
    		    // Type 1 marks an owned collection whose elements are deleted along with the
    		    // owner.
    		    if(rfm.relationshipType == 1) {
                    PrimaryKeyCollection pkc = (PrimaryKeyCollection)(obj).getFieldConnector(rfm.name).getValue();
		    	    if(pkc == null) continue;
                    // Keys are taken from the collection held in the record, passing the desk, the
                    // owner key and the field name with no metadata.
                    List pklist = pkc.getPrimaryKeys(desk, obj.getPrimaryKey(), rfm.name, null);
					if(pklist!=null &&pklist.size()>0){
						Iterator pkit = pklist.iterator();
						while(pkit.hasNext()) {
						   PlaantUniqueKey pkrem = (PlaantUniqueKey)pkit.next();
						   try {
                               // Each element goes through the desk's full removal, so its own
                               // nested data and links are removed too.
                               desk.removeRow(pkrem, obj.getPrimaryKey().getDomain().getQName(), rfm.name,obj.getPrimaryKey());
						   }
				           catch(DeleteException ex){
	                           throw ex;
				           }
						   catch(Exception ex) {
							   // Other failures are wrapped with only their message, so the
							   // original stack trace is lost to callers.
							   Log.err("Exception while removing nested row:"+ex);
							   throw new RuntimeException(ex.toString());
						   }
                 		}
		    	    }
                }
                else {
		    	    PrimaryKeyCollection pkc = (PrimaryKeyCollection)(obj).getFieldConnector(rfm.name).getValue();
                    if(pkc == null) continue;
	                List pklist = pkc.getPrimaryKeys(desk, obj.getPrimaryKey(), rfm.name, null);
    		    	// An empty or null list lets removal continue; a non-owned collection blocks
    		    	// only when it has elements.
    		    	if(pklist!=null &&pklist.size()>0){
	                	// One exception gathers every element of this collection, each with its
	                	// field name, class and readable class name.
	                	DeleteException dex = new DeleteException(ResourceBundleHelper.getString(getBundle(), "Msg1001"));
						Iterator pkit = pklist.iterator();
						while(pkit.hasNext()) {
				           PlaantUniqueKey pkrem = (PlaantUniqueKey)pkit.next();
						   try {
	                           dex.addReference(rfm.name, rfm.refClass,
							   dbBrowser.findObject(rfm.refClass).getHumanReadableName(), pkrem);
						   } catch (RemoteException e) {
							   Log.err(e);
						   }
                 		}
                		// Thrown after the first blocking collection; later collections are not
                		// examined.
                		throw dex;
		    	    }
                }
            }
        }

        /**
         * Deletes the link row of every reference field, root level first, using the key of the
         * loaded record.
         */
        private void removeNestedReferences(EntityDescriptor desc, RecordConnector obj) throws SQLException{
            if (desc.getRootName() != null && !desc.getRootName().equals("")) {
                try {
			    removeNestedReferences(dbBrowser.getDescriptor(desc.getRootName()), obj);
        		} catch (RemoteException e) {
            	Log.err("Exception when getting descriptor:", e);
        		}
			}
		        Iterator ri = desc.getReferences().iterator();
                while (ri.hasNext()) {
                    RefFieldMap rfm = (RefFieldMap)ri.next();
		            PlaantUniqueKey refPk = (PlaantUniqueKey)obj.getFieldConnector(rfm.name).getValue();
			        // The held reference value is passed on, but the deleted link is the one found
			        // by the owner key.
			        removeReferencePK(rfm, obj.getPrimaryKey(), refPk);
				}
	    } 

	    /**
	     * Removes every binary link and its repository content, root level first. Remote failures
	     * are not caught and leave as Exception.
	     */
	    private void removeNestedBinaries(EntityDescriptor desc, RecordConnector obj)
		    throws SQLException, Exception{
            if (desc.getRootName() != null && !desc.getRootName().equals("")) {
			    removeNestedBinaries(dbBrowser.getDescriptor(desc.getRootName()), obj);
			}
		        Iterator bi = desc.getBinaries().iterator();
                while (bi.hasNext()) {
                    RefFieldMap bm = (RefFieldMap)bi.next();
			        // The field value must be a BinaryData or null; null skips the removal.
			        BinaryData bind = (BinaryData)obj.getFieldConnector(bm.name).getValue();
		        	//also removes binaryData from repository
        			removeBinaryReferencePK(bm, obj.getPrimaryKey(), bind);
                }
	    } 

	    /**
	     * Throws DeleteException when any collection that can point to this desk still contains
	     * obj. The root level is checked first, and its exception stops the check of this level.
	     */
	    private void validateRemovingObject(EntityDescriptor desc, PlaantUniqueKey obj)
		    throws SQLException, DeleteException {
            if (desc.getRootName() != null && !desc.getRootName().equals("")) {
                try {
                validateRemovingObject(dbBrowser.getDescriptor(desc.getRootName()), obj);
			} catch (RemoteException e) {
            	Log.err("Exception when getting descriptor:", e);
        	}
			}

	        // One exception is shared by all maps of this level, so a single throw lists every
	        // blocking reference.
	        DeleteException dex = null;
		    Iterator ri = desc.getReferencesFrom().iterator();
            //for all collection reference maps pointing to me
            while(ri.hasNext()) {
                RefFieldMap rfm = (RefFieldMap)ri.next();
	            Number myPK = obj.getPrimaryKey();
	            ResultSet rs = null;
	            PreparedStatement stmt = null;
	            try {
	                // The holder desk's readable name is shown for every entry of this map.
	                DbObject refDbobject = dbBrowser.findObject(rfm.deskClassName);
	                stmt = statementManager.getCollectionSelectStatement(rfm);
	                statementManager.bindCollectionSelect(stmt, myPK);
	                rs = stmt.executeQuery();

	                while (rs.next()) {
                        // Each row found means some collection of rfm's desk still contains this
                        // object.
                        Number currRefPK = convertToInt(rs.getObject("MANY"));

			        	if(dex == null) {
	    		    	    dex = new DeleteException(ResourceBundleHelper.getString(getBundle(), "Msg1001"));
			        	}

                            // The holder row is resolved to its real subclass so the reported key
                            // can be opened in the right desk.
                            Domain realDomain = getDescendantRealClassname(rfm.deskClassName, currRefPK);
			                dex.addReference(rfm.name, realDomain.getQName(), refDbobject.getHumanReadableName(),
					            new PlaantUniqueKeyImpl(realDomain, currRefPK));
		            }
        	    } catch (RemoteException e) {
		            throw new RuntimeException(e);
    	        } finally {
	                try {if (rs != null) {rs.close();}} catch (Exception e) {}
	                try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
	            }
		    }

		    // Thrown only after all maps were scanned.
		    if(dex != null) {
			    throw dex;
	    	}
	    }
  
        /**
         * Deletes the reference link of parent, identifying it by the ONE and MANY values read
         * back from the current row.
         */
        private void removeReferencePK(RefFieldMap map, PlaantUniqueKey parent, PlaantUniqueKey ref) throws SQLException {
            Number ownerPK = parent.getPrimaryKey();
            // A parent without a key has no link rows, so nothing is done.
            if (ownerPK == null) return;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            PreparedStatement deleteStatement = null;

            try {
                stmt = statementManager.getReferenceSelectStatement(map);
                statementManager.bindReferenceSelect(stmt, ownerPK);

                rs = stmt.executeQuery();

                // No link, or a link whose ONE is null, means there is nothing to delete.
                if (rs.next() && rs.getObject("ONE")!=null) {
                    deleteStatement = statementManager.getReferenceDeleteStatement(map);
                    // The delete statement takes ONE first and MANY second, the reverse of the
                    // binary link delete below.
                    deleteStatement.setObject(1, convertToInt(rs.getObject("ONE")));
                    deleteStatement.setObject(2, convertToInt(rs.getObject("MANY")));
                    deleteStatement.executeUpdate();
                }
            }
            finally {
                try {if (rs != null) {rs.close();}} catch (Exception e) {}
                try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
                try {if (deleteStatement != null) {deleteStatement.close();}} catch (Exception e) {}
            }
        }

        /**
         * Deletes the binary link row of parent and then the binary content from the repository.
         */
        private void removeBinaryReferencePK(RefFieldMap map, PlaantUniqueKey parent, BinaryData bind) throws SQLException, Exception {
            Number binPK = null;
            if(bind != null) {
                binPK = bind.getPrimaryKey();
            }
            Number ownerPK = parent.getPrimaryKey();
            // Without an owner key or a binary key, neither the link nor the repository is
            // touched.
            if (ownerPK == null) return;
            if (binPK == null) return;
            ResultSet rs = null;
            PreparedStatement stmt = null;
            PreparedStatement deleteStatement = null;
            try {
                stmt = statementManager.getBinarySelectStatement(map);
                statementManager.bindCollectionSelect(stmt, ownerPK);
                rs = stmt.executeQuery();
                // The link is deleted only when its row has a non-null ONE.
                if (rs.next() && rs.getObject("ONE")!=null) {
                    deleteStatement = statementManager.getBinaryReferenceDeleteStatement(map);
                    // The binary delete statement takes MANY first, then ONE.
                    deleteStatement.setObject(1, convertToInt(rs.getObject("MANY")));
                    deleteStatement.setObject(2, convertToInt(rs.getObject("ONE")));
                    deleteStatement.executeUpdate();
                }
            } finally {
                try {if (rs != null) {rs.close();}} catch (Exception e) {}
                try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
                try {if (deleteStatement != null) {deleteStatement.close();}} catch (Exception e) {}
            }
            // The repository content is deleted even when no link row was found.
            binData.delete(binPK);
        }

	    /**
	     * Removes this object from every collection that holds it, root level first. For each map
	     * the owners are read from the ONE column and each (owner, object) link is deleted.
	     */
	    private void removeReferingCollections(EntityDescriptor desc, PlaantUniqueKey rc)
		    throws SQLException, DeleteException {
 
            if (desc.getRootName() != null && !desc.getRootName().equals("")) {
                try {
                 removeReferingCollections(dbBrowser.getDescriptor(desc.getRootName()), rc);
			} catch (RemoteException e) {
            	Log.err("Exception when getting descriptor:", e);
        	}
			}

	        Iterator ri = desc.getTabsFrom().iterator();
            while(ri.hasNext()) {
                RefFieldMap rfm = (RefFieldMap)ri.next();
	            Number myPK = rc.getPrimaryKey();
	            ResultSet rs = null;
	            PreparedStatement stmt = null;
	            try {
	                stmt = statementManager.getReferenceSelectStatement(rfm);
        	        statementManager.bindReferenceSelect(stmt, myPK);
            	    rs = stmt.executeQuery();
	                while (rs.next()) {
						// Rows with a null ONE have no owner to unlink and are skipped.
						if(rs.getObject("ONE")==null){continue;}
                        Number currRefPK = convertToInt(rs.getObject("ONE"));
					    // Deletes only the link for this pair; other members of the owner's
					    // collection stay.
					    removeOwnerReference(rfm,currRefPK,myPK);
		            }
                } finally {
	                try {if (rs != null) {rs.close();}} catch(Exception e) {}
	                try {if (stmt != null) {stmt.close();}} catch(Exception e) {}
	            }
            }
        }

        /**
         * Reads this level's direct columns into obj by primary key. A level without a table
         * contributes nothing. A missing row throws RecordNotFoundException.
         */
        private void selectDirectFields(EntityDescriptor desc, RecordConnector obj)
		    throws SQLException, RecordNotFoundException
	    {
	        // A record without a key is left unchanged.
	        if(obj.getPrimaryKey() == null) return;

            if (desc.getTableName() != null && !desc.getTableName().equals("")) {
                ResultSet rs = null;
            	PreparedStatement stmt = null;
	            Object primaryKey = null;
		        try {
			        stmt = statementManager.getSelectStatement(desc);
				    if (!(obj.getPrimaryKey() instanceof PlaantUniqueKey)) {
					    throw new IllegalStateException("PK must be PlaantUniqueKey.");
				    }
	        		PlaantUniqueKey puk = obj.getPrimaryKey();
				    primaryKey = puk.getPrimaryKey();
    	    		statementManager.bindSelect(stmt, primaryKey);
       	    		rs = stmt.executeQuery();
       	    		// The check runs at every level that has a table, so a missing subtype row
       	    		// fails even when the root row exists.
       	    		if (!rs.next()) {
      	    	    	throw new RecordNotFoundException("Object no longer exists in the database:", obj.getPrimaryKey());
        	    	}
	        		readFieldsFromResultSet(rs, desc, obj);
	    	    } finally {
	        	    try {if (rs != null) {rs.close();}} catch (Exception e) {}
	        	    try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
                }
            }
	    } 

		/**
		 * Reads the link rows of map for primaryKey into col. Elements are kept only when their
		 * real class is an instance of the referenced class, and the MainFlag row sets the main
		 * index. With metadata, a second search narrows and orders the result.
		 */
		public void loadCollectionPK(RefFieldMap map, PlaantUniqueKey primaryKey, PrimaryKeyCollection col, Metadata metadata) throws SQLException {
			ResultSet rs = null;
			PreparedStatement stmt = null;
			try {
				stmt = statementManager.getCollectionSelectStatement(map);
				statementManager.bindCollectionSelect(stmt, primaryKey.getPrimaryKey());
				rs = stmt.executeQuery();
				// The collection is cleared only after the query succeeds, so a failed query
				// leaves its old contents.
				col.resetPrimaryKeys();
				// The index counts only accepted rows, so the main index matches the position in
				// col, not the row number.
				int index = -1;
				DbObject dbo = null;
				try {
					dbo = dbBrowser.findObject(map.refClass);
				} catch (RemoteException exx) {
					throw new RuntimeException(exx);
				}
				Domain requiredDomain = new DomainImpl(dbo);
				while (rs.next()) {
					// Link rows without a MANY value are ignored and do not advance the index.
					if(rs.getObject("MANY")==null){continue;}
					Number newPK;
					newPK = convertToInt(rs.getObject("MANY"));
					boolean mf = rs.getBoolean("MainFlag");
					Domain realDomain = getDescendantRealClassname(map.refClass, newPK);
					// Example: rows (10, A, 0), (11, B not under A, 0), (12, A, 1) give keys [10,
					// 12] with main index 1.
					if (realDomain.instanceOf(requiredDomain)) { // Every descendant is instanceof itself...
						index++;
						if (mf) {
							col.setMainIndex(index);
						}
						PlaantUniqueKeyImpl refPrimaryKey = new PlaantUniqueKeyImpl(realDomain, newPK);
						// The same key twice in one collection is treated as corrupt data and
						// stops the load.
						if (col.hasPrimaryKey(refPrimaryKey)) {
							throw new IllegalStateException("There is a duplicate reference (pk=" + newPK + ") in table " + map);
						}
						col.addPrimaryKey(refPrimaryKey);
					}
				}
			} finally {
				try {if (rs != null) {rs.close();}} catch (Exception e) {}
				try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
			}
			// The filter is set on a clone, so the caller's metadata is left unchanged.
			if (metadata != null) {
				try {
					Metadata newMtd = (Metadata)metadata.clone();
					Filter flt = newMtd.getFilter();
					if (flt == null) {
						flt = new Filter();
						newMtd.setFilter(flt);
					}
					// The search is limited to the keys just read; its filter and sort then decide
					// which keys remain and in what order.
					flt.setIncludes(col.getPrimaryKeys());
					PlaantUniqueKey oldMainPk = col.getMainPrimaryKey();
					// The search runs before the second reset, so a failure here, which is only
					// logged, leaves the unfiltered list from the first pass.
					List newPKlist = getPrimaryKeysList(dbBrowser.getDescriptor(newMtd.getDomain().getQName()), newMtd, null, false);
	
					// The main row is found again by key equality, because its position can change
					// after sorting.
					col.resetPrimaryKeys();
					for (int i = 0; i < newPKlist.size(); i++) {
						col.addPrimaryKey((PlaantUniqueKey)newPKlist.get(i));
						if(oldMainPk != null && oldMainPk.equals(newPKlist.get(i))){
							col.setMainIndex(i);
						}
					}
				} catch (Exception e) {
					Log.err(e);
				}
			}
		}

        /**
         * Each field column is read by its mapped name, and its value is converted by the field
         * type.
         */
        private void readFieldsFromResultSet(ResultSet rs, EntityDescriptor desc, RecordConnector obj) throws SQLException{
	        //read fields from rs into obj

	        Iterator fi = desc.getFields().iterator();
            while(fi.hasNext()) {
                FieldMap fm = (FieldMap)fi.next();
                // Column names come from the field maps, so every mapped column must be present in
                // the select.
                Object dbobj = rs.getObject(fm.map);
                addFieldConnectorFromDbField(rs, dbobj, obj, fm.name, fm.type, fm.map, -1);
	        }
        }

		/**
		 * Adds one field connector to obj from a column value. CLOB and BLOB values become
		 * strings, time values lose their date part, and booleans are converted; other values are
		 * kept as read. The column is re-read by name when columnName is set, otherwise by
		 * columnIndex.
		 */
		private void addFieldConnectorFromDbField(ResultSet rs, Object dbobj, RecordConnector obj, String fieldName, DbFieldType fieldType, String columnName, int columnIndex) throws SQLException {
            Timestamp tst = null;
			// CLOB is checked first, whatever the field type.
			if (dbobj instanceof Clob) {
                String buf = new String();
				try {
					Reader reader = ((Clob)dbobj).getCharacterStream();
					BufferedReader br = new BufferedReader(reader);
					String s = br.readLine();
					while(s!= null) {
						// Lines are joined with the platform line separator and a final line break
						// is dropped. Example: "a\r\nb\n" becomes "a", the separator, then "b".
						buf = buf+s;
						s = br.readLine();
						if(s!=null) {
							buf = buf+ System.getProperty("line.separator");
						}
					}
					obj.addFieldConnector(
	                new FieldConnectorImpl(fieldName, buf));
				}catch(IOException e) {
					throw new SQLException("Error while reading CLOB "+fieldName+":"+e.toString());
				}

            }
            else if (dbobj instanceof Blob) {
                StringBuffer buf = new StringBuffer();
                try {
                    // BLOB bytes are decoded with blobEncoding in chunks of 10 characters; the
                    // result is stored as a String.
                    InputStreamReader reader = new InputStreamReader(((Blob) dbobj).getBinaryStream(), blobEncoding);
                    char[] cb = new char[10];
                    int l = -1;
                    while ((l = reader.read(cb)) > -1) {
                        buf.append(cb, 0, l);
                    }
                    obj.addFieldConnector(new FieldConnectorImpl(fieldName, buf.toString()));
                } catch(IOException e) {
                    throw new SQLException("Error while reading BLOB "+fieldName+":"+e.toString());
                }
            }
            else if (dbobj instanceof Date && fieldType.equals(DbFieldType.TIME_TYPE)) {
                //get timestamp and change date to 1.1.1970
				if(columnName != null) {
                	// The value is re-read as a Timestamp so the time of day is kept with its full
                	// precision.
                	tst = rs.getTimestamp(columnName);
				} else {
                	tst = rs.getTimestamp(columnIndex);
				}
				
                // Year, month and day are set to the first day of 1970 in the default time zone. A
                // value at 14:30 on any day becomes 14:30 on that day.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(tst);
                calendar.set(Calendar.YEAR, 1970);
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.MONTH, 0);
                
                Date resdate = calendar.getTime();
                obj.addFieldConnector(new FieldConnectorImpl(fieldName, resdate));
            }
            else if(fieldType.equals(DbFieldType.BOOLEAN_TYPE)) {
				obj.addFieldConnector(
					new FieldConnectorImpl(fieldName, GenericPlaantValuesConvertor.createBooleanFromObject(dbobj)));
            } else {
                // Any other value, including null, is stored exactly as the driver returned it.
                obj.addFieldConnector(
	                new FieldConnectorImpl(fieldName, dbobj));
            }
		}

    	/**
    	 * Compares each mapped field in obj with the current row and issues a separate UPDATE for
    	 * each field that changed, keyed by the primary key read from rs. It returns true when at
    	 * least one UPDATE ran. obj must hold a connector for every field.
    	 */
    	private boolean updateResultSetFromFields(ResultSet rs, EntityDescriptor desc, RecordConnector obj)
	    	throws SQLException {
			long start = System.currentTimeMillis();
			boolean retval = false;

	        Iterator fi = desc.getFields().iterator();
            while(fi.hasNext()) {
                FieldMap fm = (FieldMap)fi.next();
                // The new value comes from the record and the old value from the re-read row.
                Object newVal = (obj.getFieldConnector(fm.name).getValue());
                Object oldVal = rs.getObject(fm.map);
				int columnIndex = 0;
				// The column index is found by a case-insensitive name match and stays 0 when no
				// name matches; it is used only for type-name checks.
				for (int x=1; x<=rs.getMetaData().getColumnCount();x++) {
					if (fm.map.compareToIgnoreCase(rs.getMetaData().getColumnName(x)) == 0) {
						columnIndex = x;
						break;
					}
				}

				PreparedStatement updateStatement = null;
                try {
	                // When both values are null nothing is written; a null old value with a new
	                // value picks the write path from the column's type name.
	                if (oldVal == null) {
					    if(newVal != null) {
						    // LONG BYTE or BLOB columns take the string's bytes in blobEncoding as
						    // a binary stream, so the new value must be a String.
						    if(rs.getMetaData().getColumnTypeName(columnIndex).equalsIgnoreCase("LONG BYTE")||
						    	rs.getMetaData().getColumnTypeName(columnIndex).equalsIgnoreCase("BLOB")) {
							    byte[] ba = (((String)newVal).getBytes(blobEncoding));
							    InputStream in = new ByteArrayInputStream(ba);
							    updateStatement = statementManager.getUpdateStatement(desc, fm.map);
							    updateStatement.setBinaryStream(1, in, ba.length);
							    updateStatement.setInt(2, rs.getInt(desc.getPrimaryKeyField()));
							    updateStatement.executeUpdate();
						    }else if(rs.getMetaData().getColumnTypeName(columnIndex).equalsIgnoreCase("LONG VARCHAR")||
						    	rs.getMetaData().getColumnTypeName(columnIndex).equalsIgnoreCase("CLOB")) {
							    Reader inr = new StringReader((String)newVal); 
							    updateStatement = statementManager.getUpdateStatement(desc, fm.map);
							    updateStatement.setCharacterStream(1, inr, ((String)newVal).length());
							    updateStatement.setInt(2, rs.getInt(desc.getPrimaryKeyField()));
							    updateStatement.executeUpdate();
                            } else if (newVal instanceof Date) {
                                // Dates are written as Timestamps so the time part is kept.
                                Timestamp tstmp = new Timestamp(((Date)newVal).getTime());
                                updateStatement = statementManager.getUpdateStatement(desc, fm.map);
                                updateStatement.setTimestamp(1, tstmp);
                                updateStatement.setInt(2, rs.getInt(desc.getPrimaryKeyField()));
                                updateStatement.executeUpdate();
						    }else {
                                updateStatement = statementManager.getUpdateStatement(desc, fm.map);
								// Boolean fields are stored as numbers through the shared
								// converter, matching how they are read back.
								if(fm.type.equals(DbFieldType.BOOLEAN_TYPE)) {
	                                updateStatement.setObject(1, GenericPlaantValuesConvertor.createNumberFromBoolean((Boolean)newVal));
								}
								else {
	                                updateStatement.setObject(1, newVal);
								}
							    updateStatement.setInt(2, rs.getInt(desc.getPrimaryKeyField()));
							    updateStatement.executeUpdate();
							}
                            // Set only inside the non-null branch, so null-to-null never counts as
                            // a change.
                            retval = true;
						}
                    }
                    else if (!oldVal.equals(newVal)) {
                        // Values that are equal by equals are skipped; only changed fields reach
                        // these branches.
                        if (newVal instanceof Date) {
                            Timestamp tstmp = new Timestamp(((Date)newVal).getTime());
                            updateStatement = statementManager.getUpdateStatement(desc, fm.map);
                            updateStatement.setTimestamp(1, tstmp);
                            updateStatement.setObject(2, convertToInt(rs.getObject(desc.getPrimaryKeyField())));
                            updateStatement.executeUpdate();
                        }
                        else if(oldVal instanceof Clob || rs.getMetaData().getColumnTypeName(columnIndex).equalsIgnoreCase("CLOB")) {
                            // The existing CLOB is emptied and refilled with the new string before
                            // being bound, so the new value must be a String.
                            Clob newClob = (Clob)oldVal;
                            updateStatement = statementManager.getUpdateStatement(desc, fm.map);
                            newClob.truncate(0);
                            newClob.setString(1,(String)newVal);
                            updateStatement.setClob(1, newClob);
                            updateStatement.setInt(2, rs.getInt(desc.getPrimaryKeyField()));
                            updateStatement.executeUpdate();
                        } else if (rs.getMetaData().getColumnTypeName(columnIndex).equalsIgnoreCase("LONG VARCHAR")) {
                            Reader inr = new StringReader((String)newVal); 
                            updateStatement = statementManager.getUpdateStatement(desc, fm.map);
                            updateStatement.setCharacterStream(1, inr, ((String)newVal).length());
                            updateStatement.setInt(2, rs.getInt(desc.getPrimaryKeyField()));
                            updateStatement.executeUpdate();
                        } else if (oldVal instanceof Blob || rs.getMetaData().getColumnTypeName(columnIndex).equalsIgnoreCase("LONG BYTE") || rs.getMetaData().getColumnTypeName(columnIndex).equalsIgnoreCase("BLOB")) {
                            // For a binary column a null new value is written as zero bytes, not
                            // as SQL NULL.
                            if (newVal == null) {
                                newVal = "";
                            }
                            byte[] ba = (((String)newVal).getBytes(blobEncoding));
                            InputStream in = new ByteArrayInputStream(ba);
                            updateStatement = statementManager.getUpdateStatement(desc, fm.map);
                            updateStatement.setBinaryStream(1, in, ba.length);
                            updateStatement.setInt(2, rs.getInt(desc.getPrimaryKeyField()));
                            updateStatement.executeUpdate();
                        } else if (newVal == null) {
                            // Other columns set to null use a separate statement whose only
                            // parameter is the primary key.
                            updateStatement = statementManager.getUpdateforNullStatement(desc, fm.map);
                            updateStatement.setInt(1, rs.getInt(desc.getPrimaryKeyField()));
                            updateStatement.executeUpdate();
                        } else {
                            updateStatement = statementManager.getUpdateStatement(desc, fm.map);
								if(fm.type.equals(DbFieldType.BOOLEAN_TYPE)) {
	                                updateStatement.setObject(1, GenericPlaantValuesConvertor.createNumberFromBoolean((Boolean)newVal));
								}
								else {
	                                updateStatement.setObject(1, newVal);
								}
                            updateStatement.setInt(2, rs.getInt(desc.getPrimaryKeyField()));
                            updateStatement.executeUpdate();
                        }
                        retval = true;
                    }
                } catch(UnsupportedEncodingException ex) {
                    // An unknown blobEncoding is rethrown unchecked.
                    throw new RuntimeException(ex);
                } finally {
                    if(updateStatement != null) {
                        try { updateStatement.close(); } catch(SQLException ex) {}
                    }
                }
            }
	    	// True when at least one column was written.
	    	return retval;
	    } 

        /**
         * Passes the arguments on unchanged.
         */
        private void updateReferencePK(RefFieldMap map, PlaantUniqueKey parent, PlaantUniqueKey ref, boolean searchExisting, boolean ignoreMainflag) throws SQLException {
			updateReferencePKHelper(map, parent, ref, searchExisting, ignoreMainflag);
        }

		/**
		 * Makes ownerPK's reference point to refPK. With searchExisting it reads the current link
		 * and updates, deletes or inserts it as needed; without it a new link is inserted
		 * directly. Unless ignoreMainflag is set, the main flags of the affected referenced rows
		 * are fixed afterwards.
		 */
		private void updateReferencePKHelper(RefFieldMap map, PlaantUniqueKey ownerPK, PlaantUniqueKey refPK, boolean searchExisting, boolean ignoreMainflag) throws SQLException {
            // An owner without a key cannot have link rows.
            if(ownerPK == null) return; //some PK is null;.. nothing to do
            // Transient targets are not linked at all, and an existing link is left as it is.
            if(refPK != null && refPK.isTransient()) return;//transient objects

		    ResultSet rs = null;
			PreparedStatement stmt = null;
            PreparedStatement updateStatement = null;

            try {
				// Skipping the search only makes sense right after an insert, when no link can
				// exist yet.
				if(searchExisting){
		            stmt = statementManager.getReferenceSelectStatement(map);
		            statementManager.bindReferenceSelect(stmt, ownerPK.getPrimaryKey());

					long ts = System.currentTimeMillis();
					rs = stmt.executeQuery();
		            // An existing link with a non-null ONE is compared with the target; no link,
		            // or a null ONE, leads to an insert.
		            if (rs.next() && rs.getObject("ONE")!=null) {
						// The current target is built in the declared referenced class, not
						// resolved to its subclass.
						PlaantUniqueKey currRefPK = new PlaantUniqueKeyImpl(new DomainImpl(map.refClass), convertToInt(rs.getObject("ONE")));
		        	    if (refPK != null) {
							// An equal target needs no write, so repeating the same value changes
							// nothing.
							if(!currRefPK.equals(refPK)) { 
                                updateStatement = statementManager.getReferenceUpdateStatement(map);
        	            	    updateStatement.setObject(1, refPK.getPrimaryKey());
		                        updateStatement.setObject(2, convertToInt(rs.getObject("ONE")));
		                	    updateStatement.setObject(3, convertToInt(rs.getObject("MANY")));
								ts = System.currentTimeMillis();
								updateStatement.executeUpdate();
								if(!ignoreMainflag) {
									// The referenced key is passed as the collection parent, so
									// both targets' owner lists get one main row again.
									adjustMainFlag(map, refPK);//set mainflag on newly linked row
									adjustMainFlag(map, currRefPK);//adjust mainflag on old linked row
								}
						    }
		        	    } else {
    		        	    // A null target deletes the existing link, identified by its ONE and
    		        	    // MANY values.
    		        	    updateStatement = statementManager.getReferenceDeleteStatement(map);
	        	        	updateStatement.setObject(1, convertToInt(rs.getObject("ONE")));
	                	    updateStatement.setObject(2, convertToInt(rs.getObject("MANY")));
							ts = System.currentTimeMillis();
			            	updateStatement.executeUpdate();
							if(!ignoreMainflag) {
								adjustMainFlag(map, currRefPK);//set mainflag on other linked row
							}
			    	    }
					}else {
						// No link was found, so one is inserted when a target is given.
						updateStatement = createReference(updateStatement,map,ownerPK,refPK,ignoreMainflag);
					}
                }else {
					// Inserting without a search can create a second link for the same owner if
					// one already exists.
					updateStatement = createReference(updateStatement,map,ownerPK,refPK,ignoreMainflag);
				}
			} finally {
    		    try {if (rs != null) {rs.close();}} catch (Exception e) {}
	            try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
            	try {if (updateStatement != null) {updateStatement.close();}} catch (Exception e) {}
        	}
		}

		/**
		 * Inserts a link with ONE set to refPK and MANY set to ownerPK and, unless ignored, makes
		 * sure the target's owner list has a main row. A null refPK does nothing.
		 */
		private PreparedStatement createReference(PreparedStatement updateStatement, RefFieldMap map, PlaantUniqueKey ownerPK, PlaantUniqueKey refPK, boolean ignoreMainflag) throws SQLException {
            if(refPK != null) {
				// The new statement replaces the passed one, which is null at both call sites.
				updateStatement = statementManager.getReferenceInsertStatement(map);
	            updateStatement.setObject(1, refPK.getPrimaryKey());
                updateStatement.setObject(2, ownerPK.getPrimaryKey());
				long ts = System.currentTimeMillis();
				updateStatement.executeUpdate();
				Log.deb("createReference:-one:"+refPK+", many:"+ownerPK);
                if(!ignoreMainflag) {
                    adjustMainFlag(map, refPK);//set mainflag on newly linked row
                }
			}
			// The statement is returned so the caller's finally block closes it.
			return updateStatement;
		}

		/**
		 * Applies the BinaryData state of a binary field. DEFAULT or null does nothing. DELETED
		 * removes the content, INSERTED creates it and UPDATED updates it, and any other state
		 * does nothing. The field then holds the reloaded value, and the link row is rewritten
		 * where needed.
		 */
		private void updateBinaryReferencePK(RefFieldMap map, RecordConnector rc) throws SQLException {
		    BinaryData bdReloaded = null;
			BinaryData  newVal = (BinaryData)rc.getFieldConnector(map.name).getValue();
	        Number newBinFldPK = (newVal==null) ? null : newVal.getPrimaryKey();
    			
            Number ownerPK = rc.getPrimaryKey().getPrimaryKey();
            // Without an owner key nothing is done, not even repository changes.
            if (ownerPK == null) {
				return; //some PK is null;.. nothing to do
			} else {
				// An untouched binary needs neither repository work nor link changes.
				if( newVal== null ||
					newVal.getState().equals(BinaryDataState.DEFAULT)) {
					return;
				} else if (newVal.getState().equals(BinaryDataState.DELETED)) {
					//delete from binData repository
					try {
						// The content is deleted before the link; the link row is removed further
						// down.
						binData.delete(newVal.getPrimaryKey());
					} catch (RemoteException e) {
						Log.err(e);
						throw new RuntimeException(e);
					}
				} else if (newVal.getState().equals(BinaryDataState.INSERTED)) {
					//insert to binData repository
                    BinaryData nv = newVal;

		            // When getContentNotLoad returns null, the value from getContent is set back
		            // before create; the thumbnail is handled the same way.
		            if (nv.getContentNotLoad() == null) {
						nv.setContent(nv.getContent());
					}
        		    if (nv.getThumbnailNotLoad() == null) {
		                nv.setThumbnail(nv.getThumbnail());
        		    }
					try {
						// The repository assigns the key that the new link row will use.
						newBinFldPK = binData.create(nv);
						bdReloaded = binData.getBinaryData(newBinFldPK);
					} catch (RemoteException e) {
						Log.err(e);
						throw new RuntimeException(e);
					}
				} else if (newVal.getState().equals(BinaryDataState.UPDATED)) {//must exist, only modified
					try {
						// An updated binary keeps its key, so its link row stays as it is unless
						// the repository no longer returns it.
						binData.update(newVal.getPrimaryKey(), newVal);
						bdReloaded = binData.getBinaryData(newVal.getPrimaryKey());
					} catch (RemoteException e) {
						Log.err(e);
						throw new RuntimeException(e);
					}
				} else {
					// Any other state leaves both the field and the link untouched.
					return;
				}
			}
			// After DELETED the field becomes null; otherwise it holds the freshly reloaded
			// BinaryData.
			rc.getFieldConnector(map.name).setValue(bdReloaded); 

		    ResultSet rs = null;
			PreparedStatement stmt = null;
            PreparedStatement updateStatement = null;

            try {
		        // The current link is read to decide whether to drop, replace or create it.
		        stmt = statementManager.getBinarySelectStatement(map);
		        statementManager.bindCollectionSelect(stmt, ownerPK);
		        rs = stmt.executeQuery();
			    if (rs.next() && rs.getObject("MANY")!=null) {
				    Number currBinPK = convertToInt(rs.getObject("MANY"));
					try {
						// The link row is dropped when the value was deleted or newly inserted, or
						// the repository no longer returns the linked binary. A newly inserted
						// value is then linked in its place.
						if (newVal.getState().equals(BinaryDataState.DELETED) ||
							newVal.getState().equals(BinaryDataState.INSERTED) ||
							binData.getBinaryData(currBinPK)==null) {
                    		updateStatement = statementManager.getBinaryReferenceDeleteStatement(map);
			                updateStatement.setObject(1, convertToInt(rs.getObject("MANY")));
        	        		updateStatement.setObject(2, convertToInt(rs.getObject("ONE")));
			                updateStatement.executeUpdate();
						}
						if (newVal.getState().equals(BinaryDataState.INSERTED)) {
							// An INSERTED value always went through the delete branch above, so
							// updateStatement is set here and is closed before it is reused.
							updateStatement.close();
							updateStatement = null;
							updateStatement = statementManager.getBinaryReferenceInsertStatement(map);
							updateStatement.setObject(1, newBinFldPK);
							updateStatement.setObject(2, ownerPK);
							updateStatement.executeUpdate();
						}
					} catch (RemoteException e) {
						Log.err(e);
						throw new RuntimeException(e);
					}
				} else if (newVal.getState().equals(BinaryDataState.INSERTED)){
       	    		// Without an existing link, only a new insert creates one; DELETED and UPDATED
       	    		// need no link work.
       	    		updateStatement = statementManager.getBinaryReferenceInsertStatement(map);
	                updateStatement.setObject(1, newBinFldPK);
                	updateStatement.setObject(2, ownerPK);
			        updateStatement.executeUpdate();
                }
    		} finally {
		        try{ if (rs != null) {rs.close();}} catch(SQLException e) {}
			    try{ if (stmt != null) {stmt.close();}} catch(SQLException e) {}
            	try{ if (updateStatement != null) {updateStatement.close();}} catch(SQLException e) {}
		    }
		}

		/**
		 * Inserts obj's rows at every hierarchy level, root first, and then syncs the references
		 * and binaries of each level. Only the root-level call takes a new id; subtype levels
		 * insert with the id already held by puk.
		 */
		private void createDirect(EntityDescriptor desc, KeyHolder puk, RecordConnector rc, boolean searchExisting, boolean ignoreMainflag) throws SQLException {
			// The root insert must come first because it is the one that assigns the key.
			if (desc.getRootName() != null && !desc.getRootName().equals("")) {
				try {
					createDirect(dbBrowser.getDescriptor(desc.getRootName()), puk, rc, searchExisting, ignoreMainflag);
				} catch (RemoteException e) {
					Log.err("Exception when getting descriptor:", e);
				}
			}
	        // A level without a table adds no row, but the root levels above it have already been
	        // inserted.
	        if (desc.getTableName() == null || desc.getTableName().equals("")) {
				Log.deb("CreateDirect returning - table name not set.");
				return;
	        } else {
            	PreparedStatement lockstmt = null;
				PlaantUniqueKey pkForClonedRC = null;
            	try  {
	                lockstmt = statementManager.getInsertStatement(desc);
					// A key already present at the root level means the holder was reused, and
					// creation is refused.
					if(desc.getRootName() == null || desc.getRootName().equals("")) {
	        	    	if (puk.getPrimaryKey() != null) {
    	        			lockstmt = null;
						    throw new IllegalStateException("Trying to reassign primary key in create: " + desc.getDomain());
			        	}
    		    		// The id counter is keyed by the root's domain name, so all subtypes share
    		    		// one key space.
    		    		puk.setPrimaryKey(getNewId(desc.getDomain().getQName()));
					}
				    // The key for the reference copy uses the holder's class name, the desk name
				    // given to createObject.
				    pkForClonedRC = new PlaantUniqueKeyImpl(new DomainImpl(puk.getClassName()),puk.getPrimaryKey());
					if(puk.getPrimaryKey() == null){
                        lockstmt.close();
                        lockstmt = null;
                        throw new IllegalStateException("Trying to create entity with null primary key: " + desc.getDomain());
					}
				    // Parameter 1 is the key and parameter 2 the class name in hierarchies; fields
				    // follow in descriptor order. Example: a hierarchical root with three fields
				    // binds key at 1, class at 2 and fields at 3, 4 and 5.
				    lockstmt.setObject(1, puk.getPrimaryKey());
    		    	//the first is PK, remaining are direct fields...
					int fieldStartIndex = 2;
					// Only descriptors with children have the class-name column that
					// getDescendantRealClassname reads later.
					if (desc.hasChildren()) {
						lockstmt.setObject(2, puk.getClassName());
						fieldStartIndex = 3;
					}

	    		    int i = 0;
                    Iterator it = desc.getFields().iterator();
                    while (it.hasNext()) {
                        FieldMap fm = (FieldMap)it.next();
		    	        // A null entry is skipped without advancing i, so later fields use the
		    	        // next free parameter.
		    	        if(fm == null) continue;
        	            if(rc != null) {
	                        Object newVal = (rc.getFieldConnector(fm.name).getValue());
		                    if(newVal != null) {
                                if (newVal instanceof Date) {
                                    Timestamp tstmp = new Timestamp(((Date)newVal).getTime());
                                    lockstmt.setTimestamp(fieldStartIndex + i, tstmp);
                                } else if (fm.type.equals(DbFieldType.BOOLEAN_TYPE)) {
                                    lockstmt.setObject(fieldStartIndex + i, GenericPlaantValuesConvertor.createNumberFromBoolean((Boolean)newVal));
                                } else if (fm.dbColumnMetadata.getColTypeName().equals("BLOB")) {
        							try {
					                    // BLOB text is stored as bytes in blobEncoding; an
					                    // encoding error is only logged and the parameter is left
					                    // unbound.
					                    byte[] ba = (((String)newVal).getBytes(blobEncoding));
            				            InputStream stream = new ByteArrayInputStream(ba);
                    				    lockstmt.setBinaryStream(fieldStartIndex + i, stream, ba.length);
        							}catch(UnsupportedEncodingException e){
            							Log.err(e);
   		        					}
                                } else if (fm.dbColumnMetadata.getColTypeName().equals("CLOB")) {
		                            Reader reader = new StringReader((String)newVal);
                        		    lockstmt.setCharacterStream(fieldStartIndex + i, reader, ((String)newVal).length());
                                } else {
                                    lockstmt.setObject(fieldStartIndex + i, newVal);
                                }
                            } else {
                                // Null values are bound with the column's SQL type from the column
                                // metadata.
                                lockstmt.setNull(fieldStartIndex + i, fm.dbColumnMetadata.getColType());
		                    }
		                }else {
                    		// Without a record every field of the new row is NULL.
                    		lockstmt.setNull(fieldStartIndex + i, fm.dbColumnMetadata.getColType());
                		}
                		i++;
					}
					long start = System.currentTimeMillis();
					lockstmt.executeUpdate();
				}finally{
					try {if (lockstmt != null) {lockstmt.close();}} catch(Exception e) {}
				}

				// References and binaries are synced only after this level's row exists.
				if(rc != null) {
					try {//references are updated on a copy carrying the new primary key
                        // References are written from a copy carrying the new key, so the caller's
                        // record keeps its own primary key.
                        RecordConnector clonedrc = (RecordConnector)rc.clone();
						clonedrc.setPrimaryKey(pkForClonedRC);

						updateReferences(desc, clonedrc, searchExisting, ignoreMainflag);
                    }catch(CloneNotSupportedException e) {//must not happen
                        throw new IllegalStateException(e);
					}
                }
    	    }   		
        }
 
        /**
         * Adds entityPK to parentPK's collection with MainFlag 0 unless that pair is already
         * linked, so a repeated call changes nothing. No main row is chosen here.
         */
        private void createOwnerReference(RefFieldMap map, Number parentPK, Number entityPK) throws SQLException {
   	        long start = System.currentTimeMillis();

            ResultSet selectResultSet = null;
            // The statement looks up the exact (parent, entity) pair, which is why it is bound
            // with the delete binding.
            PreparedStatement selectStatement = statementManager.getCollectionSelectStatementOneMany(map);

            try {
                statementManager.bindCollectionDelete(selectStatement, parentPK, entityPK);
                selectResultSet = selectStatement.executeQuery();
                // Only a missing pair is inserted; an existing one keeps its main flag.
                if (!selectResultSet.next()) { // no such row yet, insert it with mainflag = 0

                    PreparedStatement stmt = statementManager.getCollectionInsertStatement(map);
                    try {
                	    stmt.setObject(1, parentPK);
        	        	// Parameters are parent, flag and entity, in that order.
        	        	stmt.setObject(2, new Integer(0));
	        	        stmt.setObject(3, entityPK);
                        stmt.executeUpdate();
                    } finally {
	                    stmt.close();
                    }


                } //else do nothing

            } finally {
                    if (selectResultSet != null) selectResultSet.close();
                    if (selectStatement != null) selectStatement.close();
                    selectResultSet = null;
            }
        }


        /**
         * Makes sure parentPK's collection in map has a main row. If one already exists nothing
         * changes. Otherwise the first row of the collection select becomes main. Example: rows 4
         * and 9 with no main row, returned in that order, make 4 main.
         */
        public void adjustMainFlag(RefFieldMap map, PlaantUniqueKey parentPK) throws SQLException{
			long start = System.currentTimeMillis();
			Number mainPK = null;
			ResultSet rs = null;
			PreparedStatement stmt = null;
			try {
				// The first statement looks only for a row that is already flagged.
				stmt = statementManager.getCollectionMainflagExistsStatement(map);
				statementManager.bindCollectionSelect(stmt, parentPK.getPrimaryKey());
				rs = stmt.executeQuery();
				if (rs.next()  && rs.getObject("MANY")!=null ) {
					mainPK = convertToInt(rs.getObject("MANY"));
				}
			} finally {
		        try{ if (rs != null) {rs.close();}} catch(Exception e) {}
			    try{ if (stmt != null) {stmt.close();}} catch(Exception e) {}
			}
			// An already flagged row is left alone, so repeated calls never move the main row.
			if (mainPK == null) {//there is no mainflag = 1 in this collection
			    start = System.currentTimeMillis();
				Number firstPK = null;

				rs = null;
				stmt = null;
				try {
					stmt = statementManager.getCollectionSelectStatement(map);
					statementManager.bindCollectionSelect(stmt, parentPK.getPrimaryKey());
					rs = stmt.executeQuery();

		    	    // An empty collection leaves nothing to flag.
		    	    if (rs.next()  && rs.getObject("MANY")!=null ) {
					    firstPK = convertToInt(rs.getObject("MANY"));
    				}

				} finally {
			        try{ if (rs != null) {rs.close();}} catch(Exception e) {}
				    try{ if (stmt != null) {stmt.close();}} catch(Exception e) {}
				}

				// Delegates to the numeric version, which clears all flags before setting one.
				if (firstPK != null) {
			        adjustMainFlag(map, parentPK.getPrimaryKey(), firstPK);
				}
		    }
		}

		/**
		 * Unwraps both keys to numbers and delegates.
		 */
		public void adjustMainFlag(RefFieldMap map, PlaantUniqueKey parentPK, PlaantUniqueKey mainFlagPK) throws SQLException{
			adjustMainFlag(map, parentPK.getPrimaryKey(), mainFlagPK.getPrimaryKey());
		}
        /**
         * Clears the main flag on every row of parentPK's collection and then sets it on the
         * (parentPK, mainFlagPK) row. If mainFlagPK is not in the collection, no row is left
         * flagged.
         */
        public void adjustMainFlag(RefFieldMap map, Number parentPK, Number mainFlagPK) throws SQLException{
        long start = System.currentTimeMillis();
        PreparedStatement updateStatement = null;
        try {
                // Clearing first keeps at most one row flagged after the update.
                updateStatement = statementManager.getCollectionClearMainflagStatement(map);
                updateStatement.setObject(1, parentPK);
                updateStatement.executeUpdate();
            } finally {
                if(updateStatement != null) updateStatement.close();
            }

	    start = System.currentTimeMillis();
	    updateStatement = null;
        try{
	        // Parameters are the flag value 1, the parent and the row to flag.
	        updateStatement = statementManager.getCollectionUpdateStatement(map);
            updateStatement.setObject(1, new Integer(1));
            updateStatement.setObject(2, parentPK);
            updateStatement.setObject(3, mainFlagPK);
            updateStatement.executeUpdate();
        }finally{
            if(updateStatement != null) updateStatement.close();
        }
    } 

        /**
         * Deletes obj's row at this level and then at each root level above, the reverse of the
         * insert order. Every level with a table must delete exactly one row, or SQLException is
         * thrown.
         */
        private void removeDirect(EntityDescriptor desc, PlaantUniqueKey obj)
		    throws SQLException {

	        // A level without a table deletes nothing but still passes on to its root.
	        if (desc.getTableName() != null && !desc.getTableName().equals("")) {
        		PreparedStatement lockstmt = statementManager.getDeleteStatement(desc);
				int res;
				try {
		        // The delete statement takes the same key binding as the select.
		        statementManager.bindSelect(lockstmt, obj.getPrimaryKey());
				res = lockstmt.executeUpdate();
				} finally {
	    		lockstmt.close();
		    	lockstmt = null;
				}
	    		// Zero rows means the object was already gone; this level's delete has already run
	    		// when this is thrown.
	    		if (res != 1) {
					throw new SQLException("The selected row no longer exists in the database");
		    	}
		    }
			//delete also parent(Root) rows
            if (desc.getRootName() != null && !desc.getRootName().equals("")) {
                try {
                 // Parent rows go last, after the subtype row that depends on them.
                 removeDirect(dbBrowser.getDescriptor(desc.getRootName()), obj);
				} catch (RemoteException e) {
	            	Log.err("Exception when getting descriptor:", e);
    	    	}
			}
    	} 

        /**
         * Deletes the link for one (parent, entity) pair; a missing pair is not an error.
         */
        private void removeOwnerReference(RefFieldMap map, Number parentPK, Number entityPK) throws SQLException {
            PreparedStatement stmt = statementManager.getCollectionDeleteStatement(map);
            try {
            statementManager.bindCollectionDelete(stmt, parentPK, entityPK);
            stmt.executeUpdate();
            } finally {
            stmt.close();
            stmt = null;
            }
        }

        /**
         * The key column is read by name and narrowed with convertToInt.
         */
        private Number readPrimaryKeyFromResultSet(ResultSet rs, EntityDescriptor desc) throws SQLException {
            return convertToInt(rs.getObject(desc.getPrimaryKeyField()));
        }

        /**
         * Reads the metastate column of the current row into a map; it returns null when the
         * column is empty or cannot be read.
         */
        private Map readMetastateFromResultSet(ResultSet rs) throws SQLException {
            // The product name is passed on because the adapter reads the column differently per
            // database.
            String product = connection.getMetaData().getDatabaseProductName();

            byte[] bytes = null;
            try {
                bytes = StateMachinesDbAdapter.readMetastateColumn(rs, product);
            } catch (IOException ioex) {
                Log.err(ioex);
                return null;
            }
            // Empty or missing bytes mean the row has no metastate.
            if (bytes == null || bytes.length == 0)
                return null;
            else
                return StateMachinesDbAdapter.createMetastateFromBytes(bytes);
        }

		/**
		 * Returns the owners of all collections that contain entity, as keys in each map's desk
		 * domain. Keys are not resolved to subclasses, and an owner found through several maps
		 * appears once per map.
		 */
		public PlaantUniqueKey[] getMasterPrimaryKeys(EntityDescriptor desc, PlaantUniqueKey entity) throws SQLException {
            if (desc.getRootName() != null && !desc.getRootName().equals("")) {
                try {
                    // For a subtype the root's answer is returned as is; this level's own maps are
                    // used only when the root lookup fails remotely.
                    return getMasterPrimaryKeys(dbBrowser.getDescriptor(desc.getRootName()), entity);
                } catch (RemoteException e) {
                    Log.err("Exception when getting descriptor:", e);
                }
            }

			List list = new ArrayList();
			// Each entry is a map whose link table can hold this desk's objects.
			List tabsFrom = desc.getTabsFrom();
			if (tabsFrom != null) {
				int ll = tabsFrom.size();
				for (int i = 0; i < ll; i++) {
					RefFieldMap rfm = (RefFieldMap)tabsFrom.get(i);
		            Number myPK = entity.getPrimaryKey();
		            PreparedStatement stmt = statementManager.getReferenceSelectStatement(rfm);
		            ResultSet rs = null;
		            try {
		            // The reference select statement is bound through the collection binding with
		            // this object's key.
		            statementManager.bindCollectionSelect(stmt, myPK);
		            rs = stmt.executeQuery();

					// Keys are built in the map's desk class without looking at the row's real
					// class.
					Domain domain = new DomainImpl(rfm.deskClassName);
		            while (rs.next()) {
						// Rows with a null ONE name no owner and are skipped.
						if(rs.getObject("ONE")==null){continue;}
						Number onePK = convertToInt(rs.getObject("ONE"));
						Number manyPK = convertToInt(rs.getObject("MANY"));
						PlaantUniqueKeyImpl puk = new PlaantUniqueKeyImpl(domain, onePK);
		            	list.add(puk);
	                }

		            } finally {
		                try {if (rs != null) {rs.close();}} catch (Exception e) {}
		                try {if (stmt != null) {stmt.close();}} catch (Exception e) {}
		                rs = null;
		            }
				}
        	}
			// An entity in no collection gives an empty array, never null.
			return (PlaantUniqueKey[])list.toArray(new PlaantUniqueKey[list.size()]);
		}
    }
}
