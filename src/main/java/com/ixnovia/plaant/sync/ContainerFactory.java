package com.ixnovia.plaant.sync;

/**
 * Factory for creating containers containing <code>Record</code> objects.
 */
public interface ContainerFactory {
    
    /**
     * Creates an empty container.
     * @return new container
     * @throws ContainerException if the container cannot be created
     */
    public Container createContainer() throws ContainerException;
}
