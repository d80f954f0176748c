/*
 * Wraps an HTTP servlet request together with the action it names.
 */
package com.ixnovia.plaant.www;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * The request wrapper.
 */

public interface RequestEvent extends Serializable {
  HttpServletRequest getRequest();

  String getAction();
}
