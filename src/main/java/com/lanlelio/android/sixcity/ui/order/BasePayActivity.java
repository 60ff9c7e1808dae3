/*
 * Base screen for paying an order. It loads the payment methods from the server, lets the user
 * pick one from a list, and starts an Alipay payment for payAmount through AlipayPayer. Subclasses
 * set the content view, call initViews, set payAmount, and call updateAmount and loadPayMethods.
 * onSubmit and onPaymentStateChanged are empty hooks for them to fill. The payer reports back
 * through onPayResult, and messageHandler carries that result to onPaymentStateChanged on the
 * handler's thread.
 */
package com.lanlelio.android.sixcity.ui.order;

import com.selratec.app.R;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.PayMethod;
import com.lanlelio.android.sixcity.model.PayResult;
import com.lanlelio.android.sixcity.model.ResponseBase;

import java.util.List;

import unnamed.AlipayPayer;
import unnamed.CollectionUtils;
import unnamed.NumberUtils;
import unnamed.PayMethodAdapter;
import unnamed.StringUtils;

/**
 * Base screen for paying with a chosen method. initViews binds the views, so it must run
 * after the content view is set and before onResult or setSubmitEnabled touch submitButton.
 */
public class BasePayActivity extends BaseActivity implements PayMethodAdapter.PayMethodListener,
		AlipayPayer.PayCallback,View.OnClickListener,DataManager.DataCallback{
	protected TextView payNeedText, otherRmbText;
	protected TextView submitButton,otherText;

	protected ListView methodList;
	protected LinearLayout needLayout;

	protected DataManager dataManager;

	protected PayMethodAdapter payMethodAdapter;

	protected List<PayMethod> payMethods;

	protected PayMethod selectedMethod;

	protected double payAmount;

	protected int selectedIndex = 0;
	protected AlipayPayer payHelper;

	protected PayResult payResult;
	
	protected boolean paying = false;

	protected long payOrderId;

	/**
	 * Bound to the looper of the thread that builds the activity, so a pay result sent from any
	 * thread reaches onPaymentStateChanged there.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message without an object counts as finished (true). Otherwise the boxed Boolean
			// from onPayResult is unboxed.
			onPaymentStateChanged(msg.obj == null ? true : (Boolean)msg.obj);
		}

	};

	protected  void pay2(String record_id){
		startPay(record_id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is both context and callback, so every fetch comes back through onResult,
		// keyed by the request path.
		dataManager = new DataManager(this, this, getSimpleName());
		payHelper = new AlipayPayer(this, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideKeyboard();
	}


	@Override
	public void onStop() {
		super.onStop();
		dismissLoadingDialog();
	}


	/**
	 * Empty on purpose: subclasses put their submit and finish handling in these two hooks.
	 */
	public  void onSubmit(){

	}

	public  void onPaymentStateChanged(boolean isFinish){

	}


	public  void initViews() {
		setBackButton();
		payNeedText = (TextView) findViewById(R.id.pay_need_tv);
		otherRmbText = (TextView) findViewById(R.id.pay_other_rmb);
		submitButton = (TextView) findViewById(R.id.pay_submit);

		methodList = (ListView) findViewById(R.id.pay_method_list);

		payMethodAdapter = new PayMethodAdapter(this, this);
		methodList.setAdapter(payMethodAdapter);
		
		needLayout = (LinearLayout) findViewById(R.id.pay_need_layout);
		otherText = (TextView) findViewById(R.id.pay_other_tv);
		submitButton.setOnClickListener(this);
		// Submit stays disabled until the method list loads with at least one entry.
		setSubmitEnabled(false);

	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.pay_submit) {
			onSubmit();
		}
	}
	
	protected void loadPayMethods() {
		showLoading(false);
		dataManager.fetch("app/payment/methods", null, new TypeToken<ResponseBase<Object, PayMethod>>() {
		}.getType());
	}



	@Override
	public void onResult(ResponseBase base, String requestTag) {
		// Only the methods response is handled here. Other tags fall through, so subclasses can
		// extend onResult.
		if ("app/payment/methods".equals(requestTag)) {
			dismissLoadingDialog();
			if (base.isSuccess()) {
				payMethods = base.getList();
				if (CollectionUtils.isEmpty(payMethods) == false) {
					for (PayMethod m : payMethods) {
						if (m.getPaymentMethodName().equals("alipay")) {
							m.setPayType(30);//设置支付宝支付方式
						}
					}
					// The first entry becomes the default choice. An empty list leaves
					// selectedMethod unchanged and the button disabled.
					selectedMethod = payMethods.get(0);
					payMethodAdapter.setItems(payMethods);
					showPayMethod(selectedMethod.getPaymentMethodName());
					setSubmitEnabled(true);
				}
			} else {
				StringUtils.showToastMessage(this, base.getMessage());
			}
		}
	}

	protected void setSubmitEnabled(boolean enabled) {
		// Disabled means 30% alpha and not clickable. The click listener itself stays attached.
		submitButton.setAlpha(enabled ? 1f : 0.3f);
		submitButton.setClickable(enabled);
	}

	private void showPayMethod(String name) {
		// The hint text is the same for every method. Only the adapter uses the name, to mark the
		// chosen row.
		otherText.setText(R.string.sixcity_replenish_alipay);
		payMethodAdapter.setSelectedPayName(name);
	}

	protected void updateAmount() {
		// Formats payAmount to two decimals inside the currency string and shows the same text in
		// both amount views.
		String amount = getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(payAmount));

		payNeedText.setText(amount);
		otherRmbText.setText(amount);
	}

	protected void startPay(String recordId) {
		// Without a selected method nothing starts. Both description arguments get the same
		// pay-info string, followed by the amount and the record id.
		if (selectedMethod != null) {
			payHelper.pay3(getString(R.string.sixcity_pay_info),
					getString(R.string.sixcity_pay_info), payAmount, recordId);
		} 
	}



	@Override
	public void onPayResult(boolean success) {
		// The success flag is boxed into msg.obj, which handleMessage reads back.
		Message msg = messageHandler.obtainMessage(1);
		msg.obj = success;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onPayMethodSelected(PayMethod method) {
		// Methods are compared by name, so tapping the already chosen method does nothing.
		if (selectedMethod == null || selectedMethod.getPaymentMethodName().equals(method.getPaymentMethodName()) == false) {
			selectedMethod = method;
			showPayMethod(selectedMethod.getPaymentMethodName());
		}
	}
}
