/*
 * Holds one product's fields as Serializable state, filled either by the no-arg constructor plus
 * setters or by a constructor taking every field. Beyond plain accessors, it maps the integer
 * Status to a position index and to two permission checks. It also exposes the price both as
 * two-decimal text and as a double parsed back from that text. Two flags, isChecked and
 * isSelected, start true and change independently of the data fields and of each other.
 */
package com.lanlelio.android.sixcity.model;

import java.io.Serializable;
import java.util.Date;

import unnamed.NumberUtils;

public class Product implements Serializable {
	/**
	 * Fixed id so serialized instances are matched by this value instead of one computed from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts true; no constructor parameter sets it, so it changes only through setChecked.
	 */
	protected boolean isChecked=true;

	private String UserProductId;
	private int Count;
	private int Status;
	private int Weight;
	private Date WeightDate;
	private String Remark;
	private boolean IsGroup;
	private boolean IsPiece;
	private boolean IsGift;
	private boolean IsForbidden;
	private boolean IsLightOverweight;
	private boolean IsHeavyOverweight;
	private boolean CanReturns;
	private boolean CanDeliver;
	private boolean IsYellowWarning;
	private boolean IsRedWarning;
	private String ProductName;
	private String ProductUrl;
	private double Freight;
	private String Image;
	private String Thumbnail;
	private double Price;
	private String Description;
	private String ExpressUrl;
	private String ExpressNo;
	private String SendMessageId;
	private Date OrderDate;
	private String orderId;
	private String SkuRemark;
	private boolean HaveUnreadMessage;
	/**
	 * Starts true; the full constructor overwrites it from its last argument.
	 */
	private boolean isSelected =true;
	
	
	/**
	 * Leaves references null, numbers 0 and booleans false, except isChecked and isSelected, which
	 * keep their initial true.
	 */
	public Product() {
	}
	
	
	
	public boolean isChecked() {
		return isChecked;
	}



	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}



	public boolean isHaveUnreadMessage() {
		return HaveUnreadMessage;
	}

	public void setHaveUnreadMessage(boolean haveUnreadMessage) {
		HaveUnreadMessage = haveUnreadMessage;
	}

	
	
	
	public String getSkuRemark() {
		return SkuRemark;
	}



	public void setSkuRemark(String skuRemark) {
		SkuRemark = skuRemark;
	}



	public Product(String userProductId, int count, int status, int weight,
			Date weightDate, String remark, boolean isGroup, boolean isPiece,
			boolean isGift, boolean isForbidden, boolean isLightOverweight,
			boolean isHeavyOverweight, boolean canReturns, boolean canDeliver,
			boolean isYellowWarning, boolean isRedWarning, String productName,
			String productUrl, double freight, String image, String thumbnail,
			double price, String description, String expressUrl,
			String expressNo, String sendMessageId, Date orderDate,
			String orderId, String skuRemark, boolean haveUnreadMessage,boolean issSelected) {
		// Each argument is assigned in declaration order. The final argument, issSelected, sets
		// isSelected, while isChecked stays true. Both Dates are stored by reference, so if the
		// caller later mutates one, this product's date changes too.
		super();
		UserProductId = userProductId;
		Count = count;
		Status = status;
		Weight = weight;
		WeightDate = weightDate;
		Remark = remark;
		IsGroup = isGroup;
		IsPiece = isPiece;
		IsGift = isGift;
		IsForbidden = isForbidden;
		IsLightOverweight = isLightOverweight;
		IsHeavyOverweight = isHeavyOverweight;
		CanReturns = canReturns;
		CanDeliver = canDeliver;
		IsYellowWarning = isYellowWarning;
		IsRedWarning = isRedWarning;
		ProductName = productName;
		ProductUrl = productUrl;
		Freight = freight;
		Image = image;
		Thumbnail = thumbnail;
		Price = price;
		Description = description;
		ExpressUrl = expressUrl;
		ExpressNo = expressNo;
		SendMessageId = sendMessageId;
		OrderDate = orderDate;
		this.orderId = orderId;
		SkuRemark = skuRemark;
		HaveUnreadMessage = haveUnreadMessage;
		isSelected=issSelected;
	}

	/**
	 * 获取商品数量
	 * 
	 * @return
	 */
	public int getCount() {
		return Count;
	}

	/**
	 * 获取描述信息
	 * 
	 * @return
	 */
	public String getDescription() {
		return Description;
	}

	/**
	 * 获取物流号
	 * 
	 * @return
	 */
	public String getExpressNo() {
		return ExpressNo;
	}

	/**
	 * 获取物流跟踪URL
	 * 
	 * @return
	 */
	public String getExpressUrl() {
		return ExpressUrl;
	}

	/**
	 * 获取运费
	 * 
	 * @return
	 */
	public double getFreight() {
		return Freight;
	}

	/**
	 * 获取商品图片URL
	 * 
	 * @return
	 */
	public String getImage() {
		return Image;
	}

	/**
	 * 获取下单时间
	 * 
	 * @return
	 */
	public Date getOrderDate() {
		return OrderDate;
	}

	/**
	 * 获取订单编号
	 * 
	 * @return
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * 获取商品价格
	 * 
	 * @return
	 */
	public String getPriceStr() {
		// Formats the raw Price on each read; setPrice stores the value unchanged, so rounding
		// happens only here.
		return NumberUtils.toScaleTwoString(Price);
	}
	
	public double getPrice() {
		// Returns the formatted text parsed back to a double rather than the field itself, so the
		// result keeps only the precision that text holds. Double.valueOf throws
		// NumberFormatException if the text can't be parsed.
		return Double.valueOf(getPriceStr());
	}

	/**
	 * 商品名称
	 * 
	 * @return
	 */
	public String getProductName() {
		return ProductName;
	}

	/**
	 * 商品URL
	 * 
	 * @return
	 */
	public String getProductUrl() {
		return ProductUrl;
	}

	/**
	 * 获取备注信息
	 * 
	 * @return
	 */
	public String getRemark() {
		return Remark;
	}

	/**
	 * 获取卖家外部ID *
	 * 
	 * @return
	 */
	public String getSendMessageId() {
		return SendMessageId;
	}

	/**
	 * 获取商品状态
	 * 
	 * @return
	 */
	public int getStatus() {
		return Status;
	}

	/**
	 * 获取商品缩略图URL地址
	 * 
	 * @return
	 */
	public String getThumbnail() {
		return Thumbnail;
	}

	/**
	 * 获取用户商品ID
	 * 
	 * @return
	 */
	public String getUserProductId() {
		return UserProductId;
	}

	/**
	 * 获取商品重量
	 * 
	 * @return
	 */
	public int getWeight() {
		return Weight;
	}

	/**
	 * 获取称重日期
	 * 
	 * @return
	 */
	public Date getWeightDate() {
		return WeightDate;
	}

	/**
	 * 获取是否是可以提货
	 * 
	 * @return
	 */
	public boolean isCanDeliver() {
		return CanDeliver;
	}

	/**
	 * 获取是否是可以退货
	 * 
	 * @return
	 */
	public boolean isCanReturns() {
		return CanReturns;
	}

	/**
	 * 获取是否是违禁品
	 * 
	 * @return
	 */
	public boolean isIsForbidden() {
		return IsForbidden;
	}

	/**
	 * 获取是否是礼品
	 * 
	 * @return
	 */
	public boolean isIsGift() {
		return IsGift;
	}

	/**
	 * 获取是否是组合
	 * 
	 * @return
	 */
	public boolean isIsGroup() {
		return IsGroup;
	}

	/**
	 * 获取是否是重量超标大件
	 * 
	 * @return
	 */
	public boolean isIsHeavyOverweight() {
		return IsHeavyOverweight;
	}

	/**
	 * 获取是否是轻泡重货
	 * 
	 * @return
	 */
	public boolean isIsLightOverweight() {
		return IsLightOverweight;
	}

	/**
	 * 获取是否 是单件商品
	 * 
	 * @return
	 */
	public boolean isIsPiece() {
		return IsPiece;
	}

	/**
	 * 获取商品是否是红色预警商品
	 * 
	 * @return
	 */
	public boolean isIsRedWarning() {
		return IsRedWarning;
	}

	/**
	 * 获取商品是黄色预警商品
	 * 
	 * @return
	 */
	public boolean isIsYellowWarning() {
		return IsYellowWarning;
	}

	public void setCanDeliver(boolean canDeliver) {
		CanDeliver = canDeliver;
	}

	public void setCanReturns(boolean canReturns) {
		CanReturns = canReturns;
	}

	public void setCount(int count) {
		Count = count;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setExpressNo(String expressNo) {
		ExpressNo = expressNo;
	}

	public void setExpressUrl(String expressUrl) {
		ExpressUrl = expressUrl;
	}

	public void setFreight(double freight) {
		Freight = freight;
	}

	public void setImage(String image) {
		Image = image;
	}

	public void setIsForbidden(boolean isForbidden) {
		IsForbidden = isForbidden;
	}

	public void setIsGift(boolean isGift) {
		IsGift = isGift;
	}

	public void setIsGroup(boolean isGroup) {
		IsGroup = isGroup;
	}

	public void setIsHeavyOverweight(boolean isHeavyOverweight) {
		IsHeavyOverweight = isHeavyOverweight;
	}

	public void setIsLightOverweight(boolean isLightOverweight) {
		IsLightOverweight = isLightOverweight;
	}

	public void setIsPiece(boolean isPiece) {
		IsPiece = isPiece;
	}

	public void setIsRedWarning(boolean isRedWarning) {
		IsRedWarning = isRedWarning;
	}

	public void setIsYellowWarning(boolean isYellowWarning) {
		IsYellowWarning = isYellowWarning;
	}

	public void setOrderDate(Date orderDate) {
		OrderDate = orderDate;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Stored unrounded; getPriceStr and getPrice apply formatting only when read.
	 */
	public void setPrice(double price) {
		Price = price;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public void setProductUrl(String productUrl) {
		ProductUrl = productUrl;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public void setSendMessageId(String sendMessageId) {
		SendMessageId = sendMessageId;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public void setUserProductId(String userProductId) {
		UserProductId = userProductId;
	}

	/**
	 * Status 10 gives 1; 7, 8 and 9 give 0; 2 or 3 give 2; 4 gives 3; 1 gives 4; 5, 6 and 11 give
	 * 5. Any other code, including 0 and negatives, also gives 0, so a result of 0 doesn't tell
	 * 7–9 apart from unknown codes. The tests don't overlap, so their order doesn't change any
	 * result.
	 */
	public int getStatusPosition() {
		if (Status == 10) {
			return 1;
		} else if (Status >= 7 && Status <= 9) {
			return 0;
		} else if (Status == 2 || Status == 3) {
			return 2;
		} else if (Status == 4) {
			return 3;
		} else if (Status == 1) {
			return 4;
		} else if (Status == 5 || Status == 6 || Status == 11) {
			return 5;
		} else {
			return 0;
		}

	}

	/**
	 * The empty cases fall through to case 10, so 3, 4, 7, 8, 9 and 10 return true and every other
	 * code returns false. Status 2 shares position 2 with status 3 in getStatusPosition but is not
	 * allowed here.
	 */
	public boolean isStatusAllowToSendMsg() {
		switch (Status) {
		case 3:
			
		case 4:
			
		case 7:
			
		case 8:
			
		case 9:
			
		case 10:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Fall-through makes 1, 5, 6 and 11 return true. These are exactly the codes getStatusPosition
	 * maps to 4 or 5, and none of them is also allowed by isStatusAllowToSendMsg.
	 */
	public boolean isStatusAllowToDelete() {
		switch (Status) {
		case 5:
			
		case 6:
			
		case 1:
			
		case 11:
			return true;

		default:
			return false;
		}
	}

	public void setWeight(int weight) {
		Weight = weight;
	}

	public void setWeightDate(Date weightDate) {
		WeightDate = weightDate;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	

	
	/**
	 * Flips only isSelected. isChecked has no toggle and changes only through setChecked.
	 */
	public void switchSelected() {
		isSelected = !isSelected;
	}
	
	
	
	
	
}
