/*
 * Checked exception that carries the name of a principal that already exists.
 */
package com.ixnovia.plaant.prefs;

public class PrincipalAlreadyExistsException extends Exception {
    private String princ;
    public PrincipalAlreadyExistsException(String pname){
        princ = pname;
    }

    public String getPrincipalName(){
        return princ;
    }
}
