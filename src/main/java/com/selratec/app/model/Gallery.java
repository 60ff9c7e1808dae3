package com.selratec.app.model;

import java.io.Serializable;

/**
 * A banner page; article_id is a string that may not be a number.
 */
public class Gallery implements Serializable {

	private String image;
	private String title;
	private String url;
	private String article_type;
	private String article_id;

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getArticle_type() {
		return article_type;
	}

	public String getArticle_id() {
		return article_id;
	}
}
