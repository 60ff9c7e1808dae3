/*
 * Serializable category with a long id and a name, both read only through getters.
 */
package com.selratec.app.model;

import java.io.Serializable;

public class CategoryItem implements Serializable {

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
