/*
 * Serializable, getter-only row record for a deal, experience or discovery list. Unset text fields
 * read as null and unset counters as 0. It holds the image and merchant data but no content or
 * comments, which the detail record carries.
 */
package com.selratec.app.model;

import java.io.Serializable;

/**
 * One row of a deal, experience or discovery list.
 */
public class BaseItem implements Serializable {

	private long id;
	private String image;
	private String name;
	private String subtitle;
	private String type;
	private String merchant_name;
	private String author;
	private String published_at;
	private int agree_count;
	private int disagree_count;
	private int comments_count;

	public long getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getType() {
		return type;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublished_at() {
		return published_at;
	}

	public int getAgree_count() {
		return agree_count;
	}

	public int getDisagree_count() {
		return disagree_count;
	}

	public int getComments_count() {
		return comments_count;
	}
}
