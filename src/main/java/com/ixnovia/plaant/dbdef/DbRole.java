/*
 * Holds one role's name and read-only flag; two roles are equal when their names match, whatever
 * their flags, and toString yields the name.
 */
package com.ixnovia.plaant.dbdef;

import java.io.Serializable;

/**
 * represents ONE role and whether its access is read only.
 */
public class DbRole implements Serializable {

 private boolean readOnly;
 private String name;
 /**
  * Access levels are bit flags: 0 for none, bit 0 for read-only and bit 1 for access, so both can
  * be combined with OR.
  */
 public static final int NO_ACCESS = 0;
 public static final int READ_ONLY_ACCESS = (1 << 0);
 public static final int CAN_ACCESS = (1 << 1);

 public DbRole(String roleName,boolean readOnly)
 {
    this.name = roleName;
    this.readOnly = readOnly;
 }

 public String getName() {
	return name;
 }

 public void setName(String name) {
	this.name = name;
 }

 public String toString() {
	return name;
 }

 public boolean isReadOnly() {
	return readOnly;
 }

 public void setReadOnly(boolean ro)
 {
        this.readOnly = ro;
 }

 public boolean equals(Object obj) {
	if (obj instanceof DbRole)
	    return obj.toString().equals(this.name);
	return false;
 }

}
