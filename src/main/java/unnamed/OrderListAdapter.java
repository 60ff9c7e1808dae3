/*
 * Backs an expandable list where each group is an order and each child is one of that order's
 * GrabAttrs items, with an action footer under the order's last child. Callers fill it through
 * addOrders and clearOrders. addOrders also marks unpaid orders (status 1) older than 900 seconds
 * as timed out, and getChildView reads that flag to choose status text and button labels. The
 * footer's button labels are the state the click handlers read: the cancel button calls cancel or
 * delete, and the submit button calls rebuy or pay, depending on the text shown at click time.
 * Order actions go to OrderActionListener and product taps to ProductClickListener, and either
 * listener may be null.
 */
package unnamed;

import com.selratec.app.R;

import android.content.Context;
import android.graphics.Color;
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
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.model.Replenishment;
import com.lanlelio.android.sixcity.widget.ProductImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseExpandableListAdapter {

    /**
     * Backing list of orders; group positions index into it, and each order's getGrabAttrs list
     * supplies that group's children.
     */
    private List<OrderList> orders;

    private OrderActionListener actionListener;

    private ProductClickListener clickListener;

    private LayoutInflater inflater;

    private Context context;

    /**
     * When true, item notes are shown on each child and the order footer is not drawn, so no pay,
     * cancel or rebuy buttons appear.
     */
    private boolean noteEnabled;

    /**
     * Receives taps on a child's product area with that child's GrabAttrs; the handler is only
     * registered when this listener and the item are non-null.
     */
    public interface ProductClickListener {

        void onProductClick(GrabAttrs grabAttrs);
    }

    /**
     * Callbacks for order-level actions from the footer and the child rows; each call site checks
     * that the listener is non-null first.
     */
    public interface OrderActionListener {

        void onPayClick(OrderList order);

        void onCancelClick(OrderList order);

        void onRebuyClick(OrderList order);

        void onExpressClick(GrabAttrs grabAttrs);

        void onOrderClick(OrderList order);

        void onDeleteClick(OrderList order);
    }

    /**
     * Both listeners may be null; the context is kept to resolve strings and to load images with
     * Glide.
     */
    public OrderListAdapter(Context ctx, OrderActionListener actionListener, ProductClickListener clickListener, boolean noteEnabled) {
        this.inflater = LayoutInflater.from(ctx);
        orders = new ArrayList<>();
        this.clickListener = clickListener;
        this.actionListener = actionListener;
        this.context = ctx;
        this.noteEnabled = noteEnabled;
    }

    /**
     * Appends a non-empty batch, then re-evaluates the timeout flag on every stored order with
     * status 1, not only the new ones, before redrawing. Orders of other statuses keep whatever
     * flag they had. A null or empty batch still triggers the re-evaluation and the redraw.
     */
    public void addOrders(List<OrderList> orderList) {
        if (!CollectionUtils.isEmpty(orderList)) {
            orders.addAll(orderList);
        }
        for (OrderList list : orders) {
            if (list.getOrderStatus() == 1) {
                long cts = System.currentTimeMillis();
                long ct = TimeUtils.parseToMillis(list.getCreateTime());

                // Elapsed seconds since creation, truncated by integer division. An order created
                // 900.8 s ago gives 900, which is not over the limit, while 901.2 s gives 901 and
                // times out.
                long subs = cts - ct;
                long waitTime = subs / 1000;
                // unpaid orders time out after 900 seconds
                if (waitTime > 900) {
                    list.setIsTimeOut(true);
                } else {
                    list.setIsTimeOut(false);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void clearOrders() {
        orders.clear();

        notifyDataSetChanged();
    }

    /**
     * Casts the list element to GrabAttrs; an out-of-range group or child index throws from the
     * list lookup.
     */
    public GrabAttrs getChildAttrs(int groupPosition, int childPosition) {
        return (GrabAttrs) orders.get(groupPosition).getGrabAttrs().get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildAttrs(groupPosition, childPosition);
    }


    /**
     * Ids are child positions and hasStableIds returns false, so an id only identifies a row
     * within the current contents.
     */
    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // These are final so the click handlers created below act on the order and item of this
        // bind.
        final GrabAttrs attrs = getChildAttrs(groupPosition, childPosition);
        final OrderList order = getOrder(groupPosition);
        OrderChildHolder holder;
        // Views are looked up once and cached in the tag. Anything set only in this branch, such
        // as the first button labels, is set once per inflated view and not on rebinds.
        if (convertView == null) {
            holder = new OrderChildHolder();
            convertView = inflater.inflate(R.layout.item_order_child, null);
            holder.productLayout = (RelativeLayout) convertView.findViewById(R.id.item_order_product_layout);
            holder.productImage = (ProductImageView) convertView.findViewById(R.id.item_order_child_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_order_child_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_order_child_price);
            holder.skuView = (TextView) convertView.findViewById(R.id.item_order_child_sku);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.item_order_child_layout);
            holder.statusView = convertView.findViewById(R.id.item_order_child_status_view);
            holder.statusText = (TextView) convertView.findViewById(R.id.item_order_child_status);
            holder.expressView = (TextView) convertView.findViewById(R.id.item_order_child_express);
            holder.remarkView = (TextView) convertView.findViewById(R.id.item_order_child_remark);

            holder.groupPackageText = (TextView) convertView.findViewById(R.id.item_group_package_tv);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.item_group_package_cancle);
            holder.submitButton = (TextView) convertView.findViewById(R.id.item_group_package_submit);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_group_package_time);
            holder.lineView = convertView.findViewById(R.id.item_group_line);

            holder.cancelButton.setText(R.string.sixcity_order_btn_cancle);
            holder.submitButton.setText(R.string.sixcity_order_btn_pay);
            holder.prePackageLayout = (LinearLayout) convertView.findViewById(R.id.item_group_package_pre);
            holder.groupButtonLayout = (RelativeLayout) convertView.findViewById(R.id.item_order_group_btn);

            convertView.findViewById(R.id.item_order_child_status_layout).setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (OrderChildHolder) convertView.getTag();
        }

        // A final copy of the holder, so the listeners read the button labels at click time rather
        // than at bind time.
        final OrderChildHolder captured = holder;
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {

                    // The label decides the action: the cancel label calls onCancelClick, and any
                    // other label (the delete label set for timed-out orders) calls onDeleteClick.
                    if (captured.cancelButton.getText().toString().equals(context.getString(R.string.sixcity_order_btn_cancle))) {
                        actionListener.onCancelClick(order);
                    } else {
                        actionListener.onDeleteClick(order);
                    }
                }
            }
        });
        holder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rebuy label is only set for a timed-out unpaid order, so this branch offers
                // rebuy instead of payment.
                if (context.getString(R.string.sixcity_order_btn_rebuy).equals(captured.submitButton.getText())) {
                    if (actionListener != null && order != null) {
                        actionListener.onRebuyClick(order);
                    }
                    return;
                }

                // A replenishment payment (status 2 with a Replenishment attached) goes straight
                // to onPayClick with no timeout check.
                if (order.getReplenishmentStatus() == 2 && order.getReplenishment() != null) {
                    if (actionListener != null) {
                        actionListener.onPayClick(order);
                    }
                } else {
                    // Otherwise the 900-second limit is checked again at click time, because the
                    // list may have been drawn before the order expired. An expired order is
                    // flagged and the list is redrawn, which swaps the footer to delete and rebuy,
                    // and no payment callback is made.
                    long cts = System.currentTimeMillis();
                    long ct = TimeUtils.parseToMillis(order.getCreateTime());
                    long subs = cts - ct;
                    long waitTime = subs / 1000;

                    if (waitTime > 900) {
                        order.setIsTimeOut(true);
                        notifyDataSetChanged();
                    } else if (actionListener != null) {
                        actionListener.onPayClick(order);
                    }
                }
            }
        });

        // Tapping the row body reports the whole order, not the tapped item.
        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null && actionListener != null) {
                    actionListener.onOrderClick(order);
                }
            }
        });

        // The handler is attached on each bind, but the link is only made visible for item status
        // 16.
        holder.expressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attrs != null && actionListener != null) {
                    actionListener.onExpressClick(attrs);
                }
            }
        });

        if (attrs != null && clickListener != null) {
            holder.productLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onProductClick(attrs);
                }
            });
        }

        // Hidden by default and shown again only for status 16 below, so a recycled row does not
        // keep a link from its previous item.
        holder.expressView.setVisibility(View.GONE);
        // Shown on every bind; only a status code not listed below hides it.
        convertView.findViewById(R.id.item_order_child_status_layout).setVisibility(View.VISIBLE);

        // A timed-out order shows every item as closed in grey, whatever the item's own status
        // code.
        if (order.isTimeOut()) {
            holder.statusText.setText(R.string.sixcity_order_ProductClose);
            holder.statusView.setBackgroundColor(Color.parseColor("#aaaaaa"));
        } else {
            // Item status codes map to a label and a strip colour. Most listed codes use the red
            // shade, 200 uses dark grey and 250 light grey. Only 16 also reveals the express link.
            switch (attrs.getProductStauts()) {
                case 1:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_ProductPending);
                    break;
                case 2:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_ProductWaitingBuy);
                    break;
                case 4:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_ProductProcessing);
                    break;
                case 8:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_ProductWaitingSend);
                    break;
                case 16:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_ProductSend);
                    holder.expressView.setVisibility(View.VISIBLE);
                    break;
                case 32:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_ProductWarehouse);
                    break;
                case 64:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_ProductShipping);
                    break;
                case 200:
                    holder.statusView.setBackgroundColor(Color.parseColor("#555555"));
                    holder.statusText.setText(R.string.sixcity_order_ProductComplete);
                    break;
                case 201:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_DirectMailInTransit);
                    break;
                case 250:
                    holder.statusView.setBackgroundColor(Color.parseColor("#aaaaaa"));
                    holder.statusText.setText(R.string.sixcity_order_ProductCancelled);
                    break;
                case 202:
                    holder.statusView.setBackgroundColor(Color.parseColor("#ff4D6B"));
                    holder.statusText.setText(R.string.sixcity_order_DirectMailIsTheReceipt);
                    break;
                default:
                    convertView.findViewById(R.id.item_order_child_status_layout).setVisibility(View.GONE);
                    break;
            }
        }

        // The image is shown only for items with a store name; otherwise the image view is hidden
        // and no load is started. Glide shows the default image while loading and on error.
        if (TextUtils.isEmpty(attrs.getStoreName())) {
            holder.productImage.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(attrs.getCover()).
                    placeholder(ImageDefaults.defaultImage).error(ImageDefaults.defaultImage).into(holder.productImage.getImg());
            holder.productImage.setVisibility(View.VISIBLE);
        }
        // The price passes through NumberUtils.formatTwoDecimals into the currency string, then "
        // x " and the quantity are appended.
        holder.priceView.setText(context.getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(attrs.getPrice())) + " x "
                + attrs.getQuantity());
        // Items without a name fall back to their URL.
        String name = attrs.getName();
        if (TextUtils.isEmpty(name)) {
            name = attrs.getUrl();
        }
        holder.nameView.setText(name);
        holder.skuView.setText(attrs.getSku());

        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null) {
                    if (actionListener != null) {
                        actionListener.onOrderClick(order);
                    }
                }
            }
        });

        // In note mode the note is wrapped in curly quotes; otherwise the remark line is hidden
        // even when a note exists.
        final String note = attrs.getNote();
        if (noteEnabled && !TextUtils.isEmpty(note)) {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText("“" + note + "”");
        } else {
            holder.remarkView.setVisibility(View.GONE);
        }

        // The countdown line is hidden by default and only shown again for unpaid orders in the
        // footer below.
        holder.timeView.setVisibility(View.GONE);
        // The footer is drawn only under the last child of a group and only when notes are
        // disabled. For other rows prePackageLayout is hidden, so a recycled row drops a previous
        // footer.
        if (childPosition == getChildrenCount(groupPosition) - 1 && !noteEnabled) {
            holder.prePackageLayout.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.groupPackageText.setVisibility(View.VISIBLE);
            if (order != null) {
                Replenishment replenishment = order.getReplenishment();
                // A pending replenishment takes priority over the order status: only the submit
                // button is shown, with the replenishment label, and the text reads the reason
                // plus the amount in currency.
                if (order.getReplenishmentStatus() == 2 && replenishment != null) {
                    holder.groupButtonLayout.setVisibility(View.VISIBLE);
                    holder.submitButton.setText(R.string.sixcity_order_replenishment);
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.groupPackageText.setText(replenishment.getReason() + " + " + context.getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(replenishment.getMoney())));
                } else {
                    holder.groupButtonLayout.setVisibility(View.GONE);
                    // Without a replenishment, the buttons stay hidden unless the order status is
                    // 1.
                    switch (order.getOrderStatus()) {
                        case 1:
                            holder.groupPackageText.setText(context.getString(R.string.sixcity_order_total_pay, NumberUtils.formatTwoDecimals(order.getPayableTotalAmount())));
                            holder.groupButtonLayout.setVisibility(View.VISIBLE);
                            holder.cancelButton.setVisibility(View.VISIBLE);
                            holder.timeView.setVisibility(View.VISIBLE);
                            // Both labels are set in each branch because a recycled view keeps the
                            // labels of its previous order, and the click handlers above branch on
                            // these labels.
                            if (order.isTimeOut()) {
                                holder.cancelButton.setText(R.string.sixcity_order_cancled_delete);
                                holder.submitButton.setText(R.string.sixcity_order_btn_rebuy);
                                holder.timeView.setText(R.string.sixcity_order_time_out);
                            } else {
                                holder.cancelButton.setText(R.string.sixcity_order_btn_cancle);
                                holder.submitButton.setText(R.string.sixcity_order_btn_pay);
                                holder.timeView.setText(R.string.sixcity_order_time_out_tip);
                            }
                            break;
                        case 2:
                            holder.groupPackageText.setText(R.string.sixcity_order_OrderWaitingBuy);
                            break;
                        case 250:
                            // The cancel reason name is resolved by the order itself using the
                            // context.
                            holder.groupPackageText.setText(context.getString(R.string.sixcity_OrderCancelled, order.getOrderCancelReasonName(context)));
                            break;
                        // Any other status shows neither footer text nor divider, leaving only the
                        // empty footer area.
                        default:
                            holder.groupPackageText.setVisibility(View.GONE);
                            holder.lineView.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        } else {
            holder.prePackageLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The size of the order's GrabAttrs list; getChildView compares against it to find the last
     * child.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return orders.get(groupPosition).getGrabAttrs().size();
    }


    public OrderList getOrder(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getOrder(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return orders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The group header shows the order number through a format string, plus the order title.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        OrderList order = getOrder(groupPosition);
        TextViewPair holder;

        if (convertView == null) {
            holder = new TextViewPair();
            convertView = inflater.inflate(R.layout.item_order_group, null);
            holder.first = (TextView) convertView.findViewById(R.id.item_order_group_id);
            holder.second = (TextView) convertView.findViewById(R.id.item_order_group_name);
            convertView.setTag(holder);
        } else {
            holder = (TextViewPair) convertView.getTag();
        }

        holder.first.setText(context.getString(R.string.sixcity_order_id_str, order.getOrderNo()));
        holder.second.setText(order.getTitle());

        return convertView;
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
