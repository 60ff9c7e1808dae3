/*
 * Lets the user add a product to the cart or edit a cart entry, using either a product crawled
 * from a URL or a hand-entered link, price, freight and attribute text. Startup is a chain of
 * replies arriving in onResult. The app info reply triggers two rate requests, both replies fill
 * rateMap, and the second one stored binds the input listeners and starts the crawl. The crawl
 * reply picks a currency with selectRate and redraws the form through updateProductView. Sku,
 * quantity, currency and price changes all feed the shared CNY price and freight fields that
 * updatePriceDisplay turns into a service fee. Submitting posts a cart/modify request whose reply
 * is handled by entry type.
 */
package com.lanlelio.android.sixcity.ui.commen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AppInfo;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.MyShop;
import com.lanlelio.android.sixcity.model.NewRate;
import com.lanlelio.android.sixcity.model.ProductModel;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.Sku;
import com.lanlelio.android.sixcity.model.SkuProperty;
import com.lanlelio.android.sixcity.widget.CustomHorizontlaNumPicker;
import com.lanlelio.android.sixcity.widget.EditTextTwo;
import com.lanlelio.android.sixcity.widget.ProductImageView;
import com.lanlelio.android.sixcity.widget.TextViewState;
import com.lanlelio.android.sixcity.widget.sku.SkuView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selratec.app.R;
import unnamed.ActivityLauncher;
import unnamed.Analytics;
import unnamed.CartState;
import unnamed.CartUtils;
import unnamed.CityWheelDialog;
import unnamed.CollectionUtils;
import unnamed.DensityUtils;
import unnamed.DialogManager;
import unnamed.ImageDefaults;
import com.bumptech.glide.Glide;
import unnamed.Logger;
import unnamed.NumberUtils;
import unnamed.PreferenceHelper;
import unnamed.PriceUtils;
import unnamed.StringUtils;

/**
 * Acts as its own listener for clicks, currency choice, the price dialog, quantity, sku matching
 * and every DataManager reply; onResult tells the replies apart by request tag.
 */
public class ProductActivity extends BaseActivity implements CityWheelDialog.RateSelectListener,
        DialogManager.PriceConfirmListener, View.OnClickListener, DataManager.DataCallback,
        CustomHorizontlaNumPicker.OnNumberChangedListener, SkuView.OnSkuMatchListener {
    private RelativeLayout productLayout;
    private ImageView changePriceBtn;
    private TextView amountTv, productName, price, productPrice, freight, tip,
            feeTip, rateTv, rateDes, cartCountTv, titleRightBtn, 
            serviceFeeTv, serviceTip;
    private TextViewState couponCancelBtn, couponBuyBtn;
    private CustomHorizontlaNumPicker numPicker;
    private LinearLayout skuLayout, nonSkuLayout;
    private TextView buyBtn;
    private ImageView cartBtn, serviceBtn;
    private SkuView skuView;
    private EditText linkEdit, skuEdit, remarkEdit, couponEdit;
    private EditTextTwo priceEdit, freightEdit;// 用户手动输入的内容
    private ProductImageView productImage;// 商品图片

    private TextView ratePrice, rateFreight;// 商品单位，即币种
    private CityWheelDialog ratePresenter;
    private ProductModel product;
    /**
     * Filled by storeRates from both rate replies: entries with a URL are keyed by that URL and
     * the rest by their country id string, so selectRate can look up by domain and by country id
     * in the same map.
     */
    private Map<String, NewRate> rateMap = new ArrayMap<String, NewRate>();// 地区 对应币种和转换比例
    private NewRate currentRate; // 当前币种和转换比例
    private NewRate freightRate;// 当前运费币种和转换比例
    private int maxQuantity; // 当前商品的总库存
    private double originalPrice;// 商品原价
    /**
     * Unit price converted with the rate; updatePriceDisplay reads it together with cnyFreight,
     * and the range and no-product paths reset both to 0.
     */
    private double cnyPrice; // 人民币价格(商品)
    private double cnyFreight;// 人民币价格(运费)
    /**
     * Set from the crawl reply flag; while false, the typed attribute text is required before
     * buying.
     */
    private boolean hasSku;// 商品是否有属性
    private DialogManager priceDialog;
    private DataManager dataManager;
    /**
     * requestedUrl is assigned at the start of requestProductInfo; onClick and the link focus
     * listener compare productUrl with it to decide whether a crawl is still needed.
     */
    private String productUrl, requestedUrl; // 商品链接, 当前已经请求过的商品链接
    private String skuInput;// 输入的商品属性
    /**
     * Read from the TYPE extra with 1 as default; applyEntryType and the cart/modify reply branch
     * on it, with 5 and 6 closing the screen after a successful submit.
     */
    private int type;// 入口类型
    private long userId;
    private AppInfo appInfo;
    private Sku selectedSku;
    /**
     * Non-null only when the intent carried a CART extra; its URL replaces PRODUCT_URL, its fields
     * prefill the form, and its id is sent as the cart entry Id.
     */
    private GrabAttrs cartItem;// xiugai的商品
    private SkuProperty selectedProperty;
    /**
     * Attribute name to chosen value, filled by onSkuMatched, cleared by onDataLoaded and
     * flattened into the Sku field on submit.
     */
    private HashMap<String, String> skuProperties = new HashMap<String, String>();
    private String rebateKey;// 返利key
    private String couponCode;// 优惠券码
    /**
     * Flipped by the two coupon buttons and restored from cartItem; it is sent as IsBuy only when
     * a coupon code is present.
     */
    private boolean isBuy = false;// 是否能优惠购买

    /**
     * Builds the screen and starts the startup request chain; input listeners are attached later,
     * by storeRates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_layout);
        setBackButton();
        // Starts from the cached app info, which the app/info reply later overwrites and saves
        // again.
        appInfo = PreferenceHelper.getAppInfo(this);
        // A USER_ID of 0 means no user: applyEntryType then clears the stored user and cart count,
        // and the buy and cart buttons go to CartUtils.startLogin.
        userId = getIntent().getLongExtra("USER_ID", 0);
        // Must run before bindViews, which shows the web button only when parseIntent left a
        // product URL.
        parseIntent(getIntent());

        ratePresenter = new CityWheelDialog(this, this);
        priceDialog = new DialogManager(this);
        dataManager = new DataManager(this,this, getSimpleName());
        // Views are bound before applyEntryType, which configures buyBtn and the cart views by
        // type.
        bindViews();
        applyEntryType();
        // Until the second rate reply runs setListeners, the title button is the only view with a
        // click listener.
        requestAppInfo();
    }

    /**
     * Sets the title, buy button and cart visibility by entry type. setCartHidden runs before
     * requestCartCount because that request is skipped unless the cart button is visible, so types
     * 5 and 6 never fetch a count.
     */
    private void applyEntryType() {        
        // Without a user, the shared cart count and the stored user id are reset, so
        // updateCartBadge hides the badge.
        if (userId == 0) {
            CartState.cartCount = 0;
            PreferenceHelper.setUserId(this, 0);
        }
        int dp10 = DensityUtils.dpToPx(this, 10);        
        switch (type) {
            case 5:// 修改购物车加载
                setTitleRes(R.string.sixcity_string_modify);
                buyBtn.setText(R.string.sixcity_done);
                buyBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                buyBtn.setPadding(dp10 * 2, dp10, dp10 * 2, dp10);
                setCartHidden(true);
                break;
            // Type 6 changes only the title and cart visibility; the buy button keeps its current
            // text and icon.
            case 6: // 帮我购买
                setTitleRes(R.string.sixcity_string_Purchase);
                setCartHidden(true);
                break;
           // Every other type, including the default 1 and types 3 and 4, turns the button into
           // add-to-cart with a cart icon and shows the cart.
           default:
                setTitleRes(R.string.sixcity_string_Purchase);
                buyBtn.setText(R.string.sixcity_put_into_Cart);
                buyBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_cart, 0, 0, 0);
                buyBtn.setPadding(dp10 * 2, 0, dp10 * 2, 0);
                setCartHidden(false);
                requestCartCount();
                break;
        }
    }

    /**
     * CartState.cartCount is a static shared value, so the badge is redrawn from it each time the
     * screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCartBadge();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
        // Re-run so that a new TYPE can change the button and the cart views.
        applyEntryType();
        // Cleared so that, as in onCreate, only the second rate reply binds the listeners and
        // starts the crawl.
        rateMap.clear();
        requestAppInfo();
    }

    /**
     * Left empty; this screen reacts to text through the watchers attached in setListeners.
     */
    @Override
    public void onTextChanged() {
    }

    private void parseIntent(Intent intent) {
        productUrl = intent.getStringExtra("PRODUCT_URL");
        type = intent.getIntExtra("TYPE", 1);
        cartItem = (GrabAttrs) intent.getSerializableExtra("CART");
        if (cartItem != null) {
            // A cart entry's own URL takes precedence over PRODUCT_URL.
            productUrl = cartItem.getUrl();
        }
        if (TextUtils.isEmpty(productUrl)) return; 
        try {
            // If decoding throws, the stack trace is printed and the undecoded string is kept.
            productUrl = URLDecoder.decode(productUrl, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(productUrl)) {
        	Logger.logDebug("复制链接===", productUrl);        	
        	if(productUrl.contains("com.sixcity://")) {
        		productUrl = StringUtils.fixUrlScheme(productUrl);
        		productUrl = productUrl.substring(productUrl.indexOf("com.sixcity://") + 14, productUrl.length());
        		Logger.logDebug("跳转链接===", productUrl);
        	}
        	if(productUrl.contains("6city.com")&&productUrl.contains("target=")) {
        		// 7 skips target= itself: a 6city.com link ending in target=X leaves just X.
        		productUrl = productUrl.substring(productUrl.indexOf("target=") + 7, productUrl.length());
        		Logger.logDebug("返利链接====", productUrl);
        	}
        	if(productUrl.contains("&s_k=")) {
        		// 5 is the length of &s_k=. For example, a link ending in ?id=9&s_k=abc gives
        		// rebateKey abc and a productUrl ending in ?id=9; everything after the marker goes
        		// into the key.
        		int index = productUrl.indexOf("&s_k=");
        		rebateKey = productUrl.substring(index + 5, productUrl.length());
        		Logger.logDebug("返利抓取链接=====", productUrl);
        		Logger.logDebug("返利链接key=====", rebateKey);
        		productUrl = productUrl.substring(0, index);
        	}
        }    
        
    }

    /**
     * Looks up the shared views. amountTv and numPicker must be assigned before bindInputViews,
     * which writes their starting values.
     */
    private void bindViews() {
        titleRightBtn = (TextView) findViewById(R.id.base_titlebar_btn_right);
        titleRightBtn.setBackgroundResource(0);
        titleRightBtn.setText(R.string.sixcity_product_web_title);
        int dp10 = DensityUtils.dpToPx(this, 10);
        titleRightBtn.setPadding(dp10, dp10, dp10, dp10);
        // Shown only when a URL came with the intent; the link watcher later ties the same button
        // to StringUtils.isUrl.
        titleRightBtn.setVisibility(TextUtils.isEmpty(productUrl) ? View.GONE : View.VISIBLE);
        unreadBadge = (TextView) findViewById(R.id.product_service_tv);
        amountTv = (TextView) findViewById(R.id.product_amount);
        numPicker = (CustomHorizontlaNumPicker) findViewById(R.id.product_numPicker);
        remarkEdit = (EditText) findViewById(R.id.product_edit_remark);
        buyBtn = (TextView) findViewById(R.id.product_detail_buy);
        cartBtn = (ImageView) findViewById(R.id.product_cart);
        serviceBtn = (ImageView) findViewById(R.id.product_service);
        rateTv = (TextView) findViewById(R.id.product_rate_tv);
        rateDes = (TextView) findViewById(R.id.product_rate_des);
        cartCountTv = (TextView) findViewById(R.id.tv_product_count);
        couponEdit = (EditText) findViewById(R.id.product_edit_code);
        couponCancelBtn = (TextViewState) findViewById(R.id.product_btn_code_cancle);
        couponBuyBtn = (TextViewState) findViewById(R.id.product_btn_code_buy);
        serviceFeeTv = (TextView) findViewById(R.id.product_service_fee_tv);
        serviceTip = (TextView) findViewById(R.id.product_service_tip);
        findViewById(R.id.product_layout_fee).setVisibility(View.VISIBLE);
        bindInputViews();
        bindSkuViews();
        // Only the title button gets its listener here; every other listener waits for
        // setListeners.
        titleRightBtn.setOnClickListener(this);
    }

    /**
     * The cart icon and its count badge always share visibility; requestCartCount and
     * updateCartBadge both check cartBtn's visibility before acting.
     */
    private void setCartHidden(boolean hidden) {
        cartBtn.setVisibility(hidden ? View.GONE : View.VISIBLE);
        cartCountTv.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void bindSkuViews() {
        changePriceBtn = (ImageView)findViewById(R.id.product_btn_change_price);
        productLayout = (RelativeLayout) findViewById(R.id.product_layout_product);
        productImage = (ProductImageView) findViewById(R.id.product_img);
        productName = (TextView) findViewById(R.id.product_name);
        price = (TextView) findViewById(R.id.product_price);
        skuLayout = (LinearLayout) findViewById(R.id.product_layout_sku);
        productPrice = (TextView) findViewById(R.id.product_price_product);
        freight = (TextView) findViewById(R.id.product_freight);
        skuView = (SkuView) findViewById(R.id.product_sku);
        tip = (TextView) findViewById(R.id.product_tip);
        feeTip = (TextView) findViewById(R.id.product_fee_tip);
    }

    private void bindInputViews() {
        linkEdit = (EditText) findViewById(R.id.product_edit_link);
        nonSkuLayout = (LinearLayout) findViewById(R.id.product_layout_non);
        ratePrice = (TextView) findViewById(R.id.product_rate_price);
        rateFreight = (TextView) findViewById(R.id.product_rate_freight);
        priceEdit = (EditTextTwo) findViewById(R.id.product_edit_price);
        freightEdit = (EditTextTwo) findViewById(R.id.product_edit_freight);
        skuEdit = (EditText) findViewById(R.id.product_edit_sku);
        // The quantity starts at 1 in both the label and the picker.
        amountTv.setText(getString(R.string.sixcity_string_amount_null, 1));
        numPicker.setmValue(1);
    }

    /**
     * Called from storeRates once both rate replies have been stored. It ends by disabling the buy
     * and cart buttons, which stay off until updateProductView or a matched sku turns them on.
     */
    private void setListeners() {
    	changePriceBtn.setOnClickListener(this);
        couponCancelBtn.setOnClickListener(this);
        couponBuyBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        serviceBtn.setOnClickListener(this);
        cartBtn.setOnClickListener(this);
        rateFreight.setOnClickListener(this);
        ratePrice.setOnClickListener(this);
        numPicker.setOnNumberChangedListener(this);

        linkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the link field with a link that differs from the last requested one
                // picks a currency for its domain and crawls it.
                if (!hasFocus && !TextUtils.isEmpty(productUrl) && !productUrl.equals(requestedUrl)) {                    
                    selectRate();
                    requestProductInfo();
                }
            }
        });
        linkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // productUrl follows every keystroke, so onClick and the focus listener see the
                // typed link.
                productUrl = linkEdit.getText().toString();
                titleRightBtn.setVisibility(StringUtils.isUrl(productUrl) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        couponEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // With a code typed, states 1 and 2 are split between the two coupon buttons
                // according to isBuy, and both get state 3 when the field is empty; onClick flips
                // the same pair.
                couponCode = couponEdit.getText().toString();
                if (!TextUtils.isEmpty(couponCode)) {
                    if(isBuy) {
                        couponCancelBtn.setState(1);
                        couponBuyBtn.setState(2);
                    } else {
                        couponCancelBtn.setState(2);
                        couponBuyBtn.setState(1);
                    }                    
                } else {
                    couponCancelBtn.setState(3);
                    couponBuyBtn.setState(3);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        priceEdit.setOnTextChange(new EditTextTwo.OnTextChangeListener() {
            @Override
            public void onTextChange(String s) {
                // The typed price is converted with currentRate, while freight below uses
                // freightRate, which differs when selectRate found a country-specific rate.
                originalPrice = priceEdit.getDouble();
                cnyPrice = NumberUtils.multiplyRounded(originalPrice, currentRate.getRate());
                updatePriceDisplay();
            }
        });
        freightEdit.setOnTextChange(new EditTextTwo.OnTextChangeListener() {
            @Override
            public void onTextChange(String s) {
                cnyFreight = NumberUtils.multiplyRounded(freightEdit.getDouble(), freightRate.getRate());
                updatePriceDisplay();
            }
        });
        // These come after setOnClickListener, which makes a view clickable, so the coupon buttons
        // end up unclickable until something changes it.
        couponBuyBtn.setClickable(false);
        couponCancelBtn.setClickable(false);
        setBuyEnabled(false);
    }

    /**
     * Computes the shown service fee from cnyPrice, cnyFreight and the picked quantity, using
     * appInfo's fee rules for the current rate's card type. The item part scales with quantity and
     * the freight part does not: if getFee returns 5, the quantity is 3, cnyFreight is 20 and the
     * coefficient is 0.1, the fee is 15 plus 2, passed to formatTwoDecimals as 17.
     */
    private void updatePriceDisplay() {
        double lowestFee = NumberUtils.multiplyRounded(
                appInfo.getFee(cnyPrice, currentRate.isUSACard()), numPicker.getPickedNum());
        double freight = NumberUtils.multiplyRounded(cnyFreight, appInfo.getServiceCoefficient(currentRate.isUSACard()));
        double serviceFee =  lowestFee + freight;
        String serviceFeeDivide = currentRate.isUSACard() ? appInfo.getUSACardFeeStr() :appInfo.getSeriviceFeeStr();
        serviceTip.setText(getString(R.string.sixcity_product_service_fee_tip, serviceFeeDivide));
        double cnyPriceFee = NumberUtils.multiplyRounded(cnyPrice, appInfo.getServiceCoefficient(currentRate.isUSACard()));
        // The fee tip appears only when the coefficient-scaled price reaches appInfo's lower limit
        // fee.
        serviceTip.setVisibility(cnyPriceFee < appInfo.getLowerLimitFee() ? View.GONE :View.VISIBLE);
        serviceFeeTv.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(serviceFee)));
    }

    /**
     * The buy and cart buttons are enabled or disabled together and drawn at alpha 1 or 0.3 to
     * match.
     */
    private void setBuyEnabled(boolean e) {
        buyBtn.setEnabled(e);
        buyBtn.setAlpha(e ? 1 : 0.3f);
        cartBtn.setEnabled(e);
        cartBtn.setAlpha(e ? 1 : 0.3f);        
    }

    /**
     * Handles only request 2001 with RESULT_OK and data: the returned USER_ID is saved and the
     * cart count is refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 &&
              resultCode == RESULT_OK && data != null) {
            userId = data.getLongExtra("USER_ID", 0);
            PreferenceHelper.setUserId(this, userId);
            requestCartCount();
        }
    }

    /**
     * Dispatches clicks by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_titlebar_btn_right) { //  打开浏览器输入链接
            ActivityLauncher.startShoppingWeb(this, productUrl, userId);
        } else if (id == R.id.product_detail_buy) { // 立即购买/完成按钮
            if (userId == 0) {
                CartUtils.startLogin(this);
                return;
            }
            if (TextUtils.isEmpty(productUrl)) {
                StringUtils.showToastResource(this, R.string.sixcity_null_product_url);
                return;
            }
            if (!productUrl.equals(requestedUrl)) {//链接不等于请求过的链接
                requestProductInfo();
                return;
            }
            // A crawled product reporting a quantity of 0 cannot be submitted.
            if (product != null && product.getQuantity() == 0) {
                StringUtils.showToastResource(this, R.string.null_product_sku_Amount);
                return;
            }
            if (skuEdit != null) {
                skuInput = skuEdit.getText().toString().trim();
                // Typed attributes are required only when the crawl reported no sku; with skus,
                // the SkuView selection stands in.
                if (TextUtils.isEmpty(skuInput) && !hasSku) {
                    StringUtils.showToastResource(this, R.string.sixcity_null_product_sku);
                    return;
                }
            }
            // A crawled product goes straight to submitCart; the manual path first validates the
            // link, price and attributes.
            if (product != null) {               
                submitCart();
            } else {
                validateAndSubmit();
            }
        } else if (id == R.id.product_cart) {
            if (userId == 0) {
                CartUtils.startLogin(this);
                return;
            }
            ActivityLauncher.startShoppingCart(this, userId);
        } else if (id == R.id.product_service) {
            if (TextUtils.isEmpty(productUrl)) {
                ActivityLauncher.startKfLogin(this);
            } else {
                ActivityLauncher.startKfLoginWithMessage(this, getString(R.string.sixcity_service_url_msg, productUrl));
            }
            unreadBadge.setVisibility(View.GONE);
        } else if (id == R.id.product_rate_freight || id == R.id.product_rate_price) {
            // Both currency labels open the same picker preselected with currentRate; selectRate
            // makes them unclickable when the domain has its own rate.
            ratePresenter.showWithSelection(currentRate);
        } else if (id == R.id.product_btn_code_cancle) { // 不能优惠
            // Each coupon button acts only when it changes isBuy, and then sets the pair to
            // opposite states.
            if (isBuy) {
                isBuy = false;
                couponCancelBtn.setState(2);
                couponBuyBtn.setState(1);
            }            
        } else if (id == R.id.product_btn_code_buy) { // 能优惠
            if (!isBuy) {
                isBuy = true;
                couponCancelBtn.setState(1);
                couponBuyBtn.setState(2);
            }            
        } else if (id == R.id.product_btn_change_price) {  // 修改价格
            // The dialog is labelled with the current currency; a confirmed value comes back
            // through onPriceConfirmed.
            priceDialog.showPriceDialog(PriceUtils.getCurrencyName(currentRate.getCurrencyCode(), this), this);
        }
    }

    /**
     * Manual-entry checks, in order: a non-empty link, a URL according to StringUtils.isUrl, a
     * positive price and non-empty attribute text. Only the first failure is reported.
     */
    private void validateAndSubmit() {
        skuInput = skuEdit.getText().toString().trim();
        if (TextUtils.isEmpty(productUrl)) {
            StringUtils.showToastResource(this, R.string.sixcity_null_product_url);
        } else if (!StringUtils.isUrl(productUrl)) {
            StringUtils.showToastResource(this, R.string.sixcity_err_product_url);
        } else if (priceEdit.getDouble() <= 0) {
            StringUtils.showToastResource(this, R.string.sixcity_null_product_price);
        } else if (TextUtils.isEmpty(skuInput)) {
            StringUtils.showToastResource(this, R.string.sixcity_null_product_sku);
        } else {
            if (product != null && product.getQuantity() == 0) {
                StringUtils.showToastResource(this, R.string.null_product_sku_Amount);
                return;
            }
            submitCart();
        }
    }

    /**
     * Builds the cart/modify body from UserId, a GrabAttr map and an optional RebateKey. Id is the
     * edited entry's id, or 0 when adding, and the dimensions are always 0. Crawled products
     * supply names, prices and store details from the product and the selected sku, while manual
     * entries reuse the typed link for Url, StoreUrl and Name.
     */
    private void submitCart() {
        // Returns silently without a user; onClick already sends that case to login.
        if (userId == 0) return;
        // A missing rate, or one with country id 0, is rejected before any request is made.
        if (currentRate == null ||currentRate.getCountryId() == 0) {
            StringUtils.showToastResource(this, R.string.sixcity_product_rate_error);
            return;
        }
        showLoading(false);

        Map<String, Object> param = new HashMap<String, Object>();
        Map<String, Object> grabAttrs = new HashMap<String, Object>();
        param.put("UserId", userId);
        grabAttrs.put("Id", cartItem == null ? 0 : cartItem.getId());
        grabAttrs.put("Quantity", numPicker.getPickedNum());
        grabAttrs.put("Length", 0);
        grabAttrs.put("Width", 0);
        grabAttrs.put("Height", 0);
        grabAttrs.put("Note", remarkEdit.getText().toString());

        if (product != null) { // 该商品有商品信息            
            grabAttrs.put("WebSiteId", 0);
            grabAttrs.put("CountryId", currentRate.getCountryId());// 国家
            grabAttrs.put("SiteName", product.getSite().getName());
            grabAttrs.put("UnitPrice", product.getListPrice());
            grabAttrs.put("Weight", product.getWeight());
            grabAttrs.put("Url", product.getUrl());
            MyShop shop = null;
            // The selected sku's shop takes priority over the product's; with neither, StoreName
            // falls back to the title and StoreUrl and StoreLogo are empty.
            if (selectedSku != null) {// 属性
                shop = selectedSku.getShop();
            } else {
                shop = product.getShop();
            }
            
            if (shop != null) {
                grabAttrs.put("StoreName", shop.getName());
            } else {
                grabAttrs.put("StoreName", product.getTitle());
            }
            
            grabAttrs.put("StoreUrl", shop == null ? "" : shop.getUrl());
            grabAttrs.put("StoreLogo", shop == null ? "" : shop.getLogo());
            // OriginalPrice is the working price, which the price dialog or a sku match may have
            // replaced, while UnitPrice stays the product's list price.
            grabAttrs.put("OriginalPrice", originalPrice);
            if (selectedSku != null) {
                grabAttrs.put("ExpressFee", selectedSku.getFreight());
                grabAttrs.put("Name", product.getTitle());
                grabAttrs.put("SkuId", selectedSku.getSkuId());
                // The chosen attributes are flattened from skuProperties, and the cover uses the
                // selected property's picture when it has one.
                grabAttrs.put("Sku", CollectionUtils.mapToString(skuProperties));
                String picture = selectedProperty.getPicture();
                grabAttrs.put("Cover",
                        TextUtils.isEmpty(picture) ? product.getPicture() : picture);
            } else {
                grabAttrs.put("ExpressFee", product.getFreight());
                grabAttrs.put("Name", product.getTitle());
                // Without a sku, the attribute field is sent as typed and SkuId is a single space.
                grabAttrs.put("SkuId", " ");
                grabAttrs.put("Sku", skuEdit.getText().toString());
                grabAttrs.put("Cover", product.getPicture());
            }
        } else {// 该商品没有商品信息，用链接，价格，属性来代替
            String url = linkEdit.getText().toString();
            grabAttrs.put("Url", url);
            grabAttrs.put("StoreUrl", url);
            grabAttrs.put("Name", url);
            grabAttrs.put("SiteName", " ");
            grabAttrs.put("StoreLogo", "");
            grabAttrs.put("StoreName", "");
            grabAttrs.put("WebSiteId", 0);
            grabAttrs.put("CountryId", currentRate.getCountryId());
            grabAttrs.put("ExpressFee", freightEdit.getDouble());
            grabAttrs.put("OriginalPrice", priceEdit.getDouble());
            grabAttrs.put("Weight", 0);
            grabAttrs.put("Sku", skuInput);
            grabAttrs.put("Cover", "");
            grabAttrs.put("AttributeDescription", "");
        }
        
        grabAttrs.put("OriginalCurrencyCode", currentRate.getCurrencyCode());
        grabAttrs.put("OriginalCurrencySign", currentRate.getCurrencySign());

        param.put("GrabAttr", grabAttrs);

        if (!TextUtils.isEmpty(rebateKey)) {
            param.put("RebateKey", rebateKey);
        }

        if (!TextUtils.isEmpty(couponCode)) {
            // grabAttrs is held in param by reference, so IsBuy and Coupon added here still travel
            // inside GrabAttr; both are left out when no code is typed.
            grabAttrs.put("IsBuy", isBuy);
            grabAttrs.put("Coupon", couponCode);
            
        }

        dataManager.fetch("cart/modify", param, new TypeToken<ResponseBase>() {}.getType());
    }

    /**
     * requestedUrl is recorded before validation, so an empty or non-URL link also counts as
     * requested, and the focus listener and buy button do not retry it until the text changes.
     */
    private void requestProductInfo() {
       requestedUrl = productUrl;

       if (TextUtils.isEmpty(productUrl)) {
           StringUtils.showToastResource(this, R.string.sixcity_null_product_url);
           return;
       }
        
        if (!StringUtils.isUrl(productUrl)) {
            if(!TextUtils.isEmpty(productUrl)) StringUtils.showToastResource(this, R.string.sixcity_err_product_url);
            return;
        }

        // The link is encoded into the query, and the fixed prefix passed last is the tag that
        // onResult matches.
        String u = StringUtils.urlEncode(productUrl); // 链接转码
        Logger.logDebug("Request Product URL====", u);
        showLoading(false);

        dataManager.fetchGet("api/Crawl/?url=" + u,
                new TypeToken<ResponseBase<ProductModel, Object>>(){}.getType(), "api/Crawl/?url=");
    }

    private void requestAppInfo() {
    	// The loading dialog opened here stays up through the rate requests; their replies or an
    	// app/info failure dismiss it.
    	showLoading(false);
        dataManager.fetch("app/info", null, new TypeToken<ResponseBase<AppInfo, Object>>(){}.getType());
    }

    private void requestRates() {
        // Both rate lists are requested at once, and storeRates counts on both replies: whichever
        // is stored second binds the listeners and starts the crawl. A reply with an empty list
        // returns before reaching storeRates.
        if (appInfo != null) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("CurrencyCode", appInfo.getCurrencyCode());
            dataManager.fetch("catelog/countries", param, new TypeToken<ResponseBase<Object, NewRate>>(){}.getType());
            HashMap<String, Object> params = new HashMap<String, Object>();
            dataManager.fetch("catelog/website/rate", params, new TypeToken<ResponseBase<Object, NewRate>>(){}.getType());
        }
    }

    /**
     * Skipped without a user or while the cart is hidden, so only entry types that show the cart
     * fetch a count.
     */
    private void requestCartCount() {
        if (userId == 0 || cartBtn.getVisibility() != View.VISIBLE) return;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("UserId", userId);
        dataManager.fetch("cart/count", param, new TypeToken<ResponseBase<Integer, Object>>(){}.getType());
    }

    /**
     * A hand-picked currency applies to both price and freight, and the CNY values are recomputed
     * from the typed fields before the labels are updated.
     */
    @Override
    public void onRateSelected(NewRate rate) {
        currentRate = rate;
        freightRate = rate;
        cnyPrice = NumberUtils.multiplyRounded(priceEdit.getDouble(), currentRate.getRate());
        cnyFreight = NumberUtils.multiplyRounded(freightEdit.getDouble(), freightRate.getRate());
        updatePriceDisplay();
        ratePrice.setText(PriceUtils.getCurrencyName(currentRate.getCurrencyCode(), this));
        rateFreight.setText(PriceUtils.getCurrencyName(currentRate.getCurrencyCode(), this));
        rateTv.setText(getString(R.string.sixcity_product_rate_tv, PriceUtils.getCurrencyName(currentRate.getCurrencyCode(), this), 
                 NumberUtils.toPlainString(currentRate.getRate())));
    }

    /**
     * Replies are told apart by request tag; any reply that arrives after the activity starts
     * finishing is ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResult(ResponseBase responseBase, String requestTag) {
        if (isFinishing()) return;
        if ("api/Crawl/?url=".equals(requestTag)) {
            dismissLoadingDialog();
            if (responseBase.isGetSuccess()) {
                product = (ProductModel) responseBase.getBody();
                // A crawled product without a positive price is discarded when the reply also
                // flags a crawl failure, which sends the screen to the manual form.
                if (product != null && product.getPrice() <= 0 && responseBase.isCrawlFail()) {
                    product = null;
                }
                // hasSku changes only on a successful crawl reply.
                if (responseBase.isHasSku()) hasSku = true;
                else hasSku = false;
            }
            if (product != null) {
                // Clears the previous product's selection before updateProductView binds the new
                // one.
                onDataLoaded();
            }
            // Runs for both outcomes, because updateProductView reads currentRate either way.
            selectRate();// 选择币种-购买商品
            updateProductView();
        } else if ("cart/modify".equals(requestTag)) {
            dismissLoadingDialog();
            if (responseBase.isSuccess()) {
                
                // Types 1, 3 and 4 stay on the screen and refresh the badge count; 5 and 6 return
                // RESULT_OK and close; any other type only has its dialog dismissed.
                switch (type) {
                    case 3: //  网址
                        Analytics.onEvent(this, "Url_AddToCart", productUrl, null);
                        StringUtils.showToastResource(this, R.string.sixcity_add_cart_success);
                        requestCartCount();
                        break;
                    case 1: //  商城
                        Analytics.onEvent(this, "Shopping_AddToCart", productUrl, null);
                        StringUtils.showToastResource(this, R.string.sixcity_add_cart_success);
                        requestCartCount();
                        break;
                    case 4: //  二维码
                        Analytics.onEvent(this, "QRCode_AddToCart", productUrl, null);
                        StringUtils.showToastResource(this, R.string.sixcity_add_cart_success);
                        requestCartCount();
                        break;
                    case 5: //  修改
                        StringUtils.showToastResource(this, R.string.sixcity_cart_modify_success);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 6: //  更多 - 帮我购买-
                        Analytics.onEvent(this, "Url_AddToCart", productUrl, null);
                        StringUtils.showToastResource(this, R.string.sixcity_add_cart_success);
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            } else {
                StringUtils.showToastMessage(this, responseBase.getMessage());
            }
        } else if ("catelog/countries".equals(requestTag)) {
            dismissLoadingDialog();
            if (responseBase.isSuccess()) {
                List<NewRate> rates = responseBase.getList();
                if (CollectionUtils.isEmpty(rates)) return;
                // Only this country list feeds the currency picker, and selectRate takes its first
                // entry as the fallback currency.
                ratePresenter.showRates(rates);
                storeRates(rates);

                // With no link there will be no crawl, so the manual form is drawn now.
                if (TextUtils.isEmpty(productUrl)) {
                    selectRate();
                    updateProductView();
                }
            } else {
                StringUtils.showToastMessage(this, responseBase.getMessage());
            }
        } else if ("cart/count".equals(requestTag)) {
            if (responseBase.isSuccess()) {
                // The count is cached in the shared CartState before the badge is redrawn.
                CartState.cartCount = (Integer) responseBase.getData();
                updateCartBadge();
            }
        } else if ("app/info".equals(requestTag)) {
            if (responseBase.isSuccess()) {
                // On success the app info is saved and the rate requests begin; otherwise the
                // loading dialog is closed and the server message is shown.
                appInfo = (AppInfo) responseBase.getData();
                if (appInfo != null) {
                	PreferenceHelper.saveAppInfo(this, appInfo);
                    requestRates();
                } else {
	        		dismissLoadingDialog();
	        		StringUtils.showToastMessage(this, responseBase.getMessage());
        		}
            } else {
            	dismissLoadingDialog();
            	StringUtils.showToastMessage(this, responseBase.getMessage());
            }
        } else if ("catelog/website/rate".equals(requestTag)) {
        	dismissLoadingDialog();
            if (responseBase.isSuccess()) {
                List<NewRate> rates = responseBase.getList();
                if (CollectionUtils.isEmpty(rates)) return;
                storeRates(rates);
            } else {
            	StringUtils.showToastMessage(this, responseBase.getMessage());
            }
        }
    }

    // 新商品到达：清掉上一个商品的规格选择，收起键盘
    private void onDataLoaded() {
        selectedSku = null;
        selectedProperty = null;
        skuProperties.clear();
        hideKeyboard();
    }

    // 第一次只存储币种，之后再次存储时才设置监听并请求商品信息
    private void storeRates(List<NewRate> rates) {
        // Both branches store entries the same way, and a later entry with the same key replaces
        // an earlier one.
        if (CollectionUtils.isEmpty(rateMap)) {
            for (NewRate rate : rates) {
                rateMap.put(TextUtils.isEmpty(rate.getUrl()) ? rate.getCountryIdStr() : rate.getUrl(), rate);
            }
        } else {
            for (NewRate rate : rates) {
                rateMap.put(TextUtils.isEmpty(rate.getUrl()) ? rate.getCountryIdStr() : rate.getUrl(), rate);
            }
            setListeners();
            if (!TextUtils.isEmpty(productUrl)) {
                requestProductInfo();  
            }
        }
    }

    /**
     * Chooses currentRate and freightRate for productUrl's domain. A domain found in rateMap fixes
     * the currency, makes the picker labels unclickable and takes freight from the rate stored
     * under that rate's country id, or from the same rate. Otherwise the user may pick, starting
     * from the edited entry's country, an empty NewRate when that country is unknown, or the
     * picker's first country.
     */
    private void selectRate() {
        String key = StringUtils.extractDomain(productUrl);
        if (rateMap.containsKey(key)) {
            ratePrice.setClickable(false);
            rateFreight.setClickable(false);
            currentRate = rateMap.get(key);
            freightRate = rateMap.get(currentRate.getCountryIdStr());
            if (freightRate == null) {
                freightRate = currentRate;
            }           
        } else {
            ratePrice.setClickable(true);
            rateFreight.setClickable(true);            
            if (cartItem != null) { // 购物车
                currentRate = rateMap.get(String.valueOf(cartItem.getCountryId()));
                if (currentRate == null) {
                    currentRate = new NewRate ();
                }
            } else {
                currentRate = ratePresenter.getRates().get(0);
            }
            freightRate = currentRate;
        }

        // The description and rate text are refreshed for whichever rate was chosen.
        rateDes.setText(currentRate.getDescription());
        rateTv.setText(getString(R.string.sixcity_product_rate_tv, PriceUtils.getCurrencyName(currentRate.getCurrencyCode(), this),
                NumberUtils.toPlainString(currentRate.getRate())));
    }

    /**
     * Draws only while the cart button is visible. A count of 0 or less hides the badge and a
     * count above 99 shows the limit string, so 120 shows the limit text while 7 shows 7.
     */
    private void updateCartBadge() {
        if(cartBtn.getVisibility() == View.VISIBLE) {
            cartCountTv.setText(String.valueOf(CartState.cartCount));
            cartCountTv.setVisibility(View.VISIBLE);
            if(CartState.cartCount <= 0) {
                cartCountTv.setVisibility(View.GONE);
            } else if (CartState.cartCount > 99){
                cartCountTv.setText(R.string.sixcity_cart_num_limit);
            }
        }
    }

    /**
     * Redraws the form for the current state. With no product it is a manual form for link, price,
     * freight and attributes, prefilled from cartItem when editing; with a product it shows the
     * picture, title, stock, freight, price range and the SkuView. Both paths end by refreshing
     * the tips and scrolling to the top.
     */
    private void updateProductView() {
        if (isFinishing()) return;

        findViewById(R.id.product_layout).setVisibility(View.VISIBLE);
        rateTv.setText(getString(R.string.sixcity_product_rate_tv, PriceUtils.getCurrencyName(currentRate.getCurrencyCode(), this), 
                NumberUtils.toPlainString(currentRate.getRate())));
        if (product == null) {
        	// Every manual field is cleared first, so values from a previous product or entry do
        	// not remain before cartItem's values are applied.
        	cnyPrice = 0;
        	cnyFreight = 0;
            originalPrice = 0;
            priceEdit.setText("");
            freightEdit.setText("");
            skuEdit.setText("");
            remarkEdit.setText("");
            couponEdit.setText("");
            // The manual form can always be submitted; validateAndSubmit does the checking.
            setBuyEnabled(true);
            linkEdit.setVisibility(View.VISIBLE);
            nonSkuLayout.setVisibility(View.VISIBLE);
            skuLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.GONE);
            findViewById(R.id.product_non_sku).setVisibility(View.VISIBLE);
            skuEdit.setVisibility(View.VISIBLE);
            skuView.setVisibility(View.GONE);
            linkEdit.setText(productUrl);
            amountTv.setText(getString(R.string.sixcity_string_amount_null, 1));
            numPicker.setmValue(1);
            ratePrice.setText(PriceUtils.getCurrencyName(currentRate.getCurrencyCode(), this));
            rateFreight.setText(PriceUtils.getCurrencyName(currentRate.getCurrencyCode(), this));
            if (cartItem != null) {
                // A stored quantity of 0 or less keeps the default of 1.
                if (cartItem.getQuantity() > 0) {
                    int amount = cartItem.getQuantity();
                    amountTv.setText(getString(R.string.sixcity_string_amount_null, amount));
                    numPicker.setmValue(amount);
                }
                priceEdit.setText(NumberUtils.stripTrailingZeros(String.valueOf(cartItem.getOriginalPrice())));
                // Freight is prefilled only when positive, otherwise the field stays empty.
                if (cartItem.getExpressFee() > 0) {
                    freightEdit.setText(NumberUtils.stripTrailingZeros(String.valueOf(cartItem.getExpressFee())));
                }
                remarkEdit.setText(cartItem.getNote());
                skuEdit.setText(cartItem.getSku());
                isBuy = cartItem.isBuy();
                couponEdit.setText(cartItem.getCoupon());
            }
            // Runs after prefilling so the fee uses the restored quantity.
            updatePriceDisplay();
        } else { // 存在商品信息
            if (!TextUtils.isEmpty(currentRate.getDescription())) {
                rateDes.setVisibility(View.VISIBLE);
            }
            rateDes.setText(currentRate.getDescription());
            findViewById(R.id.product_non_sku).setVisibility(View.GONE);
            skuEdit.setVisibility(View.GONE);
            skuView.setVisibility(View.VISIBLE);
            linkEdit.setVisibility(View.GONE);
            nonSkuLayout.setVisibility(View.GONE);
            skuLayout.setVisibility(View.VISIBLE);
            productLayout.setVisibility(View.VISIBLE);
            
            Glide.with(this).load(product.getPicture())
                .placeholder(ImageDefaults.defaultImage)
                .error(ImageDefaults.defaultImage)
                .into(productImage.getImg());
            
            productName.setText(product.getTitle());

            // Stock becomes the picker maximum, and the label shows the edited quantity, or 1,
            // against it.
            maxQuantity = product.getQuantity();
            numPicker.setMaxNumber(maxQuantity);
            int amount = cartItem == null ? 1 : cartItem.getQuantity();
            amountTv.setText(getString(R.string.sixcity_string_Amount, amount, maxQuantity));
            freight.setText(getString(R.string.sixcity_currency, 
                    NumberUtils.multiplyToFixedString(product.getFreight(), freightRate.getRate())));
            updatePriceRange();
            // SkuView receives the edited entry's sku id, if any, and is rendered with this
            // screen, which implements SkuView.OnSkuMatchListener.
            skuView.bind(product, cartItem != null ? cartItem.getSkuId() : null, hasSku);
            skuView.render(this);
            // With skus, buying is enabled only when onSkuMatched receives a sku; without them the
            // attribute field is shown and buying is enabled at once.
            if (hasSku) {
                findViewById(R.id.product_non_sku).setVisibility(View.GONE);
                skuEdit.setVisibility(View.GONE);
            } else {
                findViewById(R.id.product_non_sku).setVisibility(View.VISIBLE);
                skuEdit.setVisibility(View.VISIBLE);
                findViewById(R.id.product_sku_line).setVisibility(View.VISIBLE);
                setBuyEnabled(true);
            }

            if (cartItem != null) {// 修改购物车中的商品
                remarkEdit.setText(cartItem.getNote());
                numPicker.setmValue(amount);
                isBuy = cartItem.isBuy();
                couponEdit.setText(cartItem.getCoupon());
                // Stored attribute text is restored only when the field is shown, which is when
                // there are no skus.
                if (skuEdit.getVisibility() == View.VISIBLE) {
                    skuEdit.setText(cartItem.getSku());
                }
            }
        }

        updateTipViews();
        final ScrollView scrollView = (ScrollView) findViewById(R.id.product_scroll);
        // Posted so that the scroll to the top runs after the new layout has been applied.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Both tips are hidden first. Domains containing ebay or 6pm get their own tip, and other
     * domains with a crawled product fall through to updateShopTips.
     */
    private void updateTipViews() {
        String url = StringUtils.extractDomain(productUrl);
        tip.setVisibility(View.GONE);
        feeTip.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(url) && url.contains("ebay")) {
            tip.setVisibility(View.VISIBLE);
            tip.setText(R.string.sixcity_product_ebay_tip);
        } else if (!TextUtils.isEmpty(url) && url.contains("6pm")) {
            tip.setVisibility(View.VISIBLE);
            tip.setText(R.string.sixcity_product_6pm_tip);
        } else {
            if (product != null) {
                updateShopTips(product.getShop());
            }
        }
    }

    /**
     * Only product domains containing amazon get a fee tip. A shop with a non-zero score selects
     * the other-seller text and shows tip, while no shop or a zero score selects the plain text
     * and hides tip. The domain comes from product.getUrl, so product must be non-null.
     */
    private void updateShopTips(MyShop shop) {
        String url = StringUtils.extractDomain(product.getUrl());
        if (!TextUtils.isEmpty(url) && url.contains("amazon")) {
            feeTip.setVisibility(View.VISIBLE);
            if (shop != null && shop.getScore() != 0) {
                tip.setVisibility(View.VISIBLE);
                feeTip.setText(R.string.sixcity_product_amazon_other_tip);
            } else {
                feeTip.setText(R.string.sixcity_product_amazon_tip);
                tip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the current sku selection. A chosen property is recorded in skuProperties, and its
     * picture replaces the product image. A complete sku sets the price, freight, stock limit and
     * CNY values and enables buying, while a null sku reverts to the product's stock and price
     * range and disables buying.
     */
    @Override
    public void onSkuMatched(String name, Sku sku, SkuProperty property) {
        if (property != null) {
            skuProperties.put(name, property.getPropertieName());
            String picture = property.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                Glide.with(this).load(picture)
                	.placeholder(ImageDefaults.defaultImage)
                	.error(ImageDefaults.defaultImage)
                    .into(productImage.getImg());
            }
        }
        if (sku != null) {          
            // Shown in the source currency as the code plus a two-decimal price, and on the next
            // line converted with currentRate.
            price.setText(currentRate.getCurrencyCode() + " " + NumberUtils.formatTwoDecimals(sku.getPrice()));
            productPrice.setText(getString(R.string.sixcity_currency, 
                    NumberUtils.multiplyToFixedString(sku.getPrice(), currentRate.getRate())));
            freight.setText(getString(R.string.sixcity_currency, 
                    NumberUtils.multiplyToFixedString(sku.getFreight(), freightRate.getRate())));

            selectedSku = sku;
            // The sku's own stock becomes the quantity limit.
            maxQuantity = selectedSku.getQuantity();
            amountTv.setText(getString(R.string.sixcity_string_Amount, numPicker.getPickedNum(), 
                    maxQuantity));
            numPicker.setMaxNumber(maxQuantity);
            selectedProperty = property;

            setBuyEnabled(true);
            updateShopTips(sku.getShop());
            originalPrice = selectedSku.getPrice();
            // cnyPrice and cnyFreight now follow the sku, so later quantity changes recompute the
            // fee from them.
            cnyPrice = NumberUtils.multiplyExact(originalPrice, currentRate.getRate());
            cnyFreight = NumberUtils.multiplyExact(sku.getFreight(), freightRate.getRate());
            
            updatePriceDisplay();
            changePriceBtn.setClickable(true);
        } else {
            maxQuantity = product.getQuantity();
            numPicker.setMaxNumber(product.getQuantity());
            amountTv.setText(getString(R.string.sixcity_string_Amount, numPicker.getPickedNum(), product.getQuantity()));
            updatePriceRange();
            setBuyEnabled(false);
        }
    }

    /**
     * When both the lowest and highest prices are positive, it shows a range, or one price if they
     * are equal; the CNY values are then zeroed and the change-price button disabled, with no
     * single price chosen. Lowest 10 and highest 25 give two formatted prices joined by --, while
     * 10 and 10 give one. Otherwise product.getPrice becomes the editable working price.
     */
    private void updatePriceRange() {
        if (product.getLowestPrice() > 0 && product.getHighestPrice() > 0) {
            if (product.getLowestPrice() != product.getHighestPrice()) {
                price.setText(currentRate.getCurrencyCode() + " " +
                        NumberUtils.formatTwoDecimals(product.getLowestPrice())  + "--" +
                        currentRate.getCurrencyCode() + " " +
                        NumberUtils.formatTwoDecimals(product.getHighestPrice()));
                productPrice.setText(getString(R.string.sixcity_curreny_limit, 
                        NumberUtils.multiplyToFixedString(product.getLowestPrice(), currentRate.getRate()),
                        NumberUtils.multiplyToFixedString(product.getHighestPrice(), currentRate.getRate())));
            } else {
                price.setText(currentRate.getCurrencyCode() + " " +  
                        NumberUtils.formatTwoDecimals(product.getLowestPrice()));
                productPrice.setText(getString(R.string.sixcity_currency, 
                        NumberUtils.multiplyToFixedString(product.getLowestPrice(), currentRate.getRate())));
            }        	
        	cnyPrice = 0;
        	cnyFreight = 0;
            originalPrice = 0;
        	updatePriceDisplay();
        	changePriceBtn.setClickable(false);
        } else {
        	changePriceBtn.setClickable(true);
            originalPrice = product.getPrice();
            updatePriceDisplayOriginal();
        }
    }

    /**
     * Shows originalPrice in the source and converted currencies and derives the CNY price and
     * freight from it; freight comes from product, so a crawled product must exist.
     */
    private void updatePriceDisplayOriginal() {
        price.setText(currentRate.getCurrencyCode() + "  " + NumberUtils.formatTwoDecimals(originalPrice));
        productPrice.setText(getString(R.string.sixcity_currency,
                NumberUtils.multiplyToFixedString(originalPrice, currentRate.getRate())));
        cnyPrice = NumberUtils.multiplyExact(originalPrice, currentRate.getRate());
        cnyFreight = NumberUtils.multiplyExact(product.getFreight(), freightRate.getRate());
        updatePriceDisplay();
    }

    /**
     * The fee is recomputed for the new quantity. The label shows the count alone on the manual
     * form and the count against maxQuantity for a crawled product.
     */
    @Override
    public void onNumberChanged(int num) {
        if (product == null) {
            updatePriceDisplay();
            amountTv.setText(getString(R.string.sixcity_string_amount_null, num));
        } else {
            updatePriceDisplay();
            amountTv.setText(getString(R.string.sixcity_string_Amount, num, maxQuantity));
        }
    }

    /**
     * Values of 0 or below are ignored; a positive value becomes the working price that is sent as
     * OriginalPrice.
     */
    @Override
    public void onPriceConfirmed(double price) {
        if (price > 0) {
            originalPrice = price;
            updatePriceDisplayOriginal();
        }
    }
}
