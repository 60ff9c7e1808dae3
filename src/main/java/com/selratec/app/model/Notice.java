/*
 * Holds one notice as read-only values: a cover image URL, the text, the creation time, and the id
 * and type of what the notice points to, each returned by its own getter.
 */
package com.selratec.app.model;

import java.io.Serializable;

/**
 * A notice sent to this device; noticeable_id 0 points at nothing.
 */
public class Notice implements Serializable {

	private String cover_url;
	private String content;
	private String created_at;
	private long noticeable_id;
	private String noticeable_type;

	public String getCover_url() {
		return cover_url;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public long getNoticeable_id() {
		return noticeable_id;
	}

	public String getNoticeable_type() {
		return noticeable_type;
	}
}
