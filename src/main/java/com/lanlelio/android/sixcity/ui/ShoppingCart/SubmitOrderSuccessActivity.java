/*
 * Shows a confirmation screen after payment, with parts of the process text highlighted. The Done
 * button and the back button both close it through finish, which refreshes the cart and opens the
 * order list for the "USER_ID" passed in by SubmitOrderActivity.
 */
package com.lanlelio.android.sixcity.ui.ShoppingCart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanlelio.android.sixcity.BaseActivity;

import unnamed.ActivityLauncher;
import com.selratec.app.R;
import unnamed.CartUtils;
import unnamed.StringUtils;

public class SubmitOrderSuccessActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_submit_order_success);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.sixcity_order_success_title);
        setBackButton();

        showRightButtonText(getString(R.string.sixcity_done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView orderSuccessInfo= (TextView) findViewById(R.id.order_success_info);
        int redColor=Color.parseColor("#ff4d6b");
        // The nested calls colour four character ranges of the string resource, so these offsets
        // must stay inside its length if the text changes.
        orderSuccessInfo.setText(StringUtils.colorSpan(StringUtils.colorSpan(StringUtils.colorSpan(StringUtils.colorSpan(
                getResources().getString(R.string.sixcity_order_success_process), redColor, 9, 14),
                redColor, 21, 27), redColor, 31, 37), redColor, 38, 44));
    }

    @Override
    public void finish() {
        super.finish();
        CartUtils.refreshCart(this);
        // Defaults to user id 0 when the extra is missing.
        ActivityLauncher.startMyOrder(this, 0, getIntent().getLongExtra("USER_ID", 0L));
    }
}
