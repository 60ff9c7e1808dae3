/*
 * Lets the user pick extra packages to merge into one box with a main package, within the box's
 * limits. onCreate reads the box, main package, chosen ids, user and shipping company from the
 * intent, drops the first id entry, and requests that user's packages for the company. onResult
 * takes the main package out of the list, pre-checks packages whose ids were passed in, and adds
 * up their weight and amount. Tapping a group row toggles it and adjusts the totals and id list.
 * refreshSummary recolors the totals and enables done only within the weight, amount and count
 * limits. Done returns the weight, checked ids and a sensitivity flag.
 */
package com.lanlelio.android.sixcity.ui.packages;

import com.selratec.app.R;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.Box;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.Packages;
import com.lanlelio.android.sixcity.model.ResponseBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.CollectionUtils;
import unnamed.ImageDefaults;
import com.bumptech.glide.Glide;
import unnamed.NumberUtils;
import unnamed.StringUtils;

/**
 * Description :合箱
 * Package : com.lanlelio.android.sixcity.ui.packages
 */
public class MergeBoxActivity extends BaseActivity implements View.OnClickListener,DataManager.DataCallback{
	private DataManager dataManager;
	private ExpandableListView groupListView;
	private PackageListAdapter adapter;
	/**
	 * The number of packages that may be picked besides the main one: the box's limit number minus
	 * one, so a limit of 5 allows 4.
	 */
	private int maxNumber;

	private TextView selectedCountView;
	private TextView remainingNumView;
	private TextView weightView;
	private TextView weightLimitView;
	private TextView amountView;
	private TextView amountLimitView;
	private TextView doneButton;

	private Box box;             //箱子
	/**
	 * refreshSummary counts its size against maxNumber; togglePackage adds and removes ids as rows
	 * are checked.
	 */
	private List<Integer> packageIds; //选中的包裹集合
	private Packages packageItem;//合箱中的主包裹
	private int shipCompanyId;   //物流公司id
	private long userId;         //用户id

	/**
	 * Takes the main package's total once that package appears in the loaded list, then gains or
	 * loses each toggled package's total.
	 */
	private double totalAmount; //总金额
	/**
	 * Starts at the main package's weight in initLimits.
	 */
	private int totalWeight; //总重量


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merge_box);
		dataManager = new DataManager(this, this, getSimpleName());
		Intent intent = getIntent();
		shipCompanyId = intent.getIntExtra("SHIPCOMPANY_ID",0);
		box = (Box)intent.getSerializableExtra("BOX_MODEL");
		packageIds = intent.getIntegerArrayListExtra("PACKAGE_IDS");
		packageItem = (Packages) intent.getSerializableExtra("PACKAGE");
		userId = getIntent().getLongExtra("USER_ID", 0);
		setTitleRes(R.string.sixcity_merge_box_title);

		initViews();
		// Without a box the views exist but no listeners, limits or data are set.
		if(box==null){
			return;
		}
		initLimits();
		// remove(int) removes by index here, so the first entry is dropped rather than the value
		// 0.
		packageIds.remove(0);
		maxNumber = box.getLimitNumber() - 1;
		loadPackages();



	}

	 /**
	  * Uses views found in initViews, so it must run after that; it also draws the summary once
	  * before packages load.
	  */
	 private void initLimits() {
		initListeners();
		weightLimitView.setText(getString(R.string.sixcity_merge_box_weight_limit,box.getLimitWeight()));
		amountLimitView.setText(getString(R.string.sixcity_merge_box_amount_limit, NumberUtils.formatTwoDecimals(box.getLimitMoney())));
		totalWeight = packageItem.getWeight();
		refreshSummary();
	}

	private void loadPackages(){
		Map<String,Object> params = new HashMap<>();
		// Without a user id no request is sent and the list stays empty.
		if(userId==0) return;
		showLoading(false);
		params.put("UserId",userId);
		params.put("ShipCompanyId",shipCompanyId);
		// The request filters by the shipping company from the intent and the main package's
		// shipping company country.
		params.put("ShippingCompanyCountryId",packageItem.getShippingCompanyCountryId());
		dataManager.fetch("package/list/company", params, new TypeToken<ResponseBase<Object, Packages>>() {
		}.getType());
	}

	private void initViews(){
		setBackButton();
        showRightButtonIcon(R.drawable.btn_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startKfLoginWithSend(MergeBoxActivity.this,
                        getString(R.string.sixcity_package_message_str, packageItem.getPackageNo()),
                        getString(R.string.sixcity_package_message_btn));
                // The listener reads unreadBadge only when tapped, by which time the field has
                // been assigned below.
                unreadBadge.setVisibility(View.GONE);
            }
        });
		unreadBadge = (TextView) findViewById(R.id.base_titlebar_service_tv);

		groupListView = (ExpandableListView) findViewById(R.id.merge_box_list);
		View headerView = LayoutInflater.from(this).inflate(R.layout.merge_box_header, null);
		groupListView.addHeaderView(headerView);
		adapter = new PackageListAdapter();
		groupListView.setAdapter(adapter);
		groupListView.setDivider(null);

		selectedCountView = (TextView) findViewById(R.id.merge_box_select_num);
		// The remaining-count and limit views live in the header, so they are looked up through
		// headerView; the totals and done button come from the activity layout.
		remainingNumView = (TextView) headerView.findViewById(R.id.merge_box_num);
		weightView = (TextView) findViewById(R.id.merge_box_weight);
		weightLimitView = (TextView) headerView.findViewById(R.id.merge_box_weight_limit);
		amountView = (TextView) findViewById(R.id.merge_box_amount);
		amountLimitView = (TextView) headerView.findViewById(R.id.merge_box_amount_limit);
		doneButton = (TextView) findViewById(R.id.merge_box_done);
	}

	private void refreshSummary(){
		weightView.setText(getString(R.string.sixcity_weight,totalWeight));
		amountView.setText(getString(R.string.sixcity_currency,NumberUtils.formatTwoDecimals(totalAmount)));

		int selectedNum = packageIds.size();
		selectedCountView.setText(getString(R.string.sixcity_merge_box_select,selectedNum));
		int remainingNum = maxNumber - selectedNum;
		// Clamped at zero, e.g. maxNumber 4 with 6 selected shows 0.
		if(remainingNum < 0) remainingNum = 0;
		remainingNumView.setText(getString(R.string.sixcity_merge_box_num, remainingNum));

		int redColor = Color.parseColor("#ff4d6b");  //红色
		int blackColor = Color.parseColor("#333333");//黑色
		// canDone turns false when weight or amount exceeds its limit or too many packages are
		// picked; a value equal to a limit still passes.
		boolean canDone = true;
		if(totalWeight > box.getLimitWeight()){
			weightView.setTextColor(redColor);
			canDone = false;
		}else{
			weightView.setTextColor(blackColor);
		}
		if(totalAmount > box.getLimitMoney()){
			amountView.setTextColor(redColor);
			canDone = false;
		}else{
			amountView.setTextColor(blackColor);
		}

        String selectMsg = selectedCountView.getText().toString();
		// Colors the count digits starting at character 3 for as many characters as the number
		// has, e.g. 12 colors characters 3 and 4.
		selectedCountView.setText(StringUtils.colorSpan(selectMsg, redColor, 3, 3 + String.valueOf(selectedNum).length()));

        // Picking more than maxNumber disables done; below maxNumber the uncolored text replaces
        // the colored one, so the highlight stays only at or above the limit.
        if(selectedNum > maxNumber){
            canDone = false;
        }else if(selectedNum < maxNumber){
            selectedCountView.setText(selectMsg);
         }

		// The disabled state shows as 0.3 alpha and an unclickable button.
		if(canDone){
			doneButton.setAlpha(1.0f);
			doneButton.setClickable(true);
		}else{
			doneButton.setAlpha(0.3f);
			doneButton.setClickable(false);
		}
	}

	private void initListeners(){
		doneButton.setOnClickListener(this);
		// Returning true stops the list from collapsing or expanding groups on click.
		groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}
	private void togglePackage(Packages packages){
		// The check is flipped first, so the branch below adds weight, amount and id when the
		// package becomes checked and subtracts them when it becomes unchecked. Example: totals of
		// weight 3 and amount 40 plus a package of 2 and 15 give 5 and 55.
		packages.changeCheck();
		adapter.notifyDataSetChanged();
		if(packages.isCheck()){
			totalWeight += packages.getWeight();
			totalAmount += packages.getPackageTotalAmount();
			packageIds.add(packages.getId());
		}else{
			totalWeight -= packages.getWeight();
			totalAmount -= packages.getPackageTotalAmount();
			// indexOf finds the position of the Integer, so the id is removed by value rather than
			// by index.
			packageIds.remove(packageIds.indexOf(packages.getId()));
		}
		refreshSummary();

	}
	@Override
	public void onClick(View v){
		if(v.getId() == R.id.merge_box_done){
			// Reuses the launching intent, so its original extras go back to the caller along with
			// the added ones.
			Intent intent = getIntent();
			intent.putExtra("WEIGHT",totalWeight);
			// The ids are rebuilt from the checked flags in the adapter, not copied from
			// packageIds.
			intent.putExtra("PACKAGE_IDS",(Serializable) adapter.getCheckedPackageIds());
			// The result is sensitive if the main package or any package checked in the list is
			// sensitive.
			boolean isSensitive = packageItem.isSensitive();
			if(!isSensitive){
				for(int i = 0; i < adapter.getGroupCount(); i++){
					if(adapter.getGroupPackage(i).isCheck() && adapter.getGroupPackage(i).isSensitive()){
						isSensitive = true;
						break;
					}
				}
			}
			intent.putExtra("IS_SENSITIVE",isSensitive);
			setResult(RESULT_OK,intent);
			finish();
		}

	}
	@Override
	public void onResult(ResponseBase result,String requestTag){
		dismissLoadingDialog();
		if("package/list/company".equals(requestTag)){
			List<Packages> list = result.getList();
			for(Packages item:list){
				// The main package is taken out of the list so it is not offered as a choice, and
				// its total becomes the starting amount.
				if(item.getId()==packageItem.getId()){
					totalAmount = item.getPackageTotalAmount();
					list.remove(item);
					break;
				}
			}
			for(Packages item:list){
				// Packages whose ids were passed in start checked, and their weight and amount are
				// added to the totals.
				if(!CollectionUtils.isEmpty(packageIds) && packageIds.contains(item.getId())){
					totalWeight += item.getWeight();
					totalAmount += item.getPackageTotalAmount();
					item.setIsCheck(true);
				}
			}
			// Unlike DepotItemAdapter, this adapter computes no package totals; the amounts are
			// used as loaded.
			adapter.setPackages(list);
			// Every group is expanded so all item rows show at once.
			for(int i = 0; i < adapter.getGroupCount(); i++){
				groupListView.expandGroup(i);
			}
			refreshSummary();
		}
	}

	class PackageListAdapter extends BaseExpandableListAdapter{
		private List<Packages> packageList = new ArrayList<>();

		private PackageListAdapter() {
		}

		public void setPackages(List<Packages> list){
			packageList = list;
			// A null list becomes an empty list so the count methods still work.
			if(null==packageList){
				packageList=new ArrayList<>();
			}
			notifyDataSetChanged();
		}

		public List<Integer> getCheckedPackageIds(){
			List<Integer> list = new ArrayList<>();
			for(Packages item:packageList){
				if(item.isCheck()) list.add(item.getId());
			}
			return list;
		}
		@Override
		public Object getChild(int groupPosition,int childPosition){
			return getChildAttrs(groupPosition,childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition){
			return getGroupPackage(groupPosition).getGrabAttrs().size();
		}

		public Packages getGroupPackage(int groupPosition){
			return packageList.get(groupPosition);
		}

		public GrabAttrs getChildAttrs(int groupPosition,int childPosition){
			return getGroupPackage(groupPosition).getGrabAttrs().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition,int childPosition){
			// Constant ids are paired with hasStableIds returning false.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition,int childPosition,boolean isLastChild,View convertView,ViewGroup parent){
			MergeBoxChildHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(MergeBoxActivity.this).inflate(R.layout.item_merge_box_child,null);
				holder = new MergeBoxChildHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.item_merge_box_name);
				holder.priceView = (TextView) convertView.findViewById(R.id.item_merge_box_price);
				holder.skuView = (TextView) convertView.findViewById(R.id.item_merge_box_sku);
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_merge_box_img);
				convertView.setTag(holder);
			}else{
				holder = (MergeBoxChildHolder) convertView.getTag();
			}
			GrabAttrs attrs = getChildAttrs(groupPosition, childPosition);
			if(TextUtils.isEmpty(attrs.getStoreName())){
				holder.imageView.setVisibility(View.GONE);
			}else{
				holder.imageView.setVisibility(View.VISIBLE);
				Glide.with(MergeBoxActivity.this).load(attrs.getCover())
						.placeholder(ImageDefaults.defaultImage).error(ImageDefaults.defaultImage)
						.into(holder.imageView);
			}
			holder.nameView.setText(attrs.getName());
			// The price is passed unformatted here, while group totals use two decimals.
			holder.priceView.setText(getString(R.string.sixcity_item_priceAndamount, attrs.getPrice(), attrs.getQuantity()));
			holder.skuView.setText(attrs.getSku());
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition){
			return getGroupPackage(groupPosition);
		}

		@Override
		public int getGroupCount(){
			return packageList.size();
		}

		@Override
		public long getGroupId(int groupPosition){
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent){
			final Packages packages = getGroupPackage(groupPosition);
			MergeBoxGroupHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(MergeBoxActivity.this).inflate(R.layout.item_merge_box_group, null);
				holder = new MergeBoxGroupHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_merge_box_check);
				holder.websiteView = (TextView) convertView.findViewById(R.id.item_merge_box_website);
				holder.infoView = (TextView) convertView.findViewById(R.id.item_merge_box_info);
				convertView.setTag(holder);
			}else{
				holder = (MergeBoxGroupHolder) convertView.getTag();
			}
			// The listener is set on each bind, so a recycled row toggles the package it currently
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePackage(packages);
				}
			});
			// The checkbox mirrors the model flag; togglePackage changes the flag and refreshes
			// the list to redraw it.
			holder.checkBox.setChecked(packages.isCheck());
			holder.checkBox.setText(getString(R.string.sixcity_package_id,packages.getPackageNo()));
			holder.websiteView.setText(packages.getTitle());
			// The info line combines the package total to two decimals with its weight.
			holder.infoView.setText(getString(R.string.sixcity_item_merge_box_info,NumberUtils.formatTwoDecimals(packages.getPackageTotalAmount()),packages.getWeight()));


			return convertView;
		}

		@Override
		public boolean hasStableIds(){
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition,int childPosition){
			// Child rows cannot be selected; only group rows toggle packages.
			return false;
		}

		class MergeBoxGroupHolder{
			CheckBox checkBox;
			TextView websiteView;
			TextView infoView;
		}


		class MergeBoxChildHolder{
			TextView nameView;
			TextView priceView;
			TextView skuView;
			ImageView imageView;
		}
	}

}
