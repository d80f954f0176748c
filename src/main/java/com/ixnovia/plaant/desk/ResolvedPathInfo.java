package com.ixnovia.plaant.desk;

/**
 *Pomocný datový typ obsahující podoby jednoho elementu v generované cestě.
 */
class ResolvedPathInfo
{
    /** Reference descriptor. */
	EntityDescriptor descriptor;
    
	/** Alias name of reference. */
	String alias;
	/**
	 * One path element: the entity descriptor and the alias it goes by.
	 */
	ResolvedPathInfo(EntityDescriptor descriptor, String alias)
	{
		this.descriptor = descriptor;
		this.alias = alias;
	}
}
