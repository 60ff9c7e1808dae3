package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

public class ImageSets implements Serializable {

	/**
	 * Thumbnail and large images are independent; neither getter falls back to the other when one
	 * is null.
	 */
	private String ThumbnailImage;

	private String LargeImage;

	/**
	 * @return the largeImage
	 */
	public String getLargeImage() {
		return LargeImage;
	}

	/**
	 * @param largeImage
	 *            the largeImage to set
	 */
	public void setLargeImage(String largeImage) {
		LargeImage = largeImage;
	}

	/**
	 * @return the thumbnailImage
	 */
	public String getThumbnailImage() {
		return ThumbnailImage;
	}

	/**
	 * @param thumbnailImage
	 *            the thumbnailImage to set
	 */
	public void setThumbnailImage(String thumbnailImage) {
		ThumbnailImage = thumbnailImage;
	}
}
