/*
 * Describes one shipping option and prices a parcel by weight in getPrice(int), which picks
 * between two schemes by WayType. When it is 2, the price is a first-weight charge plus a charge
 * for each started continued-weight step; otherwise it is the price of the Service range that
 * contains the weight. Either result goes through NumberUtils.roundTwoDecimals. The other fields,
 * including the stored Price and Weight, are plain settable values that getPrice(int) does not
 * read.
 */
package com.lanlelio.android.sixcity.model;

import java.util.List;

import unnamed.CollectionUtils;
import unnamed.NumberUtils;

public class Shipwaies extends BaseModel {
    private String Code;
    private int ContinuedWeight;
    private double ContinuedWeightPrice;
    private double CustomsFee;
    private int DeliveryTime;
    private int DisplayOrder;
    private int FirstWeight;
    private double FirstWeightPrice;
    private boolean IsDefault;
    private boolean IsSensitive;
    private double LocalFee;
    private String Name;
    private int ShippingCompanyId;
    private String ShortDescription;
    private int WayType;//计费方式 2-按首重
    /**
     * Weight ranges with prices, scanned by getPrice(int) when WayType is not 2; each range
     * includes both its bounds.
     */
    private List<ServiceValue> Service;//服务
    private double Rate;
    private int Weight;
    private double Price;
    private boolean IncludeTax;
    private double LowerLimitTax;
    private double UpperLimitTax;

    public double getLowerLimitTax() {
        return LowerLimitTax;
    }

    public void setLowerLimitTax(double lowerLimitTax) {
        LowerLimitTax = lowerLimitTax;
    }

    public double getUpperLimitTax() {
        return UpperLimitTax;
    }

    public void setUpperLimitTax(double upperLimitTax) {
        UpperLimitTax = upperLimitTax;
    }

    public boolean isIncludeTax() {
        return IncludeTax;
    }

    public void setIncludeTax(boolean includeTax) {
        IncludeTax = includeTax;
    }

    public int getWayType() {
        return WayType;
    }

    public void setWayType(int wayType) {
        WayType = wayType;
    }

    /**
     * Returns the price for the given weight. With WayType 2, weights at or below FirstWeight cost
     * FirstWeightPrice; above it, the excess is counted in ContinuedWeight steps, rounded up to a
     * whole step. Example: FirstWeight 500, FirstWeightPrice 10, ContinuedWeight 500,
     * ContinuedWeightPrice 5 and weight 1200 give an excess of 700; 700/500 is 1 with a remainder,
     * so 2 steps, and 2 × 5 + 10 = 20. Other WayType values use the Service table, and no matching
     * range gives 0.
     */
    public double getPrice(int weight) {
        double price = 0.0;
        if (WayType == 2) {//按首重
            // The comparison is strict, so a weight exactly equal to FirstWeight takes the else
            // branch and costs FirstWeightPrice alone.
            if (weight > FirstWeight) {
                // Only the local copy of weight changes; from here on it holds the excess over
                // FirstWeight.
                weight -= FirstWeight;
                // ContinuedWeight is an int divisor here, so it must be nonzero whenever weight
                // exceeds FirstWeight, or the modulo throws ArithmeticException.
                if (weight % ContinuedWeight == 0) { //是整除的话不需要进位
                    price = NumberUtils.multiplyExact((weight / ContinuedWeight), ContinuedWeightPrice) + FirstWeightPrice;
                } else {//总重量除以续重商品不是整除的情况下 需要进位加一
                    price = NumberUtils.multiplyExact((weight / ContinuedWeight + 1), ContinuedWeightPrice) + FirstWeightPrice;
                }
            } else {//商品重量比首重还小 总价为首重价格
                price = FirstWeightPrice;
            }
        } else {
            if (!CollectionUtils.isEmpty(Service)) {
                for (ServiceValue value : Service) {
                    // There is no break, so when ranges overlap, the last matching entry in list
                    // order sets the price.
                    if (weight >= value.getBeginRange() && weight <= value.getEndRange()) {
                        price = value.getPrice();
                    }
                }
            }
        }
        return NumberUtils.roundTwoDecimals(price);
    }

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int weight) {
        Weight = weight;
    }

    public double getRate() {
        return Rate;
    }

    public void setRate(double rate) {
        Rate = rate;
    }

    public List<ServiceValue> getService() {
        return Service;
    }

    public void setService(List<ServiceValue> service) {
        Service = service;
    }

    /**
     * Returns the Price field stored through setPrice, not a value computed by getPrice(int).
     */
    public double getPrice() {

        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public int getContinuedWeight() {
        return ContinuedWeight;
    }

    public void setContinuedWeight(int continuedWeight) {
        ContinuedWeight = continuedWeight;
    }

    public double getContinuedWeightPrice() {
        return ContinuedWeightPrice;
    }

    public void setContinuedWeightPrice(double continuedWeightPrice) {
        ContinuedWeightPrice = continuedWeightPrice;
    }

    public double getCustomsFee() {
        return CustomsFee;
    }

    public void setCustomsFee(double customsFee) {
        CustomsFee = customsFee;
    }

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    public int getFirstWeight() {
        return FirstWeight;
    }

    public void setFirstWeight(int firstWeight) {
        FirstWeight = firstWeight;
    }

    public double getFirstWeightPrice() {
        return FirstWeightPrice;
    }

    public void setFirstWeightPrice(double firstWeightPrice) {
        FirstWeightPrice = firstWeightPrice;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        IsDefault = isDefault;
    }

    public boolean isSensitive() {
        return IsSensitive;
    }

    public void setIsSensitive(boolean isSensitive) {
        IsSensitive = isSensitive;
    }

    public double getLocalFee() {
        return LocalFee;
    }

    public void setLocalFee(double localFee) {
        LocalFee = localFee;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getShippingCompanyId() {
        return ShippingCompanyId;
    }

    public void setShippingCompanyId(int shippingCompanyId) {
        ShippingCompanyId = shippingCompanyId;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public int getDeliveryTime() {
        return DeliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        DeliveryTime = deliveryTime;
    }


}
