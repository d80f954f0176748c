package com.ixnovia.plaant.sync;

/**
 * Container of records.<br>Containers keep records in a repository.
 */
public interface Container {
    
    /**
     * Retrieves record from the container.
     * 
     * @param uniqueKey unique key of the requested record.
     * @return requested record
     * @throws ContainerException if the record cannot be retrieved.
     */
    public Record get(UniqueKey uniqueKey) throws ContainerException;
    
    /**
     * Inserts a Record into container.
     * 
     * @param record record for inserting.
     * @throws InsertException unsuccessful insertion. 
     *         Exception's uniqueKey property contains the uniqueKey of the
     *         record that was being inserted.
     * @throws ContainerException if the container fails.
     * @see #update(com.ixnovia.plaant.sync.Record)
     */
    public void insert(Record record) throws InsertException, ContainerException;
    
    /**
     * Removes a Record from container.
     * @param uniqueKey unique key of the record which is to be removed.
     * @throws RemoveException The exception thrown if this record may not be removed
     *         or if this record doesn't exist.
     * @throws ContainerException if the container fails.
     */
    public void remove(UniqueKey uniqueKey) throws RemoveException, ContainerException;
    
    /**
     * Removes a Record from container.
     * @param record record for removal.
     * @throws RemoveException The exception thrown if this record may not be removed
     *         or if this record doesn't exist in this container.
     * @throws ContainerException if the container fails.
     */
    public void remove(Record record) throws RemoveException, ContainerException;
    
    /**
     * Removes all Records from container having QName equal to the parameter value.
     * @param qname the namespace of records to be removed.
     * @throws RemoveException thrown if at least one record of the specified namespace prevents deleting
     */
    public void removeAll(String qname) throws RemoveException;
    
    /**
     * Updates a record in the container.
     * @param record record to update
     * @throws ContainerException if the container fails.
     * @see #insert(com.ixnovia.plaant.sync.Record)
     */
    public void update(Record record) throws ContainerException;
    
    /**
     * Find out whether record with the specified key is already present
     * in the repository.
     * @param key key of the record
     * @return <code>true</code> if record exists,<br>
     *         <code>false</code> if record doesn't exist.
     */
    public boolean exists(UniqueKey key);
    
    /**
     * Saves container's state to repository.
     * @throws ContainerException if the container fails.
     * @see #rollback()
     */
    public void commit() throws ContainerException;
    
    /**
     * Restores container's state loading the last saved state
     * from the resource.
     * @throws ContainerException if the container fails.
     * @see #commit()
     */
    public void rollback() throws ContainerException;
    
    /**
     * @param name a local name
     * @param domain a domain
     * @return <code>Sort</code> object with the specified local name and domain
     */
    public Sort getSort(String name, Domain domain);
    
    /**
     * Returns array of all domains in the container.
     * @return array of all domains in the container.
     */
    public Domain[] getDomains();
    
    /**
     * Returns array of domains in the container.
     * @param filter filter the domains have to satisfy
     * @return array of domains in the container.
     */
    public Domain[] getDomains(DomainFilter filter);
    
    /**
     * Releases resources allocated by this container if possible.
     */
    public void close();
}
