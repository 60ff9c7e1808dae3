/*
 * Models one store's group of cart items and prices the checked ones. getGroupPrice first runs
 * checkLimit, which resets the group flags and derives them again from missing prices, from item
 * age via checkTime and, for the two Amazon titles, from Rule's minimum order value, unchecking or
 * disabling items as it goes. It then sums the checked items and adds freight from
 * calculateFreight plus a service fee. Each pricing call therefore rewrites the check state that
 * changeChecked and checkAll set.
 */
package com.lanlelio.android.sixcity.model;

import com.lanlelio.android.sixcity.model.GrabAttrs.GrabAttrs_State;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.NumberUtils;
import unnamed.StringUtils;
import unnamed.TimeUtils;

/**
 * 购物车实体类
 */
public class ShopingCart implements Serializable {

    private String Title;
    private String StoreUrl;
    private boolean isCheck = false;//该组是否选中
    private int CountryId;
    /**
     * Item sum from the last getGroupPrice call, without freight or service fee.
     */
    private double Price;
    private List<GrabAttrs> GrabAttrs;
    private double Freight;//物流成本
    private boolean isUSLimit = false;
    private boolean isJPLimit = false;
    private boolean isEnough = false; //是否达到线路最低限额
    /**
     * May be null for freight, which then falls back to per-item express fees, but the two Amazon
     * titles read its minimum order price directly.
     */
    private com.lanlelio.android.sixcity.model.Rule Rule;
    public static final String USD = "USD";
    public static final String Amazon_JP = "amazon.co.jp-自营";
    public static final String Amazon_US = "amazon.com-自营";
    private boolean isDisable = false;//当前店铺商品是否不可用

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    public int getCountryId() {
        return CountryId;
    }

    public void setCountryId(int countryId) {
        CountryId = countryId;
    }

    public com.lanlelio.android.sixcity.model.Rule getRule() {
        return Rule;
    }

    public void setRule(com.lanlelio.android.sixcity.model.Rule rule) {
        Rule = rule;
    }

    public boolean isEnough() {
        return isEnough;
    }

    public void setIsEnough(boolean enough) {
        isEnough = enough;
    }

    public boolean isUSLimit() {
        return isUSLimit;
    }

    public void setIsUSLimit(boolean USLimit) {
        isUSLimit = USLimit;
    }

    public boolean isJPLimit() {
        return isJPLimit;
    }

    public void setIsJPLimit(boolean JPLimit) {
        isJPLimit = JPLimit;
    }

    public List<com.lanlelio.android.sixcity.model.GrabAttrs> getGrabAttrs() {
        // Returns a fresh empty list when there are no items, so adding to that list does not add
        // to the cart.
        if (CollectionUtils.isEmpty(GrabAttrs)) {
            return new ArrayList<com.lanlelio.android.sixcity.model.GrabAttrs>();
        } else {
            return GrabAttrs;
        }
    }

    public void setGrabAttrs(List<com.lanlelio.android.sixcity.model.GrabAttrs> grabAttrs) {
        this.GrabAttrs = grabAttrs;
        // CountryId follows the first item; an empty list leaves it unchanged, and the constructor
        // never sets it.
        if (!CollectionUtils.isEmpty(GrabAttrs)) {
            setCountryId(GrabAttrs.get(0).getCountryId());
        }
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        isCheck = check;
    }

    public ShopingCart(String title, String storeUrl, List<com.lanlelio.android.sixcity.model.GrabAttrs> grabAttrs,
                       boolean jpLimit, boolean usLimit, boolean enough, com.lanlelio.android.sixcity.model.Rule rule) {
        Title = title;
        StoreUrl = storeUrl;
        GrabAttrs = grabAttrs;
        isJPLimit = jpLimit;
        isUSLimit = usLimit;
        isEnough = enough;
        Rule = rule;
    }

    public String getStoreUrl() {
        return StoreUrl;
    }

    public void setStoreUrl(String storeUrl) {
        StoreUrl = storeUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public double getFreight() {
        return Freight;
    }

    public void setFreight(double freight) {
        Freight = freight;
    }

    /**
     * Recomputes all flags from scratch. The first checkTime marks expired items so isBelowMinimum skips
     * them. The second checkTime spreads a group disable set by the minimum-price check to every
     * item.
     */
    private void checkLimit() {
        isDisable = false;
        setIsJPLimit(false);
        setIsUSLimit(false);
        setIsEnough(true);
        String storeName = getTitle();

        for (GrabAttrs attr : getGrabAttrs()) {
            // A missing price disables and unchecks the group; checkTime then disables each item.
            if (!attr.isHasPrice()) {
                setIsEnough(false);
                setIsCheck(false);
                isDisable = true;
            }
        }
        checkTime();
        if (Amazon_US.equals(storeName)) {
            setIsUSLimit(true);
            if (isBelowMinimum(getGrabAttrs(), getRule().getMinimumOrderPrice())) {
                setIsEnough(false);
                setIsCheck(false);
                isDisable = true;
            }
        } else if (Amazon_JP.equals(storeName)) {
            setIsJPLimit(true);
            if (isBelowMinimum(getGrabAttrs(), getRule().getMinimumOrderPrice())) {
                setIsEnough(false);
                setIsCheck(false);
                isDisable = true;
            }
        }
        checkTime();
    }

    /**
     * Sums original price × quantity over items that are neither disabled nor expired; when the
     * total is below rulePrice, it unchecks every item and returns true. Example: live items 30 ×
     * 1 and 10 × 2 sum to 50, so a minimum of 60 gives true and a minimum of 50 gives false.
     * Nothing in this class clears an item's disable flag, so items disabled in an earlier pass
     * stay out of the sum.
     */
    private boolean isBelowMinimum(List<GrabAttrs> attrs, double rulePrice) {
        double total = 0.0;
        for (GrabAttrs attr : attrs) {
            if (!attr.isDisable() && !attr.isOutTime()) {
                total += NumberUtils.multiplyExact(attr.getOriginalPrice(), attr.getQuantity());
            }
        }
        if (total < rulePrice) {
            for (GrabAttrs grabAttrs : attrs) {
                grabAttrs.setIsCheck(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Ages are whole seconds since each item's update time: 7 hours is 25200 s, above 21600, so
     * that item times out, while an item exactly 6 hours old stays normal. A group disable is
     * copied onto every item.
     */
    private void checkTime() {
        boolean allDis = true;
        for (GrabAttrs attr : getGrabAttrs()) {
            if (isDisable) {
                attr.setDisable(true);
            }
            if (((System.currentTimeMillis() - TimeUtils.parseToMillis(attr.getUpdateTime())) / 1000) > (2 * 60 * 60 * 3)) { //超过六小时即过期
                attr.setState(GrabAttrs_State.TimeOut);
                attr.setIsCheck(false);
                attr.setIsOutTime(true);
                attr.setDisable(true);
            } else {
                attr.setState(GrabAttrs_State.Normal);
                attr.setIsOutTime(false);
                allDis = false;
            }
        }
        // A disable set earlier is kept; otherwise the group is disabled only if no item is fresh,
        // which includes an empty item list because allDis starts true.
        if (!isDisable) {
            isDisable = allDis;
        }
    }


    /**
     * 根据选中商品计算总额（含运费和服务费）
     */
    public double getGroupPrice(Map<Integer, com.lanlelio.android.sixcity.model.Rate> rateMap, Map<String, WebSiteRate> websiteRateMap, AppInfo appInfo) {
        double freight = 0.0;
        double serviceFee = 0.0;
        WebSiteRate siteRate = null;
        // Must run first, because it can uncheck items and the loop below prices only items that
        // are still checked.
        checkLimit();
        Price = 0.00;
        List<com.lanlelio.android.sixcity.model.GrabAttrs> grabAttrs = getGrabAttrs();
        int grabAttrsCountryId = 0;
        boolean isUSACard = false;
        if (!CollectionUtils.isEmpty(grabAttrs)) {
            for (GrabAttrs attrs : grabAttrs) {
                if (attrs.isCheck()) {
                    // Overwritten for each checked item, so after the loop it holds the last
                    // checked item's country, or 0 when none is checked; freight and fee use that
                    // country's rate.
                    grabAttrsCountryId = attrs.getCountryId();
                    String url = StringUtils.extractDomain(attrs.getUrl());
                    // A rate for the URL's domain takes precedence over the country rate; an item
                    // matching neither adds nothing to Price.
                    if (websiteRateMap.containsKey(url)) {
                        siteRate = websiteRateMap.get(url);
                        Price += attrs.getPrice(new Rate(siteRate.getRate(), siteRate.getCountryId(), siteRate.isUSACard()), appInfo);
                    } else if (rateMap.containsKey(grabAttrsCountryId)) {
                        Price += attrs.getPrice(rateMap.get(grabAttrsCountryId), appInfo);
                    }
                }
            }
            if (rateMap.containsKey(grabAttrsCountryId)) {
                freight = calculateFreight(rateMap.get(grabAttrsCountryId).getRate());//物流运费
                // siteRate is the last site match in the loop, which need not belong to the last
                // checked item; with no match, isUSACard is false.
                isUSACard = siteRate != null ? siteRate.isUSACard() : false;
                serviceFee = NumberUtils.multiplyRounded(freight, appInfo.getServiceCoefficient(isUSACard));//服务费
            }
        }
        // Example: checked items priced 100 and 50, freight 20 and a coefficient of 0.1 give a fee
        // of 2 and a total of 172.
        return NumberUtils.roundTwoDecimals(Price + freight + serviceFee);
    }

    /**
     * 获取选中商品的总额
     */
    public double getCheckPriceTotal() {
        double totalPrice = 0.0;
        List<GrabAttrs> attrs = getCheckGrabAttrs();
        if (!CollectionUtils.isEmpty(attrs)) {
            for (GrabAttrs attr : attrs) {
                // Uses each item's own getTotalPrice, without the rate maps that getGroupPrice
                // applies.
                totalPrice += attr.getTotalPrice();
            }
        }
        return NumberUtils.roundTwoDecimals(totalPrice);
    }


    public List<com.lanlelio.android.sixcity.model.GrabAttrs> getCheckGrabAttrs() {
        List<com.lanlelio.android.sixcity.model.GrabAttrs> checkAttrs = new ArrayList<com.lanlelio.android.sixcity.model.GrabAttrs>();
        if (!CollectionUtils.isEmpty(GrabAttrs)) {
            for (GrabAttrs attr : GrabAttrs) {
                if (attr.isCheck()) {
                    checkAttrs.add(attr);
                }
            }
        }
        return checkAttrs;
    }

    /**
     * 获取计算后的运费
     */
    private double calculateFreight(double rate) {
        // Freight is reset on every call, so scheme 8, or any unlisted value, yields 0.
        Freight = 0.0;
        //若无线路信息 则按商品运费计算
        int freightRule = Rule == null ? 200 : Rule.getExpensesType();
        switch (freightRule) {
            case 2://满额包邮  判断运费是否为无邮费
                double currTotalPrice = getCheckPriceTotal();
                // Example: LimitPrice 50 at rate 6.5 gives a threshold of 325. A checked total of
                // 300 pays ExpensesPrice × 6.5, a total of 325 or more pays nothing, and so does a
                // total of 0.
                double limitTotalPrice = NumberUtils.multiplyRounded(Rule.getLimitPrice(), rate);
                if (currTotalPrice > 0) {
                    if (limitTotalPrice > currTotalPrice) {
                        Freight = NumberUtils.multiplyRounded(Rule.getExpensesPrice(), rate);
                    }
                }
                break;
            case 4:
                if (getCheckPriceTotal() > 0) {
                    Freight = NumberUtils.multiplyRounded(Rule.getExpensesPrice(), rate);
                }
                break;
            case 8:
                break;
            case 200://计算运费
                List<com.lanlelio.android.sixcity.model.GrabAttrs> grabAttrs = getGrabAttrs();
                if (!CollectionUtils.isEmpty(grabAttrs)) {
                    for (com.lanlelio.android.sixcity.model.GrabAttrs attrs : grabAttrs) {
                        if (attrs.isCheck()) {
                            // Keeps the largest single converted express fee among checked items
                            // rather than adding them; for example, fees converting to 12 and 18
                            // give 18.
                            if (Freight < NumberUtils.multiplyRounded(attrs.getExpressFee(), attrs.getProductRate().getRate())) {
                                Freight = NumberUtils.multiplyRounded(attrs.getExpressFee(), attrs.getProductRate().getRate());
                            }
                        }
                    }
                }
                break;
        }
        return Freight;
    }

    /**
     * Flips the group flag and gives every item the new value; it iterates the raw field, so
     * GrabAttrs must not be null.
     */
    public void changeChecked() {
        setIsCheck(!isCheck);//店铺改变状态
        for (com.lanlelio.android.sixcity.model.GrabAttrs attrs : GrabAttrs) {
            attrs.setIsCheck(isCheck);
        }
    }

    public void checkAll(boolean isCheck) {
        setIsCheck(isCheck);//店铺改变状态
        for (com.lanlelio.android.sixcity.model.GrabAttrs attrs : GrabAttrs) {
            attrs.setIsCheck(isCheck);
        }
    }

}
