/*
 * Shows one order's details and lets the user cancel, delete, pay, pay a replenishment or rebuy
 * it. The order comes either as a serialized ORDER_DETAIL extra or, when that is absent, from an
 * "order/detail" fetch. onResult stores that fetched order and calls refreshOrder again, which
 * fills the header, item list and bottom buttons. onClick picks its action partly from the button
 * labels that refreshOrder last set. Rebuy re-crawls every item and adds matches to the cart,
 * counting outstanding results in rebuyLeft. A successful cancel, delete or submit sets
 * orderChanged, so finish returns RESULT_OK to the caller.
 */
package com.lanlelio.android.sixcity.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.MyShop;
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.model.ProductModel;
import com.lanlelio.android.sixcity.model.Replenishment;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.Sku;
import com.lanlelio.android.sixcity.model.SkuProperty;
import com.lanlelio.android.sixcity.model.SkuType;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.CartUtils;
import unnamed.CollectionUtils;
import unnamed.DialogUtils;
import unnamed.NumberUtils;
import unnamed.OrderChildAdapter;
import unnamed.OrderListAdapter;
import com.selratec.app.R;
import unnamed.StringUtils;
import unnamed.TimeUtils;

public class OrderDetailActivity extends BaseActivity implements OrderListAdapter.ProductClickListener, View.OnClickListener,
        DataManager.ResponseCallback {

    private ListView orderListView;

    private TextView totalText;

    private TextView infoText;

    private ImageView deleteImage;

    private TextView cancelButton;

    private TextView payButton;

    private TextView orderIdText;

    private TextView shopText;

    private TextView timeText;

    private TextView shipText;

    private TextView rebuyTipText;

    private LinearLayout buttonLayout;

    /**
     * Null until the "order/detail" response arrives when no ORDER_DETAIL extra was passed. The
     * bottom buttons get their listeners only once it is set.
     */
    private OrderList order;

    /**
     * Taken from the USER_ID extra, defaulting to 0, and sent with every request this screen
     * makes.
     */
    private long userId;

    /**
     * Set after a cancel, delete or successful submit; finish reads it to decide the result code.
     */
    private boolean orderChanged = false;

    /**
     * Stays true while no item of the current rebuy has failed; rebuy resets it at each start.
     */
    private boolean rebuyPending = true;

    // rebuy items whose result (failure or cart add) has not come back yet
    private int rebuyLeft;

    /**
     * This activity is the default callback, so plain fetch results reach onResult, which tells
     * them apart by comparing the tag with the endpoint string.
     */
    private DataManager dataManager;

    /**
     * Replaced with a new instance on every refreshOrder call that has an order.
     */
    private OrderChildAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set; refreshOrder uses null here to decide whether to fetch.
        order = (OrderList) getIntent().getSerializableExtra("ORDER_DETAIL");
        setContentView(R.layout.activity_orderdetail);
        dataManager = new DataManager(this, this, getSimpleName());
        userId = getIntent().getLongExtra("USER_ID", 0L);
        // initViews must run before refreshOrder, which writes into the views it looks up.
        initViews();
        refreshOrder();

    }

    private void initViews() {
        setTitleRes(R.string.sixcity_order_detail_title);
        setBackButton();
        showRightButtonIcon(R.drawable.btn_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support message is built from the order number.
                ActivityLauncher.startKfLoginWithSend(OrderDetailActivity.this,
                        getString(R.string.sixcity_order_message_str, order.getOrderNo()),
                        getString(R.string.sixcity_order_message_btn));
                // The unread badge is hidden as soon as support is opened.
                unreadBadge.setVisibility(View.GONE);
            }
        });
        unreadBadge = (TextView) findViewById(R.id.base_titlebar_service_tv);

        totalText = (TextView) findViewById(R.id.order_detail_total);
        infoText = (TextView) findViewById(R.id.order_detail_info);
        deleteImage = (ImageView) findViewById(R.id.order_detail_delete);
        orderListView = (ListView) findViewById(R.id.order_detailLv);
        cancelButton = (TextView) findViewById(R.id.order_detail_btn_cancel);
        payButton = (TextView) findViewById(R.id.order_detail_btn_pay);
        rebuyTipText = (TextView) findViewById(R.id.order_detail_rebuy_tip);
        buttonLayout = (LinearLayout) findViewById(R.id.order_detail_btn_layout);
    	// The header is added here, before refreshOrder attaches an adapter, so it scrolls with
    	// the item rows.
    	View headView = LayoutInflater.from(this).inflate(R.layout.layout_order_detail_head,null);
    	orderListView.addHeaderView(headView);
        orderIdText = (TextView) headView.findViewById(R.id.order_detail_id);
        shopText = (TextView) headView.findViewById(R.id.order_detail_shop);
        shipText = (TextView) headView.findViewById(R.id.order_detail_ship);
        timeText = (TextView) headView.findViewById(R.id.order_detail_time);

    }

    /**
     * Runs on every refreshOrder call with a loaded order; setting the same listener again only
     * replaces it.
     */
    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
    }

    private void refreshOrder() {
        // Hidden first so that only the status 1 branch below can show it again.
        rebuyTipText.setVisibility(View.GONE);
        if (order == null) {
            showLoading(false);
            Map<String, Object> params = new HashMap<String, Object>();
            // With no serialized order, the ORDER_ID extra identifies it; the response comes back
            // through onResult, which calls this method again.
            params.put("OrderId", getIntent().getStringExtra("ORDER_ID"));
            params.put("UserId", userId);
            dataManager.fetch("order/detail", params, new TypeToken<ResponseBase<OrderList, Object>>() {
            }.getType());
            
        } else {
            
            // The time-out flag is stored on the order before the adapter receives it through
            // setOrder. For example, an order created 20 minutes ago gives elapsed 1200 seconds,
            // which is more than 900, so it is marked timed out.
            if (order.getOrderStatus() == 1) {
                long created = TimeUtils.parseToMillis(order.getCreateTime());
                long elapsed = (System.currentTimeMillis() - created) / 1000L;
                // unpaid orders time out after 15 minutes
                if (elapsed > 900L) {
                    order.setIsTimeOut(true);
                } else {
                    order.setIsTimeOut(false);
                }
            }

            bindClickListeners();

            orderIdText.setText(getString(R.string.sixcity_order_id_str, order.getOrderNo()));
            shopText.setText(order.getTitle());
            shipText.setText(getString(R.string.sixcity_order_detail_ship, order.getShippingCompanyName()));
            timeText.setText(getString(R.string.sixcity_order_detail_time, TimeUtils.formatDateTime(order.getCreateTime())));
            // A fresh adapter is built on each refresh, so a reloaded order fully replaces the old
            // rows.
            adapter = new OrderChildAdapter(this, userId);
            orderListView.setAdapter(adapter);
            adapter.setOrder(order);

            totalText.setText(getString(R.string.sixcity_currency,
                    NumberUtils.formatTwoDecimals(order.getTotalAmount())));

            Replenishment replenish = order.getReplenishment();
            // A replenishment in status 2 takes priority over the order status. The pay click in
            // onClick applies the same test to open replenishment instead.
            if (order.getReplenishmentStatus() == 2 && replenish != null) {
                // The bottom text shows the replenishment reason, a full-width colon and the
                // amount, formatted to two decimals inside the currency string.
                infoText.setText(replenish.getReason() + "："
                        + getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(replenish.getMoney())));
                buttonLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                payButton.setText(R.string.sixcity_order_replenishment);
            } else {
                // The views are not reset first, so statuses not listed here keep whatever an
                // earlier call or the layout left. For example, after onActivityResult sets status
                // 2, the case 2 branch must hide the buttons itself.
                switch (order.getOrderStatus()) {
                    case 250:
                        infoText.setText(getString(R.string.sixcity_OrderCancelled,
                                order.getOrderCancelReasonName(this)));
                        buttonLayout.setVisibility(View.GONE);
                        deleteImage.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // The elapsed time is recomputed with the same 900-second rule, so the
                        // labels match the isTimeOut flag set a moment earlier.
                        long created = TimeUtils.parseToMillis(order.getCreateTime());
                        long elapsed = (System.currentTimeMillis() - created) / 1000L;
                        buttonLayout.setVisibility(View.VISIBLE);
                        if (elapsed > 900L) {
                            rebuyTipText.setVisibility(View.VISIBLE);
                            rebuyTipText.setText(R.string.sixcity_order_time_out);
                            // This label switches the cancel button into delete mode in onClick.
                            cancelButton.setText(R.string.sixcity_order_cancled_delete);
                            infoText.setText(R.string.sixcity_order_detail_time_out);
                            // onClick compares the pay button's text with this string to start a
                            // rebuy.
                            payButton.setText(R.string.sixcity_order_btn_rebuy);
                        } else {
                            rebuyTipText.setVisibility(View.VISIBLE);
                            rebuyTipText.setText(R.string.sixcity_order_time_out_tip);
                            cancelButton.setText(R.string.sixcity_order_btn_cancle);
                            infoText.setText(R.string.sixcity_order_OrderPending);
                            payButton.setText(R.string.sixcity_order_btn_pay);
                        }
                        break;
                    case 2:
                        infoText.setText(R.string.sixcity_order_OrderWaitingBuy);
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                    case 200:
                    	 // For statuses 4 and 200 the whole bottom bar is hidden, not only the
                    	 // buttons.
                    	 findViewById(R.id.order_detail_bottom).setVisibility(View.GONE);
                        break;
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_detail_btn_cancel) {
            // The button's label is its state: the cancel text means cancel, any other label means
            // delete. The pending and timed-out branches of refreshOrder set these labels,
            // so both strings must stay distinct.
            if (cancelButton.getText().toString().equals(getString(R.string.sixcity_order_btn_cancle))) {
                DialogUtils.showConfirmDialog(this, getString(R.string.sixcity_tip_order_cancle), true,
                        new DialogUtils.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                cancelOrder();
                            }
                        });
            } else {
                DialogUtils.showConfirmDialog(this, getString(R.string.sixcity_tip_order_delete), true,
                        new DialogUtils.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteOrder();
                            }
                        });
            }
        } else if (v.getId() == R.id.order_detail_btn_pay) {
            // The same replenishment test as in refreshOrder, so a replenishment in status 2
            // always opens the replenishment screen, whatever the label says.
            Replenishment replenish = order.getReplenishment();
            if (order.getReplenishmentStatus() == 2 && replenish != null) {
                ActivityLauncher.startReplenishment(this, replenish, 1, order.getOrderNo(), 0, userId);
            } else if (getString(R.string.sixcity_order_btn_rebuy).equals(payButton.getText())) {
                showLoadingDialog(getString(R.string.sixcity_order_loading_rebuy), false);
                rebuy();
            } else {
                // The time is checked again at click time because the page may have been drawn
                // before the limit passed. For example, opened at minute 14 and tapped at minute
                // 16, elapsed is 960, so the button only turns into rebuy and a second tap starts
                // the rebuy. The cancel label is left unchanged here.
                long created = TimeUtils.parseToMillis(order.getCreateTime());
                long elapsed = (System.currentTimeMillis() - created) / 1000L;
                if (elapsed > 900L) {
                    infoText.setText(R.string.sixcity_order_detail_time_out);
                    payButton.setText(R.string.sixcity_order_btn_rebuy);
                } else {
                    // The submit screen's result comes back through onActivityResult.
                    ActivityLauncher.startSubmitOrderForResult(this, order, userId);
                }
            }
        } else if (v.getId() == R.id.order_detail_delete) {
            DialogUtils.showConfirmDialog(this, getString(R.string.sixcity_tip_order_delete), true,
                    new DialogUtils.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            deleteOrder();
                        }
                    });
        }
    }

    /**
     * Rebuy re-crawls every item in the order, caching each response for 600000 ms (10 minutes),
     * keyed by the item's URL.
     */
    public void rebuy() {
        rebuyPending = true; // first time to rebuy.
        // Only the last item result to come back may dismiss the loading dialog or show the
        // failure toast. Earlier results fail silently.
        rebuyLeft = order.getGrabAttrs().size();
        // Each item gets its own cached crawl request and its own callback, and each callback
        // decrements rebuyLeft exactly once, either through showRebuyFailure or through the
        // cart-add callback.
        for (final GrabAttrs attrs : order.getGrabAttrs()) {
        	dataManager.fetchCachedWithCallback("api/Crawl/?url=" + StringUtils.urlEncode(attrs.getUrl()), new TypeToken<ResponseBase<ProductModel, Object>>() {
			}.getType(), attrs.getUrl(), 600000L, new DataManager.ResponseCallback() {
				
				@Override
				public void onResult(ResponseBase response, String tag) {
					ProductModel product  = null;
					// A crawl that reports failure and has no positive price counts as a failed
					// item even though the request itself succeeded.
					if(response.isGetSuccess()) {
						product  = (ProductModel) response.getBody();
						if(product != null && product.getPrice() <= 0 && response.isCrawlFail()) {
							showRebuyFailure(--rebuyLeft == 0);
							return;
						}
					} 
					
					// An unsuccessful response leaves product null, so it lands here as a failure.
					if(product == null) {
						showRebuyFailure(--rebuyLeft == 0);
						return;
					} else {
						
						//Add To shopping cart
						if(CollectionUtils.isEmpty(product.getSkus()) && TextUtils.isEmpty(attrs.getSkuId())) {
							addToCart(attrs, product, null);
							return;
						} else if(!CollectionUtils.isEmpty(product.getSkus())) {
							// Only the SKU with the recorded id and stock above zero is added. A
							// matching SKU with quantity 0 falls through to the failure.
							for(Sku sku : product.getSkus()) {
								if(TextUtils.equals(attrs.getSkuId(), sku.getSkuId()) && sku.getQuantity() > 0) {
									addToCart(attrs, product, sku);
									return;
								}
							}
						}
						
						showRebuyFailure(--rebuyLeft == 0);
					}
				}
			});
        }
    }

    private void showRebuyFailure(boolean lastItem) {
        // Once any item fails, rebuyPending stays false, so the last result's successful cart add
        // no longer opens the cart.
        rebuyPending = false;
        if (lastItem) {
            dismissLoadingDialog();
            StringUtils.showToastResource(OrderDetailActivity.this, R.string.sixcity_order_rebuy_failed);
        }
    }

	/**
	 * Builds the cart entry from the item's saved order attributes and the freshly crawled product
	 * or SKU. It then posts the entry to "cart/modify" with its own callback, which finishes the
	 * rebuy count.
	 */
	private void addToCart(final GrabAttrs attrs, ProductModel product, Sku sku) {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> grabAttrs = new HashMap<String, Object>();

        params.put("UserId", userId);

        grabAttrs.put("Id", 0);
        int quantity = 0;
        if(sku == null) {
        	quantity = product.getQuantity();
        } else {
        	quantity = sku.getQuantity();
        }
        // The requested quantity is capped at the stock now available. For example, 3 ordered with
        // 2 in stock sends 2.
        grabAttrs.put("Quantity", attrs.getQuantity() <= quantity ? attrs.getQuantity() : quantity);
        grabAttrs.put("Length", 0);
        grabAttrs.put("Width", 0);
        grabAttrs.put("Height", 0);
        grabAttrs.put("Note", attrs.getNote());
        grabAttrs.put("WebSiteId", 0);
        grabAttrs.put("CountryId", attrs.getCountryId());
        grabAttrs.put("SiteName", product.getSite().getName());
        grabAttrs.put("UnitPrice", product.getListPrice());
        grabAttrs.put("Weight", product.getWeight());
        grabAttrs.put("Url", product.getUrl());
        
        // The store comes from the SKU when one was matched, otherwise from the product.
        MyShop shop = null;
        if (sku != null) {
        	shop = sku.getShop();
        } else {
        	shop = product.getShop();
        }

        if(shop != null) {
        	grabAttrs.put("StoreName", shop.getName());
        } else {
        	// Without a store, the product title is used as the store name, and the store URL and
        	// logo below become empty strings.
        	grabAttrs.put("StoreName", product.getTitle());
        }
        grabAttrs.put("StoreUrl", shop == null ? "" : shop.getUrl());
        grabAttrs.put("StoreLogo", shop == null ? "" : shop.getLogo());
        if(sku != null) {
        	grabAttrs.put("ExpressFee", sku.getFreight());
        	grabAttrs.put("OriginalPrice", sku.getPrice());
        	grabAttrs.put("Name", product.getTitle());
        	grabAttrs.put("SkuId", sku.getSkuId());
        	String skuInfo = "";
        	String picture = null;
        	// For each SKU class, only the first property whose id is in the SKU's propIds is
        	// taken, and a trailing comma is kept. For example, Color Red and Size M give
        	// "Color:Red,Size:M,". The first non-empty property picture becomes the cover; if
        	// there is none, the product picture is used.
        	for(SkuType type : product.getSkuClasses()) {
        		for(SkuProperty property : type.getSkuProperties()) {
        			if(sku.getPropIds().contains(property.getPropId())) {
        				skuInfo += type.getTypeName() + ":" + property.getPropertieName() + ",";
        				if(TextUtils.isEmpty(picture)) {
        					picture = property.getPicture();
        				}
                		break;
        			}
        		}
        	}
        	grabAttrs.put("Sku", skuInfo);
        	grabAttrs.put("Cover", TextUtils.isEmpty(picture) ? product.getPicture() : picture);
        } else {
        	grabAttrs.put("ExpressFee", product.getFreight());
        	grabAttrs.put("OriginalPrice", product.getPrice());
        	grabAttrs.put("Name", product.getTitle());
        	grabAttrs.put("SkuId", "");
        	grabAttrs.put("Sku", "");
        	grabAttrs.put("Cover", product.getPicture());
        }
        // IsBuy and Coupon are sent only when the item carries a coupon.
        if (!TextUtils.isEmpty(attrs.getCoupon())) {
            grabAttrs.put("IsBuy", attrs.isBuy());
            grabAttrs.put("Coupon", attrs.getCoupon());
        }
        grabAttrs.put("OriginalCurrencyCode", attrs.getOriginalCurrencyCode());
        grabAttrs.put("OriginalCurrencySign", attrs.getOriginalCurrencySign());

        params.put("GrabAttr", grabAttrs);
        dataManager.fetchWithCallback("cart/modify", params, new TypeToken<ResponseBase>() {
		}.getType(), new DataManager.ResponseCallback() {

			@Override
			public void onResult(ResponseBase response, String tag) {
				// The cart opens only when the last result to come back is this add's success and
				// no other item has reported failure. Any other last result shows the failure.
				boolean lastItem = --rebuyLeft == 0;
				if (response.isSuccess()
						&& lastItem
						&& rebuyPending) {
					dismissLoadingDialog();
					// The cart is cleared through CartUtils before the cart screen opens.
					CartUtils.clearCart(OrderDetailActivity.this);
					ActivityLauncher.startShoppingCart(
							OrderDetailActivity.this, userId);
				} else if (!response.isSuccess() || lastItem) {
					// A failed add that is not the last result only clears rebuyPending silently.
					showRebuyFailure(lastItem);
				}
			}
        });
    }

    private void deleteOrder() {
        showLoading(false);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", userId);
        // The response arrives in onResult under the "order/delete" tag, where success sets
        // orderChanged and closes the screen.
        params.put("OrderId", order.getId());
        dataManager.fetch("order/delete", params, new TypeToken<ResponseBase>() {
		}.getType());
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 3002 with RESULT_OK is handled. The status is set to 2 locally without a
        // refetch, so refreshOrder shows the waiting text and hides the buttons.
        if (requestCode == 3002 && resultCode == RESULT_OK) {
            orderChanged = true;
            order.setOrderStatus(2);
            refreshOrder();
        }
    }

    private void cancelOrder() {
        showLoading(false);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", userId);
        params.put("OrderId", order.getId());
        // The response arrives in onResult under the "order/cancel" tag and is handled like a
        // delete.
        dataManager.fetch("order/cancel", params, new TypeToken<ResponseBase>() {
		}.getType());
    }
    
    @Override
	public void onResult(ResponseBase response, String tag) {
    	// The dialog is dismissed before the isFinishing check, so it is closed even when the
    	// result is otherwise ignored.
    	dismissLoadingDialog();
        if (!isFinishing()) {
            if("order/detail".equals(tag)) {
            	if(response.isSuccess()) {
            		// The fetched order replaces the null field, so this refreshOrder call takes
            		// the display branch instead of fetching again.
            		order = (OrderList) response.getData();
            		refreshOrder();
            	} else {
                    StringUtils.showToastMessage(OrderDetailActivity.this, response.getMessage());
            	}
            } else if ("order/cancel".equals(tag) || "order/delete".equals(tag)) {
                if (response.isSuccess()) {
                    orderChanged = true;
                    finish();
                } else {
                    StringUtils.showToastMessage(OrderDetailActivity.this, response.getMessage());
                }
            }
        }
    }
	
    @Override
    public void finish() {
        // Without a change, the caller receives the default result and does not need to reload.
        if (orderChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onProductClick(GrabAttrs item) {
        // Null items are ignored; any other item opens its product page in the in-app browser.
        if (item == null) {
            return;
        }
        ActivityLauncher.startShoppingWeb(this, item.getUrl(), userId);
    }
}
