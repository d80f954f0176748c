package com.ixnovia.plaant.desk.container.impl;

import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.ContainerFactory;
import com.ixnovia.plaant.sync.impl.plaant.PlaantContainer;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Every createContainer call builds a new PlaantContainer on the same InitialContext. The context
 * itself is not serializable: its environment is written instead, and a factory read back builds
 * a new InitialContext from it.
 */
public class InitialContextPlaantContainerFactory implements ContainerFactory,
		Serializable {
	private static final long serialVersionUID = -6351302638565216181L;

	private transient InitialContext ctx;

	public InitialContextPlaantContainerFactory(InitialContext ctxProps) {
		ctx = ctxProps;
	}

	public Container createContainer() throws ContainerException {
		return new PlaantContainer(ctx);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		try {
			out.writeObject(ctx.getEnvironment());
		} catch (NamingException e) {
			throw new NotSerializableException(e.toString());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			ctx = new InitialContext((Hashtable) in.readObject());
		} catch (NamingException e) {
			throw new InvalidObjectException(e.toString());
		}
	}
}
