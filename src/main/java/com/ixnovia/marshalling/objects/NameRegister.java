package com.ixnovia.marshalling.objects;

/**
 * Names that scripts can read and write.
 */
public interface NameRegister {

    Object get(String name) throws NameRegisterException;

    boolean has(String name);

    void update(String name, Object value) throws NameRegisterException;
}
