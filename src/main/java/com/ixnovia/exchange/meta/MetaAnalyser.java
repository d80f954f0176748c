/*
 * Walks domains, unique keys and records and adds to the owning ContainerMeta any record or field
 * meta it does not yet have. Keys and records go through a FieldVisitor that creates missing
 * FieldMetas, analysing the referenced domain first for reference, table and composite fields.
 * Every added domain and field is also logged in a ChainLink per domain name, so the chains hold
 * what was added since construction or the last reset; callers read them through chainLinks,
 * getChainLink and hasField.
 */
package com.ixnovia.exchange.meta;

import com.ixnovia.exchange.DatatypeConverterManager;
import com.ixnovia.exchange.uitls.Debug;
import com.ixnovia.plaant.sync.BinaryField;
import com.ixnovia.plaant.sync.CompositeField;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.Field;
import com.ixnovia.plaant.sync.FieldArray;
import com.ixnovia.plaant.sync.FieldVisitor;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.plaant.sync.ReferenceField;
import com.ixnovia.plaant.sync.SimpleField;
import com.ixnovia.plaant.sync.TableField;
import com.ixnovia.plaant.sync.UniqueKey;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class MetaAnalyser {
    /**
     * Inner-class visitor sharing this analyser's container and chains.
     */
    private final FieldAnalyser fieldAnalyser = new FieldAnalyser();
	private final ContainerMeta container;
	/**
	 * Null until something is added and again after reset; isEmpty, getChainLink and chainLinks
	 * all test for that null.
	 */
	private LinkedHashMap<String, ChainLink> chains;
	
	MetaAnalyser(ContainerMeta container)
	{
		this.container = container;
	}
	
	public ContainerMeta getContainer()
	{
		return container;
	}
	
	private DatatypeConverterManager getConverterManager()
	{
		return getContainer().getConverterManager();
	}
	
	/**
	 * Registers the domain, with its ancestors, only when the container has no entry;
	 * createRecordMeta then calls back notifyDomainAdded.
	 */
	public void analyse(Domain domain)
	{
		RecordMeta domainMeta = container.getRecordMeta(domain);
		if(domainMeta  == null)
			container.createRecordMeta(domain, this);
	}
	
	/**
	 * The domain is analysed first so the lookup below finds an entry. A negative unique key size
	 * is taken as unset, so only the first key set seen for a domain is stored.
	 */
	private void analyse(FieldArray fields, Set<String> keySet)
	{
		final Domain domain = fields.getDomain();
		analyse(domain);
		
		RecordMeta recordMeta = container.getRecordMeta(domain);
        if ( recordMeta.getUniqueKeySize() < 0 ) {
            recordMeta.setUniqueKeys ( keySet.toArray(new String[keySet.size()]) );
        }
        
        fields.acceptFields(fieldAnalyser, null);
		
		
	}
	
	public void analyse(UniqueKey key)
	{
        Set<String> keySet = UniqueKeySetCreatetor.createUniqueKeySet(key);
        analyse(key, keySet);
	}

	/**
	 * The key goes first with the same key set, so it already stores the unique keys and the
	 * record pass finds them set.
	 */
	public void analyse(Record record)
	{
        UniqueKey key = record.getKey();
        Set<String> keySet = UniqueKeySetCreatetor.createUniqueKeySet(key);
        analyse(key, keySet);
		analyse(record, keySet);
	}	

    /**
     * Called from ContainerMeta.createRecordMeta; a second call for the same name replaces the
     * earlier link and its fields.
     */
    ChainLink notifyDomainAdded(RecordMeta domainMeta)
    {
        ChainLink chain = new ChainLink(domainMeta);
        if(chains == null)
            chains = new LinkedHashMap<String, ChainLink>();
        chains.put(chain.getName(), chain);
        return chain;
    }

    /**
     * A field added to a domain that was in the container before this analysis has no link yet;
     * one is created and marked virtual to tell it from a domain added here.
     */
    private void notifyFieldAdded(RecordMeta domainMeta, FieldMeta fieldMeta)
    { 
        if(chains == null)
            chains = new LinkedHashMap<String, ChainLink>();

        ChainLink chain = chains.get(domainMeta.getName());
        if(chain == null) {
            chain = notifyDomainAdded(domainMeta);
            chain.setVirtual(true);
        }

        chain.add(fieldMeta);
    }

    public void reset() {
        chains = null;
    }
    
    public boolean isEmpty() {
        return chains == null;
    }

    public ChainLink getChainLink(String domainName) {
        return chains == null ? null : chains.get(domainName);
    }
    
    public Iterable<ChainLink> chainLinks() {
        // Null rather than an empty collection when nothing was recorded.
        return chains == null ? null : chains.values() ;
    }
    
    public boolean hasField(String domainName, String fieldName) {
        if(!isEmpty()) {
            ChainLink chainLink = getChainLink(domainName);
            if(chainLink != null) {
                return chainLink.hasField(fieldName);
            }
        }
        return false;
    }    
    
    public String toString() {
        if (isEmpty())
            return "MetaAnalyser: <empty>";
        
        StringBuffer sb = new StringBuffer();
        for (ChainLink chainLink: chainLinks()) {
            sb.append(chainLink);
            sb.append("\n");
        }
        return sb.toString();
    }

    public static class ChainLink
    {
        private boolean isVirtual;
        private String name;
        private String parent;
        /**
         * Created on first add, so getFields returns null for a link with no new fields; the set
         * drops duplicate names.
         */
        private LinkedHashSet<String> fields;

        public ChainLink(RecordMeta meta)
        {
            this.name = meta.getName();
            this.parent = meta.getParent();
        }

        void setVirtual(boolean isVirtual)
        {
            this.isVirtual = isVirtual;
        }

        public boolean isVirtual()
        {
            return isVirtual;
        }

        public void add(FieldMeta meta)
        {
            if(fields == null)
                fields = new LinkedHashSet<String>();
            fields.add(meta.getName());
        }
        
        public String getName() {
            return name;
        }
        
        public String getParent() {
            return parent;
        }
        
        public Iterable<String> getFields() {
            return fields ; 
        }
        
        public boolean hasField(String fieldName) {
            return fields != null && fields.contains(fieldName);
        }
        
        public String toString() {
            StringBuffer sb = new StringBuffer();

            sb.append(getName());
            
            String parent = getParent();
            if (parent != null) {
                sb.append("[");
                sb.append(parent);
                sb.append("]");
            }
            
            Iterable<String> fields = getFields();
            if (fields != null) {
                sb.append("{");
                boolean first = true;
                for (String field: fields) {
                    sb.append(", ");
                    sb.append(field);
                    first = false;
                }
                sb.append("}");
            }
            return sb.toString();
        }
    }

	class FieldAnalyser implements FieldVisitor
	{
        private RecordMeta getDomainMeta(Field field)
        {
            final Domain domain = field.getDomain();
            return container.getRecordMeta(domain);
        }
        
        private void initializeField(Field field, RecordMeta domainMeta)
        {
            final FieldMeta fieldMeta = FieldMeta.createFieldMeta(getConverterManager(), field);
            domainMeta.addFieldMeta(fieldMeta);
            notifyFieldAdded(domainMeta, fieldMeta);
        }
        
        /**
         * A missing domain meta is registered on the spot, and a diagnostic with a stack trace is
         * printed before the field is handled anyway.
         */
        private void analyzeField(Field field)
        {
            RecordMeta domainMeta = getDomainMeta(field);
            
            if(domainMeta == null)
            {
            	Domain domain = field.getDomain();
            	analyse(domain);
            	domainMeta = getDomainMeta(field);
                System.err.println("!!! domain=" + domain + " field=" + field.getLocalName());
                Thread.dumpStack();
                Debug.mark("<!-- ERROR -->");
            }
            
            String localName = field.getLocalName();
            // Only declared fields are checked, so a field also declared in a parent is still
            // added here; a known field is skipped, so repeated analysis logs nothing new.
            FieldMeta fieldMeta = domainMeta.getDeclaredFieldMeta(localName);
            if(fieldMeta == null)
            {
                initializeField(field, domainMeta);
            }
        }

		public Object visit(SimpleField field, Object data) {
			analyzeField(field);
			return data;
		}

		/**
		 * The referenced domain is registered before the field itself, so its meta exists for
		 * later lookups through this field.
		 */
		public Object visit(ReferenceField field, Object data) {
			Domain referencedDomain = field.getReferencedDomain();
			analyse(referencedDomain);
			analyzeField(field);
			return data;
		}

		public Object visit(TableField field, Object data) {
			Domain referencedDomain = field.getReferencedDomain();
			analyse(referencedDomain);
			analyzeField(field);
			return data;
		}

		public Object visit(CompositeField field, Object data) {
			Domain referencedDomain = field.getReferencedDomain();
			analyse(referencedDomain);
			analyzeField(field);
			return data;
		}

		public Object visit(BinaryField field, Object data) {
			analyzeField(field);
			return data;
		}
	}
}
