/*
 * Holds the floor number, author name and text of the comment that a reply answers, each read
 * through its own getter.
 */
package com.selratec.app.model;

import java.io.Serializable;

/**
 * The comment that a reply answers.
 */
public class CommentParent implements Serializable {

	private int floor;
	private String username;
	private String content;

	public int getFloor() {
		return floor;
	}

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}
}
