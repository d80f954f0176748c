/*
 * Marker subtype of Field that declares no methods of its own.
 */
package com.ixnovia.plaant.sync;

public interface AbstractReferenceField extends Field {}
