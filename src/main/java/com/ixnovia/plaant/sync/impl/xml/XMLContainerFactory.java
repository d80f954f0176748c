package com.ixnovia.plaant.sync.impl.xml;

import com.ixnovia.plaant.sync.Container;
import com.ixnovia.plaant.sync.ContainerException;
import com.ixnovia.plaant.sync.ContainerFactory;
import com.ixnovia.security.impl.NoSuchRoleException;
import com.ixnovia.security.impl.NoSuchUserException;

import java.io.IOException;

import org.dom4j.DocumentException;

/**
 * Factory that holds the logic to create a XML container "instance".
 *
 */
public class XMLContainerFactory implements ContainerFactory {
	
	/**
	 * Every container this factory creates shares this one configuration object.
	 */
	private final XMLPoolConfiguration config;
	
	/**
	 * Create one with a config.
	 * 
	 * @param config
	 */
	public XMLContainerFactory(XMLPoolConfiguration config) {
		this.config = config;
	}
	
	/**
	 * Create one with the default config.
	 * 
	 */
	public XMLContainerFactory() {
		// The default configuration captures the repository's current folder when the factory is
		// built, not when containers are created.
		this.config = XMLPoolConfiguration.newDefault();
	}
	
	/**
	 * @see com.ixnovia.plaant.sync.ContainerFactory#createContainer()
	 */
	public Container createContainer() {
		// Each call builds a new container; its checked exceptions are rethrown unchecked.
		try {
			return new XMLContainer(config);
		} catch (NoSuchRoleException e) {
			throw new RuntimeException(e);
		} catch (NoSuchUserException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		} catch (ContainerException e) {
			throw new RuntimeException(e);
		}
	}

}
