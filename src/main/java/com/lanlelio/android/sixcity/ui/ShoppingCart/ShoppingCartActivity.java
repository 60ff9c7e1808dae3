/*
 * Shows the user's shopping cart as an expandable list of store groups, where entries can be
 * checked, edited, deleted, re-crawled and sent to checkout. Loading is a chain driven through
 * onResult, keyed by request flag: app info, then the country and website rate lists in parallel,
 * then the cart list once both rate responses have succeeded. The rate maps, their loaded flags
 * and appInfo are shared by the price total, the adapter and the checkout intent. Every check
 * change re-runs updateBottomBar. Checkout first keeps only the checked entries, then validates
 * store thresholds, then opens FirmActivity.
 */
package com.lanlelio.android.sixcity.ui.ShoppingCart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AppInfo;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.MyShop;
import com.lanlelio.android.sixcity.model.ProductModel;
import com.lanlelio.android.sixcity.model.Rate;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.ShopingCart;
import com.lanlelio.android.sixcity.model.Sku;
import com.lanlelio.android.sixcity.model.SkuProperty;
import com.lanlelio.android.sixcity.model.SkuType;
import com.lanlelio.android.sixcity.model.WebSiteRate;
import com.lanlelio.android.sixcity.widget.EmptyPullToRefreshExpandableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.CartState;
import unnamed.CollectionUtils;
import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.NumberUtils;
import unnamed.PreferenceHelper;
import com.selratec.app.R;
import unnamed.ShoppingCartAdapter;
import unnamed.StringUtils;

/*
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity implements ShoppingCartAdapter.CartActionListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener, DataManager.DataCallback, EmptyPullToRefreshExpandableListView.OnErrorClickListener {
    /**
     * Taken from the USER_ID extra with 0 as default; a value of 0 makes loadCartList and
     * removeGrabAttrs do nothing.
     */
    private long userId;
    private EmptyPullToRefreshExpandableListView listView;
    private ShoppingCartAdapter cartAdapter;
    private CheckBox checkAllBox;//全选按钮
    private TextView priceText;//商品总价
    private TextView submitButton;//结算按钮
    private AppInfo appInfo;//应用信息
    /**
     * Keyed by Rate.getId() as rates arrive; a later response overwrites the entry with the same
     * id and never removes older ones.
     */
    private Map<Integer, Rate> rates = new HashMap<>();//国家-汇率
    /**
     * Keyed by WebSiteRate.getUrl(); entries are added or overwritten on each refresh, never
     * cleared.
     */
    private Map<String, WebSiteRate> webSiteRates = new HashMap<>();//站点-汇率
    /**
     * Both are reset at the start of every loadRates, so the cart list waits for both responses of
     * the current refresh.
     */
    private boolean countriesLoaded = false, websiteRatesLoaded = false;//两个汇率请求是否已完成
    private DataManager dataManager;//数据访问对象
    private RelativeLayout freightIntroLayout;//运费预估

    /**
     * 创建页面数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shoppingcart);
        // The activity is passed as the DataCallback, so every plain fetch below reports back
        // through onResult with its flag.
        dataManager = new DataManager(this, this, getSimpleName());
        userId = getIntent().getLongExtra("USER_ID", 0L);
        // May be null on first run; loadRates then requests app info first instead of rates.
        appInfo = PreferenceHelper.getAppInfo(this);
        setBackButton();//设置返回按钮
        initViews();
        // Runs alongside the delayed refresh below; a successful app/info response also calls
        // loadRates.
        loadAppInfo();
        final Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listView.setRefreshing(true);
                onRefresh(listView);
            }
        };
        // The first refresh is posted 200 ms after creation through a Handler. setRefreshing(true)
        // only shows the header (this PullToRefresh calls no listener for it), so onRefresh starts
        // the chain app info, then rates, then cart list.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHandler.sendMessage(refreshHandler.obtainMessage());
            }
        }, 200L);

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitleRes(R.string.sixcity_cart);//设置标签
        // Request code 5001 with mode 6 adds a product; onActivityResult refreshes when that
        // screen returns RESULT_OK.
        showRightButtonIcon(R.drawable.btn_add_order, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startProduct(ShoppingCartActivity.this, null, null, 5001, 6, userId);//添加商品
            }
        });
        listView = (EmptyPullToRefreshExpandableListView) findViewById(R.id.shoppingcart_lv);//加载listview
        checkAllBox = (CheckBox) findViewById(R.id.shoppingcat_checkall);//全选按钮
        priceText = (TextView) findViewById(R.id.bottom_productprice);//商品总价
        submitButton = (TextView) findViewById(R.id.shoppingcat_submit_btn);//结算按钮
        freightIntroLayout = (RelativeLayout) findViewById(R.id.shoppingcart_freight_intro);//运费预估
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只能下拉刷新
        listView.getRefreshableView().setGroupIndicator(null);//设置不显示展开的图标样式
        // The adapter calls back into this activity through CartActionListener for check, delete,
        // edit, detail and retry actions.
        cartAdapter = new ShoppingCartAdapter(this, listView, this);
        listView.getRefreshableView().setAdapter(cartAdapter);//设置listview adapter
        setListeners();//设置各种事件委托
    }

    /**
     * 设置各种事件监听器
     */
    private void setListeners() {
        listView.setOnRefreshListener(this);
        listView.setErrorClickListenr(this);
        // Returning true consumes the header tap, so groups expanded by expandAllGroups cannot be
        // collapsed by the user.
        listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void loadAppInfo() {
        // The response comes back to onResult under the "app/info" flag.
        dataManager.fetch("app/info", null, new TypeToken<ResponseBase<AppInfo, Object>>() {
        }.getType());
    }

    /**
     * 选中或取消选中某一个规格属性
     *
     * @param attrs 规格属性
     */
    @Override
    public void onAttrChecked(ShopingCart cart, GrabAttrs attrs) {
        // Flips this entry's check flag, then recomputes the group's check flag from its entries
        // before redrawing.
        if (cart == null || attrs == null) return;
        attrs.changeCheck();
        boolean isAllChecked = true;
        for (GrabAttrs item : cart.getGrabAttrs()) {
            if (item.isCannotCheck()) {
                isAllChecked = true;
            } else {
                isAllChecked = false;
                break;
            }
        }
        cart.setIsCheck(isAllChecked);
        cartAdapter.notifyDataSetChanged();
        // The checkbox state passed in comes from isAllChecked, so the select-all box follows the
        // groups rather than the last tap.
        updateBottomBar(isAllChecked());//每次操作后更新底部分组BAR
    }

    /**
     * 删除商品
     *
     * @param currentAttrs 当前规格属性
     */
    @Override
    public void onItemDelete(GrabAttrs currentAttrs) {
        if (currentAttrs != null)
            removeGrabAttrs(currentAttrs);
    }

    /**
     * 更新当前商品信息
     *
     * @param currentAttrs 当前规格属性
     */
    @Override
    public void onItemUpdate(GrabAttrs currentAttrs) {
        if (currentAttrs != null)
            ActivityLauncher.startProduct(ShoppingCartActivity.this, currentAttrs, null, 5001, 5, userId);//修改商品
    }


    /**
     * 根据门槛选择和取消选择
     *
     * @param cart 购物车实例
     */
    @Override
    public void onCartSelected(ShopingCart cart) {
        // A group that has not reached its threshold cannot be toggled at all; the tap is ignored.
        if (cart == null || !cart.isEnough()) return;
        cart.changeChecked();
        cartAdapter.notifyDataSetChanged();
        updateBottomBar(isAllChecked());
    }

    /**
     * 点击某个item进入商品详情界面
     */
    @Override
    public void onItemDetail(GrabAttrs currentAttrs) {
        // Unlike the other actions, there is no null guard here; the adapter is expected to pass a
        // non-null entry.
        ActivityLauncher.startShoppingWeb(ShoppingCartActivity.this, currentAttrs.getUrl(), userId);
    }

    /**
     * 获取到商品失败后，点击Retry按钮响应事件
     */
    @Override
    public void onItemRetry(final GrabAttrs currentAttrs) {
        // Re-crawls the entry's page with the URL as cache key, passing 600000L as the cache
        // duration, and answers through its own callback instead of onResult.
        if (currentAttrs != null)
            dataManager.fetchCachedWithCallback("api/Crawl/?url=" + StringUtils.urlEncode(currentAttrs.getUrl()),
                    new TypeToken<ResponseBase<ProductModel, Object>>() {
                    }.getType(), currentAttrs.getUrl(), 600000L, new DataManager.DataCallback() {
                        @Override
                        public void onResult(ResponseBase response, String flag) {
                            ProductModel model = null;
                            if (response.isGetSuccess()) {
                                model = (ProductModel) response.getBody();
                                // A crawl failure with a non-positive price marks the entry as
                                // state 3 and shows a price error; nothing is sent to the cart.
                                if (model != null && model.getPrice() <= 0.0 && response.isCrawlFail()) {
                                    currentAttrs.setState(GrabAttrs.GrabAttrs_State.TimeOut);
                                    cartAdapter.notifyDataSetChanged();
                                    StringUtils.showToastResource(ShoppingCartActivity.this, R.string.sixcity_cart_item_price_error);
                                    return;
                                }
                            }
                            // A failed response leaves model null and falls here, as does a
                            // success with no body.
                            if (model == null) {
                                currentAttrs.setState(GrabAttrs.GrabAttrs_State.TimeOut);
                                cartAdapter.notifyDataSetChanged();
                                StringUtils.showToastResource(ShoppingCartActivity.this, R.string.sixcity_cart_outtime_null);
                            } else {
                                // A product without SKUs matches an entry without a SKU id; the
                                // entry is resubmitted using the product's own price and stock.
                                if (CollectionUtils.isEmpty(model.getSkus()) && TextUtils.isEmpty(currentAttrs.getSkuId())) {
                                    modifyCartItem(currentAttrs, model, null);
                                    return;
                                }
                                Logger.logDebug("sku==", currentAttrs.getSkuId());
                                // Otherwise the entry is resubmitted only if its SKU id is still
                                // listed with stock above zero; the first match wins.
                                if (!CollectionUtils.isEmpty(model.getSkus())) {
                                    for (Sku sku : model.getSkus()) {
                                        Logger.logDebug("sku==", sku.getSkuId());
                                        Logger.logDebug("sku==", sku.getQuantity() + "");
                                        if (currentAttrs.getSkuId().equals(sku.getSkuId()) && sku.getQuantity() > 0) {
                                            modifyCartItem(currentAttrs, model, sku);
                                            return;
                                        }
                                    }
                                }
                                // No in-stock SKU matched, so the entry is marked TimeOut and the
                                // out-of-stock toast is shown.
                                currentAttrs.setState(GrabAttrs.GrabAttrs_State.TimeOut);
                                cartAdapter.notifyDataSetChanged();
                                StringUtils.showToastResource(ShoppingCartActivity.this, R.string.sixcity_cart_outtime_null);
                            }
                        }
                    });
    }

    /**
     * 重试时更改商品数据
     *
     * @param currentAttrs 当前规格属性
     * @param model        商品实体
     * @param sku          sku属性
     */
    private void modifyCartItem(final GrabAttrs currentAttrs, final ProductModel model, Sku sku) {
        // Builds the cart/modify body: UserId at the top level and the entry's fields nested under
        // GrabAttr.
        Map<String, Object> dicInfo = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        dicInfo.put("UserId", userId);
        attrs.put("Id", currentAttrs.getId());//规格id
        int storeq = 0;
        if (sku == null)
            storeq = model.getQuantity();
        else storeq = sku.getQuantity();
        // Quantity is capped at the current stock: for example, 5 requested with stock 3 sends 3,
        // while 2 requested with stock 3 sends 2.
        attrs.put("Quantity", currentAttrs.getQuantity() <= storeq ? currentAttrs.getQuantity() : storeq);//数量
        // Size and website id are always sent as 0; the server is left to fill them in.
        attrs.put("Length", 0);//长
        attrs.put("Width", 0);//宽
        attrs.put("Height", 0);//高
        attrs.put("Note", currentAttrs.getNote());//备注
        attrs.put("WebSiteId", 0);//站点id
        attrs.put("CountryId", currentAttrs.getCountryId());//国家id
        attrs.put("SiteName", model.getSite().getName());//URL的本站点名称
        attrs.put("UnitPrice", model.getListPrice());//国际单价
        attrs.put("Weight", model.getWeight());//重量
        attrs.put("Url", model.getUrl());//链接地址
        MyShop shop = null;
        // The store comes from the SKU when one matched, otherwise from the product; with no store
        // the product title stands in as the store name.
        if (sku != null)
            shop = sku.getShop();
        else shop = model.getShop();
        if (shop != null) {
            attrs.put("StoreName", shop.getName());//店铺名称
            attrs.put("StoreUrl", shop.getUrl());
            attrs.put("StoreLogo", shop.getLogo());
        } else {
            attrs.put("StoreName", model.getTitle());//店铺名称
            attrs.put("StoreUrl", "");
            attrs.put("StoreLogo", "");
        }
        //设置sku和图片
        String skuText = "";
        String logo = null;
        if (sku != null) {
            attrs.put("ExpressFee", sku.getFreight());//运费
            attrs.put("OriginalPrice", sku.getPrice());//国内价格

            attrs.put("Name", model.getTitle());
            attrs.put("SkuId", sku.getSkuId());
            // For each SKU type, the first property whose id is in the SKU's property ids is
            // appended as "type:name," with the trailing comma kept, e.g. "Color:Red,Size:M,".
            for (SkuType type : model.getSkuClasses()) {
                for (SkuProperty pro : type.getSkuProperties()) {
                    if (sku.getPropIds().contains(pro.getPropId())) {
                        skuText += (type.getTypeName() + ":" + pro.getPropertieName() + ",");
                        // The cover uses the picture of the first matched property that has one;
                        // without any, the product picture is used.
                        if (TextUtils.isEmpty(logo)) logo = pro.getPicture();
                        break;
                    }
                }
            }
            attrs.put("Sku", skuText);
            attrs.put("Cover", TextUtils.isEmpty(logo) ? model.getPicture() : logo);
        } else {
            attrs.put("ExpressFee", model.getFreight());//运费
            attrs.put("OriginalPrice", model.getPrice());//国内价格
            attrs.put("Name", model.getTitle());//中文名称
            attrs.put("SkuId", "");
            attrs.put("Sku", skuText);
            attrs.put("Cover", model.getPicture());
        }
        //带优惠的时候
        if (!TextUtils.isEmpty(currentAttrs.getCoupon())) {
            attrs.put("IsBuy", currentAttrs.isBuy());
            attrs.put("Coupon", currentAttrs.getCoupon());
        }
        attrs.put("OriginalCurrencyCode", currentAttrs.getOriginalCurrencyCode());
        attrs.put("OriginalCurrencySign", currentAttrs.getOriginalCurrencySign());

        dicInfo.put("GrabAttr", attrs);
        dataManager.fetchWithCallback("cart/modify", dicInfo, new TypeToken<ResponseBase>() {
        }.getType(), new DataManager.DataCallback() {
            @Override
            public void onResult(ResponseBase response, String flag) {
                // On success the whole chain reloads from rates, which also brings back the
                // updated entry state.
                if (response.isSuccess()) {//去刷新
                    listView.setRefreshing(true);//自动刷新
                    onRefresh(listView);
                } else {
                    StringUtils.showToastMessage(ShoppingCartActivity.this, response.getMessage());
                    // On failure the server message is shown and the entry is marked TimeOut again
                    // so the retry button stays available.
                    currentAttrs.setState(GrabAttrs.GrabAttrs_State.TimeOut);
                    cartAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 展开购物车商品分组
     */
    private void expandAllGroups() {
        // Every group returned by the adapter is expanded after each cart list load, since the
        // list shows entries only inside expanded groups.
        for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
            listView.getRefreshableView().expandGroup(i);
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取商品汇率数据
     */
    private void loadRates() {
        countriesLoaded = websiteRatesLoaded = false;
        // Without app info no rates are requested; the app/info response calls this method again
        // once the info is stored.
        if (appInfo == null) {
            loadAppInfo();
            return;
        }
        Map<String, Object> rateDict = new HashMap<>();
        // Country rates are requested against CNY; both requests run together and are joined in
        // onResult by the two flags.
        rateDict.put("CurrencyCode", "CNY");
        dataManager.fetch("catelog/countries", rateDict, new TypeToken<ResponseBase<Object, Rate>>() {
        }.getType());
        dataManager.fetch("catelog/website/rate", null, new TypeToken<ResponseBase<Object, WebSiteRate>>() {
        }.getType());
    }


    /**
     * 请求购物车数据
     */
    public void loadCartList() {
        // A user id of 0, the default when the extra is missing, skips the cart request and only
        // stops the spinner.
        if (userId != 0L) {
            Map<String, Object> dicInfo = new HashMap<>();
            dicInfo.put("UserId", userId);
            dataManager.fetch("cart/list", dicInfo, new TypeToken<ResponseBase<Object, ShopingCart>>() {
            }.getType());
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * 全选或取消全选或结算
     *
     * @param v 当前view
     */
    @Override
    public void onClick(View v) {
        // Select-all applies the box's new state to each group that meets its threshold; groups
        // below it keep their current state.
        if (v.getId() == R.id.shoppingcat_checkall) {//全选
            for (ShopingCart cart : cartAdapter.getCarts()) {
                if (cart.isEnough())
                    cart.checkAll(checkAllBox.isChecked());
            }
            cartAdapter.notifyDataSetChanged();
            updateBottomBar(checkAllBox.isChecked());
        } else if (v.getId() == R.id.shoppingcat_submit_btn) {//去结算,获取选中的商品数据
            // With no groups loaded, a tap on submit does nothing.
            if (cartAdapter.getGroupCount() <= 0) return;//空数据进来点击结算不请求
            List<ShopingCart> ccarts = getCheckedCarts();
            // Limits are checked only on the checked subset built above; a failure shows a dialog
            // and aborts checkout.
            if (!checkOrderLimits(ccarts)) {
                return;
            }

            /**
             * 过滤得到的国家id列表
             */
            Map<Integer, Object> countryIds = new HashMap<>();
            if (!CollectionUtils.isEmpty(ccarts)) {
                for (int i = 0; i < ccarts.size(); i++) {
                    List<GrabAttrs> attrs = ccarts.get(i).getGrabAttrs();
                    if (CollectionUtils.isEmpty(attrs))
                        continue;
                    // Every entry's country is collected, since the order needs an express for each.
                    // The map serves as a set, so the value 0 has no meaning.
                    for (GrabAttrs attr : attrs) {
                        countryIds.put(attr.getCountryId(), 0);//当前国家
                    }
                }
            }
            // The rate maps, checked groups, total price and country set are passed as
            // Serializable extras to the confirmation screen.
            Intent intent = new Intent(this, FirmActivity.class);
            intent.putExtra("USER_ID", userId);
            intent.putExtra("RATES", (Serializable) rates);
            intent.putExtra("WEBSITE_RATE", (Serializable) webSiteRates);
            intent.putExtra("PRODUCTS", (Serializable) ccarts);
            intent.putExtra("TOTAL_PRICE", getTotalPrice());
            intent.putExtra("COUNTRY_IDS", (Serializable) countryIds);
            Logger.logDebug("金额===", "" + getTotalPrice());
            startActivity(intent);
        } else if (v.getId() == R.id.shoppingcart_freight_intro) { // 运费预估
            Intent intent = new Intent(ShoppingCartActivity.this, EstimateActivity.class);
            intent.putExtra("USER_ID", userId);
            startActivity(intent);
        }
    }

    /**
     * 验证中美，中日门槛设置
     */
    private boolean checkOrderLimits(List<ShopingCart> carts) {
        // An empty selection fails here, so checkout never starts without checked entries.
        if (CollectionUtils.isEmpty(carts)) return false;
        for (ShopingCart cart : carts) {
            // Every group passed in must carry a rule; the minimum order price applies per group.
            double moneyLimit = cart.getRule().getMinimumOrderPrice();
            // The US limit is tested before the JP one, so a group flagged as both only gets the
            // US check and message.
            if (cart.isUSLimit()) {
                double fjprice = calcRemainingPrice(cart.getGrabAttrs(), moneyLimit);
                if (fjprice > 0.00) {
                    DialogUtils.showConfirmDialog(ShoppingCartActivity.this, getString(R.string.sixcity_cart_us_limit,
                            NumberUtils.formatTwoDecimals(moneyLimit), NumberUtils.formatTwoDecimals(fjprice)), null);
                    return false;
                }
            } else if (cart.isJPLimit()) {
                double fjprice = calcRemainingPrice(cart.getGrabAttrs(), moneyLimit);
                if (fjprice > 0.00) {
                    DialogUtils.showConfirmDialog(ShoppingCartActivity.this, getString(R.string.sixcity_cart_jp_limit,
                            NumberUtils.formatTwoDecimals(moneyLimit), NumberUtils.formatTwoDecimals(fjprice)), null);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns how much more is needed to reach the limit: limit 200 with entries 30×2 and 50×1
     * gives 200 − 110 = 90, so checkout stops; a value of 0 or less passes.
     */
    private double calcRemainingPrice(List<GrabAttrs> attrs, double moneyLimit) {
        double totalPrice = 0.00;
        for (GrabAttrs item : attrs) {
            // Uses the original price times the quantity, without applying any exchange rate.
            totalPrice += NumberUtils.multiplyExact(item.getOriginalPrice(), item.getQuantity());
        }
        return moneyLimit - totalPrice;
    }

    /**
     * 删除当前商品
     */
    private void removeGrabAttrs(GrabAttrs currentAttrs) {
        // Without a user id no request is sent and no loading indicator is shown.
        if (userId == 0L) return;
        showLoading(false);
        Map<String, Object> dicInfo = new HashMap<>();
        dicInfo.put("UserId", userId);
        // The adapter keeps track of which entry is being removed; onResult drops it with
        // removeCurrentAttr when the server confirms.
        dicInfo.put("GrabAttributeId", currentAttrs.getId());
        dataManager.fetch("cart/remove", dicInfo, new TypeToken<ResponseBase>() {
        }.getType());
    }

    /**
     * True only when at least one group is both above its threshold and not disabled, and every
     * such group is checked; e.g. two eligible groups with one unchecked gives false.
     */
    private boolean isAllChecked() {
        List<ShopingCart> carts = new ArrayList<>();
        for (ShopingCart cart : cartAdapter.getCarts()) {
            if (cart.isEnough() && !cart.isDisable()) {
                if (!cart.isCheck()) {
                    return false;
                } else {
                    carts.add(cart);
                }
            }
        }
        // If no group qualifies, the select-all box is shown as unchecked.
        if (CollectionUtils.isEmpty(carts)) return false;
        return true;
    }

    /**
     * 判断是否有选中的商品
     *
     * @return boolean true 有选中 false 没有
     */
    private boolean hasCheckedItems() {
        // A zero total, which also results when either rate map is empty, disables checkout before
        // entries are even inspected.
        double totalPrice = getTotalPrice();
        if (totalPrice <= 0.00) return false;
        for (ShopingCart cart : cartAdapter.getCarts()) {
            // Only entries in groups that meet their threshold count as checked here.
            if (cart.isEnough()) {
                for (GrabAttrs attrs : cart.getGrabAttrs()) {
                    if (attrs.isCheck())
                        return true;
                }
            }
        }
        return false;
    }

    private double getTotalPrice() {
        List<ShopingCart> carts = cartAdapter.getCarts();
        double totalPrice = 0.00;
        // Prices cannot be converted until both rate maps are filled, so the total stays 0.00
        // until then.
        if (CollectionUtils.isEmpty(rates) || CollectionUtils.isEmpty(webSiteRates)) return 0.00;
        for (ShopingCart cart : carts) {
            totalPrice += cart.getGroupPrice(rates, webSiteRates, appInfo);
        }
        return totalPrice;
    }

    /**
     * 找到所有选中的商品
     *
     * @return 选中的商品集合
     */
    private List<ShopingCart> getCheckedCarts() {
        // Works on a copy of the adapter's list; each group with checked entries becomes a new
        // ShopingCart holding only those entries, with the same title, store, limits and rule.
        List<ShopingCart> carts = new ArrayList<>();
        carts.addAll(cartAdapter.getCarts());
        List<ShopingCart> sicarts = new ArrayList<>();//表示选中的所有商品
        for (ShopingCart ccart : carts) {
            List<GrabAttrs> attrs = getCheckedAttrs(ccart);
            if (!CollectionUtils.isEmpty(attrs)) {//如果有选中
                ShopingCart cart = new ShopingCart(ccart.getTitle(), ccart.getStoreUrl(), attrs, ccart.isJPLimit(), ccart.isUSLimit(), ccart.isEnough(), ccart.getRule());
                sicarts.add(cart);
            }
        }
        return sicarts;
    }

    /**
     * 找到选中的商品，根据GrabAttrs中的check字段
     *
     * @param cart 购物记录
     */
    private List<GrabAttrs> getCheckedAttrs(ShopingCart cart) {
        // Keeps entries in list order; an empty result drops the group from the checkout
        // selection.
        List<GrabAttrs> attras = new ArrayList<>();
        for (GrabAttrs attr : cart.getGrabAttrs()) {
            if (attr.isCheck()) attras.add(attr);
        }
        return attras;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5001 is the request code used for both adding and editing, so either result reloads the
        // cart.
        if (requestCode == 5001 && resultCode == RESULT_OK) {//添加或修改完成以后，直接刷新
            listView.setRefreshing(true);//自动刷新
            onRefresh(listView);
        }
    }

    /**
     * 请求数据返回后的回调函数
     *
     * @param response 返回的结果
     */
    @Override
    public void onResult(ResponseBase response, String flag) {
        // Hides the loading dialog shown by removeGrabAttrs, whatever request this response
        // belongs to.
        dismissLoadingDialog();
        if ("cart/remove".equals(flag)) {
            if (response.isSuccess()) {
                // The local entry is removed first, then a full reload follows.
                cartAdapter.removeCurrentAttr();
                listView.setRefreshing(true);//自动刷新
                onRefresh(listView);
            } else {
                StringUtils.showToastMessage(ShoppingCartActivity.this, response.getMessage());
            }
        } else if ("cart/list".equals(flag)) {
            // The header is closed whether or not the list loaded.
            listView.onRefreshComplete();
            if (response.isSuccess()) {
                // Click listeners for select-all, submit and freight estimate are attached only
                // here, so before the first successful list load those views do nothing.
                showBottomBar();
                List<ShopingCart> carts = response.getList();
                if (!CollectionUtils.isEmpty(carts)) {
                    cartAdapter.setCarts(carts);
                    expandAllGroups();
                    updateBottomBar(isAllChecked());//更新底部分组BAR
                } else {//数据为空的时候，
                    // An empty list clears old groups, so deleted entries do not remain visible.
                    cartAdapter.clearCarts();
                    listView.showEmpty();
                }
                // The count is the number of cart entries, as cart/count reports it.
                int count = 0;
                for (ShopingCart cart : cartAdapter.getCarts()) count += cart.getGrabAttrs().size();
                CartState.cartCount = count;
            } else {
                // Error view's click triggers onErrorClick, which restarts the chain.
                listView.showError();
            }
        } else if ("catelog/countries".equals(flag)) {//国家
            if (response.isSuccess()) {
                countriesLoaded = true;
                List<Rate> countries = response.getList();
                if (!CollectionUtils.isEmpty(countries)) {
                    for (Rate rate : countries) {
                        rates.put(rate.getId(), rate);
                    }
                }
                // The cart list is requested only after both rate responses have arrived.
                // Whichever of the two arrives second starts the request, so the adapter never
                // sees the cart without both rate maps.
                if (websiteRatesLoaded) {//本站点汇率
                    loadCartList();
                    cartAdapter.setRates(rates, webSiteRates);
                }
            } else {
                // A failed rate request ends the chain; the cart list is not requested.
                listView.onRefreshComplete();
                listView.showError();
            }
        } else if ("catelog/website/rate".equals(flag)) {//站点
            if (response.isSuccess()) {
                websiteRatesLoaded = true;
                List<WebSiteRate> siterates = response.getList();
                if (!CollectionUtils.isEmpty(siterates)) {
                    for (WebSiteRate item : siterates) {
                        // Website rates are keyed by site URL, matching how the price calculations
                        // look them up.
                        webSiteRates.put(item.getUrl(), item);
                    }
                }
                if (countriesLoaded) {
                    loadCartList();
                    cartAdapter.setRates(rates, webSiteRates);
                }
            } else {
                listView.onRefreshComplete();
                listView.showError();
            }
        } else if ("app/info".equals(flag)) {
            if (response.isSuccess()) {
                appInfo = (AppInfo) response.getData();
                if (appInfo != null) {
                    PreferenceHelper.saveAppInfo(this, appInfo);
                    // Stores the fresh info and continues the chain with the rate requests.
                    loadRates();
                } else {
                    // A successful response without data is treated like a failure.
                    listView.onRefreshComplete();
                    listView.showError();
                }
            } else {
                listView.onRefreshComplete();
                listView.showError();
            }
        }
    }

    /**
     * Enables the submit button and sets the select-all box to checked; updateBottomBar then sets
     * the real state when groups are present.
     */
    private void showBottomBar() {
        submitButton.setAlpha(1.0f);
        //添加事件绑定
        checkAllBox.setChecked(true);
        checkAllBox.setClickable(false);
        submitButton.setEnabled(true);
        // The same activity handles all three views; onClick tells them apart by view id.
        checkAllBox.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        freightIntroLayout.setOnClickListener(this);
    }

    /**
     * 更新底部分组状态栏
     *
     * @param checked 全选CheckBox选中状态参数,true是选中
     */
    private void updateBottomBar(boolean checked) {
        // The total comes from getTotalPrice and reads 0.00 until both rate maps are filled.
        priceText.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(getTotalPrice())));
        checkAllBox.setChecked(checked);
        // Submit is dimmed to alpha 100 and disabled unless the total is above zero and an
        // eligible entry is checked.
        if (hasCheckedItems()) {
            //灰转亮(可点)
            submitButton.setEnabled(true);
            submitButton.getBackground().setAlpha(255);
        } else {//亮转灰（不可点）
            submitButton.setEnabled(false);
            submitButton.getBackground().setAlpha(100);
        }
    }

    /**
     * 重新刷新列表
     */
    @Override
    public void onErrorClick() {
        // Shows the refresh header and restarts the chain from the rate requests.
        listView.setRefreshing(true);
        onRefresh(listView);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Every refresh, manual or triggered in code, starts with rates; the cart list follows
        // only after both rate responses succeed.
        loadRates();
    }
}
