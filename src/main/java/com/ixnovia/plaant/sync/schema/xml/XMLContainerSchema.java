/*
 * Container schema that can build a query engine from XML metadata read from an InputSource.
 */
package com.ixnovia.plaant.sync.schema.xml;

import com.ixnovia.plaant.sync.schema.ContainerSchema;

import org.xml.sax.InputSource;

public interface XMLContainerSchema extends ContainerSchema {

	public QueryEngine createQueryEngine(InputSource xmlMetadata);

}
