/*
 * Reads, inserts and deletes rows of the user account table for the one account held in its
 * fields. A caller sets userId, and for create also the status and contact information, then calls
 * a public operation with an open connection. Each operation stores that connection and runs one
 * private SQL helper. The helper closes its statement but not the connection, which stays with the
 * caller. Rows are matched on the username column, filled from the trimmed userId.
 */
package com.ixnovia.plaant.prefs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.DuplicateKeyException;

/**
 * Specialized class for JDBC access.
 */
public class AccountDAO {
	
    /**
     * Primary key; it is trimmed whenever it is bound to a statement, so leading or trailing
     * spaces do not affect lookups.
     */
    private String userId;
  	private String status;
  	private ContactInformation info;
    private String accountTable = "plaant_usertree";
    /**
     * Set by each public operation before any SQL runs; the private helpers throw
     * NullPointerException if no connection has been given.
     */
    private Connection dbConnection = null;
    
	/**
	 * Gets the user id of the account.
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * Gets the status of the account.
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * Contact information - this is a container class. It contains
	 * e-mail, firstname, lastname, address and phone.
	 */
	public ContactInformation getContactInformation() {
		return info;
	}
	/**
	 * Method for setting property...
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setContactInformation(ContactInformation info) {
		this.info = info;
	}
	
  /**
   * Creates the account table item.
   */
	public void create(Connection con)
	 throws SQLException, DuplicateKeyException{
	 	dbConnection = con;
		insertAccount();
	}
	
	/**
	 * Loads the item.
	 */
	public void load(Connection con)
	 throws SQLException {
		dbConnection = con;
		selectAccount();
	}
	/**
	 * Only takes the connection; the account item is not updated here.
	 */			
	public void store(Connection con)
	 throws SQLException {
		dbConnection = con;
	}
	/**
	 * Removes record from the database. The primary key is set.
	 */
	public void remove(Connection con)
	 throws SQLException {
		dbConnection = con;
		deleteAccount();	
	}
	/**
	* Finds the primary key.
	 */
	public String findByPrimaryKey(Connection con)
	 throws SQLException {
		dbConnection = con;
		// Returns the id as set on this object, not as spelled in the row; a missing row becomes
		// an SQLException.
		if (userExists(this.userId))
			return this.userId;
		else
			throw new SQLException("primary key not found:" + this.userId);
	}
								
	/**
	 * Checks existence by selecting the username column for the trimmed id; a null id throws
	 * NullPointerException at trim.
	 */
	private boolean userExists(String userId) throws SQLException {
		PreparedStatement stmt = dbConnection.prepareStatement(
			"SELECT username FROM " + accountTable + " WHERE username = ?");
		try {
			stmt.setString(1, userId.trim());
		
			ResultSet result = stmt.executeQuery();
		
			// The first matching row is enough; further matches are not looked at.
			if (result.next()) {
				userId = result.getString(1);
				return true;
			} else
				return false;
		} finally {
				if (stmt != null)
					stmt.close();
		}
	}
						
	/**
	 * Requires every contact field except the second street line; a null info or address throws
	 * NullPointerException instead of returning false.
	 */
	private boolean isValidData() {
		if (this.userId != null &&
			this.info.getEMail() != null && 
			this.info.getGivenName() != null && 
			this.info.getFamilyName() != null && 
			this.info.getAddress().getStreetName1() != null && 
			this.info.getAddress().getCity() != null &&
			this.info.getAddress().getState() != null &&
			this.info.getAddress().getZipCode() != null &&
			this.info.getAddress().getCountry() != null && 
			this.info.getTelephone() != null)
			return true;
		else
			return false;
	}
						
	/**
	 * Validation runs before the duplicate check, so bad data is reported as SQLException even
	 * when the account already exists.
	 */
	private void insertAccount() throws SQLException,
		DuplicateKeyException {
		if (!isValidData()) {
			throw new SQLException("Illegal data values for insert");
		} if (userExists(userId)) {
			throw new DuplicateKeyException("Account Exists: " + "  "
						+ userId);
		} else {
			
			PreparedStatement stmt = dbConnection.prepareStatement(
				"INSERT INTO " + accountTable +
				 "(userid,email,firstname,lastname,status,"
					 + "addr1,addr2,city,state,zip,country,"
					 + "phone,username)"
					 + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,? )");
			try {
				stmt.setString(1, userId.trim());
				stmt.setString(2, info.getEMail().trim());
				stmt.setString(3, info.getGivenName().trim());
				stmt.setString(4, info.getFamilyName().trim());
				stmt.setString(5, status.trim());
				stmt.setString(6, info.getAddress().getStreetName1().trim());
								
				// The second street line is optional and is stored as a single space when absent.
				if (info.getAddress().getStreetName2() != null)
					stmt.setString(7, info.getAddress()
						 .getStreetName2().trim());
				else
					stmt.setString(7, " ");
                                
				stmt.setString(8, info.getAddress().getCity().trim());
				stmt.setString(9, info.getAddress().getState().trim());
				stmt.setString(10, info.getAddress().getZipCode().trim());
				stmt.setString(11, info.getAddress().getCountry().trim());
				stmt.setString(12, info.getTelephone().trim());
				// The same trimmed id fills both the userid and the username columns, which is why
				// username lookups find rows created here.
				stmt.setString(13, userId.trim());
				int resultCount = stmt.executeUpdate();
 
				if (resultCount != 1)
					throw new SQLException(
					"ERROR in ACCOUNT_TABLE INSERT !! resultCount = "
					+ resultCount);
	
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
	}
						
	private void selectAccount() throws SQLException {
		PreparedStatement stmt = dbConnection.prepareStatement(
			"SELECT username,email,firstname,lastname,addr1,addr2,city,"
				+ "state,zip,country,phone,status FROM " + accountTable
				+ " WHERE username = ?");
		try {
			stmt.setString(1, userId.trim());
			ResultSet result = stmt.executeQuery();
							
			// A missing row throws SQLException naming the key.
			if (result.next()) {
								
				// Columns are read by position, so i must follow the order of the select list; the
				// ContactInformation constructor takes the last name before the first name.
				int i = 1;
				userId = result.getString(i++);
				
				String email = result.getString(i++);
				String firstName = result.getString(i++);
				String lastName = result.getString(i++);
				String street1 = result.getString(i++);
            	String street2 = result.getString(i++);
            	String city = result.getString(i++);
            	String state = result.getString(i++);
            	String zip = result.getString(i++);
				String country = result.getString(i++);
            	String phone = result.getString(i++);
				status = result.getString(i++);
            	
				Address addr = new Address(
				street1, street2,
				city, state, zip, country );
			
				info = new ContactInformation(
					lastName,
					firstName,
					phone,
					email,
					addr
					);
			} else
				throw new SQLException("No record for primary key "
					 + userId);
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
	private void deleteAccount() throws SQLException {
		PreparedStatement stmt = dbConnection.prepareStatement(
			"DELETE FROM " + accountTable + " WHERE username = ?");
		try {
			stmt.setString(1, userId.trim());
			int resultCount = stmt.executeUpdate();
			// Deleting no row or more than one row is reported as an SQLException.
			if (resultCount != 1)
				throw new SQLException(
					"ERROR deleteing account from ACCOUNT_TABLE!! resultCount = "
					 + resultCount);
				} finally {
					if (stmt != null)
						stmt.close();
				}
	}
								
	/**
	 * Writes status and contact fields for the row whose userid column matches. It uses the same
	 * validation and the same optional second street line as the insert, and exactly one row must
	 * change.
	 */
	private void updateAccount() throws SQLException {
		if (!isValidData()) {
			throw new SQLException("Illegal data values for update");
		} else {
			PreparedStatement stmt = dbConnection.prepareStatement(
				"UPDATE " +
					accountTable + " SET " +
					"status = ?," +
					"email = ?," +
					"firstname = ?," +
					"lastname = ?," +
					"addr1 = ?," +
					" addr2 = ?," +
					"city = ?," +
					"state = ?," +
					"zip = ?," +
					"country = ?," +
					"phone = ?" +
					" WHERE userid = ?");
			try {
				stmt.setString(1, status.trim());
				stmt.setString(2, info.getEMail().trim());
				stmt.setString(3, info.getGivenName().trim());
				stmt.setString(4, info.getFamilyName().trim());
				stmt.setString(5, info.getAddress().getStreetName1().trim());
				if (info.getAddress().getStreetName2() != null)
					stmt.setString(6, info.getAddress()
						.getStreetName2().trim());
				else
					stmt.setString(6, " ");
				stmt.setString(7, info.getAddress().getCity().trim());
				stmt.setString(8, info.getAddress().getState().trim());
				stmt.setString(9, info.getAddress().getZipCode().trim());
				stmt.setString(10, info.getAddress().getCountry().trim());
				stmt.setString(11, info.getTelephone().trim());
				stmt.setString(12, userId.trim());
									
				int resultCount = stmt.executeUpdate();
									
				if (resultCount != 1)
					throw new SQLException(
						"ERROR updating account in ACCOUNT_TABLE!! resultCount = "
					 + resultCount);
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
	}
}
