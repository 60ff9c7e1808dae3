/*
 * Backs an expandable list where each group is a package, headed by its package number and
 * shipping company, and each child is one GrabAttrs item in that package. The last child of a
 * group carries a footer: a package with status 200 gets a message and a transport button, and any
 * other package gets an express link. A product-count line also appears when the package reports
 * more than two items. Taps on the row, the transport button and the express link report the whole
 * package to PackageActionListener, which may be null.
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
import com.lanlelio.android.sixcity.model.Packages;
import com.lanlelio.android.sixcity.widget.ProductImageView;

import java.util.ArrayList;
import java.util.List;

public class PackageListAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the list passed to setPackages itself rather than a copy, so clearPackages empties the
     * caller's list too.
     */
    private List<Packages> packages = new ArrayList<>();

    private PackageActionListener actionListener;

    private LayoutInflater inflater;

    private Context context;

    public interface PackageActionListener {

        void onPackageClick(Packages packages);

        void onTransportClick(Packages packages);

        void onExpressClick(Packages packages);
    }

    /**
     * The inflater is only created for a non-null context, and both view methods use it, so a null
     * context leaves the adapter unable to build rows.
     */
    public PackageListAdapter(Context ctx, PackageActionListener actionListener) {
        this.actionListener = actionListener;
        this.context = ctx;
        if (ctx != null) {
            this.inflater = LayoutInflater.from(ctx);
        }
    }

    /**
     * A null list is replaced with an empty one, so group counts and lookups keep working.
     */
    public void setPackages(List<Packages> packages) {
        this.packages = packages;
        if (packages == null) {
            this.packages = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    public void clearPackages() {
        this.packages.clear();

        notifyDataSetChanged();
    }

    /**
     * Casts the list element to GrabAttrs; both positions must be in range for their lists.
     */
    public GrabAttrs getChildAttrs(int groupPosition, int childPosition) {
        return (GrabAttrs) packages.get(groupPosition).getGrabAttrs().get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildAttrs(groupPosition, childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // Final so the handlers below report the package of this bind.
        final Packages pkg = getPackage(groupPosition);
        final OrderChildHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_child, null);
            holder = new OrderChildHolder();
            
            holder.productImage = (ProductImageView) convertView.findViewById(R.id.item_order_child_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_order_child_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_order_child_price);
            holder.skuView = (TextView) convertView.findViewById(R.id.item_order_child_sku);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.item_order_child_layout);
            
            holder.statusView = convertView.findViewById(R.id.item_order_child_status_view);
            holder.countView = (TextView) convertView.findViewById(R.id.item_group_count);
            holder.countLineView = convertView.findViewById(R.id.item_group_count_line);
            
            holder.statusText = (TextView) convertView.findViewById(R.id.item_order_child_status);
            holder.groupPackageText = (TextView) convertView.findViewById(R.id.item_group_package_tv);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.item_group_package_cancle);
            holder.submitButton = (TextView) convertView.findViewById(R.id.item_group_package_submit);
            holder.expressLayout = (LinearLayout) convertView.findViewById(R.id.item_group_package_layout_express);
            holder.expressText = (TextView) convertView.findViewById(R.id.item_group_package_express);

            // Set once per inflated view: this adapter only hides the cancel button and gives the
            // submit button the transport label here, so rebinds leave both alone.
            holder.cancelButton.setVisibility(View.GONE);
            holder.submitButton.setText(R.string.sixcity_package_submint_transport);
            holder.prePackageLayout = (LinearLayout) convertView.findViewById(R.id.item_group_package_pre);
            holder.groupButtonLayout = (RelativeLayout) convertView.findViewById(R.id.item_order_group_btn);

            convertView.setTag(holder);
        } else {
            holder = (OrderChildHolder) convertView.getTag();
        }

        final GrabAttrs attrs = getChildAttrs(groupPosition, childPosition);

        // The transport, row and express handlers each ignore taps when the package is null and
        // otherwise forward the package, not the tapped item.
        holder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pkg == null) {
                    return;
                }

                if (actionListener != null) {
                    actionListener.onTransportClick(pkg);
                }
            }
        });

        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pkg == null) {
                    return;
                }

                if (actionListener != null) {
                    actionListener.onPackageClick(pkg);
                }
            }
        });

        holder.expressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pkg == null) {
                    return;
                }

                if (actionListener != null) {
                    actionListener.onExpressClick(pkg);
                }
            }
        });

        // The image loads only for items with a store name; Glide shows the default image while
        // loading and on error.
        if (TextUtils.isEmpty(attrs.getStoreName())) {
            holder.productImage.setVisibility(View.GONE);
        } else {
            holder.productImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(attrs.getCover()).placeholder(ImageDefaults.defaultImage).error(ImageDefaults.defaultImage).into(holder.productImage.getImg());
        }
        
        String name = attrs.getName();
        if (TextUtils.isEmpty(name)) {
            name = attrs.getUrl();
        }
        holder.nameView.setText(name);
        // Price (via formatTwoDecimals) and quantity go through a single format string.
        holder.priceView.setText(context.getString(R.string.sixcity_item_priceAndamount, NumberUtils.formatTwoDecimals(attrs.getPrice()), attrs.getQuantity()));

        holder.skuView.setText(attrs.getSku());
        
        // Both count views are hidden by default, so a recycled row does not keep a count from
        // another package.
        holder.countView.setVisibility(View.GONE);
        holder.countLineView.setVisibility(View.GONE);

        // The footer appears only under the last child of the group; other rows hide it.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
        
        	// The count comes from the package, not the child list size. A count of 3 shows the
        	// count line, while 2 or fewer leaves it hidden.
        	int count = pkg.getGrabAttributeCount();
        	if(count > 2) {
        		holder.countView.setText(context.getString(R.string.sixcity_item_package_products, count));
                holder.countLineView.setVisibility(View.VISIBLE);
              holder.countView.setVisibility(View.VISIBLE);
            }
            
            holder.prePackageLayout.setVisibility(View.VISIBLE);
            // Status 200 shows the warehouse message and the transport button and hides the
            // express link; any other status shows only the express link.
            if (pkg.getPackageStauts() == 200) {
                holder.groupPackageText.setText(context.getString(R.string.sixcity_package_PackageWarehouse));
                holder.groupPackageText.setVisibility(View.VISIBLE);
                holder.groupButtonLayout.setVisibility(View.VISIBLE);
                holder.expressLayout.setVisibility(View.GONE);
            } else {
                holder.groupPackageText.setVisibility(View.GONE);
                holder.groupButtonLayout.setVisibility(View.GONE);
                holder.expressLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.prePackageLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return packages.get(groupPosition).getGrabAttrs().size();
    }

    public Packages getPackage(int groupPosition) {
        return packages.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getPackage(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return packages.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates with the parent for layout params but does not attach to it, as an adapter row must
     * not be.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextViewPair holder;
        View v = convertView;
        
        if(v == null) {
            holder = new TextViewPair();
            v = inflater.inflate(R.layout.item_order_group, parent, false);
            holder.first = (TextView) v.findViewById(R.id.item_order_group_id);
            holder.second = (TextView) v.findViewById(R.id.item_order_group_name);
            v.setTag(holder);
        } else {
            // Here v and convertView are the same object, so either gives the cached holder.
            holder = (TextViewPair) convertView.getTag();
        }
       
        Packages packages = getPackage(groupPosition);

        holder.first.setText(context.getString(R.string.sixcity_package_id, packages.getPackageNo()));
        holder.second.setText(packages.getShippingCompanyName());

        return v;
    }

    /**
     * Ids are positions, so they are reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
