/*
 * Subclass of EntityImplInternal that adds no members of its own.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.plaant.desk.EntityImplInternal;

public class ApplAdminEntity extends EntityImplInternal {

}
