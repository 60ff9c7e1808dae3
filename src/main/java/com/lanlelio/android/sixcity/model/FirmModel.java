package com.lanlelio.android.sixcity.model;

public class FirmModel extends BaseModel {

	private int CountryId;

	private String Name;

	private String Logo;

	private boolean IsDefault;

	private boolean IsBox;

	private String Url;

	private String Slogan;

	private int DisplayOrder;

	private String ShortDescription;

	private String Description;

	/**
	 * Lower-case field, unlike the others; only setCountryName fills it, the constructor does not.
	 */
	private String countryName;
	/**
	 * Stored as passed to the constructor or setShippingWayDefault, and may be null.
	 */
	private com.lanlelio.android.sixcity.model.Shipwaies ShippingWayDefault;

	/**
	 * Leaves IsDefault and IsBox false, DisplayOrder 0 and countryName null. No no-argument
	 * constructor is declared, so every instance needs all eight values; the short description
	 * comes before the description in the argument list.
	 */
	public FirmModel(int countryId, String name, String logo, String url, String slogan, String shortdescription, String descripton,
			Shipwaies shipway) {
		super();
		CountryId = countryId;
		Name = name;
		Logo = logo;
		Url = url;
		Slogan = slogan;
		ShortDescription = shortdescription;
		Description = descripton;
		ShippingWayDefault = shipway;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * @return the countryName
	 */
	public String getCountryName() {
		return countryName;
	}

	/**
	 * @param countryName
	 *            the countryName to set
	 */
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	/**
	 * @return the shippingWayDefault
	 */
	public Shipwaies getShippingWayDefault() {
		return ShippingWayDefault;
	}

	/**
	 * @param shippingWayDefault
	 *            the shippingWayDefault to set
	 */
	public void setShippingWayDefault(Shipwaies shippingWayDefault) {
		ShippingWayDefault = shippingWayDefault;
	}

	/**
	 * @return the countryId
	 */
	public int getCountryId() {
		return CountryId;
	}

	/**
	 * @param countryId
	 *            the countryId to set
	 */
	public void setCountryId(int countryId) {
		CountryId = countryId;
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
		Name = name;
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
		Logo = logo;
	}

	/**
	 * @return the isDefault
	 */
	public boolean isDefault() {
		return IsDefault;
	}

	/**
	 * @param isDefault
	 *            the isDefault to set
	 */
	public void setIsDefault(boolean isDefault) {
		IsDefault = isDefault;
	}

	/**
	 * @return the isBox
	 */
	public boolean isBox() {
		return IsBox;
	}

	/**
	 * @param isBox
	 *            the isBox to set
	 */
	public void setIsBox(boolean isBox) {
		IsBox = isBox;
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
		Url = url;
	}

	/**
	 * @return the slogan
	 */
	public String getSlogan() {
		return Slogan;
	}

	/**
	 * @param slogan
	 *            the slogan to set
	 */
	public void setSlogan(String slogan) {
		Slogan = slogan;
	}

	/**
	 * @return the displayOrder
	 */
	public int getDisplayOrder() {
		return DisplayOrder;
	}

	/**
	 * @param displayOrder
	 *            the displayOrder to set
	 */
	public void setDisplayOrder(int displayOrder) {
		DisplayOrder = displayOrder;
	}

	/**
	 * @return the shortDescription
	 */
	public String getShortDescription() {
		return ShortDescription;
	}

	/**
	 * @param shortDescription
	 *            the shortDescription to set
	 */
	public void setShortDescription(String shortDescription) {
		ShortDescription = shortDescription;
	}

}
