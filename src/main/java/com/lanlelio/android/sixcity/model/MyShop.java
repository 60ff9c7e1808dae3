package com.lanlelio.android.sixcity.model;

import java.io.Serializable;

/**
 * 类说明: 商店实体类
 * 
 * 
 */
public class MyShop implements Serializable {

	/**
	 * Every setter stores its value as given, with no checks; Score has no range limit here.
	 */
	private int Score;

	private String Instruction;

	private String Logo;

	private String Name;

	/**
	 * ShopId is a String, unlike the int ids on other models, so compare it with equals rather
	 * than ==.
	 */
	private String ShopId;

	private String Url;

	/**
	 * @return the score
	 */
	public int getScore() {
		return Score;
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore(int score) {
		this.Score = score;
	}

	/**
	 * @return the instruction
	 */
	public String getInstruction() {
		return Instruction;
	}

	/**
	 * @param instruction
	 *            the instruction to set
	 */
	public void setInstruction(String instruction) {
		this.Instruction = instruction;
	}

	/**
	 * @return the logo
	 */
	public String getLogo() {
		return Logo;
	}

	/**
	 * @param logo
	 *            the logo to set
	 */
	public void setLogo(String logo) {
		this.Logo = logo;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.Name = name;
	}

	/**
	 * @return the shopId
	 */
	public String getShopId() {
		return ShopId;
	}

	/**
	 * @param shopId
	 *            the shopId to set
	 */
	public void setShopId(String shopId) {
		this.ShopId = shopId;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return Url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.Url = url;
	}
}
