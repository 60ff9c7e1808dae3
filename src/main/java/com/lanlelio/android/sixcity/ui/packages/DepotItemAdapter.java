/*
 * Feeds an ExpandableListView with one group row per package and one child row per grabbed item in
 * that package. setPackages first sums each package's item original prices times quantities and
 * stores the sum on the package, then keeps the list and refreshes. Each group row shows the
 * package number, the first item's original currency code and that sum. Each child row shows an
 * image, price with quantity, title and SKU. Both row kinds reuse recycled views through a holder
 * kept in the view tag, so a layout change must also update the holder fields filled in
 * getChildView or getGroupView.
 */
package com.lanlelio.android.sixcity.ui.packages;

import com.selratec.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.Packages;
import com.lanlelio.android.sixcity.widget.ProductImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.ImageDefaults;
import com.bumptech.glide.Glide;
import unnamed.NumberUtils;

public class DepotItemAdapter extends BaseExpandableListAdapter{
	/**
	 * Starts empty, so the count methods return zero before setPackages is called.
	 */
	private List<Packages> packageList =new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
	
    public DepotItemAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

    /**
     * The total is written onto each Packages object, so this must run before group rows read
     * getPackageTotalAmount. Example: items at 12.5 x 2 and 3 x 1 give 25 + 3 = 28.
     */
    public void setPackages(List<Packages> list){
        for(Packages mPackage : list){
            double packageTotalAmount = 0;
            for(GrabAttrs item : mPackage.getGrabAttrs()){
                // Each item's original price times its quantity is added to the running total
                // through NumberUtils; a package with no items keeps 0.
                packageTotalAmount = NumberUtils.addRounded(packageTotalAmount,  NumberUtils.multiplyExact(item.getOriginalPrice(), item.getQuantity()));
            }
            mPackage.setPackageTotalAmount(packageTotalAmount);
        }
        this.packageList = list;
        // getGroupCount and getGroupPackage rely on a non-null list.
        if(null==packageList)packageList=new ArrayList<>();
        notifyDataSetChanged();
	}
	
	public GrabAttrs getChildAttrs(int groupPosition,int childPosition){
		return getGroupPackage(groupPosition).getGrabAttrs().get(childPosition);
	}

	@Override
	public Object getChild(int groupPosition,int childPosition){
		return getChildAttrs(groupPosition,childPosition);
	}

	@Override
	public long getChildId(int groupPosition,int childPosition){
		// Ids are plain positions, and hasStableIds returns false, so the list does not match rows
		// by id across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DepotItemViewHolder holder;
        final GrabAttrs attrs = getChildAttrs(groupPosition,childPosition);
        // A recycled row already carries its holder in the tag, so inflation and findViewById run
        // only for new rows.
        if(null==convertView){
            holder = new DepotItemViewHolder();
            convertView = inflater.inflate(R.layout.layout_submit_order_child, null);
            holder.imageView = (ProductImageView)convertView.findViewById(R.id.order_child_img);
            holder.titleView = (TextView)convertView.findViewById(R.id.order_child_title);
            holder.priceView = (TextView)convertView.findViewById(R.id.order_child_price);
            holder.skuView = (TextView)convertView.findViewById(R.id.order_child_sku);
            convertView.setTag(holder);
        }else{
            holder = (DepotItemViewHolder)convertView.getTag();
        }
		// The image is shown only for items with a store name; otherwise it is hidden and no load
		// starts.
		if(TextUtils.isEmpty(attrs.getStoreName())){
            holder.imageView.setVisibility(View.GONE);
        }else{
            holder.imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(attrs.getCover())
                    .placeholder(ImageDefaults.defaultImage).error(ImageDefaults.defaultImage).into(holder.imageView.getImg());
        }
        // The price is formatted to two decimals and combined with the quantity by the format
        // string.
        holder.priceView.setText(context.getString(R.string.sixcity_item_priceAndamount,
                NumberUtils.formatTwoDecimals(attrs.getPrice()),attrs.getQuantity()));
		String title = attrs.getName();
		// Items without a name fall back to their URL as the title.
		if(TextUtils.isEmpty(attrs.getName())){
			title = attrs.getUrl();
		}
        holder.titleView.setText(title);
        holder.skuView.setText(attrs.getSku());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition){
		return packageList.get(groupPosition).getGrabAttrs().size();
	}
	
	public Packages getGroupPackage(int groupPosition){
		return packageList.get(groupPosition);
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
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent){
        DepotItemViewHolder holder;
        final Packages packages = getGroupPackage(groupPosition);
        if(null==convertView){
            holder = new DepotItemViewHolder();
            // Groups use their own layout and fill only the store name and freight fields of the
            // shared holder.
            convertView = inflater.inflate(R.layout.layout_submit_order_group, null);
            holder.storeNameView = (TextView)convertView.findViewById(R.id.order_group_storeName);
            holder.freightView = (TextView)convertView.findViewById(R.id.order_group_freight);
            convertView.setTag(holder);
        }else{
            holder = (DepotItemViewHolder)convertView.getTag();
        }
        holder.storeNameView.setText(context.getString(R.string.sixcity_package_id,packages.getPackageNo()));
        // The currency code comes from the first item only, or is an empty string when the package
        // has no items. The amount is the total computed in setPackages, e.g. 28 shows as two
        // decimals.
        String currencyCode = CollectionUtils.isEmpty(packages.getGrabAttrs()) ? "" : packages.getGrabAttrs().get(0).getOriginalCurrencyCode();
        holder.freightView.setText(context.getString(R.string.sixcity_submit_depot_package_price,currencyCode,NumberUtils.formatTwoDecimals(packages.getPackageTotalAmount())));
		return convertView;
	}

	@Override
	public boolean hasStableIds(){
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0,int arg1){
		return true;
	}

	/**
	 * One holder class serves both child and group rows; each row kind fills only the fields it
	 * uses.
	 */
	class DepotItemViewHolder{
		ProductImageView imageView;
        TextView priceView;
        TextView titleView;
        TextView skuView;
        TextView storeNameView;
		TextView freightView;

		private DepotItemViewHolder(){
		}
	}
}
