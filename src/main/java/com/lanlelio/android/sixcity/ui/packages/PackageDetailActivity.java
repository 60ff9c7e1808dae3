/*
 * Shows one package's details and lets the user send it on or track its express delivery. onCreate
 * reads a Packages object (or only a PACKAGE_ID string) and a user id from the Intent. It binds
 * whatever it already has, then requests "package/detail". onResult replaces the package with the
 * server copy, rebinds the views, fills the product list and only then attaches the click
 * listeners. Tapping submit first fetches the default address: a non-zero address id opens the
 * submit screen, otherwise address entry opens with request code 3004, and a RESULT_OK return from
 * it repeats the address request.
 */
package com.lanlelio.android.sixcity.ui.packages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.Packages;
import com.lanlelio.android.sixcity.model.ResponseBase;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.ProductAdapter;
import com.selratec.app.R;
import unnamed.StringUtils;

public class PackageDetailActivity extends BaseActivity implements View.OnClickListener, DataManager.ResponseCallback {
    private TextView idText;
    private TextView nameText;
    private TextView companyText;
    private TextView weightText;
    private TextView timeText;
    private ListView grabList;
    private TextView submitTv;
    private TextView expressTv;

    private ProductAdapter adapter;
    private Packages packages;
    private long userId;
    private DataManager dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra key is spelled "PACKAGE_DETIAL" and must match the sender's key exactly; this
        // is null when the caller passed only a package id.
        packages = (Packages) intent.getSerializableExtra("PACKAGE_DETIAL");
        dataManager = new DataManager(this, this, getSimpleName());
        setContentView(R.layout.activity_packagedetail);
        // Defaults to 0 when the Intent carries no USER_ID.
        userId = intent.getLongExtra("USER_ID", 0);
        initViews();
        // Runs after initViews because onResult writes into the views and the adapter created
        // there.
        requestPackageDetail();
    }

    private void initViews() {
        setTitleRes(R.string.sixcity_package_detail_title);
        setBackButton();

        showRightButtonIcon(R.drawable.btn_service, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before any package is known, the message argument is null and only the button
                // text is passed.
                ActivityLauncher.startKfLoginWithSend(PackageDetailActivity.this,
                        packages == null ? null : getString(R.string.sixcity_package_message_str,packages.getPackageNo()),
                        getString(R.string.sixcity_package_message_btn));
                unreadBadge.setVisibility(View.GONE);
            }

        });

        // unreadBadge is an inherited field assigned after the listener is built; the listener
        // reads it only when clicked, so this later assignment is in time.
        unreadBadge = (TextView) findViewById(R.id.base_titlebar_service_tv);
        idText = (TextView) findViewById(R.id.package_detail_id);
        nameText = (TextView) findViewById(R.id.package_detail_name);
        companyText = (TextView) findViewById(R.id.package_detail_company);
        weightText = (TextView) findViewById(R.id.package_detail_weight);
        timeText = (TextView) findViewById(R.id.package_detail_time);
        grabList = (ListView) findViewById(R.id.package_detailLv);
        submitTv = (TextView) findViewById(R.id.package_detail_submit);
        expressTv = (TextView) findViewById(R.id.package_detail_express);
        adapter = new ProductAdapter(this, true,userId);
        grabList.setAdapter(adapter);

        bindData();
    }

    /**
     * Called from initViews with the Intent copy and again from onResult with the server copy;
     * with no package it returns and leaves the views as they are.
     */
    private void bindData() {
        if (packages == null) {
            return;
        }
        nameText.setText(packages.getExpressCompanyName());
        // For example, a weight of 350 shows as "350g".
        weightText.setText(packages.getWeight() + "g");
        timeText.setText(getString(R.string.sixcity_package_detail_time, packages.getStorageTime()));
        idText.setText(getString(R.string.sixcity_package_id, packages.getPackageNo()));
        companyText.setText(packages.getShippingCompanyName());
        // Status 200 shows the action button layout and hides the express row and its divider; any
        // other status does the reverse.
        if (packages.getPackageStauts() == 200) {
            findViewById(R.id.package_detail_btn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.package_detail_layout_express).setVisibility(View.GONE);
            findViewById(R.id.package_detail_line).setVisibility(View.GONE);
        } else {
            findViewById(R.id.package_detail_btn_layout).setVisibility(View.GONE);
            findViewById(R.id.package_detail_layout_express).setVisibility(View.VISIBLE);
            findViewById(R.id.package_detail_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only after a successful detail response with a non-null package, so packages is
     * non-null here.
     */
    private void bindListeners() {
        submitTv.setOnClickListener(this);
        expressTv.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this disabling must come after it or it
        // would be undone; a weight of 0 dims submit to 30% and blocks taps.
        if (packages.getWeight() == 0) {
            submitTv.setAlpha(0.3f);
            submitTv.setClickable(false);
        }
        grabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null row item is ignored instead of opening the shopping page.
                GrabAttrs grabAttrs = (GrabAttrs) parent.getItemAtPosition(position);
                if (grabAttrs == null) {
                    return;
                }
                ActivityLauncher.startShoppingWeb(PackageDetailActivity.this, grabAttrs.getUrl(), userId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.package_detail_submit) {
            requestDefaultAddress();
        } else if (v.getId() == R.id.package_detail_express) {
            ActivityLauncher.startOrderExpress(PackageDetailActivity.this,packages.getExpressCompanyName(),packages.getExpressNumber(),packages.getPackageNo(),userId);
        }
    }

    private void requestDefaultAddress() {
        super.showLoading(false);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("UserId", userId);
        dataManager.fetch("user/address/default", data, new TypeToken<ResponseBase<AddressInfo, Object>>() {
        }.getType());
    }

    private void requestPackageDetail() {
        super.showLoading(false);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("UserId", userId);
        // Without a Packages extra, the raw PACKAGE_ID string from the Intent is sent as the
        // package id.
        data.put("PackageId", packages == null ? getIntent().getStringExtra("PACKAGE_ID") : packages.getId());
        dataManager.fetch("package/detail", data, new TypeToken<ResponseBase<Packages, Object>>() {
        }.getType());
    }

    @Override
    public void onResult(ResponseBase responseBase, String apiName) {
        // Responses that arrive while the activity is closing are dropped.
        if (isFinishing()) {
            return;
        }
        if ("package/detail".equals(apiName)) {
            dismissLoadingDialog();
            if (responseBase.isSuccess()) {
                // May set packages to null; the listeners are then not bound and bindData returns
                // early.
                packages = (Packages) responseBase.getData();
                if (packages != null) {
                    bindListeners();
                }
                bindData();
                if (packages != null) {
                    // The product list rows come from the package's grab attributes.
                    adapter.setItems(packages.getGrabAttrs());
                }
            } else {
                StringUtils.showToastMessage(PackageDetailActivity.this, responseBase.getMessage());
            }
        } else if ("user/address/default".equals(apiName)) {
            dismissLoadingDialog();
            if (responseBase.isSuccess()) {
                AddressInfo address = (AddressInfo) responseBase.getData();
                // An address id of 0 counts as having no default address.
                if (address != null && address.getId() != 0) {
                    if (packages != null) {
                        ActivityLauncher.startSubmitDepot(this, packages,
                                address, userId);
                    }
                } else {
                    // The request code 3004 is matched in onActivityResult.
                    ActivityLauncher.startAddressAdd(PackageDetailActivity.this, true,
                            null, 3004, userId);
                }
            } else {
                StringUtils.showToastResource(PackageDetailActivity.this, R.string.sixcity_error_request_address);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 3004) {
                // Fetches the default address again, so a newly added address leads on to the
                // submit screen.
                requestDefaultAddress();
            }
        }
    }
}
