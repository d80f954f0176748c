/*
 * Keeps a named registry of RecordMeta entries keyed by domain qualified name, in insertion order,
 * and answers lookups that climb each record's parent name. Entries come from addRecordMeta, which
 * merges with an existing entry of the same name, or from createRecordMeta, driven by a
 * MetaAnalyser from createMetaAnalyzer, which registers a domain's ancestors first and reports
 * each new entry back to that analyser.
 */
package com.ixnovia.exchange.meta;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.plaant.sync.Domain;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ContainerMeta implements Serializable, Iterable<RecordMeta>
{
	private static final long serialVersionUID = -8436634131752711747L;
	private String name;
	/**
	 * Keyed by RecordMeta name; re-putting an existing key keeps its original position in
	 * iteration order.
	 */
	private final LinkedHashMap<String, RecordMeta> map;
	
	public ContainerMeta()
	{
		this("noname");
	}

	public ContainerMeta(String name)
	{
		this.name = name;
		this.map = new LinkedHashMap<String, RecordMeta>();
	}

    /**
     * Gets the default converter manager.
     */
    public DatatypeConverterManager getConverterManager() {
    	return DatatypeConverterManager.getDefault();
    }

	public void clear()
	{
		this.map.clear();
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * If an entry of the same name exists it is passed to merge on the incoming one, and a
	 * MetaChangeException is rethrown unchecked before the map changes; otherwise, or after
	 * merging, the incoming object replaces the stored one and is returned.
	 */
	public RecordMeta addRecordMeta(RecordMeta changes)
	{
		final RecordMeta meta = map.get(changes.getName());
		if(meta != null)
			try { changes.merge(meta); }catch(MetaChangeException e){throw new RuntimeException(e);};
		map.put(changes.getName(), changes);
		return changes;
	}
	
	public RecordMeta addRecordMeta(String parent, String name)
	{
		return addRecordMeta(new RecordMeta(parent, name));
	}
	
	public RecordMeta getRecordMeta(String domainName)
	{
		return map.get(domainName);
	}
	
	public RecordMeta getRecordMeta(Domain domain)
	{
		return getRecordMeta(domain.getQName());
	}
	
	/**
	 * Requires domainName to be registered. With B whose parent is A and field f declared only in
	 * A, asking for (B, f) recurses to A and returns A's meta; null when no record in the chain
	 * declares it.
	 */
	public RecordMeta getDeclaringRecordMeta(String domainName, String fieldName)
	{
		final RecordMeta recordMeta = getRecordMeta(domainName);
		final FieldMeta fieldMeta = recordMeta.getDeclaredFieldMeta(fieldName);
		if(fieldMeta != null)
			return recordMeta;
		
		String parent = recordMeta.getParent();
		if(parent != null)
			return getDeclaringRecordMeta(parent, fieldName);
		
		return null;
	}
	
	/**
	 * Same parent walk, but returns the FieldMeta, so a declaration nearer the asked domain wins
	 * over an ancestor's.
	 */
	public FieldMeta getFieldMeta(String domainName, String fieldName)
	{
		final RecordMeta recordMeta = getRecordMeta(domainName);
		final FieldMeta fieldMeta = recordMeta.getDeclaredFieldMeta(fieldName);
		if(fieldMeta != null)
			return fieldMeta;
		
		String superDomain = recordMeta.getParent();
		if(superDomain != null)
			return getFieldMeta(superDomain, fieldName);
		
		return null;
	}
	
	private RecordMeta getParentRecordMeta(Domain domain, MetaAnalyser changes)
	{
		Domain parentDomain = domain.getRootDomain();
		if(parentDomain != null)
		{
			RecordMeta parentMeta  = getRecordMeta(parentDomain);
			if(parentMeta  == null)
			{
				parentMeta = createRecordMeta(parentDomain, changes);
			}
			return parentMeta;
		}
		
		return null;
	}
	
	/**
	 * Ancestors are put into the map and reported to changes before this domain, so iteration
	 * lists parents ahead of children; no check for an existing entry is made here, analyse does
	 * that first.
	 */
	RecordMeta createRecordMeta(Domain domain, MetaAnalyser changes)
	{
		// create domain meta
			
		RecordMeta parentMeta  = getParentRecordMeta(domain, changes);
		String parent = parentMeta == null ? null : parentMeta.getName();
		String name = domain.getQName();
		RecordMeta domainMeta = new RecordMeta(parent, name);
		map.put(domain.getQName(), domainMeta);
		
		changes.notifyDomainAdded(domainMeta);
		
		return domainMeta;
		
	}
	
	public MetaAnalyser createMetaAnalyzer()
	{
		return new MetaAnalyser(this);
	}

	public Iterator<RecordMeta> iterator()
	{
		return map.values().iterator();
	}
	
	/**
	 * Returns boolean value indicating if record of given domain is instance of
	 * given
	 * domain or is instance of inherited domain.
	 */
	public boolean isInstanceOf(RecordMeta recordMeta, String domainName) {
		// A null recordMeta, or a parent name with no registered entry, ends the walk with false.
		while (recordMeta != null) {
			if (domainName.equals(recordMeta.getName()))
				return true;
			String parent = recordMeta.getParent();
			recordMeta = parent == null ? null : getRecordMeta(parent);
		}
		return false;
	}    

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(hashCode());
		sb.append("@");
		sb.append(getName());
		sb.append(" {\n");
		
		for(RecordMeta r : this){
			sb.append("  ");
			sb.append(r);
			sb.append("\n");
		}
		
		sb.append("}");
		return sb.toString();
	}
}
