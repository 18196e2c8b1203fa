package com.telletor.telletor;

/**
 * One row of the sliding menu: its icon and its title.
 */
public class ArrayMenu {

	int icon;
	String name;

	public ArrayMenu(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}
}
