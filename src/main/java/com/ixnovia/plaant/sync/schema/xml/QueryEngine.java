/*
 * Empty interface; XMLContainerSchema.createQueryEngine returns this type.
 */
package com.ixnovia.plaant.sync.schema.xml;

public interface QueryEngine {
}
