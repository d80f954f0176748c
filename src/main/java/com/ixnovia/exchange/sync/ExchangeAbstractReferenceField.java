/*
 * Adds the referenced domain, read from the sync info, and the query engine, taken from the
 * field's config or the default config when none was given.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.plaant.sync.Domain;

public abstract class ExchangeAbstractReferenceField extends ExchangeAbstractField {
	public ExchangeAbstractReferenceField(ExchangeConfig config, FieldSyncInfo schema) {
		super(config,schema);
	}

	public final Domain getReferencedDomain() {
		return getInfo().getReferencedDomain();
	}

	/**
	 * @return Returns the query engine.
	 */
	protected ExchangeQueryEngine getQueryEngine() {
		ExchangeConfig config = getConfig();
		return config.getQueryEngine();
	}
}
