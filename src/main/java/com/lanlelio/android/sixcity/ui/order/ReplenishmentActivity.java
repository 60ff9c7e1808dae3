/*
 * Pays the replenishment attached to an order. The screen reads the replenishment, order number,
 * talk type and id from the intent and shows the reason and amount. On submit it asks
 * "payment/replenishment/info" for a payment number and passes it to pay2 from BasePayActivity.
 * After a successful payment it clears the cart, may open the order list, and finishes.
 * payOrderId, payAmount, selectedIndex and selectedMethod are state shared with BasePayActivity;
 * here payOrderId holds the id from USER_ID.
 */
package com.lanlelio.android.sixcity.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.PayResult;
import com.lanlelio.android.sixcity.model.Replenishment;
import com.lanlelio.android.sixcity.model.ResponseBase;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityLauncher;
import com.selratec.app.R;
import unnamed.CartUtils;
import unnamed.NumberUtils;
import unnamed.StringUtils;

public class ReplenishmentActivity extends BasePayActivity implements View.OnClickListener,DataManager.DataCallback{

    private Replenishment replenishment;
    private String orderNo;
    /**
     * 3 selects the shipping texts for the service button. After payment, 1 and 3 open the order
     * list at different indexes.
     */
    private int talkType;
    private TextView reasonView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replenishment);
        setTitleRes(R.string.sixcity_title_replenish);
        Intent intent = getIntent();
        replenishment = (Replenishment)intent.getSerializableExtra("REPLENISHMENT");
        orderNo = intent.getStringExtra("ORDER_NO");
        talkType = intent.getIntExtra("TALK_TYPE",0);
        payOrderId = getIntent().getLongExtra("USER_ID",0L);
        // Without REPLENISHMENT nothing else is set up. initViews reads the
        // replenishment, so it must not run in that case.
        if(replenishment == null){
            return;
        }
        payAmount = replenishment.getMoney();
        selectedIndex = 2;
        setTitleRes(R.string.sixcity_title_replenish);
        initViews();
        updateAmount();
    }

    @Override
    public void initViews()
    {
        super.initViews();
        submitButton.setText(R.string.sixcity_replenish_submit);
        unreadBadge = (TextView)findViewById(R.id.base_titlebar_service_tv);
        showRightButtonIcon(R.drawable.btn_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btnString = getString(R.string.sixcity_order_message_btn);
                int messageId = R.string.sixcity_order_message_str;
                // Any talk type other than 3 uses the order message texts. The order number is
                // inserted into the message either way.
                if (talkType == 3) {
                    btnString = getString(R.string.sixcity_ship_message_btn);
                    messageId = R.string.sixcity_ship_message_str;
                }
                ActivityLauncher.startKfLoginWithSend(ReplenishmentActivity.this,
                        getString(messageId, orderNo), btnString);
                // The unread badge is hidden once the service screen has been opened.
                unreadBadge.setVisibility(View.GONE);
            }
        });
        reasonView = (TextView)findViewById(R.id.replenishment_reason);
        // The reason text includes the amount formatted to two decimals.
        reasonView.setText(getString(R.string.sixcity_replenish_reason, 
                replenishment.getReason(), NumberUtils.formatTwoDecimals(replenishment.getMoney())));
        loadPayMethods();
    }

    @Override
    public void onSubmit()
    {
        super.onSubmit();
        showLoading(true);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", payOrderId);
        params.put("BusinessId", replenishment.getId());
        params.put("BusinessNo", orderNo);
        // Payment type 20 is sent when no method has been selected.
        params.put("PaymentType", selectedMethod == null ? 20 : selectedMethod.getPayType());
        final Type type = new TypeToken<ResponseBase<PayResult, Object>>(){}.getType();
        dataManager.fetch("payment/replenishment/info", params, type);
    }

    @Override
    public void onResult(ResponseBase response, String tag)
    {
        super.onResult(response, tag);
        if ("payment/replenishment/info".equals(tag)) {
            dismissLoadingDialog();
            if (response.isSuccess()) {
                PayResult result = (PayResult)response.getData();
                // A success without result data still calls pay2, with an empty payment number.
                pay2(result == null ? "" : result.getPaymentNo());
            } else {
                StringUtils.showToastMessage(this, response.getMessage());
            }
        }
    }

    @Override
    public void onPaymentStateChanged(boolean log)
    {
        super.onPaymentStateChanged(log);
        // Only a successful payment leaves this screen. Talk type 1 opens the order list at index
        // 0 and type 3 at index 2, while other types just finish.
        if (log) {
            StringUtils.showToastResource(this, R.string.sixcity_pay_sucess);
            CartUtils.clearCart(this);
            switch (talkType) {
            case 1:
                ActivityLauncher.startMyOrder(this, 0, payOrderId);
                break;
            case 3:
                ActivityLauncher.startMyOrder(this, 2,payOrderId);
                break;
            default:
                break;
            }
            finish();
        }
    }

    

}
