/*
 * Builds a new PlaantContainer from the stored naming properties on every createContainer call.
 * Only the Properties are kept, which lets the factory be serialized, and a NamingException while
 * building a container is rethrown as a ContainerException.
 */
package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.ContainerFactory;
import com.ixnovia.plaant.sync.impl.plaant.PlaantContainer;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.NamingException;

public class PlaantContainerFactory implements ContainerFactory, Serializable {
	private static final long serialVersionUID = 4401231201183279401L;

	private final Properties ctxProps;

	public PlaantContainerFactory(Properties ctxProps) {
		this.ctxProps = ctxProps;
	}

	public Container createContainer() throws ContainerException {
		try {
			return new PlaantContainer(ctxProps);
		} catch (NamingException e) {
			throw new ContainerException(e);
		}
	}
}
