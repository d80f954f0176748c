package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.UniqueKey;

/**
 * Loads, creates, stores and removes records for reference fields.
 */
public interface ExchangeQueryEngine {

	ExchangeRecord getRecord(UniqueKey key);
	void insertRecord(ExchangeRecord record);
	/**
	 * Reference fields pass the qualified name of the referenced domain.
	 */
	ExchangeRecord createRecord(String namespace);
    void removeRecord(UniqueKey key);
}
