package com.selratec.app.model;

import java.io.Serializable;

/**
 * A registered device. Its id goes into URLs and becomes the push alias.
 */
public class Device implements Serializable {

	private long id;

	public long getId() {
		return id;
	}
}
