/*
 * Holds a process's id, name and description, set at construction; ApplicationBean keys mementos
 * and recorded pages by the id, so processes with equal ids share lists.
 */
package com.ixnovia._5key.model;

import java.io.Serializable;

/**
 * A process of an application module.
 */
public class Process implements Serializable {
	private String id;
	private String name;
	private String description;

	public Process(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
