package com.ixnovia.marshalling.objects;

/**
 * A function that scripts can call.
 */
public interface Callable {

    Object call(Object[] args) throws RScriptException;
}
