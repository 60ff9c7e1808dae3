/*
 * Holds one product's details as a serializable bean: title, brand, category, description, several
 * prices, freight, stock, weight, dimensions, images, property maps, shop and site, plus the SKU
 * list and the SKU attribute classes. The fields are written only by the constructor and the plain
 * setters. Every getter returns the stored value unchanged, so nothing here is computed or
 * checked. The constructor fills just the two SKU lists, and every other field keeps its Java
 * default (null, 0 or false) until a setter runs. Lists and maps are stored and returned by
 * reference, so callers share them with the model.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ProductModel implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization read streams written before fields were
     * added or removed, giving missing fields their defaults; changing the value makes earlier
     * streams fail with InvalidClassException. Writing an instance also needs every non-null
     * referenced object, such as Shop, Site and list elements, to be Serializable, or
     * NotSerializableException is thrown.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stores both list references as given, with no copy or null check, so a null argument leaves
     * that field null and later changes to a passed list show through getSkus or getSkuClasses.
     */
    public ProductModel(List<Sku> mSkuOptions, List<SkuType> mSkuTypes) {
        this.Skus = mSkuOptions;
        this.SkuClasses = mSkuTypes;
    }

    public List<Sku> getSkus() {
        return Skus;
    }

    public void setSkus(List<Sku> skus) {
        Skus = skus;
    }

    public List<SkuType> getSkuClasses() {
        return SkuClasses;
    }

    public void setSkuClasses(List<SkuType> skuClasses) {
        SkuClasses = skuClasses;
    }

    /**
     * 长/宽/高
     */
    private String Dimension;

    /**
     * 商品品牌
     */
    private String Brand;

    /**
     * 商品分类
     */
    private String CategoryName;

    /**
     * 商品描述
     */
    private String Description;

    /**
     * 商品运费
     */
    private double Freight;

    /**
     * 商品最高价
     */
    private double HighestPrice;

    private List<ImageSets> ImageSets;

    private boolean IsMeal;

    private boolean IsVirtual;

    private String ItemId;

    private List<Sku> Skus;

    /**
     * 商品参考价
     */
    private double ListPrice;

    /**
     * 商品最低价
     */
    private double LowestPrice;

    /**
     * 主图
     */
    private String Picture;

    /**
     * 商品成交价
     */
    private double Price;

    /**
     * 商品属性词汇统称
     */
    private List<HashMap<String, String>> Properties;

    /**
     * 商品库存
     */
    private int Quantity;

    /**
     * 备注信息
     */
    private String Remark;

    /**
     * 商家信息
     */
    private MyShop Shop;

    /**
     * 站点信息
     */
    private MySite Site;

    /**
     * 商品标题
     */
    private String Title;

    /**
     * 商品地址
     */
    private String Url;

    /**
     * 商品重量
     */
    private int Weight;

    /**
     * 商品属性类别
     */
    private List<SkuType> SkuClasses;

    public String getDimension() {
        return Dimension;
    }

    public void setDimension(String dimension) {
        Dimension = dimension;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public double getFreight() {
        return Freight;
    }

    public void setFreight(double freight) {
        Freight = freight;
    }

    public double getHighestPrice() {
        return HighestPrice;
    }

    public void setHighestPrice(double highestPrice) {
        HighestPrice = highestPrice;
    }

    /**
     * Returns the stored list reference, which is null when no images were set.
     */
    public List<ImageSets> getImageSets() {
        return ImageSets;
    }

    public void setImageSets(List<ImageSets> imageSets) {
        ImageSets = imageSets;
    }

    public boolean isMeal() {
        return IsMeal;
    }

    public void setIsMeal(boolean isMeal) {
        IsMeal = isMeal;
    }

    public boolean isVirtual() {
        return IsVirtual;
    }

    public void setIsVirtual(boolean isVirtual) {
        IsVirtual = isVirtual;
    }

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    public double getListPrice() {
        return ListPrice;
    }

    public void setListPrice(double listPrice) {
        ListPrice = listPrice;
    }

    public double getLowestPrice() {
        return LowestPrice;
    }

    public void setLowestPrice(double lowestPrice) {
        LowestPrice = lowestPrice;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    /**
     * Returns the stored list itself, null until setProperties runs; each element is a HashMap, so
     * key order inside a map is not preserved.
     */
    public List<HashMap<String, String>> getProperties() {
        return Properties;
    }

    public void setProperties(List<HashMap<String, String>> properties) {
        Properties = properties;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public MyShop getShop() {
        return Shop;
    }

    public void setShop(MyShop shop) {
        Shop = shop;
    }

    public MySite getSite() {
        return Site;
    }

    public void setSite(MySite site) {
        Site = site;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int weight) {
        Weight = weight;
    }

}
