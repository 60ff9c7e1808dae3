/*
 * Chooses one shipping company for each country in the order. COUNTRY_IDS and RATES arrive as
 * intent extras. onCreate makes one CountryFirm row per country id and fires one shipcompanies
 * request per row; each request's own callback puts the first company returned into that row.
 * Tapping a row sends its company to SelectExpressActivity, and the result replaces the company of
 * the row recorded in selectedPosition. The next button requires a company on every row, then
 * starts SubmitOrderActivity with all incoming extras plus the EXPRESS map.
 */
package com.lanlelio.android.sixcity.ui.ShoppingCart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.CountryFirm;
import com.lanlelio.android.sixcity.model.FirmModel;
import com.lanlelio.android.sixcity.model.Rate;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selratec.app.R;
import unnamed.CollectionUtils;
import unnamed.StringUtils;

/*
 * 选择物流：每个发货国家一行，默认该国第一个物流公司，点行可换；下一步带上EXPRESS去提交订单
 */
public class FirmActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The manager is built with a null default callback; every request here supplies its own
     * callback through fetchWithCallback.
     */
    private DataManager dataManager;
    private Map<Integer, Rate> rates;//国家-汇率，用来取国家名
    private CountryFirmAdapter adapter;
    private int selectedPosition;//正在更换物流的行

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm);
        setTitleRes(R.string.firm_title);
        setBackButton();
        dataManager = new DataManager(this, null, getSimpleName());
        // RATES may be absent; getCountryName handles a null map.
        rates = (Map<Integer, Rate>) getIntent().getSerializableExtra("RATES");
        ListView listView = (ListView) findViewById(R.id.firm_list);
        adapter = new CountryFirmAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.firm_next).setOnClickListener(this);

        // Only the keys are used, and the rows follow the key iteration order of the map passed
        // in.
        Map<Integer, Object> countryIds = (Map<Integer, Object>) getIntent().getSerializableExtra("COUNTRY_IDS");
        List<CountryFirm> rows = new ArrayList<>();
        for (Integer countryId : countryIds.keySet()) {
            CountryFirm row = new CountryFirm();
            row.setCountryId(countryId);
            rows.add(row);
            // The request is fired before the rows reach the adapter. Its callback writes into
            // this same row object, so whichever finishes first, the adapter shows the result
            // after notifyDataSetChanged.
            loadFirm(row);
        }
        adapter.setItems(rows);
    }

    /**
     * 取该国的物流公司，第一个作为默认
     */
    private void loadFirm(final CountryFirm row) {
        Map<String, Object> params = new HashMap<>();
        params.put("CountryId", row.getCountryId());
        dataManager.fetchWithCallback("catelog/shipcompanies", params, new TypeToken<ResponseBase<Object, FirmModel>>() {
        }.getType(), new DataManager.ResponseCallback() {
            @Override
            public void onResult(ResponseBase response, String flag) {
                List<FirmModel> firms = response.getList();
                if (response.isSuccess() && !CollectionUtils.isEmpty(firms)) {
                    row.setShippingCompany(firms.get(0));
                    adapter.notifyDataSetChanged();
                } else if (!response.isSuccess()) {
                    StringUtils.showToastMessage(FirmActivity.this, response.getMessage());
                }
            }
        });
    }

    /**
     * Falls back to the id as text when there is no map or no entry, so a row for id 86 with no
     * Rate shows "86".
     */
    private String getCountryName(int countryId) {
        Rate rate = rates == null ? null : rates.get(countryId);
        return rate == null ? String.valueOf(countryId) : rate.getName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FirmModel firm = adapter.getItem(position).getShippingCompany();
        // Rows whose company has not loaded yet ignore taps.
        if (firm == null) return;
        selectedPosition = position;
        // The country name is looked up from the firm's own country id and stored on the firm
        // before it is handed to the picker.
        firm.setCountryName(getCountryName(firm.getCountryId()));
        Intent intent = new Intent(this, SelectExpressActivity.class);
        intent.putExtra("SELECTED_FIRM", firm);
        // 6001 is the request code that onActivityResult checks. selectedPosition, set just
        // before, tells it which row to update.
        startActivityForResult(intent, 6001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the row's company unchanged.
        if (requestCode == 6001 && resultCode == RESULT_OK && data != null) {
            adapter.getItem(selectedPosition).setShippingCompany((FirmModel) data.getSerializableExtra("SELECTED_FIRM"));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.firm_next) {
            // 国家id -> 物流公司id
            HashMap<Integer, Integer> express = new HashMap<>();
            // The first row without a company stops the loop with a hint, so EXPRESS is only sent
            // when it holds an entry for every country.
            for (int i = 0; i < adapter.getCount(); i++) {
                CountryFirm row = adapter.getItem(i);
                if (row.getShippingCompany() == null) {
                    StringUtils.showToastResource(this, R.string.firm_null_company);
                    return;
                }
                express.put(row.getCountryId(), row.getShippingCompany().getId());
            }
            Intent intent = new Intent(this, SubmitOrderActivity.class);
            // Copies every extra this activity received, including RATES and COUNTRY_IDS, so the
            // next screen gets them along with EXPRESS.
            intent.putExtras(getIntent());
            intent.putExtra("EXPRESS", express);
            startActivity(intent);
        }
    }

    /**
     * Reuses convertView when given. Each row shows the country name, and shows an empty company
     * name until that row's request has filled it.
     */
    class CountryFirmAdapter extends BaseArrayAdapter<CountryFirm> {

        CountryFirmAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_firm_country, parent, false);
            }
            CountryFirm row = getItem(position);
            ((TextView) convertView.findViewById(R.id.firm_country_name)).setText(getCountryName(row.getCountryId()));
            ((TextView) convertView.findViewById(R.id.firm_company_name)).setText(
                    row.getShippingCompany() == null ? "" : row.getShippingCompany().getName());
            return convertView;
        }
    }
}
