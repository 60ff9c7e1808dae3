/*
 * Serializable pair of a type name and its list of SkuProperty entries. Both are given to the
 * constructor and can be replaced through setters, and the list reference is stored as passed.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.List;

public class SkuType implements Serializable{

	private static final long serialVersionUID = 1L;
	private String TypeName;
	private List<SkuProperty> SkuProperties;
	
	public SkuType(String typeName, List<SkuProperty> skuProperties){
		this.TypeName = typeName;
		this.SkuProperties = skuProperties;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public List<SkuProperty> getSkuProperties() {
		return SkuProperties;
	}

	public void setSkuProperties(List<SkuProperty> skuProperties) {
		SkuProperties = skuProperties;
	}
	
}
