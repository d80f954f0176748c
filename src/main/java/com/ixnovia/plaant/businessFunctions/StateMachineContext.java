package com.ixnovia.plaant.businessFunctions;

/**
 * the context for business functionality that works only on the server side.
 */
public interface StateMachineContext extends ServerSideContext {

}
