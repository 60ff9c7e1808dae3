/*
 * Lets the user pick a shipping company for the country of the firm passed in as SELECTED_FIRM,
 * then return that choice. onCreate requests the companies for that country. onResult fills the
 * list and only then enables the complete button. Toggling an item replaces selectedFirm, tapping
 * one opens FirmIntroductionActivity, and complete sends selectedFirm back under the same extra.
 */
package com.lanlelio.android.sixcity.ui.ShoppingCart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.FirmModel;
import com.lanlelio.android.sixcity.model.ResponseBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selratec.app.R;
import unnamed.CollectionUtils;
import unnamed.FirmListAdapter;

public class SelectExpressActivity extends BaseActivity implements FirmListAdapter.FirmActionListener, View.OnClickListener, DataManager.DataCallback {
  private DataManager dataManager;

  private ListView    firmListView;
  private TextView    completeView;
  private FirmModel   selectedFirm;
  private FirmListAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_selectfirm);
    setTitleRes(R.string.sixcity_ship_company_title);
    // This activity is both the context and the callback, so fetched data comes back through
    // onResult.
    dataManager = new DataManager(this, this, getSimpleName());
    initViews();
    loadFirms();
  }

  private void initViews() {
    setBackButton();
    completeView = (TextView) findViewById(R.id.selectComplete);
    firmListView = (ListView) findViewById(R.id.firmList);

    adapter = new FirmListAdapter(this, true, this);
    firmListView.setAdapter(adapter);
  }

  private void loadFirms() {
    // Without this extra nothing is requested, and the complete button never gets a listener.
    selectedFirm = (FirmModel) getIntent().getSerializableExtra("SELECTED_FIRM");
    if (selectedFirm == null) {
      return;
    }

    int countryId = selectedFirm.getCountryId();
    // The loading indicator shown here is dismissed at the start of onResult.
    showLoading(false);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("CountryId", countryId);
    dataManager.fetch("catelog/shipcompanies", params,
        new TypeToken<ResponseBase<Object, FirmModel>>() {
        }.getType());
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.selectComplete) {
      // The launching intent is reused, so its other extras go back too, with SELECTED_FIRM set to
      // the current choice.
      setResult(RESULT_OK, getIntent().putExtra("SELECTED_FIRM", selectedFirm));
      finish();
    }
  }

  @Override
  public void onResult(ResponseBase resp, String url) {
    // The dialog is dismissed first, so it closes even for a failed or unrelated response.
    dismissLoadingDialog();

    if ("catelog/shipcompanies".equals(url) && resp.isSuccess()) {
      List<FirmModel> transCompanies = resp.getList();
      if (CollectionUtils.isEmpty(transCompanies))
        return;

      // The button only gets a listener once a non-empty list has arrived.
      completeView.setOnClickListener(this);
      for (FirmModel item : transCompanies) {
        // Each fetched company takes the country name of the incoming selection.
        item.setCountryName(selectedFirm.getCountryName());
      }
      adapter.addAll(transCompanies);
      // The incoming firm is marked as selected in the list.
      adapter.setSelectedFirm(selectedFirm);
    }
  }

  @Override
  public void onOtherClick(int data) {

  }

  @Override
  public void onFirmClick(FirmModel item) {
    Intent intent = new Intent(this, FirmIntroductionActivity.class);
    intent.putExtra("FIRM_PRODUCT", item);
    startActivity(intent);
  }

  @Override
  public void onFirmToggle(FirmModel firm) {
    // The toggled firm becomes the value returned when complete is pressed.
    selectedFirm = firm;
  }
}
