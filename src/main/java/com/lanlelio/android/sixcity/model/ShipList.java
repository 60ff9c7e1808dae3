/*
 * Represents one shipment order as the client sees it: recipient and address, the chosen shipping
 * company and way, status codes and names, package size and weights, packing options, fees and
 * totals, points, coupon, identity card fields, tracking data and any attached top-up record. Most
 * members are plain accessors, but a few derive what they return. getCitys joins province, city
 * and area into one line, and getShippingCancelReasonName falls back to a localized string.
 * getGrabAttributes swaps an empty list for a new one, and the payable total goes through
 * NumberUtils on read, either as a number or as text. None of the derived getters changes a stored
 * field.
 */
package com.lanlelio.android.sixcity.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.selratec.app.R;
import unnamed.CollectionUtils;
import unnamed.NumberUtils;

public class ShipList extends BaseModel {

    /**
     * 取消原因
     */
    private String ShippingCancelReasonName;

    /**
     * Stored and returned exactly as set; unlike PayableTotalAmount, no NumberUtils step is
     * applied to it.
     */
    private double DeclaredTotalAmount;

    public double getDeclaredTotalAmount() {
        return DeclaredTotalAmount;
    }

    public void setDeclaredTotalAmount(double declaredTotalAmount) {
        DeclaredTotalAmount = declaredTotalAmount;
    }

    public String getShippingCancelReasonName(Context mContext) {
        // TextUtils.isEmpty treats null and a zero-length string alike, so either yields the text
        // from R.string.sixicity_cancel_noreason. The Context is used only for that lookup, so it
        // must be non-null whenever the stored reason is empty.
        return TextUtils.isEmpty(ShippingCancelReasonName) ? mContext.getString(R.string.sixicity_cancel_noreason) : ShippingCancelReasonName;
    }

    public void setShippingCancelReasonName(String shippingCancelReasonName) {
        ShippingCancelReasonName = shippingCancelReasonName;
    }

    private int CanObtainScore;

    /**
     * 可获得积分
     */
    public int getCanObtainScore() {
        return CanObtainScore;
    }

    public void setCanObtainScore(int canObtainScore) {
        CanObtainScore = canObtainScore;
    }

    private List<GrabAttrs> GrabAttributes;

    /**
     * 抓取属性
     */
    public List<GrabAttrs> getGrabAttributes() {
        // The new list is not saved into the field, so each call with an empty field returns a
        // different list and anything added to it is lost. A non-empty list is returned by
        // reference.
        return CollectionUtils.isEmpty(GrabAttributes) ? new ArrayList<GrabAttrs>()
                : GrabAttributes;
    }

    public String getCitys() {
        // Joins Province, City and Area with single spaces; for example, "P", "C", "A" gives "P C
        // A". Province must be non-null, because the StringBuilder(String) constructor throws
        // NullPointerException on null, while a null City or Area is appended as the text "null".
        // Country and the street lines are not included.
        return new StringBuilder(Province)
                .append(" ")
                .append(City)
                .append(" ")
                .append(Area)
                .toString();
    }

    public void setGrabAttributes(List<GrabAttrs> grabAttributes) {
        GrabAttributes = grabAttributes;
    }

    /**
     * The field shares its type's name; in the getter and setter the bare name resolves to this
     * field, which stays null until setReplenishment runs.
     */
    private Replenishment Replenishment;

    public Replenishment getReplenishment() {
        return Replenishment;
    }

    public void setReplenishment(Replenishment replenishment) {
        Replenishment = replenishment;
    }

    private String ShippingNo;

    public String getShippingNo() {
        return ShippingNo;
    }

    public void setShippingNo(String shippingNo) {
        ShippingNo = shippingNo;
    }

    private int UserId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    private int ShippingCompanyId;

    public int getShippingCompanyId() {
        return ShippingCompanyId;
    }

    public void setShippingCompanyId(int shippingCompanyId) {
        ShippingCompanyId = shippingCompanyId;
    }

    private String ShippingCompanyName;

    public String getShippingCompanyName() {
        return ShippingCompanyName;
    }

    public void setShippingCompanyName(String shippingCompanyName) {
        ShippingCompanyName = shippingCompanyName;
    }

    /**
     * The numeric status and ShippingStatuName are independent fields; nothing here derives one
     * from the other, so both must be set for them to agree.
     */
    private int ShippingStatus;

    public int getShippingStatus() {
        return ShippingStatus;
    }

    public void setShippingStatus(int shippingStatus) {
        ShippingStatus = shippingStatus;
    }

    private String ShippingStatuName;

    public String getShippingStatuName() {
        return ShippingStatuName;
    }

    public void setShippingStatuName(String shippingStatuName) {
        ShippingStatuName = shippingStatuName;
    }

    private String Country;

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    private String Province;

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    private String City;

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    private String Area;

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    private String StreetAddress1;

    public String getStreetAddress1() {
        return StreetAddress1;
    }

    public void setStreetAddress1(String streetAddress1) {
        StreetAddress1 = streetAddress1;
    }

    private String StreetAddress2;

    public String getStreetAddress2() {
        return StreetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        StreetAddress2 = streetAddress2;
    }

    private String StreetAddress3;

    public String getStreetAddress3() {
        return StreetAddress3;
    }

    public void setStreetAddress3(String streetAddress3) {
        StreetAddress3 = streetAddress3;
    }

    private String Postalcode;

    public String getPostalcode() {
        return Postalcode;
    }

    public void setPostalcode(String postalcode) {
        Postalcode = postalcode;
    }

    private String PhoneNumber;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    private String RecipientName;

    public String getRecipientName() {
        return RecipientName;
    }

    public void setRecipientName(String recipientName) {
        RecipientName = recipientName;
    }

    /**
     * Kept as a raw integer, independent of the Replenishment field, which can be null whatever
     * this status holds.
     */
    private int ReplenishmentStatus;

    public int getReplenishmentStatus() {
        return ReplenishmentStatus;
    }

    public void setReplenishmentStatus(int replenishmentStatus) {
        ReplenishmentStatus = replenishmentStatus;
    }

    /**
     * 补款单名称
     */
    private String ReplenishmentName;

    public String getReplenishmentName() {
        return ReplenishmentName;
    }

    public void setReplenishmentName(String replenishmentName) {
        ReplenishmentName = replenishmentName;
    }

    private int ShippingWayId;

    public int getShippingWayId() {
        return ShippingWayId;
    }

    public void setShippingWayId(int shippingWayId) {
        ShippingWayId = shippingWayId;
    }

    private String ShippingWayName;

    public String getShippingWayName() {
        return ShippingWayName;
    }

    public void setShippingWayName(String shippingWayName) {
        ShippingWayName = shippingWayName;
    }

    /**
     * Both packing option flags, IsBox and IsReinforce, default to false until their setters run.
     */
    private boolean IsBox;

    public boolean isBox() {
        return IsBox;
    }

    public void setIsBox(boolean isBox) {
        IsBox = isBox;
    }

    private boolean IsReinforce;

    public boolean isReinforce() {
        return IsReinforce;
    }

    public void setIsReinforce(boolean isReinforce) {
        IsReinforce = isReinforce;
    }

    /**
     * Stored as sent; it is not computed here from Length, Width and Height, and it is kept apart
     * from the actual Weight.
     */
    private int VolumeWeight;

    public int getVolumeWeight() {
        return VolumeWeight;
    }

    public void setVolumeWeight(int volumeWeight) {
        VolumeWeight = volumeWeight;
    }

    private int Weight;

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int weight) {
        Weight = weight;
    }

    private int Length;

    public int getLength() {
        return Length;
    }

    public void setLength(int length) {
        Length = length;
    }

    private int Width;

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    private int Height;

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    private double TotalAmount;

    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        TotalAmount = totalAmount;
    }

    private double PayableTotalAmount;

    public double getPayableTotalAmount() {
        // The field keeps the exact double passed to setPayableTotalAmount.
        // NumberUtils.roundTwoDecimals is applied only to this returned value, and
        // getPayableTotalAmountStr formats the same raw field, so both start from the unrounded
        // amount.
        return NumberUtils.roundTwoDecimals(PayableTotalAmount);
    }

    public String getPayableTotalAmountStr() {
        return NumberUtils.formatTwoDecimals(PayableTotalAmount);
    }


    public void setPayableTotalAmount(double payableTotalAmount) {
        PayableTotalAmount = payableTotalAmount;
    }

    /**
     * CustomsFee and LocalFee are raw doubles; no total in this class is summed from them, so
     * TotalAmount and PayableTotalAmount come only from their own setters.
     */
    private double CustomsFee;

    public double getCustomsFee() {
        return CustomsFee;
    }

    public void setCustomsFee(double customsFee) {
        CustomsFee = customsFee;
    }

    private double LocalFee;

    public double getLocalFee() {
        return LocalFee;
    }

    public void setLocalFee(double localFee) {
        LocalFee = localFee;
    }

    private String Note;

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    private int PackageCount;

    public int getPackageCount() {
        return PackageCount;
    }

    public void setPackageCount(int packageCount) {
        PackageCount = packageCount;
    }

    /**
     * A separately stored number, not computed from GrabAttributes, so it can differ from
     * getGrabAttributes().size().
     */
    private int GrabAttributeCount;

    public int getGrabAttributeCount() {
        return GrabAttributeCount;
    }

    public void setGrabAttributeCount(int grabAttributeCount) {
        GrabAttributeCount = grabAttributeCount;
    }

    private String AppKey;

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }

    private String AppName;

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    private String IdCardOpposite;

    public String getIdCardOpposite() {
        return IdCardOpposite;
    }

    public void setIdCardOpposite(String idCardOpposite) {
        IdCardOpposite = idCardOpposite;
    }

    private String IdCardPositive;

    public String getIdCardPositive() {
        return IdCardPositive;
    }

    public void setIdCardPositive(String idCardPositive) {
        IdCardPositive = idCardPositive;
    }

    private String IdCard;

    public String getIdCard() {
        return IdCard;
    }

    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    /**
     * Score and CanObtainScore are separate integers; nothing here adds, caps or compares them.
     */
    private int Score;

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    private String Coupon;

    public String getCoupon() {
        return Coupon;
    }

    public void setCoupon(String coupon) {
        Coupon = coupon;
    }

    /**
     * 运输方式编码
     */
    private String ShippingWayCode;

    public String getShippingWayCode() {
        return ShippingWayCode;
    }

    public void setShippingWayCode(String shippingWayCode) {
        ShippingWayCode = shippingWayCode;
    }

    /**
     * 运单号
     */
    private String TrackingNumber;

    public String getTrackingNumber() {
        return TrackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        TrackingNumber = trackingNumber;
    }

    /**
     * 运输方式地址
     */
    private String ShippingWayUrl;

    public String getShippingWayUrl() {
        return ShippingWayUrl;
    }

    public void setShippingWayUrl(String shippingWayUrl) {
        ShippingWayUrl = shippingWayUrl;
    }
}
