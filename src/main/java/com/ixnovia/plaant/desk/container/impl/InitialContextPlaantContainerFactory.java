package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.ContainerFactory;
import com.ixnovia.plaant.sync.impl.plaant.PlaantContainer;

import java.io.Serializable;

import javax.naming.InitialContext;

/**
 * Every createContainer call builds a new PlaantContainer on the same InitialContext.
 */
public class InitialContextPlaantContainerFactory implements ContainerFactory,
		Serializable {
	private static final long serialVersionUID = -6351302638565216181L;

	private final InitialContext ctx;

	public InitialContextPlaantContainerFactory(InitialContext ctxProps) {
		ctx = ctxProps;
	}

	public Container createContainer() throws ContainerException {
		return new PlaantContainer(ctx);
	}
}
