/*
 * Binds purchased items into list rows showing an image, a name, a price with quantity, and a SKU.
 * Rows are reused through ProductViewHolder, which is stored as the view tag. Tapping a row opens
 * the item's web page with userId, but only when the adapter was built with clickable set.
 */
package unnamed;

import com.selratec.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.lanlelio.android.sixcity.widget.ProductImageView;

public class ProductAdapter extends BaseArrayAdapter<GrabAttrs> {
    /**
     * Fixed at construction; when false, row taps do nothing.
     */
    private boolean clickable;
    private long userId;

    public ProductAdapter(Context context, boolean clickable, long userId) {
        super(context);
        this.clickable = clickable;
        this.userId = userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GrabAttrs item;
        View view;
        ProductViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_product_layout, null);
            holder = new ProductViewHolder();
            holder.layout = (RelativeLayout) view.findViewById(R.id.item_product_layout);
            holder.image = (ProductImageView) view.findViewById(R.id.item_product_img);
            holder.name = (TextView) view.findViewById(R.id.item_product_name);
            holder.price = (TextView) view.findViewById(R.id.item_product_price);
            holder.sku = (TextView) view.findViewById(R.id.item_product_sku);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ProductViewHolder) convertView.getTag();
        }
        item = getItem(position);
        // The listener is replaced on each bind so the captured item follows the row's current
        // position.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickable && item != null) {
                    ActivityLauncher.startShoppingWeb(context, item.getUrl(), userId);
                }

            }
        });

        // The image is shown only when the item has a store name; the cover uses the default image
        // while loading and on failure.
        if (TextUtils.isEmpty(item.getStoreName())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getCover()).placeholder(ImageDefaults.defaultImage)
                    .error(ImageDefaults.defaultImage).into(holder.image.getImg());
        }
        String name = item.getName();
        // Falls back to the item URL when the name is empty.
        if (TextUtils.isEmpty(name)) {
            name = item.getUrl();
        }
        holder.name.setText(name);
        // The raw price and the quantity both go straight into the format string, with no
        // two-decimal formatting applied first.
        holder.price.setText(context.getString(R.string.sixcity_item_priceAndamount, item.getPrice(),
                item.getQuantity()));
        holder.sku.setText(item.getSku());

        return view;
    }

    class ProductViewHolder {
        ProductImageView image;
        TextView name, price, sku;
        RelativeLayout layout;

        private ProductViewHolder() {}
    }

}
