package com.tobesoft.xplatform.data;

import java.io.Serializable;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: a named value.
 */
public class Variable implements Serializable {
	private final String name;
	private final Object value;

	public Variable(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getString() {
		return value == null ? null : value.toString();
	}
}
