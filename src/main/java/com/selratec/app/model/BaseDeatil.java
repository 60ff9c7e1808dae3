/*
 * Serializable record of one deal, experience or discovery: id, texts, links, cover, author data,
 * HTML content, comments and four counters. Every field is private with only a getter, so values
 * are never set through this class's methods.
 */
package com.selratec.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A deal, experience or discovery with its content (HTML) and comments.
 */
public class BaseDeatil implements Serializable {

	private long id;
	private String name;
	private String subtitle;
	private String article_link;
	private String medium_cover;
	private String merchant_name;
	private String published_at;
	private String author;
	private String author_avatar;
	private String content;
	private String purchase_link;
	private String type;
	/**
	 * The getter returns this list object itself, so changes made by a caller show in the
	 * instance.
	 */
	private List<Comment> comments;
	private int agree_count;
	private int disagree_count;
	private int favorites_count;
	/**
	 * The counters are kept separately from the comments list. Nothing here ties comments_count to
	 * comments.size(), and an unset count reads as 0.
	 */
	private int comments_count;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getArticle_link() {
		return article_link;
	}

	public String getMedium_cover() {
		return medium_cover;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getPublished_at() {
		return published_at;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthor_avatar() {
		return author_avatar;
	}

	public String getContent() {
		return content;
	}

	public String getPurchase_link() {
		return purchase_link;
	}

	public String getType() {
		return type;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public int getAgree_count() {
		return agree_count;
	}

	public int getDisagree_count() {
		return disagree_count;
	}

	public int getFavorites_count() {
		return favorites_count;
	}

	public int getComments_count() {
		return comments_count;
	}
}
