/*
 * Describes one shipping company offered for a country: its name, logo, slogan, short and long
 * descriptions, a link, a display order, whether it is the default choice and the shipping ways it
 * provides. All members are plain accessors with no checks or derived values. This class neither
 * sorts by DisplayOrder nor enforces a single default among companies.
 */
package com.lanlelio.android.sixcity.model;

import java.util.List;

public class ShipCompany extends BaseModel {
    private int CountryId;

    public int getCountryId() {
        return CountryId;
    }

    public void setCountryId(int countryId) {
        CountryId = countryId;
    }

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    private String Logo;

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    private boolean IsDefault;

    public boolean isDefault() {
        return IsDefault;
    }

    public void setIsDefault(boolean aDefault) {
        IsDefault = aDefault;
    }

    private String Url;

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    private String Slogan;
    public String getSlogan() {
        return Slogan;
    }

    public void setSlogan(String slogan) {
        Slogan = slogan;
    }

    private int DisplayOrder;

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    private String ShortDescription;

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    private String Description;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Stored and returned as the same list reference and null until set; unlike
     * ShipList.getGrabAttributes, no empty-list fallback is applied.
     */
    private List<Shipwaies> ShippingWaies;

    public List<Shipwaies> getShippingWaies() {
        return ShippingWaies;
    }

    public void setShippingWaies(List<Shipwaies> shippingWaies) {
        ShippingWaies = shippingWaies;
    }
}
