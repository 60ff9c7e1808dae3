/*
 * Binds each purchased item of a single order into a list row: image, name, price times quantity,
 * SKU, note and a colored status label. setOrder supplies two things: the order, whose timeout
 * flag overrides every item's own status, and the item list the base adapter reads. getView reuses
 * rows through OrderChildHolder. It resets visibility on each bind, because a recycled row keeps
 * the state of the item it showed before. Tapping the product area opens the item's web page, and
 * tapping the express link opens tracking, both with userId.
 */
package unnamed;

import com.selratec.app.R;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.lanlelio.android.sixcity.widget.ProductImageView;

public class OrderChildAdapter extends BaseArrayAdapter<GrabAttrs> {

    // order
    private OrderList order;
    /**
     * Passed to every activity started from a row.
     */
    private long userId;

    public OrderChildAdapter(Activity context, long userId) {
        super(context);
        this.userId = userId;
    }

    public void setOrder(OrderList order) {
        this.order = order;
        // Items are replaced only when the order has some; a null order or empty item list keeps
        // the old items, while order itself is still overwritten, so a null order also skips the
        // timeout check.
        if (order != null && !CollectionUtils.isEmpty(order.getGrabAttrs())) {
            items = order.getGrabAttrs();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final GrabAttrs item;
        OrderChildHolder holder;
        // On first inflation, every subview is looked up once and kept in the holder through the
        // view tag; the package button labels are set here because they are the same for every
        // item.
        if (convertView == null) {
            holder = new OrderChildHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_order_child, null);
            holder.productLayout = (RelativeLayout) view.findViewById(R.id.item_order_product_layout);
            holder.image = (ProductImageView) view.findViewById(R.id.item_order_child_img);
            holder.name = (TextView) view.findViewById(R.id.item_order_child_name);
            holder.price = (TextView) view.findViewById(R.id.item_order_child_price);
            holder.sku = (TextView) view.findViewById(R.id.item_order_child_sku);
            holder.childLayout = (LinearLayout) view.findViewById(R.id.item_order_child_layout);
            holder.statusView = view.findViewById(R.id.item_order_child_status_view);
            holder.express = (TextView) view.findViewById(R.id.item_order_child_express);
            holder.status = (TextView) view.findViewById(R.id.item_order_child_status);
            holder.remark = (TextView) view.findViewById(R.id.item_order_child_remark);
            holder.packageText = (TextView) view.findViewById(R.id.item_group_package_tv);
            holder.cancel = (TextView) view.findViewById(R.id.item_group_package_cancle);
            holder.submit = (TextView) view.findViewById(R.id.item_group_package_submit);
            holder.groupLine = view.findViewById(R.id.item_group_line);
            holder.cancel.setText(R.string.sixcity_order_btn_cancle);
            holder.submit.setText(R.string.sixcity_order_btn_pay);
            holder.packagePre = (LinearLayout) view.findViewById(R.id.item_group_package_pre);
            holder.groupBtn = (RelativeLayout) view.findViewById(R.id.item_order_group_btn);
            view.findViewById(R.id.item_order_child_status_layout).setVisibility(View.VISIBLE);
            view.setTag(holder);
        } else {
            holder = (OrderChildHolder) convertView.getTag();
            view = convertView;
        }

        item = getItem(position);
        // Listeners are replaced on every bind so that the captured item matches the position the
        // recycled row now shows.
        holder.productLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item != null) {
                    ActivityLauncher.startShoppingWeb(context, item.getUrl(), userId);
                }
            }
        });
        holder.express.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This link is visible only for status 16, so this handler runs only for items in
                // that state.
                ActivityLauncher.startOrderExpress(context, item.getExpressCompanyName(), item.getExpressNumber(),
                        item.getPackageNo(), userId);
            }
        });
        // Hidden by default so a row recycled from a status-16 item does not keep its express
        // link.
        holder.express.setVisibility(View.GONE);
        // Shown again on every bind; only an unknown status below hides it.
        view.findViewById(R.id.item_order_child_status_layout).setVisibility(View.VISIBLE);

        // A timed-out order labels every item as closed, whatever each item's own status is.
        if (order != null && order.isTimeOut()) {
            holder.statusView.setBackgroundColor(Color.parseColor("#aaaaaa"));
            holder.status.setText(R.string.sixcity_order_ProductClose);
        } else {
            // Each listed status sets a background color and a label; only status 16 also shows
            // the express link.
            switch (item.getProductStauts()) {
            case 1:
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_ProductPending);
                break;

            case 2:
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_ProductWaitingBuy);
                break;

            case 4:
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_ProductProcessing);
                break;

            case 8:
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_ProductWaitingSend);
                break;

            case 16:
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_ProductSend);
                holder.express.setVisibility(View.VISIBLE);
                break;

            case 32:
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_ProductWarehouse);
                break;

            case 64:
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_ProductShipping);
                break;

            case 201: // 国际直邮--运输中
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_DirectMailInTransit);
                break;

            case 202: // 国际直邮--已签收
                holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                holder.status.setText(R.string.sixcity_order_DirectMailIsTheReceipt);
                break;

            case 200:
                holder.statusView.setBackgroundColor(Color.parseColor("#555555"));
                holder.status.setText(R.string.sixcity_order_ProductComplete);
                break;

            case 250:
                holder.statusView.setBackgroundColor(Color.parseColor("#aaaaaa"));
                holder.status.setText(R.string.sixcity_order_ProductCancelled);
                break;

            default:
                // An unrecognised status hides the whole status block; the reset above shows it
                // again on the next bind.
                view.findViewById(R.id.item_order_child_status_layout).setVisibility(View.GONE);
                break;
            }
        }

        // A cover is loaded only when the item has a store name, with the default image shown
        // while loading and on failure.
        if (TextUtils.isEmpty(item.getStoreName())) {
            holder.image.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(item.getCover()).placeholder(ImageDefaults.defaultImage)
                    .error(ImageDefaults.defaultImage).into(holder.image.getImg());
            holder.image.setVisibility(View.VISIBLE);
        }
        // The price is formatted to two decimals inside the currency string and followed by the
        // quantity; for example, 12.5 and 3 give the currency-formatted 12.50 followed by " x 3".
        holder.price.setText(
                context.getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(item.getPrice())) + " x " + item.getQuantity());

        String name = item.getName();
        // Falls back to the item URL when the name is empty, so the name line is never left blank.
        if (TextUtils.isEmpty(name)) {
            name = item.getUrl();
        }
        holder.name.setText(name);
        holder.sku.setText(item.getSku());

        // Set remark
        String remark = item.getNote();
        // A note is shown in curly quotes; when it is empty it is hidden, so a recycled row does
        // not show a stale note.
        if (!TextUtils.isEmpty(remark)) {
            holder.remark.setVisibility(View.VISIBLE);
            holder.remark.setText("“" + remark + "”");
        } else {
            holder.remark.setVisibility(View.GONE);
        }
        // The package section is always hidden in these rows.
        holder.packagePre.setVisibility(View.GONE);

        return view;
    }

}
