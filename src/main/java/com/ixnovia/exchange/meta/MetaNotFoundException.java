/*
 * Unchecked exception that carries only a message.
 */
package com.ixnovia.exchange.meta;

public class MetaNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 5628988808249898464L;

	public MetaNotFoundException(String message) {
		super(message);
	}
}
