/*
 * Estimates shipping costs on one screen. onCreate requests the country list, and the response
 * fills the country spinner. Picking a country reloads that country's shipping companies into the
 * second spinner. Clicking the button sends the chosen company, the chosen country and the typed
 * weight, and the returned shipping ways fill the list. All three requests report to the same
 * onResult, which tells them apart by the request path passed back as url. The countries and
 * companies lists are indexed by the spinners' selected positions.
 */
package com.lanlelio.android.sixcity.ui.ShoppingCart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.FirmModel;
import com.lanlelio.android.sixcity.model.Rate;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.Shipwaies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selratec.app.R;
import unnamed.ShipwaiesAdapter;
import unnamed.StringUtils;

/*
 * 运费预估：选国家和物流公司，输入重量(克)，列出该公司各运输方式的运费
 */
public class EstimateActivity extends BaseActivity implements View.OnClickListener, DataManager.DataCallback {
    /**
     * This activity is passed as the callback, so every fetch made through this manager ends in
     * onResult, with the request path as the url argument.
     */
    private DataManager dataManager;
    private Spinner countrySpinner, companySpinner;
    private EditText weightEdit;
    private ShipwaiesAdapter waysAdapter;
    /**
     * onResult replaces this list and then builds the country spinner's adapter from the same
     * list, so a spinner position is always a valid index here.
     */
    private List<Rate> countries = new ArrayList<>();
    /**
     * This list is emptied in loadCompanies and refilled in onResult. While a request is pending,
     * onClick finds no company to use.
     */
    private List<FirmModel> companies = new ArrayList<>();
    /**
     * This value is stored at click time and read when the shipwaies response arrives. A second
     * click before that response overwrites it.
     */
    private int weight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate);
        setTitleRes(R.string.estimate_title);
        setBackButton();
        dataManager = new DataManager(this, this, getSimpleName());
        countrySpinner = (Spinner) findViewById(R.id.estimate_country);
        companySpinner = (Spinner) findViewById(R.id.estimate_company);
        weightEdit = (EditText) findViewById(R.id.estimate_weight);
        waysAdapter = new ShipwaiesAdapter(this, 0);
        ((ListView) findViewById(R.id.estimate_list)).setAdapter(waysAdapter);
        findViewById(R.id.estimate_btn).setOnClickListener(this);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built from countries, so it indexes that
                // list directly.
                loadCompanies(countries.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The country list is requested only once, when the activity is created.
        Map<String, Object> params = new HashMap<>();
        params.put("CurrencyCode", "CNY");
        dataManager.fetch("catelog/countries", params, new TypeToken<ResponseBase<Object, Rate>>() {
        }.getType());
    }

    /**
     * Clears the old companies, the company spinner and the shipping-way list before fetching.
     * Without this, ways for the previous country would stay on screen, and a click could pair an
     * old company with the new country.
     */
    private void loadCompanies(int countryId) {
        companies.clear();
        companySpinner.setAdapter(null);
        waysAdapter.clear();
        Map<String, Object> params = new HashMap<>();
        params.put("CountryId", countryId);
        dataManager.fetch("catelog/shipcompanies", params, new TypeToken<ResponseBase<Object, FirmModel>>() {
        }.getType());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.estimate_btn) {
            String text = weightEdit.getText().toString().trim();
            // An empty or all-blank field shows a hint and sends nothing, because trim turns "  "
            // into "".
            if (TextUtils.isEmpty(text)) {
                StringUtils.showToastResource(this, R.string.estimate_weight_null);
                return;
            }
            int position = companySpinner.getSelectedItemPosition();
            // With no company adapter, the spinner reports -1, so clicks between a country change
            // and the companies response are ignored.
            if (position < 0 || position >= companies.size()) return;
            weight = Integer.parseInt(text);
            FirmModel company = companies.get(position);
            Map<String, Object> params = new HashMap<>();
            params.put("ShippingCompanyId", company.getId());
            // The country is read again from its spinner at click time rather than kept from the
            // last selection.
            params.put("ShippingCompanyCountryId", countries.get(countrySpinner.getSelectedItemPosition()).getId());
            params.put("IsSensitive", false);
            params.put("Weight", weight);
            // The loading indicator is shown only for this request but dismissed at the top of
            // onResult for every response.
            showLoading(false);
            dataManager.fetch("catelog/shipwaies", params, new TypeToken<ResponseBase<Object, Shipwaies>>() {
            }.getType());
        }
    }

    @Override
    public void onResult(ResponseBase response, String url) {
        dismissLoadingDialog();
        // On failure the server message is shown, and the lists and spinners keep their current
        // content.
        if (!response.isSuccess()) {
            StringUtils.showToastMessage(this, response.getMessage());
            return;
        }
        List<String> names = new ArrayList<>();
        if ("catelog/countries".equals(url)) {
            // A null list becomes an empty list, so the spinner still gets an adapter and
            // positions stay consistent with countries.
            countries = response.getList() == null ? new ArrayList<Rate>() : (List<Rate>) response.getList();
            for (Rate rate : countries) {
                names.add(rate.getName());
            }
            countrySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        } else if ("catelog/shipcompanies".equals(url)) {
            // Replacing the adapter resets the company selection to the first entry of the new
            // list.
            companies = response.getList() == null ? new ArrayList<FirmModel>() : (List<FirmModel>) response.getList();
            for (FirmModel firm : companies) {
                names.add(firm.getName());
            }
            companySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        } else if ("catelog/shipwaies".equals(url)) {
            // 每种运输方式按输入的重量算运费
            waysAdapter.setPriceIndex(weight);
            waysAdapter.setItems((List<Shipwaies>) response.getList());
        }
    }
}
