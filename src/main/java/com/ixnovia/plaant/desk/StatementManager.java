/*
 * Produces JDBC statements for entity rows and for their reference, binary-reference and
 * collection links, all on the one Connection given at construction. Each get...Statement method
 * follows the same path: it reaches the SQL generator through dbBrowser's data source manager,
 * asks it for the SQL of one operation, and prepares that text on the connection. Failures are
 * logged through Log and not thrown, so each of those getters can return null. The bind... methods
 * fill prepared statements afterwards, setting keys at parameter 1 and, for a collection delete,
 * also at parameter 2.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.DbBrowserI;
import com.ixnovia.util.Log;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class StatementManager implements Serializable {
	
	/**
	 * Shared by every statement this class creates, so they all depend on this one connection
	 * staying open and share its transaction state.
	 */
	private Connection connection;
	/**
	 * Queried again on every get call for the data source manager and its SQL generator; nothing
	 * obtained from it is cached here.
	 */
	private DbBrowserI dbBrowser;

	
	/**
	 * Private, so no outside code can build an instance without a connection and a browser.
	 */
	private StatementManager() {
	}
	
	/**
	 * Stores both references as given without checking them; a null shows up only later, when a
	 * get method dereferences it.
	 */
	public StatementManager(Connection newConnection, DbBrowserI inDbBrowser) {
		this.connection = newConnection;
		this.dbBrowser=inDbBrowser;
		
	}
	
	/**
	 * Asks the generator for the select SQL of desc and prepares it. A RemoteException from the
	 * generator chain is logged and leaves sql at its initial empty string, which is then still
	 * passed to prepareStatement.
	 */
	public PreparedStatement getSelectStatement(EntityDescriptor desc) {
	    PreparedStatement selectStatement = null;		
		String sql="";
	try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getSelectStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    // Runs whether or not the generator call above succeeded; the two try blocks are
	    // independent of each other.
	    try{
	      selectStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Select statement:"+ex) ;
	    }
	    // Null when prepareStatement threw, so callers must check before binding or executing.
	    return selectStatement;
	  }
	
	/**
	 * Same two-step pattern as getSelectStatement, but versioningAttribute is also passed to the
	 * generator; how it affects the SQL is decided there.
	 */
	public PreparedStatement getUpdateStatement(EntityDescriptor desc, String versioningAttribute) { 
		PreparedStatement updateStatement = null;
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getUpdateStatement(desc,versioningAttribute);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}	
	    try{
	      updateStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Update statement:"+ex);
	      
	    }
	    return updateStatement;
	  }

  /**
   * Identical to getUpdateStatement except that the SQL comes from the generator's
   * getUpdateforNullStatement.
   */
  public PreparedStatement getUpdateforNullStatement(EntityDescriptor desc, String versioningAttribute) { 
	  PreparedStatement updatefornullStatement = null;
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getUpdateforNullStatement(desc,versioningAttribute);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	      updatefornullStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Update statement:"+ex) ;
	    }
	    return updatefornullStatement;
	  }  

  /**
   * Sets pk as parameter 1 only, so the prepared select must have the key as its first
   * placeholder. Unlike the get methods, a SQLException here is thrown to the caller.
   */
  public void bindSelect(PreparedStatement stmt, Object pk) throws SQLException {
	    stmt.setObject(1, pk);
	  }
  
  /**
   * Prepares the generator's select-for-update SQL for desc; bindSelectForUpdate then sets the key
   * at parameter 1.
   */
  public PreparedStatement getSelectForUpdateStatement(EntityDescriptor desc) { 
	  PreparedStatement selectForUpdateStatement = null;
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getSelectForUpdateStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	    	selectForUpdateStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
		      Log.err("Error while preparing SelectForUpdate statement:",ex);
	     
	    }
	    return selectForUpdateStatement;
	  } 
  
  public void bindSelectForUpdate(PreparedStatement stmt, Object pk) throws SQLException {
	    stmt.setObject(1, pk);
	  }
  
  /**
   * Prepares the generator's class-name select for desc; its key is bound through
   * bindSelectClassname.
   */
  public PreparedStatement getSelectClassnameStatement(EntityDescriptor desc) {
	    PreparedStatement selectClassnameStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getSelectClassnameStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	    	selectClassnameStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing SelectForUpdate statement:",ex);
	    }
	    return selectClassnameStatement;
	  }
  
  /**
   * Accepts only a Number key, yet binds it with setObject, leaving the SQL type mapping to the
   * driver.
   */
  public void bindSelectClassname(PreparedStatement stmt, Number pk) throws SQLException {
	    stmt.setObject(1, pk);
	  }
  
  /**
   * From here on most getters take a RefFieldMap instead of an EntityDescriptor and hand it
   * unchanged to the generator method of the same name; preparation, logging and the null result
   * work as for entity statements.
   */
  public PreparedStatement getReferenceSelectStatement(RefFieldMap desc) {
	  PreparedStatement referenceSelectStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getReferenceSelectStatement(desc);
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	    	referenceSelectStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Select statement:", ex);
	    }
	    return referenceSelectStatement;
	  }
  
  /**
   * Insert counterpart of getReferenceSelectStatement; the SQLException is logged by string
   * concatenation rather than as a separate argument.
   */
  public PreparedStatement getReferenceInsertStatement(RefFieldMap desc) {
	    PreparedStatement referenceInsertStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getReferenceInsertStatement(desc);
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{

	    	referenceInsertStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Insert reference statement:"+ex) ;
	    }
	    return referenceInsertStatement;
	  }
  
  /**
   * Prepares the generator's reference delete SQL for desc.
   */
  public PreparedStatement getReferenceDeleteStatement(RefFieldMap desc) {
	    PreparedStatement referenceDeleteStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getReferenceDeleteStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	    	referenceDeleteStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Delete statement:",ex);


	    }
	    return referenceDeleteStatement;
	  }
  
    /**
     * Binary-reference delete; apart from the generator method called it matches
     * getReferenceDeleteStatement.
     */
    public PreparedStatement getBinaryReferenceDeleteStatement(RefFieldMap desc) {
	    PreparedStatement binaryreferenceDeleteStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getBinaryReferenceDeleteStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	    	binaryreferenceDeleteStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Delete statement:",ex);


	    }
	    return binaryreferenceDeleteStatement;
	  }
    
    /**
     * Binary-reference insert, prepared the same way as the other reference statements.
     */
    public PreparedStatement getBinaryReferenceInsertStatement(RefFieldMap desc) {
    	PreparedStatement binaryreferenceInsertStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getBinaryReferenceInsertStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	    	binaryreferenceInsertStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Delete statement:",ex);


	    }
	    return binaryreferenceInsertStatement;
	  }
    
    /**
     * Select for binary references; the local variable name differs from the method, but the
     * result is whatever the generator's getBinarySelectStatement returns.
     */
    public PreparedStatement getBinarySelectStatement(RefFieldMap desc) {
        PreparedStatement collectionSelectStatement = null;		
        String sql="";
        try {
        	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getBinarySelectStatement(desc);
   		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
        try{
        	collectionSelectStatement = connection.prepareStatement(sql);
        } catch(SQLException ex) {
          Log.err("Error while preparing Select statement:" ,ex);
         
        }
        return collectionSelectStatement;
      }
    
   
    /**
     * Prepares the generator's reference update SQL for desc.
     */
    public PreparedStatement getReferenceUpdateStatement(RefFieldMap desc) {
    	PreparedStatement referenceUpdateStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getReferenceUpdateStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	    	referenceUpdateStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Delete statement:",ex);
	    }
	    return referenceUpdateStatement;
	  }
    
    /**
     * Sets inverseFkAttrVal as parameter 1; nothing checks which getter produced stmt, so the
     * caller must pair it with SQL whose first placeholder expects that value.
     */
    public void bindReferenceSelect(PreparedStatement stmt, Object inverseFkAttrVal) throws SQLException {
	    stmt.setObject(1, inverseFkAttrVal);
	  }
    
 
    
   /**
    * Prepares the generator's collection select for desc; bindCollectionSelect fills it with the
    * parent key.
    */
   public PreparedStatement getCollectionSelectStatement(RefFieldMap desc) {
        PreparedStatement collectionSelectStatement = null;		
		String sql="";
    try {
    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getCollectionSelectStatement(desc);
   		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
        try{
        	collectionSelectStatement = connection.prepareStatement(sql);
        } catch(SQLException ex) {
          Log.err("Error while preparing Select statement:",ex);
        
        }
        return collectionSelectStatement;
      }
 
   /**
    * Prepares the generator's main-flag existence query for the collection described by desc.
    */
   public PreparedStatement getCollectionMainflagExistsStatement(RefFieldMap desc) {
       PreparedStatement collectionMainflagExistsStatement = null;		
		String sql="";
   try {
   	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getCollectionMainflagExistsStatement(desc);
  		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
       try{
       	collectionMainflagExistsStatement = connection.prepareStatement(sql);
       } catch(SQLException ex) {
         Log.err("Error while preparing Select statement:",ex);
       
       }
       return collectionMainflagExistsStatement;
     } 
    
   /**
    * Collection update; its SQLException is logged by concatenation like getUpdateStatement.
    */
   public PreparedStatement getCollectionUpdateStatement(RefFieldMap desc) {
       PreparedStatement collectionUpdateStatement = null;		
        String sql="";
    try {
    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getCollectionUpdateStatement(desc);
   	}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
        try{
        	collectionUpdateStatement = connection.prepareStatement(sql);
        } catch(SQLException ex) {
          Log.err("Error while preparing Update statement:" + ex);
          
        }
        return collectionUpdateStatement;
      }
   
   /**
    * Prepares the generator's SQL that clears the collection's main flag.
    */
   public PreparedStatement getCollectionClearMainflagStatement(RefFieldMap desc) {
       PreparedStatement collectionClearMainflagStatement = null;		
        String sql="";
    try {
    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getCollectionClearMainflagStatement(desc);
   	}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
        try{
        	collectionClearMainflagStatement = connection.prepareStatement(sql);
        } catch(SQLException ex) {
          Log.err("Error while preparing Update statement:" + ex);
          
        }
        return collectionClearMainflagStatement;
      }
   
   
  /**
   * Prepares the generator's collection insert SQL; no bind method for it appears in this class,
   * so the caller sets its parameters.
   */
  public PreparedStatement getCollectionInsertStatement(RefFieldMap desc) {
	   PreparedStatement collectionInsertStatement = null;		
	   	String sql="";
	try {
	   sql=dbBrowser.getDataSourceManager().getSQLGenerator().getCollectionInsertStatement(desc);
	}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{

	    	collectionInsertStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Select statement:",ex) ;
	    }
	    return collectionInsertStatement;
	  }


  /**
   * Prepares the generator's collection delete SQL, which bindCollectionDelete fills with parent
   * and child keys.
   */
  public PreparedStatement getCollectionDeleteStatement(RefFieldMap desc) {
	   PreparedStatement collectionDeleteStatement = null;		
       String sql="";
			try {
       			sql=dbBrowser.getDataSourceManager().getSQLGenerator().getCollectionDeleteStatement(desc);
       		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	   try{
	    	collectionDeleteStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Collection Delete statement:" , ex);
	     
	    }
	    return collectionDeleteStatement;
	  }


  /**
   * Binds only the parent key, at parameter 1.
   */
  public void bindCollectionSelect(PreparedStatement stmt, Object parentPK) throws SQLException {
	    stmt.setObject(1, parentPK);
	  }
  
  /**
   * Parent key goes to parameter 1 and child key to parameter 2, so the delete SQL must list its
   * placeholders in that order; swapping them would bind each key to the other column.
   */
  public void bindCollectionDelete(PreparedStatement stmt, Object parentPK, Object childPK) throws SQLException {
	    stmt.setObject(1, parentPK);
	    stmt.setObject(2, childPK);
	  }
  /**
   * Prepares the generator's insert SQL for desc; bindCreate then sets the key.
   */
  public PreparedStatement getInsertStatement(EntityDescriptor desc) {
	    PreparedStatement insertStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getInsertStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	    insertStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Insert statement:" ,ex);
	    
	    }
	    return insertStatement;
	  }
  
  /**
   * Sets only parameter 1 to pk; any further insert parameters are left for the caller.
   */
  public void bindCreate(PreparedStatement stmt, Object pk) throws SQLException {
	    stmt.setObject(1, pk);
	    
	  }
  
  /**
   * Prepares the generator's delete SQL for desc.
   */
  public PreparedStatement getDeleteStatement(EntityDescriptor desc) {
	    PreparedStatement deleteStatement = null;		
		String sql="";
try {
	    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getDeleteStatement(desc);
			
		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
	    try{
	       deleteStatement = connection.prepareStatement(sql);
	    } catch(SQLException ex) {
	      Log.err("Error while preparing Delete statement:",ex);

	    }
	    return deleteStatement;
	  }
  /**
   * Unlike the other getters, makes a plain Statement with no SQL and no generator call; the query
   * text is supplied when the caller executes it.
   */
  public Statement getSearchStatement(EntityDescriptor desc) {
	    Statement searchStatement = null;		
		try{
	      searchStatement = connection.createStatement();
	    } catch(SQLException ex) {
	      Log.err("Error while creating  Search statement:"+ex) ;
	    }
	    return searchStatement;
	  }
  
  /**
   * Same as getCollectionSelectStatement but asks the generator for its one-to-many variant.
   */
  public PreparedStatement getCollectionSelectStatementOneMany(RefFieldMap refFieldMap) {
        PreparedStatement collectionSelectStatement = null;		
		String sql="";
    try {
    	sql=dbBrowser.getDataSourceManager().getSQLGenerator().getCollectionSelectStatementOneMany(refFieldMap);
   		}catch(RemoteException e) {Log.err("Exception when getting datasource manager:",e);}
        try{
        	collectionSelectStatement = connection.prepareStatement(sql);
        } catch(SQLException ex) {
          Log.err("Error while preparing Select statement:",ex);
        }
        return collectionSelectStatement;
      }
 
}
