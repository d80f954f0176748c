/*
 * Business context that also has transaction calls (commit, which returns an UpdateResult, plus
 * rollback and close), a slot for an arbitrary data object, and settable user credentials.
 */
package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.desk.UpdateResult;
import com.ixnovia.security.UserCredentials;

public interface ExternalContext extends BusinessFunctionContext
{
    public void close();

    public UpdateResult commit();

    public void rollback();

    public void setData(Object data);

    public Object getData();

    /**
     * Gets UserCredentials from current context.
     */
    public UserCredentials getUserCredentials();

    /**
     * Sets UserCredentials.
     */
    public void setUserCredentials(UserCredentials userCredentials);
}
