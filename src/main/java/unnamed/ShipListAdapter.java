/*
 * Binds shipping packages to an expandable list: each group row is one package showing its
 * shipping number and company, and each child row is one product in that package. Data only grows
 * through addShipLists or is emptied by clear, and both refresh the list. The last child of each
 * group also shows a package footer whose text and buttons follow the package's replenishment and
 * shipping status. Taps on a child row, the pay button or the cancel button go to the optional
 * listener with the whole package, not the single product.
 */
package unnamed;

import com.selratec.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.Replenishment;
import com.lanlelio.android.sixcity.model.ShipList;
import com.lanlelio.android.sixcity.widget.ProductImageView;

import java.util.ArrayList;
import java.util.List;

public class ShipListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ShipList> shipLists;
	
	/**
	 * May be null; every click handler checks it before calling, so rows still render without one.
	 */
	private ShipActionListener listener;
	public interface ShipActionListener{
		void onChildClick(ShipList shipList);
		void onPayClick(ShipList shipList);
		void onCancelClick(ShipList shipList);
	}
	
	public ShipListAdapter(Context context,ShipActionListener listener) {
		this.inflater=LayoutInflater.from(context);
		this.shipLists=new ArrayList<ShipList>();
		this.context=context;
		this.listener=listener;
	}
	
	public void addShipLists(List<ShipList> lists){
		// A null or empty list is ignored and triggers no refresh.
		if(!CollectionUtils.isEmpty(lists)){
			shipLists.addAll(lists);
			notifyDataSetChanged();
		}
	}
	
	public void clear(){
		shipLists.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getGrabAttribute(groupPosition, childPosition);
	}
	
	public GrabAttrs getGrabAttribute(int groupPosition, int childPosition){
		// Children are read straight from the package's product list, so positions must be in
		// range for both lists or get throws.
		return shipLists.get(groupPosition).getGrabAttributes().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false: they say nothing
		// about identity after the data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ShipList shipList=getShipList(groupPosition);
		final OrderChildHolder holder;
		if(convertView==null){
			holder=new OrderChildHolder();
			convertView=inflater.inflate(R.layout.item_order_child, null);
			holder.img=(ProductImageView) convertView.findViewById(R.id.item_order_child_img);
			holder.name=(TextView) convertView.findViewById(R.id.item_order_child_name);
			holder.price=(TextView) convertView.findViewById(R.id.item_order_child_price);
			holder.sku=(TextView) convertView.findViewById(R.id.item_order_child_sku);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.item_order_child_layout);
			holder.statusView=(View) convertView.findViewById(R.id.item_order_child_status_view);
			holder.status=(TextView) convertView.findViewById(R.id.item_order_child_status);
			holder.groupCount=(TextView) convertView.findViewById(R.id.item_group_count);
			holder.groupCountLine=(View) convertView.findViewById(R.id.item_group_count_line);
			holder.packageTv=(TextView) convertView.findViewById(R.id.item_group_package_tv);
			holder.shipConfirm=(TextView) convertView.findViewById(R.id.item_group_ship_confirm);
			holder.packageCancel=(TextView) convertView.findViewById(R.id.item_group_package_cancle);
			// Labels are set once when the row is first inflated; the footer code below may
			// overwrite the submit label, so a recycled row keeps whatever was last written.
			holder.packageCancel.setText(R.string.sixcity_ship_cancle);
			holder.packageSubmit=(TextView) convertView.findViewById(R.id.item_group_package_submit);
			holder.packageSubmit.setText(R.string.sixcity_ship_pay);
			holder.packagePre=(LinearLayout) convertView.findViewById(R.id.item_group_package_pre);
			holder.groupBtn= (RelativeLayout) convertView.findViewById(R.id.item_order_group_btn);
			convertView.setTag(holder);
		}else{
			holder=(OrderChildHolder) convertView.getTag();
		}
		final GrabAttrs attrs=getGrabAttribute(groupPosition,childPosition);
		// Handlers are set again on every bind so a recycled row reports the package it shows now,
		// not the one it was created for.
		holder.packageCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onCancelClick(shipList);
				}
			}
		});
		holder.packageSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onPayClick(shipList);
				}
			}
		});
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onChildClick(shipList);
				}
			}
		});
		// The image is shown only when the product has a store name; its cover URL is then loaded
		// with the default image as both placeholder and error image.
		if(TextUtils.isEmpty(attrs.getStoreName())){
			holder.img.setVisibility(View.GONE);
		}else{
			holder.img.setVisibility(View.VISIBLE);
			final String imgUrl=attrs.getCover();
			Glide.with(context)
	        	.load(imgUrl)
	            .placeholder(ImageDefaults.defaultImage)
	            .error(ImageDefaults.defaultImage)
	            .into(holder.img.getImg());
		}
		String name = attrs.getName();
		// Falls back to the product URL when the name is empty.
		if (TextUtils.isEmpty(name)) {
			name = attrs.getUrl();
		}
		holder.name.setText(name);
		final double price=attrs.getPrice();
		final int quantity=attrs.getQuantity();
		holder.price.setText(context.getString(R.string.sixcity_item_priceAndamount,NumberUtils.formatTwoDecimals(price),quantity));
		holder.sku.setText(attrs.getSku());
		// Count line and divider start hidden on every bind so recycled rows do not keep them;
		// only the last child may turn them back on.
		holder.groupCount.setVisibility(View.GONE);
		holder.groupCountLine.setVisibility(View.GONE);
		// The footer belongs to the last child only; for a package with 3 products, positions 0
		// and 1 hide it and position 2 shows it.
		if(childPosition==getChildrenCount(groupPosition)-1){
			int packageItemCount=shipList.getGrabAttributeCount();
			// The product count appears only for packages with more than 2 products, so a package
			// of 2 shows no count.
			if(packageItemCount>2){
				holder.groupCount.setText(context.getString(R.string.sixcity_item_package_products,packageItemCount));
				holder.groupCount.setVisibility(View.VISIBLE);
				holder.groupCountLine.setVisibility(View.VISIBLE);
			}
			holder.packagePre.setVisibility(View.VISIBLE);
			holder.shipConfirm.setVisibility(View.GONE);
			Replenishment r=shipList.getReplenishment();
			// A replenishment status of 2 with a non-null replenishment takes precedence over the
			// shipping status: the footer shows the reason plus the amount, and only the submit
			// button is shown, relabelled.
			if(shipList.getReplenishmentStatus()==2&&r!=null){
				holder.groupBtn.setVisibility(View.VISIBLE);
				holder.packageCancel.setVisibility(View.GONE);
				holder.packageSubmit.setText(R.string.sixcity_order_replenishment);
				holder.packageTv.setText(r.getReason()+" + "+context.getString(R.string.sixcity_currency,NumberUtils.formatTwoDecimals(r.getMoney())));
			}else{
				// Only cases 1, 4, 8 and 16 show the button bar again; other statuses show footer
				// text with no buttons.
				holder.groupBtn.setVisibility(View.GONE);
				switch(shipList.getShippingStatus()){
				case 1:
					holder.packageTv.setText(context.getString(R.string.sixcity_ship_pay_info,shipList.getPayableTotalAmountStr()));
					holder.groupBtn.setVisibility(View.VISIBLE);
					holder.packageCancel.setVisibility(View.GONE);
					holder.packageSubmit.setText(R.string.sixcity_ship_pay);
					break;
				case 2:
					holder.packageTv.setText(R.string.sixcity_ship_ShipWating);
					break;
				// Statuses 4, 8 and 16 share one display: the in-transit text with a single
				// confirm button.
				case 4:
				case 8:
				case 16:
					holder.packageTv.setText(R.string.sixcity_ship_Shipping);
					holder.groupBtn.setVisibility(View.VISIBLE);
					holder.packageCancel.setVisibility(View.GONE);
					holder.packageSubmit.setText(R.string.sixcity_ship_confirmed);
					break;
				case 200:
					holder.packageTv.setText(R.string.sixcity_ship_Complete);
					break;
				case 250:
					// The cancel reason name is resolved with the context, so it can be a
					// localized string.
					holder.packageTv.setText(context.getString(R.string.sixcity_ship_Cancelled,shipList.getShippingCancelReasonName(context)));
					break;
				}
			}
		}else{
			// Non-last children hide the whole footer, including buttons that may be visible from
			// an earlier use of the row.
			holder.packagePre.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return shipLists.get(groupPosition).getGrabAttributes().size();
	}

	public ShipList getShipList(int groupPosition) {
		return  shipLists.get(groupPosition);
	}
	@Override
	public Object getGroup(int groupPosition) {
		 return getShipList(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return shipLists.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ShipList shipList=shipLists.get(groupPosition);
		TextViewPair holder;
		if(convertView==null){
			holder=new TextViewPair();
			convertView=inflater.inflate(R.layout.item_order_group, null);
			holder.first=(TextView) convertView.findViewById(R.id.item_order_group_id);
			holder.second=(TextView) convertView.findViewById(R.id.item_order_group_name);
			convertView.setTag(holder);
		}else{
			holder=(TextViewPair) convertView.getTag();
		}
		holder.first.setText(context.getString(R.string.sixcity_ship_id,shipList.getShippingNo()));
		holder.second.setText(shipList.getShippingCompanyName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
