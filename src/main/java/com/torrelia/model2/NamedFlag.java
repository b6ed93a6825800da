/*
 * Pairs a name, fixed in the constructor, with a selection flag that can be changed later.
 */
package com.torrelia.model2;

public class NamedFlag {
	String name;
	boolean selected;

	public NamedFlag(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
