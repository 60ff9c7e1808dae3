/*
 * Shows the user's orders in a pull-to-refresh expandable list, loads them page by page from
 * "order/list", and handles the per-order actions: cancel, delete, pay, express, detail and rebuy.
 * attach must supply the DataManager and user id before onCreateView runs; without a DataManager
 * no listeners are bound and nothing loads. List, cancel and delete requests go through
 * dataManager.fetch, and their results are handled by tag in onResponse, while rebuy uses
 * per-request callbacks. pageIndex is shared by loadOrders, showOrders and onResponse, and
 * rebuying and rebuyLeft carry one rebuy across its asynchronous crawl and cart requests.
 */
package com.lanlelio.android.sixcity.ui.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlelio.android.sixcity.BaseFragment;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.MyShop;
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.model.ParametersFactory;
import com.lanlelio.android.sixcity.model.ProductModel;
import com.lanlelio.android.sixcity.model.Replenishment;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.Sku;
import com.lanlelio.android.sixcity.model.SkuProperty;
import com.lanlelio.android.sixcity.model.SkuType;
import com.lanlelio.android.sixcity.widget.EmptyPullToRefreshExpandableListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import com.selratec.app.R;
import unnamed.CartUtils;
import unnamed.CollectionUtils;
import unnamed.DialogUtils;
import unnamed.OrderListAdapter;
import unnamed.StringUtils;

public class OrderFragment extends BaseFragment implements OrderListAdapter.OrderActionListener,ExpandableListView.OnChildClickListener,
        PullToRefreshBase.OnRefreshListener2<ExpandableListView>,MyOrderActivity.OrderListener,EmptyPullToRefreshExpandableListView.OnErrorClickListener{
    
    /**
     * Null until attach is called; onCreateView and onResponse check it before use.
     */
    private DataManager dataManager;
    private OrderListAdapter adapter;
    private EmptyPullToRefreshExpandableListView orderListView;
    /**
     * Next page to request, starting at 1. It is reset to 1 for a fresh load and advanced in
     * onResponse only after a page arrives successfully.
     */
    private int pageIndex = 1;
    /**
     * Set back to true at the start of each rebuy and cleared by onRebuyFailed as soon as any item
     * fails. While false, the cart screen is not opened.
     */
    private boolean rebuying = true;
    /**
     * Rebuy items whose result (failure or cart add) has not come back yet.
     */
    private int rebuyLeft;
    /**
     * Sent as UserId in every request and passed to each screen this fragment launches.
     */
    private long userId;
    
   
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the first load started only while contentView is null, so a later
        // call reuses the existing list without reloading.
        if (contentView == null) {
            inflateLayout(R.layout.fragment_purchasing);
            orderListView = (EmptyPullToRefreshExpandableListView) findChildView(R.id.ptrListview);
            orderListView.setMode(PullToRefreshBase.Mode.BOTH);
            orderListView.getRefreshableView().setGroupIndicator(null);
            orderListView.getRefreshableView().setDivider(null);
            orderListView.getRefreshableView().setSelector(android.R.color.transparent);
            // Passing this as the action listener routes the order buttons back to onCancelClick,
            // onPayClick, onRebuyClick and the other handlers below.
            adapter = new OrderListAdapter(getActivity(), this,null, false);
            orderListView.getRefreshableView().setAdapter(adapter);
            if(dataManager != null){
                bindListeners();
                // getArguments must be non-null here. IS_ERROR true means the caller supplied a
                // ready list under PROBLEM_MODEL instead of a server load.
                boolean isError = getArguments().getBoolean("IS_ERROR");
                if (isError) {
                    // !isError is false on this path, so updateOrders shows the supplied list with
                    // pulling disabled.
                    updateOrders(!isError, (List<OrderList>)getArguments().getSerializable("PROBLEM_MODEL"));
                } else {
                    // The refresh is started 300 ms after view creation through a Handler.
                    // setRefreshing(true) only shows the header (this PullToRefresh calls no
                    // listener for it), so onPullDownToRefresh performs the first load.
                    final Handler handler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            orderListView.setRefreshing(true);
                            onPullDownToRefresh(orderListView);
                        };
                    };
                    orderListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendMessage(handler.obtainMessage());
                        }
                    }, 300L);
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    private void bindListeners(){
        orderListView.getRefreshableView().setOnChildClickListener(this);
        orderListView.setOnRefreshListener(this);
        orderListView.setErrorClickListenr(this);
        // Group clicks are consumed, so groups cannot be collapsed and stay expanded as showOrders
        // left them.
        orderListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Requests page pageIndex with 6 orders per page, without changing pageIndex itself. The
     * response type puts the orders in the list part of ResponseBase, which onResponse reads with
     * getList.
     */
    public void loadOrders()
    {
        Map<String, Object> params= new HashMap<String, Object>();
        params.put("UserId", userId);
        params = ParametersFactory.getPageParams(params, pageIndex, 6);
        Type type = new TypeToken<ResponseBase<Object, OrderList>>(){}.getType();
        dataManager.fetch("order/list", params, type);
    }

    /**
     * Show order list
     * @param results the orders to append
     */
    public void showOrders(List<OrderList> results)
    {
        // A result that arrives after the fragment has been detached is dropped.
        if (!isAdded()) {
            return;
        }
        // Page 1 replaces the current orders; later pages are appended to them.
        if (pageIndex == 1) {
            adapter.clearOrders();
        }
        adapter.addOrders(results);
        int groupCount = adapter.getGroupCount();
        // Every group is expanded, including those loaded earlier, so that each order's item rows
        // are visible.
        for (int i = 0; i < groupCount; i++) {
            orderListView.getRefreshableView().expandGroup(i);
        }
    }

    /**
     * The cancel request is sent only after the user confirms. onResponse handles the
     * "order/cancel" result and reloads from page 1 on success.
     */
    @Override
    public void onCancelClick(final OrderList order)
    {
        String tip = getString(R.string.sixcity_tip_order_cancle);
        DialogUtils.showConfirmDialog(getActivity(), tip, true, new DialogUtils.OnConfirmListener() {
            
            @Override
            public void onConfirm() {
                showLoading(false);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("UserId", userId);
                params.put("OrderId", order.getId());
                Type type = new TypeToken<ResponseBase>(){}.getType();
                dataManager.fetch("order/cancel", params, type);
            }
        });
    }
    
    @Override
    public void onOrderClick(OrderList order)
    {
        ActivityLauncher.startOrderDetail(getActivity(), order, 3001,userId);
    }
    @Override
    public void onPayClick(OrderList order) {
        if(order == null) return;
        Replenishment replenishment = order.getReplenishment();
        // Status 2 with a replenishment attached opens the replenishment payment screen. Any other
        // case, including status 2 without a replenishment, goes to the normal order submit flow.
        if (order.getReplenishmentStatus() == 2 
                && replenishment != null) {
            ActivityLauncher.startReplenishment(getActivity(), replenishment, 1,
                    order.getOrderNo(), 3002,userId);
        } else{
           ActivityLauncher.startSubmitOrderForResult(getActivity(), order, userId);
        }
    }

    @Override
    public void onExpressClick(GrabAttrs grabAttrs)
    {
        ActivityLauncher.startOrderExpress(getActivity(), grabAttrs.getExpressCompanyName(), 
                grabAttrs.getExpressNumber(),grabAttrs.getPackageNo(),userId);
    }
    
    /**
     * Click to rebuy
     * 
     * Crawl the goods information first, then add it to the shopping cart.
     * 
     * @param order the order that you want to be re-bought
     */
    @Override
    public void onRebuyClick(final OrderList order)
    {
        // Reset here so that a failure in an earlier rebuy cannot stop this one from opening the
        // cart.
        rebuying = true;
        showLoadingDialog(getString(R.string.sixcity_order_loading_rebuy), false);
        // The rebuy ends with the last item result to come back, whichever item it belongs to.
        rebuyLeft = order.getGrabAttrs().size();
        // Each item is crawled separately by its URL, and every path in the callback either fails
        // the item or hands it to addRebuyItemToCart, which reports later.
        for (final GrabAttrs grabAttr : order.getGrabAttrs()) {
            dataManager.fetchCachedWithCallback("api/Crawl/?url=" + StringUtils.urlEncode(grabAttr.getUrl()),
                    new TypeToken<ResponseBase<ProductModel, Object>>(){}.getType(),
                    grabAttr.getUrl(), 600000L, new DataManager.DataCallback(){
                @Override
                public void onResult(ResponseBase response, String tag) {
                    ProductModel product = null;
                    if (response.isGetSuccess()) {
                        product = (ProductModel) response.getBody();
                        if (product != null) {
                            // A product with a non-positive price whose crawl is flagged as failed
                            // counts as a failed item.
                            if (product.getPrice() <= 0 && response.isCrawlFail()) {
                                onRebuyFailed(--rebuyLeft == 0);
                                return;
                            }
                        }
                    }
                    
                    // An unsuccessful response or a missing body also fails the item.
                    if (product == null) {
                        onRebuyFailed(--rebuyLeft == 0);
                        return;
                    }
                    
                    // Don't have sku data
                    if (CollectionUtils.isEmpty(product.getSkus()) && TextUtils.isEmpty(grabAttr.getSkuId())) {
                        addRebuyItemToCart(order, grabAttr, product, null);
                        return;
                    }
                    
                    // Check sku Quantity
                    if (!CollectionUtils.isEmpty(product.getSkus())) {
                        // Only the SKU whose id matches the ordered SKU and which still has stock
                        // qualifies. Every other case fails the item, including a product with
                        // SKUs ordered without a SKU id.
                        for (Sku sku : product.getSkus()) {
                            if (TextUtils.equals(grabAttr.getSkuId(), sku.getSkuId())) {
                                if (sku.getQuantity() > 0) {
                                    addRebuyItemToCart(order, grabAttr, product, sku);
                                    return;
                                }
                            }
                        }
                    }
                    
                    // There have no sku for rebuy
                    onRebuyFailed(--rebuyLeft == 0);
                }
            });
        }
    }

    /**
     * Add rebuy item to the shopping cart
     * 
     * @param order the current order
     * @param grabAttr the rebuy goods
     * @param product the rebuy goods that have been crawled
     * @param sku the goods sku
     */
    private void addRebuyItemToCart(final OrderList order, final GrabAttrs grabAttr, ProductModel product, Sku sku)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> grabParams = new HashMap<String, Object>();
        
        params.put("UserId", userId);
        grabParams.put("Id", 0);
        int skuQty;
        if (sku == null) {
            skuQty = product.getQuantity();
        } else {
            skuQty = sku.getQuantity();
        }
        // The quantity is capped at the current stock. For example, 3 ordered with 2 in stock
        // sends 2, and 1 ordered with 5 in stock sends 1.
        grabParams.put("Quantity", (grabAttr.getQuantity() <= skuQty) ? grabAttr.getQuantity() : skuQty);
        grabParams.put("Length", 0);
        grabParams.put("Width", 0);
        grabParams.put("Height", 0);
        grabParams.put("Note", grabAttr.getNote());
        grabParams.put("WebSiteId", 0);
        grabParams.put("CountryId", grabAttr.getCountryId());
        // product.getSite() must return a site here, or this line throws.
        grabParams.put("SiteName", product.getSite().getName());
        grabParams.put("UnitPrice", product.getListPrice());
        grabParams.put("Weight", product.getWeight());
        grabParams.put("Url", product.getUrl());
        
        MyShop shop;
        if (sku != null) {
            shop = sku.getShop();
        } else{
            shop = product.getShop();
        }
        //Use title if don't have the shop
        if (shop != null) {
            grabParams.put("StoreName", shop.getName());
        } else {
            grabParams.put("StoreName", product.getTitle());
        }
        // Without a shop, the store URL and logo are sent as empty strings.
        grabParams.put("StoreUrl", shop == null ? "" : shop.getUrl());
        grabParams.put("StoreLogo", shop == null ? "" : shop.getLogo());
        
        if (sku != null) {
            grabParams.put("ExpressFee", sku.getFreight());
            grabParams.put("OriginalPrice", sku.getPrice());
            
            grabParams.put("Name", product.getTitle());
            grabParams.put("SkuId", sku.getSkuId());
            
            String skuInfo = "";
            String picture = null;
            // For each SKU class, the first property whose id is in the SKU's prop ids adds
            // "Type:Property,". For example, colour and size give "Color:Red,Size:M," with a
            // trailing comma. The cover is the first non-empty picture among the matched
            // properties.
            for (SkuType skuClass : product.getSkuClasses()) {
                for (SkuProperty skuProp : skuClass.getSkuProperties()) {
                    if (sku.getPropIds().contains(skuProp.getPropId())) {
                        skuInfo += skuClass.getTypeName() + ":" + skuProp.getPropertieName() + ",";
                        if (TextUtils.isEmpty(picture)) {
                            picture = skuProp.getPicture();
                        }
                        // Only one property is taken from each class.
                        break;
                    }
                }
            }
            grabParams.put("Sku", skuInfo);
            // Falls back to the product picture when no matched property has a picture.
            grabParams.put("Cover", TextUtils.isEmpty(picture) ? product.getPicture() : picture);
        } else{
            grabParams.put("ExpressFee", product.getFreight());
            grabParams.put("OriginalPrice", product.getPrice());
            
            grabParams.put("Name", product.getTitle());
            grabParams.put("SkuId", "");
            grabParams.put("Sku", "");
            grabParams.put("Cover", product.getPicture());
        }
        
        // IsBuy and Coupon are sent only when the ordered line has a coupon.
        if (!TextUtils.isEmpty(grabAttr.getCoupon())) {
            grabParams.put("IsBuy", grabAttr.isBuy());
            grabParams.put("Coupon", grabAttr.getCoupon());
        }
        
        grabParams.put("OriginalCurrencyCode", grabAttr.getOriginalCurrencyCode());
        grabParams.put("OriginalCurrencySign", grabAttr.getOriginalCurrencySign());
        
        params.put("GrabAttr", grabParams);
        Type type = new TypeToken<ResponseBase>(){}.getType();
        dataManager.fetchWithCallback("cart/modify", params, type, new DataManager.DataCallback() {
            @Override
            public void onResult(ResponseBase response, String tag) {
                // The cart opens only when the last result to come back is this success and no
                // other item has failed. A failure before that only clears rebuying. Any other
                // last result shows the failure toast.
                boolean isLast = --rebuyLeft == 0;
                if (response.isSuccess() && isLast && rebuying) {
                    dismissLoadingDialog();
                    CartUtils.clearCart(getActivity());
                    ActivityLauncher.startShoppingCart(getActivity(),userId);
                } else if (!response.isSuccess() || isLast) {
                    onRebuyFailed(isLast);
                }
            }
        });
    }
    
    /**
     * Handle rebuy failed
     * 
     * @param isLast whether this is the last item result of the rebuy to come back
     */
    private void onRebuyFailed(boolean isLast)
    {
        // Only the last result to come back closes the dialog and shows the toast, so one rebuy
        // shows at most one message.
        rebuying = false;
        if (isLast) {
            dismissLoadingDialog();
            StringUtils.showToastResource(getActivity(), R.string.sixcity_order_rebuy_failed);
        }
    }

    /**
     * Like cancel, the delete request is sent only after confirmation, and onResponse reloads from
     * page 1 on success.
     */
    @Override
    public void onDeleteClick(final OrderList order)
    {
        String tip = getString(R.string.sixcity_tip_order_delete);
        DialogUtils.showConfirmDialog(getActivity(), tip, true, new DialogUtils.OnConfirmListener() {
            
            @Override
            public void onConfirm() {
                showLoading(false);
                Map<String, Object> params= new HashMap<String, Object>();
                params.put("UserId", userId);
                params.put("OrderId", order.getId());
                Type type = new TypeToken<ResponseBase>(){}.getType();
                dataManager.fetch("order/delete", params, type);
            }
        });
        
    }

   


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {
        // Restoring BOTH re-enables pull-up in case an earlier last page had limited the list to
        // pull-down only.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        pageIndex = 1;
        loadOrders();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {
        // pageIndex already points past the last loaded page, so this fetches the next one.
        loadOrders();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // Returning true consumes the child click. The focus setting lets the views inside a row
        // take focus before the list does.
        parent.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        return true;
    }

    @Override
    public void onResponse(ResponseBase response, String tag)
    {
        if (!isAdded()) {
            return;
        }
        // The loading dialog closes only when the DataManager reports no pending request, so
        // overlapping requests keep it visible.
        if (dataManager != null && dataManager.isIdle()) {
            dismissLoadingDialog();
        }
        if ("order/list".equals(tag)) {
            // The refresh header is stopped for every list result, whether it succeeded or failed.
            orderListView.onRefreshComplete();
            orderListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (response.isSuccess()) {
                List<OrderList> results = response.getList();
                if (pageIndex == 1) {
                    adapter.clearOrders();
                    // An empty first page shows the empty view instead of a blank list.
                    if (CollectionUtils.isEmpty(results)) {
                        orderListView.showEmpty();
                    }
                }
                showOrders(results);
                // Pull-up is turned off once the loaded order count reaches the server total. For
                // example, with a total of 14 at 6 per page, page 2 leaves 12 < 14, and page 3
                // reaches 14 and leaves pull-down only.
                if (adapter.getGroupCount() >= response.getTotal()) {
                    orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Advanced only on success, so a failed page is requested again on the next pull.
                pageIndex ++;
            } else {
                orderListView.showError();
            }
        } else if ("order/cancel".equals(tag) || "order/delete".equals(tag)) {
            if (response.isSuccess()) {
                // After a cancel or delete succeeds, the list is reloaded from page 1 to show the
                // change; a failure shows the server's message.
                showLoading(false);
                pageIndex = 1;
                loadOrders();
            } else {
                StringUtils.showToastMessage(getActivity(), response.getMessage());
            }
        }
    }

    @Override
    public void updateOrders(boolean refresh, List<OrderList> order) {
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter.clearOrders();
        if (refresh) {
            showLoading(false);
            pageIndex = 1;
            loadOrders();
        } else {
            orderListView.setMode(PullToRefreshBase.Mode.DISABLED);
            if (!CollectionUtils.isEmpty(order)) {
                showOrders(order);
            } else {
                orderListView.showEmpty();
            }
        }
    }

    @Override
    public void attach(DataManager dataMgr,long userId) {
        this.dataManager = dataMgr;
        this.userId = userId;
    }

    @Override
    public void onErrorClick() {
        orderListView.setRefreshing(true);
        onPullDownToRefresh(orderListView);
    }

    
}
