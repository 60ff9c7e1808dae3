/*
 * Serializable description of one property value: PropId and PropertieName come from the
 * constructor, while picture, thumbnail and image sets stay null until set. It has only accessors,
 * with no validation.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.List;

public class SkuProperty implements Serializable{

	private static final long serialVersionUID = 1L;
	private String PropId;
	private String PropertieName;
	
	private String Picture;
	private String Thumbnail;
	/**
	 * The field shares its name with its element type ImageSets; in expressions the name resolves
	 * to the field, as in the setter's this.ImageSets.
	 */
	private List<ImageSets> ImageSets;
	
	
	public SkuProperty(String propId, String propertieName){
		this.PropId = propId;
		this.PropertieName = propertieName;
	}


	public List<ImageSets> getImageSets() {
		return ImageSets;
	}


	public void setImageSets(List<ImageSets> imageSets) {
		this.ImageSets = imageSets;
	}


	public String getPropId() {
		return PropId;
	}


	public void setPropId(String propId) {
		PropId = propId;
	}


	public String getPropertieName() {
		return PropertieName;
	}


	public void setPropertieName(String propertieName) {
		PropertieName = propertieName;
	}


	public String getPicture() {
		return Picture;
	}


	public void setPicture(String picture) {
		Picture = picture;
	}


	public String getThumbnail() {
		return Thumbnail;
	}


	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}
	
}
