/*
 * Holds one place record with an id, a parent id and a list of child records, so records can nest
 * into a tree.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;

/**
 * 类说明: 城市实体类
 * 
 * 
 */
public class City implements Serializable {

	private String Name;

	/**
	 * Only stored here; nothing in this class ties it to Children.
	 */
	private int ParentId;

	private int Type;

	private String Zip;

	private List<City> Children;

	private int Id;

	private String CreateTime;

	private String UpdateTime;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getParentId() {
		return ParentId;
	}

	public void setParentId(int parentId) {
		ParentId = parentId;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getZip() {
		return Zip;
	}

	public void setZip(String zip) {
		Zip = zip;
	}

	/**
	 * Returns a fresh ArrayList when the list is empty, so additions to the result don't reach
	 * this record; use setChildren to store children.
	 */
	public List<City> getChildren() {
		return CollectionUtils.isEmpty(Children) ? new ArrayList<City>() : Children;
	}

	public void setChildren(List<City> Children) {
		this.Children = Children;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
}
