/*
 * Caches UniqueKey to PlaantUniqueKey mappings, matching keys by HashCodeEqualsArbiter's
 * field-array hash and equality instead of UniqueKey's own equals and hashCode.
 */
package com.ixnovia.exchange;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.sync.HashCodeEqualsArbiter;
import com.ixnovia.plaant.sync.UniqueKey;

public class LastUsedKeys extends LastUsedCache<UniqueKey, PlaantUniqueKey> {
	@Override
	protected int keyHashCode(UniqueKey key) {
		return HashCodeEqualsArbiter.fieldArrayHashCode( key );
	}
	@Override
	protected boolean keyEquals(UniqueKey key1, UniqueKey key2) {
		return HashCodeEqualsArbiter.fieldArraysAreEqual(key1, key2);
	}
}
