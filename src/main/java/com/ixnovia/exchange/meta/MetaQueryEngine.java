/*
 * Keeps exchange records in memory, keyed by their unique keys, over a ContainerMeta. Constructors
 * turn a schema into meta and wrap the meta in a MetaToExchangeHelper, which builds records and
 * keys; createRecord then attaches the one shared config and stores the record, so each record
 * made here can be fetched with getRecord and removed by key.
 */
package com.ixnovia.exchange.meta;

import com.ixnovia.exchange.schema.Schema2MetaConverter;
import com.ixnovia.exchange.sync.ExchangeAbstractField;
import com.ixnovia.exchange.sync.ExchangeConfig;
import com.ixnovia.exchange.sync.ExchangeQueryEngine;
import com.ixnovia.exchange.sync.ExchangeRecord;
import com.ixnovia.exchange.sync.ExchangeUniqueKey;
import com.ixnovia.exchange.sync.NoAnnotations;
import com.ixnovia.metadata.Annotated;
import com.ixnovia.plaant.sync.Domain;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.UniqueKeyMap;
import com.ixnovia.plaant.sync.schema.ContainerSchema;

import java.io.Serializable;

public class MetaQueryEngine implements ExchangeQueryEngine, Serializable {
	
	private static final long serialVersionUID = -1295698831861288310L;

	private MetaToExchangeHelper helper;
	
	/**
	 * Entries are stored under the key each record reports at insertion time.
	 */
	private UniqueKeyMap<ExchangeRecord> records;
	
	/**
	 * One instance shared by all records created here; it reports no annotations and points back
	 * to this engine.
	 */
	private RecordConfig config;
	
	public MetaQueryEngine ( ContainerSchema schema ){
		this( Schema2MetaConverter.createMeta(schema));
	}
	
	public MetaQueryEngine (ContainerMeta meta ) {
		this( new MetaToExchangeHelper (meta ));
	}
	
	public MetaQueryEngine (MetaToExchangeHelper helper) {
		records = new UniqueKeyMap<ExchangeRecord>();
		config = new RecordConfig();
		this.helper = helper;
	}
	
	public Domain[] getDomains() {
		return helper.getDomains();
	}

	@Override
	public void insertRecord(ExchangeRecord record) {
		records.put(record.getKey(),record);
	}

	@Override
	public ExchangeRecord getRecord(UniqueKey uniqueKey) {
		return records.get(uniqueKey);
	}

	@Override
	public void removeRecord(UniqueKey key) {
		records.remove(key);
	}

	public ExchangeRecord createRecord(Domain domain) {
		return createRecord(domain.getQName());
	}
	
	/**
	 * The record is stored right after the helper builds it, under whatever key it carries at that
	 * moment.
	 */
	@Override
	public ExchangeRecord createRecord(String domain) {
		ExchangeRecord record = helper.createRecord(domain);
		record.setConfig(config);
		insertRecord(record);
		return record;
	}

	public ExchangeUniqueKey createKey(String domain) {
		return helper.createKey(domain);
	}
	
	public ExchangeUniqueKey createKey(Domain domain) {
		return createKey(domain.getQName());
	}
	
	/**
	 * Non-static so getQueryEngine can return the enclosing engine.
	 */
	private class RecordConfig implements ExchangeConfig {
		public Annotated getAnnotated(ExchangeAbstractField field)
		{
			return NoAnnotations.INSTANCE;
		}
		
		public Annotated getAnnotated(ExchangeRecord record)
		{
			return NoAnnotations.INSTANCE;
		}
		
		public ExchangeQueryEngine getQueryEngine()
		{
			return MetaQueryEngine.this;
		}
	}
}
