package com.ixnovia.plaant.www.admin;

import javax.servlet.http.HttpServletRequest;

/**
 * Action performed by the plaant administration console.
 */
public interface Action
{
    /**
     * Performs an administrative action.
     *
     * @param httpServletRequest
     * @param msgs list in which the action can write messages
     * @return outcome of the action that is passed on to the dispatcher
     *         (may be null).
     */
    public String perform(HttpServletRequest httpServletRequest, Messages msgs) throws ActionException;
}
