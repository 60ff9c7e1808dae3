/*
 * Serializable bean holding a user's account, device and subscription fields, each read and
 * written through a plain getter and setter with no validation or conversion.
 */
package com.selratec.app.model;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * Kept apart from id; both are primitives, so an unset one reads as 0.
	 */
	private long sixcityId;
	public void setSixcityId(long sixcityId) {
		this.sixcityId = sixcityId;
	}
	
	public long getSixcityId() {
		return sixcityId;
	}

	private long id;
	private String username;
	private String email;
	/**
	 * Credit and the unread notice count are ints that start at 0, and their setters accept any
	 * value, including negatives.
	 */
	private int credit;
	private String avatar_url;
	/**
	 * The created, updated and deleted times are kept as raw strings; nothing here parses, orders
	 * or compares them.
	 */
	private String created_at;
	private String updated_at;
	/**
	 * Stored alongside username and never derived from it here, so the two can differ.
	 */
	private String username_pinyin;
	private String deleted_at;
	private int unread_notices_count;
	private String source_type;
	/**
	 * state and source_type are free strings; no set of allowed values is enforced.
	 */
	private String state;
	/**
	 * The device is described twice, by a numeric id and by a uuid string, and nothing here keeps
	 * the two in step.
	 */
	private long device_id;
	private String device_uuid;
	private String device_os_type;
	/**
	 * Both subscription flags start false until a setter is called.
	 */
	private boolean subscribe_best_price;
	private boolean subscribe_notice;
	/**
	 * Stored as given and returned unchanged by its getter.
	 */
	private String authorize_token;
	
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public long getDevice_id() {
		return device_id;
	}
	public void setDevice_id(long device_id) {
		this.device_id = device_id;
	}
	public String getDevice_uuid() {
		return device_uuid;
	}
	public void setDevice_uuid(String device_uuid) {
		this.device_uuid = device_uuid;
	}
	public String getDevice_os_type() {
		return device_os_type;
	}
	public void setDevice_os_type(String device_os_type) {
		this.device_os_type = device_os_type;
	}
	public boolean isSubscribe_best_price() {
		return subscribe_best_price;
	}
	public void setSubscribe_best_price(boolean subscribe_best_price) {
		this.subscribe_best_price = subscribe_best_price;
	}
	public boolean isSubscribe_notice() {
		return subscribe_notice;
	}
	public void setSubscribe_notice(boolean subscribe_notice) {
		this.subscribe_notice = subscribe_notice;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	public String getUsername_pinyin() {
		return username_pinyin;
	}
	public void setUsername_pinyin(String username_pinyin) {
		this.username_pinyin = username_pinyin;
	}
	public String getDeleted_at() {
		return deleted_at;
	}
	public void setDeleted_at(String deleted_at) {
		this.deleted_at = deleted_at;
	}
	public int getUnread_notices_count() {
		return unread_notices_count;
	}
	public void setUnread_notices_count(int unread_notices_count) {
		this.unread_notices_count = unread_notices_count;
	}
	public String getSource_type() {
		return source_type;
	}
	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getAuthorize_token() {
		return authorize_token;
	}
	public void setAuthorize_token(String authorize_token) {
		this.authorize_token = authorize_token;
	}
}
