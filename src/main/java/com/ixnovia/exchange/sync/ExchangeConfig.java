/*
 * Supplies the annotation store for each field and record, and the query engine.
 */
package com.ixnovia.exchange.sync;

import com.ixnovia.metadata.Annotated;

public interface ExchangeConfig {
	Annotated getAnnotated(ExchangeAbstractField pojo);
	Annotated getAnnotated(ExchangeRecord pojo);
	ExchangeQueryEngine getQueryEngine();
}
