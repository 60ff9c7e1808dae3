package com.selratec.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A comment with its floor. parent is null for a top-level comment.
 */
public class Comment implements Serializable {

	private String cover_url;
	private String username;
	private int floor;
	private String created_at;
	private String content;
	private String commentable_type;
	private CommentParent parent;

	public String getCover_url() {
		return cover_url;
	}

	public String getUsername() {
		return username;
	}

	public int getFloor() {
		return floor;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getContent() {
		return content;
	}

	public String getCommentable_type() {
		return commentable_type;
	}

	public CommentParent getParent() {
		return parent;
	}

	/** The @names in the content, quoted for use as highlight patterns. */
	public List<String> getOtherUserName() {
		List<String> names = new ArrayList<String>();
		if (content != null) {
			Matcher matcher = Pattern.compile("@[^\\s@:：<]+").matcher(content);
			while (matcher.find()) {
				names.add(Pattern.quote(matcher.group()));
			}
		}
		return names;
	}
}
