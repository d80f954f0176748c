/*
 * Holds a module's id, name and processes, fixed at construction; ApplicationBean sorts modules by
 * this name for a locale.
 */
package com.ixnovia._5key.model;

import java.io.Serializable;

/**
 * An application module grouping processes.
 */
public class Module implements Serializable {
	private String id;
	private String name;
	private Process[] processes;

	public Module(String id, String name, Process[] processes) {
		this.id = id;
		this.name = name;
		this.processes = processes;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Gives back the constructor's array itself, not a copy.
	 */
	public Process[] getProcesses() {
		return processes;
	}
}
