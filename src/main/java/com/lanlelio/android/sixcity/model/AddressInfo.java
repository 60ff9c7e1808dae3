/*
 * Delivery address model holding recipient name and phone number, the country/province/city/area
 * hierarchy, up to three street lines, a postal code, a default flag and identity-card values, on
 * top of the id and timestamps inherited from BaseModel. getCitys is the only method with logic;
 * it joins the non-empty administrative parts into one display string.
 */
package com.lanlelio.android.sixcity.model;

import android.text.TextUtils;

/**
 * 地址信息
 */
public class AddressInfo extends BaseModel {

    /*
    * 身份证反面
    * */
    private String IdCardOpposite;

    public String getIdCardOpposite() {
        return IdCardOpposite;
    }

    public void setIdCardOpposite(String idCardOPPosite){
        this.IdCardOpposite = idCardOPPosite;
    }

    /*
    * 身份证
    * */
    private String IdCard;

    public String getIdCard() {
        return IdCard;
    }

    public void setIdCard(String idCard){
        this.IdCard = idCard;
    }

    /*
    * 身份证正面
    * */
    private String IdCardPositive;

    public String getIdCardPositive() {
        return IdCardPositive;
    }

    public void setIdCardPositive(String idCardPositive){
        this.IdCardPositive = idCardPositive;
    }

    /*
    * 用户id
    * */
    private long UserId;

    /**
     * Held as a long, while the inherited record Id is an int.
     */
    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId){
        this.UserId = userId;
    }

    /*
    * 区
    * */
    private String Area;

    public String getArea() {
        return Area;
    }

    public void setArea(String area){
        this.Area = area;
    }

    /*
    * 城市
    * */
    private String City;

    public String getCity() {
        return City;
    }

    public void setCity(String city){
        this.City = city;
    }

    /*
    * 国家
    * */
    private String Country;

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country){
        this.Country = country;
    }

    /**
     * 是否是默认地址
     */
    private boolean IsDefault;
    /**
     * The accessor is named isDefault although the field is IsDefault; the setter keeps the
     * setIsDefault name.
     */
    public boolean isDefault() {
    	return IsDefault;
    }
    public void setIsDefault(boolean isDefault){
    	this.IsDefault = isDefault;
    }

    /*
    * 收件人电话号码
    * */
    private String PhoneNumber;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber){
        this.PhoneNumber = phoneNumber;
    }

    /*
    * 邮编
    * */
    private String Postalcode;

    public String getPostalcode() {
        return Postalcode;
    }

    public void setPostalcode(String postalcode){
        this.Postalcode = postalcode;
    }

    /*
    * 省
    * */
    private String Province;

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province){
        this.Province = province;
    }

    /**
     * 收件人名称
     */
    private String RecipientName;
    public String getRecipientName() {
    	return RecipientName;
    }

    public void setRecipientName(String recipientName){
    	this.RecipientName = recipientName;
    }

    /**
     * 收件人街道地址1
     */
    private String StreetAddress1;
    public String getStreetAddress1() {
    	return StreetAddress1;
    }

    public void setStreetAddress1(String streetAddress1){
    	this.StreetAddress1 = streetAddress1;
    }
    
    /**
     * 收件人街道地址2
     */
    private String StreetAddress2;
    public String getStreetAddress2() {
    	return StreetAddress2;
    }

    public void setStreetAddress2(String streetAddress2){
    	this.StreetAddress2 = streetAddress2;
    }
    
    /**
     * 收件人街道地址3
     */
    private String StreetAddress3;
    public String getStreetAddress3() {
    	return StreetAddress3;
    }

    public void setStreetAddress3(String streetAddress3){
    	this.StreetAddress3 = streetAddress3;
    }
    
    /**
     * @return 省、市、区以空格拼接的地址
     */
    public String getCitys(){
    	// Each part is appended only when non-empty, so missing levels leave no gap.
    	StringBuilder sb = new StringBuilder();
    	if(TextUtils.isEmpty(Province)==false){
    		sb.append(Province);
    		// Province and City each carry a trailing space. For example, Province "A", City "B"
    		// and an empty Area give "A B " with the trailing space kept, not trimmed.
    		sb.append(" ");
    	}
    	if(TextUtils.isEmpty(City)==false){
    		sb.append(City);
    		sb.append(" ");
    	}
    	if(TextUtils.isEmpty(Area)==false){
    		// Area is appended last with no separator after it; all three empty gives an empty
    		// string.
    		sb.append(Area);
    	}
    	return sb.toString();
    }
}
