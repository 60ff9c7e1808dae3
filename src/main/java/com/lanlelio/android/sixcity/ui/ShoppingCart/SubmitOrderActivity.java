/*
 * Lets the user confirm and pay for either a new order built from cart items or an existing order,
 * depending on whether an "ORDERLIST" extra is present. onCreate reads the extras, sets payAmount
 * and builds a header view inside the list that is shown. A pay click validates the phone and then
 * calls onSubmit, which posts to "order/newsave" or "payment/order/info" through dataManager2.
 * onResult passes the returned payment number to pay2, or reloads country and website rates and
 * recomputes the total once both lists arrive. onPaymentStateChanged and finish then open the
 * success screen or the order list.
 */
package com.lanlelio.android.sixcity.ui.ShoppingCart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AppInfo;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.Ids;
import com.lanlelio.android.sixcity.model.OrderCreate;
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.model.PayResult;
import com.lanlelio.android.sixcity.model.Rate;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.ShopingCart;
import com.lanlelio.android.sixcity.model.WebSiteRate;
import com.lanlelio.android.sixcity.ui.order.BasePayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import com.selratec.app.R;
import unnamed.CartUtils;
import unnamed.CollectionUtils;
import unnamed.NumberUtils;
import unnamed.PreferenceHelper;
import unnamed.ProductAdapter;
import unnamed.ShoppingCartAdapter;
import unnamed.StringUtils;

/**
 * payOrderId, payAmount, selectedIndex, selectedMethod, payResult and paying are inherited, and
 * this class reads and writes them alongside BasePayActivity.
 */
public class SubmitOrderActivity extends BasePayActivity implements View.OnClickListener, DataManager.DataCallback {

    private DataManager dataManager2;
    private ListView orderListView;
    private PullToRefreshExpandableListView refreshableList;
    private OrderList orderList;
    private List<ShopingCart> cartProducts;
    private EditText phoneEdit;
    private ShoppingCartAdapter adapter;
    /**
     * Comes from the "RATES" extra and is keyed by country id; country-rate responses put entries
     * into this same map, so the adapter and calculateTotal see the new values.
     */
    private Map<Integer, Rate> rates;
    /**
     * Keyed by WebSiteRate url, and filled in place by "catelog/website/rate" responses.
     */
    private Map<String, WebSiteRate> websiteRates;
    /**
     * Maps a country id to an express id; submitOrder uses it to merge carts into one OrderCreate
     * per express id.
     */
    private HashMap<Integer, Integer> expressIds;
    /**
     * refreshRates sets this flag and websiteRateLoaded to false, and each becomes true only when
     * its list arrives non-empty, so whichever response lands second triggers the recalculation.
     */
    private boolean countriesLoaded = false;
    private boolean websiteRateLoaded = false;
    private String phone;
    private TextView totalView;
    private TextView tipButton;
    private TextView phoneLabel;
    private AppInfo appInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A non-null orderList means an existing order is being paid, and the cart extras are then
        // ignored.
        orderList = (OrderList) intent.getSerializableExtra("ORDERLIST");
        // Sent as "UserId" in both requests and passed on to later screens; it defaults to 0 when
        // the extra is absent.
        payOrderId = getIntent().getLongExtra("USER_ID", 0L);
        if (orderList == null) {
            cartProducts = (List<ShopingCart>) intent.getSerializableExtra("PRODUCTS");
            rates = (HashMap<Integer, Rate>) intent.getSerializableExtra("RATES");
            websiteRates = (HashMap<String, WebSiteRate>) intent.getSerializableExtra("WEBSITE_RATE");
            expressIds = (HashMap<Integer, Integer>) intent.getSerializableExtra("EXPRESS");
            payAmount = NumberUtils.roundTwoDecimals(intent.getDoubleExtra("TOTAL_PRICE", 0.0));
        } else {
            payAmount = orderList.getTotalAmount();
        }
        selectedIndex = 1;
        appInfo = PreferenceHelper.getAppInfo(this);
        setContentView(R.layout.activity_submitorder);
        setTitleRes(R.string.sixcity_title_submitorder);
        // Passing this as the callback routes every response from dataManager2 into onResult.
        dataManager2 = new DataManager(this, this, getSimpleName());
        initViews();
        // Must run after initViews, which looks up tipButton; calling it earlier would
        // throw on a null view.
        bindListeners();
        loadPayMethods();
        updateAmount();
        // totalView is only assigned inside initViews, so this line must stay after that
        // call.
        totalView.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(payAmount)));
    }

    @Override
    public void initViews() {
        setBackButton();
        orderListView = (ListView) findViewById(R.id.order_list);
        refreshableList = (PullToRefreshExpandableListView) findViewById(R.id.order_lv);
        // Inflated without a parent, then added as a header to whichever of the two lists is used.
        View head = LayoutInflater.from(this).inflate(R.layout.layout_order_create, null);
        // New-order mode uses the expandable list, with one group per cart.
        if (orderList == null) {
            refreshableList.getRefreshableView().addHeaderView(head);
            refreshableList.getRefreshableView().setGroupIndicator(null);
            refreshableList.setMode(PullToRefreshBase.Mode.DISABLED);
            adapter = new ShoppingCartAdapter(this, refreshableList, null);
            adapter.setRates(rates, websiteRates);
            refreshableList.getRefreshableView().setAdapter(adapter);
            adapter.setCarts(cartProducts);
            //Expand every group
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                refreshableList.getRefreshableView().expandGroup(i);
            }
        } else {
            orderListView.addHeaderView(head);
            // This local adapter shadows the field, so the adapter field stays null for existing
            // orders.
            ProductAdapter adapter = new ProductAdapter(this, false, payOrderId);
            refreshableList.setVisibility(View.GONE);
            orderListView.setVisibility(View.VISIBLE);
            orderListView.setAdapter(adapter);
            adapter.setItems(orderList.getGrabAttrs());
            TextView orderIdView = (TextView) head.findViewById(R.id.order_id);
            orderIdView.setVisibility(View.VISIBLE);
            orderIdView.setText(getString(R.string.sixcity_order_id_str, orderList.getOrderNo()));
            head.findViewById(R.id.order_id_line).setVisibility(View.VISIBLE);
        }
        super.initViews();
        tipButton = (TextView) head.findViewById(R.id.order_tip_btn);
        totalView = (TextView) head.findViewById(R.id.orderCount);
        phoneLabel = (TextView) head.findViewById(R.id.order_phone_tv);
        phoneEdit = (EditText) head.findViewById(R.id.order_phone_edit);

        // Tries the activity context first and falls back to the application context, where
        // onResult stores the last phone used.
        phone = PreferenceHelper.getOrderPhone(this);
        if (TextUtils.isEmpty(phone)) {
            phone = PreferenceHelper.getOrderPhone(getApplication());
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
    }

    private void bindListeners() {
        tipButton.setOnClickListener(this);
        // Consuming every group click keeps the groups that initViews expanded open.
        refreshableList.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //We need this to disable the default expanding action for the group
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_submit) {
            if (validatePhone()) {
                // onSubmit runs submitOrder, so an order is only sent after the phone
                // passes validation.
                onSubmit();
            }
        } else if (v.getId() == R.id.order_tip_btn) {
            ActivityLauncher.startWebPage(this, "http://www.shop.example/html/disclaimer.html", null);
        }
    }

    /**
     * Stores the typed text in phone, which is then sent as "Phone" and saved after a response. An
     * empty or non-numeric entry shows a toast, turns the label, text and hint red and returns
     * false. A valid entry restores the normal colours so an earlier error is cleared.
     */
    private boolean validatePhone() {
        phone = phoneEdit.getText().toString();
        int red = Color.parseColor("#ff4d6b");
        if (TextUtils.isEmpty(phone)) {
            StringUtils.showToastResource(this, R.string.sixcity_submit_order_phone_null);
            phoneLabel.setTextColor(red);
            phoneEdit.setTextColor(red);
            phoneEdit.setHintTextColor(red);
            return false;
        } else if (!StringUtils.isNumeric(phone)) {
            StringUtils.showToastResource(this, R.string.sixcity_submit_order_phone_err);
            phoneLabel.setTextColor(red);
            phoneEdit.setTextColor(red);
            phoneEdit.setHintTextColor(red);
            return false;
        } else {
            phoneLabel.setTextColor(Color.parseColor("#333333"));
            phoneEdit.setTextColor(getResources().getColor(R.color.edit_text_color));
            phoneEdit.setHintTextColor(getResources().getColor(R.color.edit_hint_color));
            return true;
        }
    }

    @Override
    public void onSubmit() {
        super.onSubmit();
        submitOrder();
    }

    /**
     * New-order mode turns each cart into one Ids entry holding all of its item ids and the rate
     * of its first item. It attaches that entry to the OrderCreate for the express id of the
     * cart's last item. For example, cart A with countries 1 and 2 both mapping to express 5, and
     * cart B with country 3 mapping to express 7, gives two OrderCreate entries: 5 holding A and 7
     * holding B.
     */
    private void submitOrder() {
        showLoading(true);
        Map<String, Object> params;
        if (orderList == null) {
            List<OrderCreate> orders = new ArrayList<>();
            Map<Integer, OrderCreate> orderMap = new ArrayMap<>();
            List<Integer> countryIdsForExpress = new ArrayList<>();
            for (ShopingCart cart : cartProducts) {
                List<GrabAttrs> holders = cart.getGrabAttrs();
                // get(0) below needs every cart to hold at least one item.
                int holderSize = holders.size();
                Ids ids = new Ids();
                Integer[] itemIds = new Integer[holderSize];
                int i = 0;
                // After the loop this holds the express id of the cart's last item, which picks
                // the order the cart joins.
                Integer expressId = 0;
                ids.setRate(cart.getGrabAttrs().get(0).getProductRate().getRate());
                for (GrabAttrs holder : holders) {
                    int countryId = holder.getCountryId();
                    expressId = expressIds.get(countryId);
                    // The first country seen for an express id becomes that order's country.
                    if (!orderMap.containsKey(expressId)) {
                        countryIdsForExpress.add(countryId);
                        orderMap.put(expressId, new OrderCreate(expressId, new ArrayList<Ids>(), countryId));
                    }
                    itemIds[i] = holder.getId();
                    i++;
                }
                ids.setIds(itemIds);
                List<Ids> list = orderMap.get(expressId).getGrabAttrs();
                list.add(ids);
                orderMap.get(expressId).setGrabAttrs(list);
            }
            //Group the orders based on the express id
            for (Integer key : orderMap.keySet()) {
                orders.add(orderMap.get(key));
            }
            params = new HashMap<>();
            params.put("UserId", payOrderId);
            params.put("TotalAmount", NumberUtils.roundTwoDecimals(payAmount));
            params.put("SaveGrab", orders);
            // Falls back to payment type 20 when no method is selected.
            params.put("PaymentType", selectedMethod == null ? 20 : selectedMethod.getPayType());
            params.put("Phone", phone);
            dataManager2.fetch("order/newsave", params, new TypeToken<ResponseBase<PayResult, Object>>() {
            }.getType());
        } else {
            params = new HashMap<>();
            params.put("UserId", payOrderId);
            params.put("BusinessId", orderList.getId());
            params.put("PaymentType", selectedMethod == null ? 20 : selectedMethod.getPayType());
            // Existing orders send the order's payable total rather than the displayed payAmount.
            params.put("TotalAmount", orderList.getPayableTotalAmount());
            params.put("BusinessNo", orderList.getOrderNo());
            params.put("Phone", phone);
            dataManager2.fetch("payment/order/info", params, new TypeToken<ResponseBase<PayResult, Object>>() {
            }.getType());
        }

    }

    @Override
    public void onResult(ResponseBase result, String url) {
        super.onResult(result, url);
        // Runs for every response, so the last phone entered prefills the field on the next visit.
        if (!TextUtils.isEmpty(phone)) {
            PreferenceHelper.setOrderPhone(getApplication(), phone);
        }
        if ("order/newsave".equals(url)) {
            dismissLoadingDialog();
            if (result.isSuccess()) {
                payResult = (PayResult) result.getData();
                // pay2 gets an empty string when the response carries no data.
                pay2(payResult == null ? "" : payResult.getPaymentNo());
            } else if (result.getCode() == 2320) {
                // Reload the exchange rates
                refreshRates();
            } else {
                StringUtils.showToastMessage(this, result.getMessage());
            }
        } else if ("payment/order/info".equals(url)) {
            dismissLoadingDialog();
            if (result.isSuccess()) {
                // A local variable, so the inherited payResult, which finish checks, stays
                // unchanged on this path.
                PayResult payResult = (PayResult) result.getData();
                pay2(payResult == null ? "" : payResult.getPaymentNo());
            } else {
                StringUtils.showToastMessage(this, result.getMessage());
            }
        } else if ("catelog/countries".equals(url)) {
            if (result.isSuccess()) {
                // An empty list leaves the flag false, so no recalculation happens from this
                // response.
                List<Rate> list = result.getList();
                if (!CollectionUtils.isEmpty(list)) {
                    countriesLoaded = true;
                    for (Rate rate : list) {
                        rates.put(rate.getId(), rate);
                    }
                    if (websiteRateLoaded) {
                        StringUtils.showToastResource(this, R.string.sixcity_order_submit_rate_refresh);
                        // The total is recomputed from the refreshed maps and the adapter is
                        // updated to match; the user has to submit again to send the new amount.
                        payAmount = calculateTotal();
                        updateAmount();
                        adapter.setRates(rates, websiteRates);
                    }
                }
            } else {
                StringUtils.showToastMessage(this, result.getMessage());
                // Rate failures close the loading dialog here because the "order/newsave" branch
                // already closed it before starting the refresh.
                dismissLoadingDialog();
            }
        } else if ("catelog/website/rate".equals(url)) {
            if (result.isSuccess()) {
                List<WebSiteRate> list = result.getList();
                if (!CollectionUtils.isEmpty(list)) {
                    websiteRateLoaded = true;
                    for (WebSiteRate rate : list) {
                        websiteRates.put(rate.getUrl(), rate);
                    }
                    if (countriesLoaded) {
                        StringUtils.showToastResource(this, R.string.sixcity_order_submit_rate_refresh);
                        payAmount = calculateTotal();
                        updateAmount();
                        adapter.setRates(rates, websiteRates);
                    }
                }
            } else {
                StringUtils.showToastMessage(this, result.getMessage());
                dismissLoadingDialog();
            }
        } else if ("app/info".equals(url)) {
            if (result.isSuccess()) {
                // Once app info arrives it is saved and refreshRates runs again, this time with a
                // non-null appInfo, so both rate lists are fetched.
                appInfo = (AppInfo) result.getData();
                if (appInfo != null) {
                    PreferenceHelper.saveAppInfo(this, appInfo);
                    refreshRates();
                }
            } else {
                StringUtils.showToastMessage(this, result.getMessage());
            }
        }
    }

    /**
     * Adds up each cart's group price using both rate maps and appInfo. If either map is empty it
     * returns 0. For example, groups priced 12.5 and 7.25 give 19.75.
     */
    private double calculateTotal() {
        double total = 0;
        if (!CollectionUtils.isEmpty(rates) && !CollectionUtils.isEmpty(websiteRates)) {
            for (ShopingCart cart : cartProducts) {
                total += cart.getGroupPrice(rates, websiteRates, appInfo);
            }
        }
        return NumberUtils.roundTwoDecimals(total);
    }

    /**
     * Resetting both flags first stops a flag left from an earlier load from triggering the
     * recalculation before both new lists have arrived.
     */
    private void refreshRates() {
        countriesLoaded = false;
        websiteRateLoaded = false;
        if (appInfo == null) {
            // Without appInfo no currency code is available, so app info is fetched first; its
            // response calls this method again.
            dataManager2.fetchWithCache("app/info", null, new TypeToken<ResponseBase<AppInfo, Object>>() {
            }.getType(), "app/info", 86400000L);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("CurrencyCode", appInfo.getCurrencyCode());
            dataManager2.fetch("catelog/countries", params, new TypeToken<ResponseBase<Object, Rate>>() {
            }.getType());
            dataManager2.fetch("catelog/website/rate", null, new TypeToken<ResponseBase<Object, WebSiteRate>>() {
            }.getType());
        }
    }

    @Override
    public void onPaymentStateChanged(boolean callback) {
        super.onPaymentStateChanged(callback);
        if (callback) {
            paying = true;
            Intent intent = new Intent(this, SubmitOrderSuccessActivity.class);
            intent.putExtra("USER_ID", payOrderId);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open, 0);
        } else {
            if (orderList == null) {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Opens the order list only when a new order was created (payResult set) but not paid,
        // after refreshing the cart.
        if (!paying && payResult != null && orderList == null) {
            CartUtils.refreshCart(this);
            ActivityLauncher.startMyOrder(this, 0, payOrderId);
        }
    }

}
