/*
 * Shows a package's shipping company and tracking number from intent extras, then loads an
 * external tracking page for that number in a WebView. The title-bar service button opens a
 * support chat prefilled with the package number from the PACKAGE_NO extra.
 */
package com.lanlelio.android.sixcity.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlelio.android.sixcity.BaseActivity;

import unnamed.ActivityLauncher;
import com.selratec.app.R;

public class OrderExpressActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_express);
        initViews();
    }
    
    private void initViews() {
    	setTitleRes(R.string.sixcity_order_express_title);
        setBackButton();
        showRightButtonIcon(R.drawable.btn_service, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLauncher.startKfLoginWithSend(OrderExpressActivity.this,
						getString(R.string.sixcity_package_message_str, getIntent().getStringExtra("PACKAGE_NO")),
						getString(R.string.sixcity_package_message_btn));
				// The badge field is read only on click, after the line below has assigned it.
				unreadBadge.setVisibility(View.GONE);
		
			}
		});
        unreadBadge = (TextView) findViewById(R.id.base_titlebar_service_tv);
        TextView compTxt = (TextView) findViewById(R.id.order_express_company);
        TextView expressNoTxt = (TextView) findViewById(R.id.order_express_no);
        Intent intent = getIntent();
        String expressNo = intent.getStringExtra("EXPRESS_NO");
        compTxt.setText(getString(R.string.sixcity_order_express_company, intent.getStringExtra("EXPRESS_COMPANY")));
        expressNoTxt.setText(getString(R.string.sixcity_order_express_no, expressNo));
        WebView expressWv = (WebView) findViewById(R.id.order_express_web);
        // The tracking number is appended to the query string exactly as received, with no
        // encoding; if the extra is missing, string concatenation puts the text "null" there.
        expressWv.loadUrl("http://m.kuaidi100.com/result.jsp?nu=" + expressNo);
    }
}
