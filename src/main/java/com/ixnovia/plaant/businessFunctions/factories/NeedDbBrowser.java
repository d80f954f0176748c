/*
 * Marks a factory that must be given a DbBrowser before use.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.plaant.DbBrowser;

public interface NeedDbBrowser {
   
   void setDbBrowser(DbBrowser dbBrowser);
}
