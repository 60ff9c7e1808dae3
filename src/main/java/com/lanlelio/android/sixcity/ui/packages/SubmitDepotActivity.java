/*
 * Lets the user turn one stored package into a shipment order: pick a shipping way, optional extra
 * services, other packages to merge into one box, a recipient address and, for ways that exclude
 * tax, a declared value. onCreate reads the package, address and user id from the intent and fires
 * four requests through DataManager; onResult fills the lists and picks a shipping way as each
 * response arrives. Box choice, service checks and way clicks all feed shared fields (weight,
 * extraWeight, boxFee, extraFee) that updateTotal turns into totalPrice. Submitting checks the
 * declared value, then passes the order map and total on to the payment screen.
 */
package com.lanlelio.android.sixcity.ui.packages;

import com.selratec.app.R;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.model.Box;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.PackageCount;
import com.lanlelio.android.sixcity.model.Packages;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.ShipValue;
import com.lanlelio.android.sixcity.model.ShipValueExtra;
import com.lanlelio.android.sixcity.model.Shipwaies;
import com.lanlelio.android.sixcity.model.Value;
import com.lanlelio.android.sixcity.widget.CustomExpandableListView;
import com.lanlelio.android.sixcity.widget.EditTextTwo;
import com.lanlelio.android.sixcity.widget.NoScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.CollectionUtils;
import unnamed.DensityUtils;
import unnamed.ListViewUtils;
import unnamed.NumberUtils;
import unnamed.PriceUtils;
import unnamed.ShipValueAdapter;
import unnamed.ShipwaiesAdapter;
import unnamed.StringUtils;

public class SubmitDepotActivity extends BaseActivity implements ShipValueAdapter.ShipValueCheckListener, View.OnClickListener,
		AdapterView.OnItemClickListener, DataManager.ResponseCallback {
	
	/**
	 * Sent with every request and passed to the address, merge-box and payment screens; 0 when the
	 * intent carries no USER_ID.
	 */
	private long userId;
	/**
	 * Box charge added in updateTotal; set by updateBoxPrice, 0 while only the one package is in
	 * packageIdList.
	 */
	private double boxFee;
	private CheckBox boxCheckBox;
	private TextView boxesButton;
	private TextView depotValueButton;
	private TextView submitButton;
	private TextView freightText;
	private AddressInfo address;
	/**
	 * Ids of the checked extra services, kept by onValueChanged and sent as ExtraServiceIds on
	 * submit.
	 */
	private List<Integer> extraServiceIds;
	private ShipValueAdapter valueAdapter;
	private ShipwaiesAdapter companyAdapter;
	/**
	 * Starts from the package and is replaced by the merge-box result; sent as IsSensitive when
	 * shipping ways are requested.
	 */
	private boolean isSensitive=false;
	private DataManager dataManager;
	/**
	 * Base weight in grams before extra services: the package's own weight, or the merged weight
	 * returned by the box screen.
	 */
	private int weight;
	/**
	 * Packages in the order; the first entry is always submitPackage's id, because both initViews
	 * and selectBoxes put it back first.
	 */
	private List<Integer> packageIdList;
	private TextView priceButton;
	
	private ScrollView scrollView;
	private List<Packages> packages;
	private TextView timeText;
	private TextView weightText;
	private TextView platformText;
	private TextView addressText;
	private TextView cityText;
	private DepotItemAdapter productAdapter;
	private CustomExpandableListView productList;
	private TextView recipientNameAndPhone;
	private TextView idCardText;
	private NoScrollListView companyList;
	private ListView valueList;
	private EditText remarkEdit;
	private TextView currencyText;
	private EditTextTwo priceEdit;
	private TextView boxPriceText;
	private TextView boxCountText;
	private Packages submitPackage;
	private Shipwaies selectedShipway;
	private LinearLayout priceLayout;
	private RelativeLayout addressLayout;
	private RelativeLayout mergeBoxLayout;
	private Box box;
	/**
	 * Extra services from the service response, never null after that response, since a null list
	 * is swapped for an empty one.
	 */
	private List<ShipValueExtra> extras = new ArrayList<ShipValueExtra>();
	/**
	 * Sum of the fees of the checked services, rounded to two decimals by onValueChanged.
	 */
	private double extraFee;
	/**
	 * Grams the checked services add on top of weight, rounded up to whole grams.
	 */
	private int extraWeight;
	/**
	 * Shipping price plus box fee plus service fees, handed to the payment screen on submit.
	 */
	private double totalPrice;
	/**
	 * Array copy of packageIdList made by the last requestPackages call; submit sends this copy,
	 * not the live list.
	 */
	private int packageIds[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = new DataManager(this, this, getSimpleName());
		
		address = (AddressInfo) getIntent().getSerializableExtra("ADDRESS_MODEL");
		submitPackage = (Packages) getIntent().getSerializableExtra("SUBMIT_PACKAGE");
		userId = getIntent().getLongExtra("USER_ID", 0);
		// Without a package nothing can be priced, so the screen stops before any layout is set or
		// request is sent.
		if (submitPackage == null) {
			return;
		}
		weight = submitPackage.getWeight();
		isSensitive = submitPackage.isSensitive();
		
		setContentView(R.layout.activity_submitdepot);
		setTitleRes(R.string.sixcity_submit_depot);
		initViews();
		
		// The three requests run at once; onResult matches each response by its url and hides the
		// loading dialog only once DataManager is idle.
		requestCompanyData();
		requestPackages();
		requestShipways();
		
	}

	private void initViews() {
		setBackButton();
		scrollView = (ScrollView) findViewById(R.id.package_submit_scroll);
		productList = (CustomExpandableListView) findViewById(R.id.package_submit_product_Lv);
		recipientNameAndPhone = (TextView) findViewById(R.id.package_submit_nameAndphone);
		cityText = (TextView) findViewById(R.id.package_submit_city);
		addressText = (TextView) findViewById(R.id.package_submit_address);
		idCardText = (TextView) findViewById(R.id.package_submit_card);
		addressLayout = (RelativeLayout) findViewById(R.id.package_submit_address_layout);
		remarkEdit = (EditText) findViewById(R.id.package_submit_remark);
		companyList = (NoScrollListView) findViewById(R.id.package_submit_company_Lv);
		boxCheckBox = (CheckBox) findViewById(R.id.package_submit_box_ischeck);
		boxPriceText = (TextView) findViewById(R.id.package_submit_box_price);
		boxCountText = (TextView) findViewById(R.id.package_submit_box_num);
		depotValueButton = (TextView) findViewById(R.id.package_submit_depot_value_btn);
		weightText = (TextView) findViewById(R.id.package_submit_weight);
		freightText = (TextView) findViewById(R.id.package_submit_freight);
		submitButton = (TextView) findViewById(R.id.package_submit_btn);
		valueList = (ListView) findViewById(R.id.package_detail_value_list);
		valueAdapter = new ShipValueAdapter(this,this);
		valueList.setAdapter(valueAdapter);
		submitButton.setText(R.string.sixcity_package_submit);
		priceLayout = (LinearLayout) findViewById(R.id.submit_depot_price_layout);
		priceButton = (TextView) findViewById(R.id.package_submit_depot_price_btn);
		currencyText = (TextView) findViewById(R.id.submit_depot_price_currency);
		priceEdit = (EditTextTwo) findViewById(R.id.submit_depot_price_edit);
		
		// The first grabbed item's original currency labels the declared-value field; with no
		// items the label is empty.
		List<GrabAttrs> grabAttrs = submitPackage.getGrabAttrs();
		currencyText.setText(CollectionUtils.isEmpty(grabAttrs) ? "" : grabAttrs.get(0).getOriginalCurrencyCode());
		
		boxesButton = (TextView) findViewById(R.id.package_submit_boxs);
		platformText = (TextView) findViewById(R.id.package_submit_platform);
		timeText = (TextView) findViewById(R.id.package_submit_time);
		mergeBoxLayout = (RelativeLayout) findViewById(R.id.layout_merge_box);
		packageIdList = new ArrayList<Integer>();
		extraServiceIds = new ArrayList<Integer>();

		// Seeds the package list with this package so that updateBoxPrice sees a count of 1 and
		// charges no box fee.
		packageIdList.add(submitPackage.getId());

		// The adapter gets the package weight up front; updateTotal later moves its price index to
		// weight plus extraWeight.
		companyAdapter = new ShipwaiesAdapter(this,submitPackage.getWeight());
		companyList.setAdapter(companyAdapter);
		productAdapter = new DepotItemAdapter(this);
		
		companyList.setDivider(null);

		productList.setGroupIndicator(null);
		productList.setDivider(null);
		productList.setSelector(android.R.color.transparent);
		productList.setAdapter(productAdapter);
		
		platformText.setText(getString(R.string.sixcity_package_road, submitPackage.getShippingCompanyName()));
		weightText.setText(NumberUtils.stripTrailingZeros(String.valueOf(weight)) + "g");
		
		fillAddressInfo();
		// A package with no recorded weight cannot be priced, so the submit button is dimmed and
		// made unclickable.
		if (weight <= 0) {
			submitButton.setClickable(false);
			submitButton.setAlpha(0.3f);
		}
	}

	/**
	 * Called from onResult each time shipping ways load, so no click reaches onClick before
	 * selectedShipway is set; calling it again only replaces the same listeners.
	 */
	private void bindListeners() {
		addressLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		boxesButton.setOnClickListener(this);
		depotValueButton.setOnClickListener(this);
		mergeBoxLayout.setOnClickListener(this);
		productList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			// Returning true consumes the click, so product groups stay expanded as
			// expandAllGroups left them.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
		companyList.setOnItemClickListener(this);
		priceButton.setOnClickListener(this);
	}

	/**
	 * Fixes the shipping-way list height for its content, then opens every product group so all
	 * items show inside the scroll view.
	 */
	private void expandAllGroups() {
		ListViewUtils.measureHeight(companyList);
		for (int i = 0; i < productAdapter.getGroupCount(); i++)
			productList.expandGroup(i);
	}

	/**
	 * {@link #address}
	 */
	private void fillAddressInfo() {
		// Joins recipient name and phone with a fixed separator character.
		recipientNameAndPhone.setText(address.getRecipientName() + "\uff0c" + address.getPhoneNumber());
		
		String idCard = address.getIdCard();
		// The id card is masked to its first four and last four characters, so a non-empty value
		// is expected to have at least four characters.
		if (!TextUtils.isEmpty(idCard)) {
			int length = idCard.length();
			idCardText.setText(getString(R.string.sixcity_package_card, idCard.substring(0, 4), idCard.substring(length - 4, length)));
		}
		cityText.setText(address.getCitys());
		addressText.setText(address.getStreetAddress1());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.package_submit_address_layout) {
			// Request code 1001 is handled in onActivityResult, which swaps in the chosen address
			// and redraws it.
			ActivityLauncher.startAddressManage(this, 1001, address, true,userId);
			
		} else if (v.getId() == R.id.package_submit_btn) {
			double declaredValue = priceEdit.getDouble();
			// Ways that include tax skip the declared-value checks and go straight to building the
			// order.
			if (!selectedShipway.isIncludeTax()) {
				if (CollectionUtils.isEmpty(packages)) {
					return;
				}
				
				// The bounds for the declared value are worked out from the summed total of the
				// loaded packages.
				double totalAmount = 0;
				for (Packages pack : packages) {
					totalAmount = NumberUtils.addRounded(totalAmount, pack.getPackageTotalAmount());
				}
				
				if (declaredValue <= 0) {
					StringUtils.showToastResource(this, R.string.sixcity_submit_depot_tax_null);
					scrollToPriceInput();
					return;
				}
				
				// the declared value is checked against half the goods total and the shipping way's tax limit
				String currencyCode = CollectionUtils.isEmpty(submitPackage.getGrabAttrs()) ? "" : submitPackage.getGrabAttrs().get(0).getOriginalCurrencyCode();
				double minTax = NumberUtils.multiplyRounded(totalAmount, 0.5);
				double maxTax = selectedShipway.getUpperLimitTax();
				// Worked cases with totalAmount 100, so minTax starts at 50: a limit of 80 gives
				// the range 50 to 80; a limit of 40, which is not above minTax, lowers minTax to
				// 0.01, giving 0.01 to 40; a limit of 150 is capped to the total, giving 50 to
				// 100; a limit of 0 or less means no limit and also caps at 100.
				if (maxTax > 0) {
					if (minTax >= maxTax) {
						minTax = 0.01;
					} else if (maxTax > minTax && maxTax <= totalAmount) {
						// the tax limit stays as it is
					} else if (totalAmount < maxTax) {
						maxTax = totalAmount;
					} else {
						maxTax = 0;
					}
				} else {
					maxTax = totalAmount;
				}
				
				// A value outside the range shows the bound in the package currency and scrolls
				// the field into view.
				if (declaredValue < minTax) {
					StringUtils.showToastMessage(this, getString(R.string.sixcity_submit_depot_tax_low, NumberUtils.formatTwoDecimals(minTax), PriceUtils.getCurrencyName(
							currencyCode, this)));
					scrollToPriceInput();
					return;
				} else if (declaredValue > maxTax) {
					StringUtils.showToastMessage(this, getString(R.string.sixcity_submit_depot_tax_exceed, NumberUtils.formatTwoDecimals(maxTax),
							PriceUtils.getCurrencyName(currencyCode, this)));
					scrollToPriceInput();
					return;
				}
			}
			
			if (selectedShipway == null || address == null) {
				return;
			}
			
			// The order fields go to the payment screen together with totalPrice; the request is
			// not sent from this screen.
			Map<String, Object> submitJson = new HashMap<String, Object>();
			submitJson.put("UserId", userId);
			// Uses the array from the last package request, so the ids match the packages whose
			// totals were checked above.
			submitJson.put("PackageIds",packageIds);
			submitJson.put("ExtraServiceIds", CollectionUtils.toIntArray(extraServiceIds));
			submitJson.put("ShippingCompanyId", selectedShipway.getShippingCompanyId());
			submitJson.put("ShippingWayId", selectedShipway.getId());
			submitJson.put("AddressId", address.getId());
			submitJson.put("Note", remarkEdit.getText().toString());
			submitJson.put("DeclaredTotalAmount", declaredValue);
			submitJson.put("ShippingCompanyCountryId", submitPackage.getShippingCompanyCountryId());
			ActivityLauncher.startDepotPay(this, submitJson, totalPrice,userId);
			
		} else if (v.getId() == R.id.package_submit_boxs) {
			// The choose-boxes button acts only while merging is ticked and box rules have loaded
			// from the service response.
			if(boxCheckBox.isChecked()) {
				if(box==null){
					return;
				}
				// Request code 1002 brings back the chosen package ids, merged weight and
				// sensitivity for onActivityResult.
				Intent intent = new Intent(this, MergeBoxActivity.class);
				intent.putExtra("PACKAGE_IDS", (Serializable) packageIdList);
				intent.putExtra("BOX_MODEL", box);
				intent.putExtra("PACKAGE", submitPackage);
				intent.putExtra("USER_ID", userId);
				intent.putExtra("SHIPCOMPANY_ID", submitPackage.getShippingCompanyId());
				startActivityForResult(intent, 1002);
			}
		} else if (v.getId() == R.id.package_submit_depot_value_btn) {
			
		} else if (v.getId() == R.id.layout_merge_box) {
			// The whole row toggles the checkbox; the button label is reset to its default text on
			// each toggle.
			boxCheckBox.setChecked(!boxCheckBox.isChecked());
			boxesButton.setText(R.string.sixcity_box_choose);
			
			if (boxCheckBox.isChecked()) {
				boxesButton.setVisibility(View.VISIBLE);
				boxPriceText.setTextColor(Color.parseColor("#333333"));
			} else {
				boxPriceText.setTextColor(Color.parseColor("#888888"));
				boxesButton.setVisibility(View.GONE);
				// Unticking drops back to this package alone and restores its own weight and
				// sensitivity.
				selectBoxes(null, false);
			}
		} else if (v.getId() == R.id.package_submit_depot_price_btn) {
			ActivityLauncher.startWebPageWithTitle(this, "http://www.depot.example/Html/DeclareValue.html", "", "hideNav()");
		}
	}
	
	/**
	 * getLocalVisibleRect returns false when no part of the price field is on screen; the scroll
	 * then brings the top of the price layout to the top of the scroll view.
	 */
	private void scrollToPriceInput() {
		int disWidth = DensityUtils.getScreenWidth(this);
		int disHeight = DensityUtils.getScreenHeight(this);
		Rect scrollBounds = new Rect(0, 0, disWidth, disHeight);
		
		int location[] = new int[2];
		priceEdit.getLocationInWindow(location);
		if (!priceEdit.getLocalVisibleRect(scrollBounds)) {
			scrollView.scrollBy(0, priceLayout.getTop() - scrollView.getScrollY());
		}
	}

	/**
	 * Rebuilds packageIdList as this package plus the chosen ids, refreshes ways and packages
	 * where the set may have changed, then recomputes services, box fee and total.
	 */
	private void selectBoxes(List<Integer> packageIds, boolean isCheck) {
		int oldCount = packageIdList.size();
		
		packageIdList.clear();
		packageIdList.add(submitPackage.getId());
		
		if (isCheck) {
			if (!CollectionUtils.isEmpty(packageIds)) {
				packageIdList.addAll(packageIds);
			}
			requestShipways();
			requestPackages();
		} else {
			weight = submitPackage.getWeight();
			isSensitive = submitPackage.isSensitive();
			// If only one package was in the list before, unticking changes nothing and no new
			// requests are made.
			if (oldCount > 1) {
				requestShipways();
				requestPackages();
			}
		}
		
		// recompute the extra services' weight and fee for the new package set
		extraWeight = 0;
		// Both sums are zeroed and then built again by replaying each checked service, so service
		// weight is recomputed from the current base weight.
		extraFee = 0;
		for (ShipValueExtra extra : extras) {
			if (extra.isCheck()) {
				onValueChanged(extra);
			}
		}
		updateBoxPrice();
		updateTotal();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen leaves the address and box choice untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		case 1001:
			if (data != null) {
				address = (AddressInfo) data.getSerializableExtra("ADDRESS_MODEL");
				fillAddressInfo();
			}
			break;
		case 1002:
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<Integer> ids = (List<Integer>) data.getSerializableExtra("PACKAGE_IDS");
				// Sensitivity keeps its current value if the extra is missing, while weight falls
				// back to 0.
				isSensitive = data.getBooleanExtra("IS_SENSITIVE", isSensitive);
				weight = data.getIntExtra("WEIGHT", 0);
				selectBoxes(ids, true);
				// The label shows how many other packages were chosen, or the default text when
				// none were.
				boxesButton.setText(CollectionUtils.isEmpty(ids) ? getString(R.string.sixcity_box_choose) : getString(
						R.string.sixcity_package_submit_select_box, ids.size()));
			}
			break;
		}
	}

	/**
	 * Ways depend on weight and sensitivity, so this is requested again whenever the merged
	 * package set changes.
	 */
	private void requestShipways() {
		Map<String,Object> submitJson=new HashMap<String,Object>();
		submitJson.put("ShippingCompanyId", submitPackage.getShippingCompanyId());
		submitJson.put("ShippingCompanyCountryId", submitPackage.getShippingCompanyCountryId());
		submitJson.put("IsSensitive", isSensitive);
		submitJson.put("Weight", weight);
		
		dataManager.fetch("catelog/shipwaies", submitJson, new TypeToken<ResponseBase<Object, Shipwaies>>() {
		}.getType());
	}

	private void requestCompanyData() {
		int shipCompanyId = submitPackage.getShippingCompanyId();
		Map<String,Object> addJson=new HashMap<String,Object>();
		addJson.put("Id", shipCompanyId);
		addJson.put("ShippingCompanyCountryId", submitPackage.getShippingCompanyCountryId());
		// Service rules supply the box pricing and extra services; the count request tells how
		// many packages could be merged.
		dataManager.fetch("catelog/shipcompany/service", addJson, new TypeToken<ResponseBase<ShipValue, Object>>() {}.getType());
		
		Map<String,Object> countJson=new HashMap<String,Object>();
		countJson.put("UserId", userId);
		countJson.put("ShipCompanyId", shipCompanyId);
		countJson.put("ShippingCompanyCountryId", submitPackage.getShippingCompanyCountryId());
		dataManager.fetch("package/count/company", countJson, new TypeToken<ResponseBase<PackageCount, Object>>() {}.getType());
	}
	
	private void requestPackages() {
		// Refreshes packageIds before sending so that the same array is later sent on submit.
		showLoading(false);
		packageIds=CollectionUtils.toIntArray(packageIdList);
		
		Map<String,Object> packageJson=new HashMap<String,Object>();
		packageJson.put("UserId", userId);
		packageJson.put("PackageIds",packageIds);
		dataManager.fetch("package/list/ids", packageJson, new TypeToken<ResponseBase<Object, Packages>>() {
		}.getType());
	}

	@Override
	public void onResult(ResponseBase result, String url) {
		if (dataManager.isIdle()) {
			dismissLoadingDialog();
		}
		
		if ("catelog/shipwaies".equals(url)) {
			if (result.isSuccess()) {
				List<Shipwaies> companys = result.getList();
				if (CollectionUtils.isEmpty(companys)) {
					return;
				}
				
				companyAdapter.setItems(companys);
				
				// keep the current shipping way if it is still offered, else take the default or the first one
				boolean isExists = false;
				Shipwaies defaultShipway = null;
				for (Shipwaies shipway : companys) {
					if (	selectedShipway != null && shipway.getId() == selectedShipway.getId()) {
						isExists = true;
						break;
					} else if (defaultShipway == null && shipway.isDefault()) {
						defaultShipway = shipway;
					}
				}
				if (!isExists) {
					selectedShipway = defaultShipway == null ? companys.get(0) : defaultShipway;
					companyAdapter.setSelected(selectedShipway);
					updatePriceLayout();
				}
				
				updateTotal();
				// Runs after updateTotal, which uses the possibly changed selection.
				timeText.setText(selectedShipway.getShortDescription());
				bindListeners();
			} else {
				StringUtils.showToastMessage(this, result.getMessage());
			}
		} else if ("catelog/shipcompany/service".equals(url)) {
			if (result.isSuccess()) {
				 ShipValue data= (ShipValue)result.getData();
				 if(null==data){
					 return;
				 }
				box=data.getBox();
				extras=data.getExtra();
				if (extras == null) {
					extras = new ArrayList<ShipValueExtra>();
				}
				// A new service list replaces the old one, but extraServiceIds and extraFee stay
				// as they were until selectBoxes rebuilds them.
				valueAdapter.setItems(extras);
				updateBoxPrice();
			} else {
				StringUtils.showToastMessage(this, result.getMessage());
			}
		} else if ("package/list/ids".equals(url)) {
			if (result.isSuccess()) {
				packages = result.getList();
				if (CollectionUtils.isEmpty(packages)) {
					return;
				}
				
				productAdapter.setPackages(packages);
				expandAllGroups();
			} else {
				StringUtils.showToastMessage(this, result.getMessage());
			}
		} else if ("package/count/company".equals(url)) {
			if (result.isSuccess()) {
				PackageCount data=(PackageCount)result.getData();
				// One is subtracted for this package, so a count of 3 shows 2 mergeable packages
				// and a count of 1 hides the label.
				int count = data.getPackageCount() - 1;
				
				boxCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				boxCountText.setText(getString(R.string.sixcity_box_choose_num, count));
			} else {
				StringUtils.showToastMessage(this, result.getMessage());
			}
		}
	}
	
	private void updatePriceLayout() {
		// The declared-value input only shows for ways that exclude tax; hiding it clears the text
		// so that no old value is sent.
		if (selectedShipway != null && !selectedShipway.isIncludeTax()) {
			priceLayout.setVisibility(View.VISIBLE);
		} else {
			priceLayout.setVisibility(View.GONE);
			priceEdit.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		// Changing the way reprices at the current weight and shows or hides the declared-value
		// input.
		selectedShipway = (Shipwaies) adapter.getItemAtPosition(pos);
		companyAdapter.setSelected(selectedShipway);
		updateTotal();
		timeText.setText(selectedShipway.getShortDescription());
		updatePriceLayout();
	}
	
	private void updateBoxPrice() {
		if(box==null){
			return;
		}
		final int count = packageIdList.size();
		// The box fee depends on the package count: nothing for a single package, the price of the
		// entry with a matching number for counted rules, or a price looked up by weight for
		// weight rules.
		if (count == 1) { 
			boxFee = 0;
		} else if (box.isNumber()) {
			List<Value> values = box.getValues();
			// If no entry matches the count, boxFee keeps its previous value.
			for (Value value : values) {
				if (count == value.getNumber()) {
					boxFee = value.getPrice();
					break;
				}
			}
		} else if (box.isWeight()) {
			boxFee = PriceUtils.getPriceForQuantity(box.getValues(), weight);
		}
		boxPriceText.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(boxFee)));
	}
	
	@Override
	public void onValueChanged(ShipValueExtra extra) {
		int serviceId = extra.getId();
		if (extra.isCheck()) {
			// The contains check keeps the id from being added twice when selectBoxes replays a
			// checked service.
			if (!extraServiceIds.contains(serviceId)) {
				extraServiceIds.add(serviceId);
			}
		} else {
			extraServiceIds.remove(extraServiceIds.indexOf(serviceId));
		}
		// the service scales the weight by its coefficient; only the added part counts as extra weight
		double sum;
		// Worked case with weight 1000 and coefficient 1.2: checking adds 1200 minus 1000, so
		// extraWeight goes from 0 to 200; unchecking takes off the rounded-up 200 again, leaving
		// 0.
		if (extra.isCheck()) {
			sum = NumberUtils.addRounded(extraWeight, NumberUtils.multiplyExact(extra.getWeightCoefficients(), weight));
			sum = NumberUtils.subtractRounded(sum, weight);
		} else {
			sum = NumberUtils.multiplyExact(extra.getWeightCoefficients(), weight);
			sum = NumberUtils.subtractRounded(extraWeight, (int)Math.ceil(sum - weight));
		}
		extraWeight = (int) Math.ceil(sum);

		double price;
		if (extra.isCheck()) {
			// Fees are added or taken away by the same amount, so the rounded extraFee tracks only
			// the checked services.
			price = extraFee + extra.getFee();
		} else {
			price = extraFee - extra.getFee();
		}
		extraFee = NumberUtils.roundTwoDecimals(price);
		
		updateTotal();
	}

	private void updateTotal() {
		if (selectedShipway != null) {
			// Worked case: a way price of 30 at 1200 g, box fee 5 and service fees 2.5 give a
			// total of 37.5.
			double price = selectedShipway.getPrice(weight + extraWeight) + boxFee + extraFee;
			totalPrice = NumberUtils.roundTwoDecimals(price);
			
			// The adapter and the weight label both show the billed weight, which includes service
			// weight.
			companyAdapter.setPriceIndex(weight + extraWeight);
			freightText.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(totalPrice)));
			weightText.setText(NumberUtils.stripTrailingZeros(String.valueOf(weight + extraWeight)) + "g");
		}
	}
	
}
