package com.ixnovia.active;

/**
 * A register of annotation namespaces, known by its id.
 */
public interface NamespaceRegister {
    String getId();
}
