/*
 * Checked exception for a conflicting metadata change, thrown by FieldMeta.check on a kind
 * mismatch.
 */
package com.ixnovia.exchange.meta;

public class MetaChangeException extends Exception
{
	private static final long serialVersionUID = 7245398325761032274L;

	public MetaChangeException(String message)
	{
		super(message);
	}
}
