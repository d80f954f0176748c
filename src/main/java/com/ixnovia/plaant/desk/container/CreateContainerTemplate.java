/*
 * Marker interface with no methods to implement.
 */
package com.ixnovia.plaant.desk.container;

public interface CreateContainerTemplate {
}
