/*
 * Pays for a warehouse shipment in one of two modes, chosen by whether a ShipList extra is
 * present. Without one, the screen takes request parameters and a total from the intent, and on
 * submit posts them with the chosen payment type to "ship/create". With one, it pays that shipment
 * through "payment/shipping/info". Either response's payment number goes to pay2.
 * onPaymentStateChanged then opens the success screen, or in create mode closes on failure. finish
 * clears the cart and opens the pay result screen when a create-mode order was made but not paid.
 */
package com.lanlelio.android.sixcity.ui.packages;

import com.selratec.app.R;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.PayResult;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.ShipList;
import com.lanlelio.android.sixcity.ui.order.BasePayActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.CartUtils;
import unnamed.NumberUtils;
import unnamed.StringUtils;

/**
 * description :仓库包裹支付
 */
public class DepotPayActivity extends BasePayActivity implements View.OnClickListener,DataManager.DataCallback{
	private ShipList shipList;
	private TextView freightView;

	private Map<String,Object> requestParams = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The USER_ID extra becomes payOrderId; it is sent as UserId and passed on to later
		// screens.
		shipList = (ShipList)getIntent().getSerializableExtra("SHIPLIST");
		payOrderId = getIntent().getLongExtra("USER_ID",0);
		if(shipList==null){
			requestParams = (HashMap<String, Object>) getIntent().getSerializableExtra("REQUEST_PARAME");
			// In create mode the amount arrives as a raw double and is rounded to two decimals by
			// NumberUtils.
			payAmount = NumberUtils.roundTwoDecimals(getIntent().getDoubleExtra("TOTAL", 0));
		}else{
			// The shown amount is the shipment total, while the payment request below sends
			// getPayableTotalAmount.
			payAmount = shipList.getTotalAmount();
		}
        selectedIndex = 3;
		setContentView(R.layout.activity_depotpay);
		setTitleRes(R.string.sixcity_Check);
		// initViews reads payAmount for the freight text, so the amount must be set before it
		// runs.
		initViews();
		loadPayMethods();
		updateAmount();

	}

    @Override
    public void initViews() {
        super.initViews();
        setBackButton();
        payNeedText.setTextColor(Color.parseColor("#ff4D6B"));
        submitButton.setText(R.string.sixcity_package_pay);
        freightView = (TextView)findViewById(R.id.package_pay_tvFreight);
        freightView.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(payAmount)));
    }

	@Override
	public void onSubmit() {
		super.onSubmit();
		submitPayment();
	}

	/**
	 * 支付
	 */
	private void submitPayment() {
		showLoading(true);
		if(shipList==null){
			// With no payment method selected, the type falls back to 20.
			requestParams.put("PaymentType",selectedMethod != null ? selectedMethod.getPayType() : 20);
			requestParams.put("TotalAmount",payAmount);
			dataManager.fetch("ship/create", requestParams, new TypeToken<ResponseBase<PayResult, Object>>(){}.getType());
		}else{
			Map<String,Object> params = new HashMap<>();
			params.put("UserId", payOrderId);
			params.put("BusinessId", shipList.getId());
			params.put("PaymentType", selectedMethod != null ? selectedMethod.getPayType() : 20);
			params.put("TotalAmount", shipList.getPayableTotalAmount());
			params.put("BusinessNo",shipList.getShippingNo());
			// The path passed here comes back as requestCode in onResult, which uses it to route
			// the response.
			dataManager.fetch("payment/shipping/info", params,new TypeToken<ResponseBase<PayResult, Object>>() {}.getType());
		}

	}

	@Override
	public void onResult(ResponseBase result, String requestCode) {
		super.onResult(result, requestCode);
	    // Both branches dismiss the loading dialog and pass the payment number to pay2, or an
	    // empty string when data is null; failures only show the server message.
	    if("ship/create".equals(requestCode)){
	    	dismissLoadingDialog();
		    if(result.isSuccess()){
		    	// Kept in the field so finish can tell that an order was created.
		    	payResult = (PayResult)result.getData();
			    pay2(payResult == null ? "" : payResult.getPaymentNo());
		    }else{
			    StringUtils.showToastMessage(this, result.getMessage());
		    }

		}else if("payment/shipping/info".equals(requestCode)){
			dismissLoadingDialog();
			if(result.isSuccess()){
				PayResult payResult = (PayResult) result.getData();
				pay2(payResult == null ? "" : payResult.getPaymentNo());
			}else{
				StringUtils.showToastMessage(this, result.getMessage());
			}
		}
	}
	
	@Override
	public void onPaymentStateChanged(boolean paySuccess){
        super.onPaymentStateChanged(paySuccess);
		if(paySuccess){
			// Marks success so finish skips the unpaid-order handling.
			paying = true;
			if(shipList!=null){
				// Only pay mode reports RESULT_OK to the caller.
				setResult(RESULT_OK);
			}
			Intent intent = new Intent(this, DepotSubmitSuccessActivity.class);
			intent.putExtra("USER_ID", payOrderId);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, 0);
		}else if(shipList==null){
			finish();
		}
	}
	
	@Override
	public void finish(){
		super.finish();
		// This runs after super.finish and only for a create-mode order that was created but not
		// paid.
		if(!paying && payResult != null && shipList==null){ //支付失败
		    CartUtils.clearCart(this);
			ActivityLauncher.startPayResult(this, 2, payOrderId);
		}


	}
}
