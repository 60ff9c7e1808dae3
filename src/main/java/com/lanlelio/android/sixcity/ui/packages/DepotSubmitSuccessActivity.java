/*
 * Shows the success screen after a warehouse package payment; each call to finish, including the
 * one from the done button, clears the cart and opens the pay result screen with the USER_ID
 * extra, or 0 when it is absent.
 */
package com.lanlelio.android.sixcity.ui.packages;

import com.selratec.app.R;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lanlelio.android.sixcity.BaseActivity;

import unnamed.ActivityLauncher;
import unnamed.CartUtils;

/**
 * description :仓库包裹支付成功
 */
public class DepotSubmitSuccessActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_depot_submit_success);
		findViewById(R.id.depot_success_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DepotSubmitSuccessActivity.this.finish();
			}
		});
	}

	@Override
	public void finish(){
		super.finish();
		CartUtils.clearCart(this);
		ActivityLauncher.startPayResult(this, 2, getIntent().getLongExtra("USER_ID", 0));
	}

}
