/*
 * A JAAS callback handler whose handle method does nothing, leaving every callback unfilled and
 * throwing no exception.
 */
package com.ixnovia.plaant.swing;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

public class SimpleCallbackHandler
implements CallbackHandler
{
    public void handle(Callback[] callbacks)
    throws IOException, UnsupportedCallbackException
    {
    }
}
