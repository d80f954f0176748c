package com.ixnovia._5key.model;

import java.io.Serializable;

/**
 * A saved state (memento) or a recorded page of a process.
 */
public class Memento implements Serializable {
	private String id;
	private String name;

	public Memento(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
