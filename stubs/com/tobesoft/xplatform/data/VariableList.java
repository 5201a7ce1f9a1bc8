package com.tobesoft.xplatform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: the variables in the order added.
 */
public class VariableList implements Serializable {
	private final List<Variable> variables = new ArrayList<Variable>();

	public void add(String name, Object value) {
		variables.add(new Variable(name, value));
	}

	public Variable get(int index) {
		return variables.get(index);
	}

	/** Returns null when no variable has that name. */
	public String getString(String name) {
		for (Variable variable : variables) {
			if (variable.getName().equals(name))
				return variable.getString();
		}
		return null;
	}

	public void remove(String name) {
		for (int i = variables.size() - 1; i >= 0; i--) {
			if (variables.get(i).getName().equals(name))
				variables.remove(i);
		}
	}

	public int size() {
		return variables.size();
	}
}
