/*
 * Expandable-list adapter where each group is a ShopingCart and each child is one of its GrabAttrs
 * items. Group rows show a freight line chosen from the cart's rule. Child rows show a price
 * converted with a rate, found first by the item URL's domain and then by its country id; setRates
 * supplies these rates. Child actions go to the CartActionListener, and delete and retry record
 * selectedGroup and selectedChild so removeCurrentAttr can later remove that item. The SwipeHelper
 * callbacks track which row's buttons are swiped open. setRates must run before rows bind, since
 * both view methods read the rate maps directly.
 */
package unnamed;

import com.selratec.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.Rate;
import com.lanlelio.android.sixcity.model.Rule;
import com.lanlelio.android.sixcity.model.ShopingCart;
import com.lanlelio.android.sixcity.model.WebSiteRate;
import com.lanlelio.android.sixcity.widget.ProductImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingCartAdapter extends BaseExpandableListAdapter implements SwipeHelper.SwipeListener {

    private Context context;
    private CartActionListener listener;
    private LayoutInflater inflater;
    private PullToRefreshExpandableListView listView;
    /**
     * openSwipe is the helper whose row is currently open; pendingSwipe is the last helper that
     * reported onSwipeReady.
     */
    private SwipeHelper openSwipe, pendingSwipe;
    private List<ShopingCart> cartItems;
    private Map<String, WebSiteRate> rateByUrl;
    private Map<Integer, Rate> rateByCountry;
    /**
     * Group and child position recorded by the last delete or retry click, consumed by
     * removeCurrentAttr.
     */
    private int selectedChild;
    private int selectedGroup;

    public ShoppingCartAdapter(Context context, PullToRefreshExpandableListView listView,
                               CartActionListener listener) {
        this.context = context;
        this.pendingSwipe = null;
        this.inflater = LayoutInflater.from(this.context);
        this.cartItems = new ArrayList<>();
        this.listView = listView;
        this.listener = listener;
    }

    public void setRates(Map<Integer, Rate> rateByCountry, Map<String, WebSiteRate> rateByUrl) {
        this.rateByCountry = rateByCountry;
        this.rateByUrl = rateByUrl;
        // Both maps are stored regardless, but the list redraws only when carts and both maps are
        // non-empty.
        if (!CollectionUtils.isEmpty(this.cartItems)
                && !CollectionUtils.isEmpty(this.rateByCountry)
                && !CollectionUtils.isEmpty(this.rateByUrl)) {
            notifyDataSetChanged();
        }
    }


    public void clearCarts() {
        cartItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the item at the positions recorded by the last delete or retry click. If its cart
     * becomes empty, the whole cart is removed and later groups shift up. For example, deleting
     * child 0 of a one-item group 1 makes old group 2 the new group 1. The item is removed from
     * the cart's own list, not from a copy.
     */
    public void removeCurrentAttr() {
        ShopingCart cart = cartItems.get(selectedGroup);
        List<GrabAttrs> grabAttrsList = cart.getGrabAttrs();
        grabAttrsList.remove(selectedChild);
        if (CollectionUtils.isEmpty(grabAttrsList)) {
            cartItems.remove(selectedGroup);
        }
        setCarts(cartItems);
    }

    /**
     * Copies into a fresh list, so later adds or removes on the caller's list do not change the
     * groups; null or empty gives no groups.
     */
    public void setCarts(List<ShopingCart> carts) {
        cartItems = new ArrayList<>();
        if (!CollectionUtils.isEmpty(carts)) {
            cartItems.addAll(carts);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it show after the next
     * notifyDataSetChanged.
     */
    public List<ShopingCart> getCarts() {
        return cartItems;
    }

    @Override
    public int getGroupCount() {
        return cartItems.size();
    }

    public ShopingCart getCart(int groupPosition) {
        return cartItems.get(groupPosition);
    }

    /**
     * A childPosition past the end yields null, and getChildView then leaves the row unbound.
     */
    public GrabAttrs getAttr(int groupPosition, int childPosition) {
        List<GrabAttrs> grabAttrses = getCart(groupPosition).getGrabAttrs();
        GrabAttrs attr = null;
        if (grabAttrses.size() > childPosition) {
            attr = grabAttrses.get(childPosition);
        }
        return attr;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cartItems.get(groupPosition).getGrabAttrs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCart(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getAttr(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so ids shift whenever a group is
        // removed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final CartGroupHolder holder;
        final ShopingCart cart = cartItems.get(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shoppingcart_home_group, parent, false);
            holder = new CartGroupHolder();

            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.layoutItem);
            holder.shopNameView = (TextView) convertView.findViewById(R.id.shoppingcat_shopname);
            holder.groupMoneyView = (TextView) convertView.findViewById(R.id.shoppingcart_group_money);
            holder.selectAllCheckBox = (CheckBox) convertView.findViewById(R.id.shoppingcat_all_ischeck);
            holder.freightView = (TextView) convertView.findViewById(R.id.shopcart_group_freight_tv);
            holder.groupDivider = convertView.findViewById(R.id.shoppingcart_group_line2);
            // With no listener the cart is display-only, so the group check box is hidden.
            if (listener == null) {
                holder.selectAllCheckBox.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (CartGroupHolder) convertView.getTag();
        }

        // Rebound on every bind so a recycled row reports the cart now at this position.
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCartSelected(cart);
                }
            }
        });

        holder.shopNameView.setText(cart.getTitle());

        holder.freightView.setVisibility(View.GONE);
        holder.groupDivider.setVisibility(View.GONE);

        // Reads the first item's country id, so each cart must hold at least one item;
        // removeCurrentAttr drops carts that become empty.
        int countryId = cart.getGrabAttrs().get(0).getCountryId();

        Rule rule;
        boolean isItemChecked = false;
        // Stops at the first checked item. isItemChecked ends true if any item is checked,
        // otherwise it keeps the last item's false.
        for (GrabAttrs grabAttrs : cart.getGrabAttrs()) {
            isItemChecked = grabAttrs.isCheck();
            if (isItemChecked) {
                break;
            }
        }

        // Shows the free-carriage text when there is no freight or no checked item. Otherwise
        // freight shows formatted to two decimals, but only if the first item's country has a
        // rate.
        if (cart.getFreight() <= 0 || !isItemChecked) {
            holder.groupMoneyView.setText(R.string.sixcity_Carriage_Free);
        } else {
            if (rateByCountry.containsKey(countryId)) {
                holder.groupMoneyView.setText(context.getString(
                        R.string.sixcity_cart_freight,
                        NumberUtils.formatTwoDecimals(cart.getFreight())));
            }
            rule = cart.getRule();
            // A missing rule becomes type 200 with no currency, which matches no case, so the
            // freight line stays hidden.
            int expensesType = rule == null ? 200 : rule.getExpensesType();
            String currCode = rule == null ? "" : rule.getCurrencyCode();
            // Type 4 shows a single fee and type 2 shows a limit plus a fee. For USD the currency
            // label is passed before each amount; for any other code it is passed after.
            switch (expensesType) {
                case 4:
                    holder.freightView.setVisibility(View.VISIBLE);
                    holder.groupDivider.setVisibility(View.VISIBLE);
                    if (currCode.equals("USD")) {
                        String usd = context.getString(R.string.sixcity_US);
                        holder.freightView.setText(context.getString(R.string.sixcity_shoppingcart_freight,usd, rule.getExpensesPriceStr()));
                    } else {
                        String jp = context.getString(R.string.sixcity_JP);

                        holder.freightView.setText(context.getString(R.string.sixcity_shoppingcart_freight, rule.getExpensesPriceStr(), jp));
                    }
                    break;

                case 2:
                    holder.freightView.setVisibility(View.VISIBLE);
                    holder.groupDivider.setVisibility(View.VISIBLE);
                    if (currCode.equals("USD")) {
                        String usd = context.getString(R.string.sixcity_US);
                        holder.freightView.setText(
                                context.getString(R.string.sixcity_shoppingcart_freight_limit,
                                        usd,
                                        rule.getLimitPriceStr(),
                                        usd,
                                        rule.getExpensesPriceStr()));

                    } else {
                        String jp = context.getString(R.string.sixcity_JP);
                        holder.freightView.setText(
                                context.getString(R.string.sixcity_shoppingcart_freight_limit,
                                        rule.getLimitPriceStr(),
                                        jp,
                                        rule.getExpensesPriceStr(),
                                        jp));
                    }
                    break;
            }
        }


        // A disabled cart shows the disabled icon, is unchecked, and its header stops taking
        // clicks.
        if (cart.isDisable()) {
            holder.selectAllCheckBox.setButtonDrawable(R.drawable.radio_disable);
            holder.selectAllCheckBox.setChecked(false);
            holder.groupLayout.setClickable(false);
        } else {
            holder.selectAllCheckBox.setButtonDrawable(R.drawable.selector_icon_cartcheck);
            holder.selectAllCheckBox.setChecked(cart.isCheck());
            holder.groupLayout.setClickable(true);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        final CartChildHolder holder;
        // attr can be null for an out-of-range child; then the recycled view is returned
        // unchanged.
        final GrabAttrs attr = getAttr(groupPosition, childPosition);
        View view;
        if (convertView == null) {
            holder = new CartChildHolder();
            view =
                    inflater.inflate(R.layout.item_shoppingcart_home_child, parent, false);
            holder.checkBox =
                    (CheckBox) view.findViewById(R.id.shoppingcat_home_checkbox);
            holder.titleView =
                    (TextView) view.findViewById(R.id.shoppingcat_item_title);
            holder.priceCountView =
                    (TextView) view.findViewById(R.id.shoppingcat_item_price_count);
            holder.skuView =
                    (TextView) view.findViewById(R.id.shoppingcat_item_sku);
            holder.imageView =
                    (ProductImageView) view.findViewById(R.id.shoppingcat_home_img);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.shoppingcat_home_layout);
            holder.buttonLayout = (LinearLayout) view.findViewById(R.id.item_btn_layout);
            holder.updateButton = (TextView) view.findViewById(R.id.item_updata);
            holder.deleteButton = (TextView) view.findViewById(R.id.item_delete);
            holder.detailButton = (TextView) view.findViewById(R.id.item_detail);

            holder.limitView = (TextView) view.findViewById(R.id.item_cart_child_limit);
            holder.limitLayout = (LinearLayout) view.findViewById(R.id.item_cart_child_limit_layout);
            holder.outtimeLayout = (RelativeLayout) view.findViewById(R.id.item_cart_child_outtime_layout);
            holder.outtimeButton = (TextView) view.findViewById(R.id.item_cart_child_btn_outtime);
            holder.loadingIcon = (ImageView) view.findViewById(R.id.item_cart_child_outtime_loading);
            holder.loadingLayout = (RelativeLayout) view.findViewById(R.id.item_cart_child_outtime_loading_layout);

            view.setTag(holder);

        } else {
            holder = (CartChildHolder) convertView.getTag();
            view = convertView;
        }

        if (attr != null) {
            if (listener != null) {
                // A fresh SwipeHelper is made on each bind over this row's item and button layouts
                // and the inner list view.
                holder.swipeHelper = new SwipeHelper(holder.itemLayout, holder.buttonLayout, listView.getRefreshableView());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            final ShopingCart cart = getCart(groupPosition);
            if (listener != null) {
                holder.swipeHelper.setSwipeListener(this);

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles an item only when its cart is enough and the item is not
                        // out of time.
                        if (listener != null && cart.isEnough() && !attr.isOutTime()) {
                            listener.onAttrChecked(cart, attr);
                        }
                    }
                });

                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemDetail(attr);
                        }
                    }
                });

                final CartChildHolder tempHolder = holder;
                holder.updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tempHolder.swipeHelper.close();
                        if (listener != null) {
                            listener.onItemUpdate(attr);
                        }
                    }
                });

                final CartChildHolder deleteHolder = holder;
                deleteHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteHolder.swipeHelper.close();
                        if (listener != null) {
                            // Records this row's positions so a later removeCurrentAttr removes
                            // this item.
                            selectedGroup = groupPosition;
                            selectedChild = childPosition;
                            listener.onItemDelete(attr);
                        }
                    }
                });

                // Retry starts the spinner and records the positions. It also sets the Reput
                // state, which makes later binds keep loadingLayout visible.
                holder.outtimeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            Animation animation = AnimationUtils.loadAnimation(context,
                                    R.anim.sixcity_progressbar);
                            deleteHolder.loadingIcon.setAnimation(animation);
                            deleteHolder.loadingLayout.setVisibility(View.VISIBLE);
                            // Reput keeps the loading overlay visible
                            attr.setState(GrabAttrs.GrabAttrs_State.Reput);
                            selectedGroup = groupPosition;
                            selectedChild = childPosition;
                            listener.onItemRetry(attr);
                        }
                    }
                });
            }

            // 编码
            holder.skuView.setText(StringUtils.normalize(attr.getSku()));

            String title = attr.getName();
            if (TextUtils.isEmpty(title)) {
                title = attr.getUrl();
            }
            holder.titleView.setText(StringUtils.normalize(title));

            NumberUtils.formatTwoDecimals(attr.getOriginalPrice());

            String priceStr;
            // A rate keyed by the URL's domain takes priority over the country rate. With neither,
            // the price shows as "0" and the item is flagged as having no price.
            String urlHost = StringUtils.extractDomain(attr.getUrl());
            attr.setHasPrice(true);
            if (rateByUrl.containsKey(urlHost)) {
                WebSiteRate webSiteRate = rateByUrl.get(urlHost);
                priceStr = NumberUtils.multiplyToFixedString(attr.getOriginalPrice(), webSiteRate.getRate());
            } else if (rateByCountry.containsKey(attr.getCountryId())) {

                Rate rate = rateByCountry.get(attr.getCountryId());
                priceStr = NumberUtils.multiplyToFixedString(attr.getOriginalPrice(), rate.getRate());
            } else {
                priceStr = String.valueOf(0);
                // This flag is written to the model; a later bind with a rate sets it back to true.
                attr.setHasPrice(false);
            }

            holder.priceCountView.setText(
                    context.getString(R.string.sixcity_item_priceAndamount,
                            priceStr, attr.getQuantity()));

            // The product image appears only when the item has a store name.
            if (TextUtils.isEmpty(attr.getStoreName())) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                // 图片
                holder.imageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(attr.getCover()).placeholder(ImageDefaults.defaultImage)
                        .error(ImageDefaults.defaultImage)
                        .into(holder.imageView.getImg());
            }

            // The minimum-order notice needs the cart's rule, and shows its currency sign followed
            // by the minimum formatted to two decimals.
            if (!cart.isEnough() && cart.isDisable()) {
                holder.limitLayout.setVisibility(View.VISIBLE);
                String minimumOrderPriceText = cart.getRule().getCurrencySign() + NumberUtils.formatTwoDecimals(
                        cart.getRule().getMinimumOrderPrice());
                holder.limitView.setText(
                        context.getString(R.string.sixcity_cart_amzon_limit, minimumOrderPriceText));
            } else {
                holder.limitLayout.setVisibility(View.GONE);
            }

            // A missing price replaces any limit notice with the price-error text and marks the
            // item uncheckable.
            if (!attr.isHasPrice()) {
                holder.checkBox.setButtonDrawable(R.drawable.radio_disable);
                holder.limitLayout.setVisibility(View.VISIBLE);
                holder.limitView.setText(
                        context.getString(R.string.sixcity_item_price_error));
                attr.setIsCannotCheck(true);
            } else {
                if (attr.isDisable()) {
                    holder.checkBox.setButtonDrawable(R.drawable.radio_disable);
                    attr.setIsCannotCheck(true);
                } else {
                    holder.checkBox.setButtonDrawable(R.drawable.selector_icon_cartcheck);
                    holder.checkBox.setChecked(attr.isCheck());
                }
            }

            // Both overlays follow model state, so a recycled row drops overlays that belonged to
            // another item.
            holder.outtimeLayout.setVisibility(attr.isOutTime() ? View.VISIBLE : View.GONE);
            holder.loadingLayout.setVisibility(attr.getState() == GrabAttrs.GrabAttrs_State.Reput ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void onSwipeReady(SwipeHelper helper) {
        // Remembers the most recent helper that became ready to swipe.
        if (helper != null) {
            pendingSwipe = helper;
        }
    }

    @Override
    public boolean onSwipeOpen(SwipeHelper helper) {
        // Returns true, leaving openSwipe unchanged, when a different row is already open.
        // Otherwise it records this helper as open and closes the pending helper if that belongs
        // to another row.
        if (helper != null && openSwipe != null && !helper.equals(openSwipe)) {
            return true;
        }
        openSwipe = helper;
        if (helper != null && !helper.equals(pendingSwipe) && pendingSwipe != null) {
            pendingSwipe.close();
        }
        return false;
    }

    @Override
    public void onSwipeClosed() {
        // Clears the open row so the next onSwipeOpen is accepted.
        openSwipe = null;
    }

    class CartChildHolder {
        CheckBox checkBox;
        TextView titleView;
        TextView priceCountView;
        TextView skuView;
        TextView limitView;
        ProductImageView imageView;
        RelativeLayout itemLayout;
        RelativeLayout outtimeLayout;
        RelativeLayout loadingLayout;
        SwipeHelper swipeHelper;
        LinearLayout buttonLayout;
        LinearLayout limitLayout;
        TextView updateButton;
        TextView deleteButton;
        TextView detailButton;
        TextView outtimeButton;
        ImageView loadingIcon;
    }

    class CartGroupHolder {
        TextView shopNameView;
        TextView groupMoneyView;
        TextView freightView;
        CheckBox selectAllCheckBox;
        LinearLayout groupLayout;
        View groupDivider;

    }

    /**
     * Callbacks for cart and item actions. The adapter hides check boxes and skips swipe wiring
     * when this listener is null.
     */
    public interface CartActionListener {
        void onCartSelected(ShopingCart cart);

        void onAttrChecked(ShopingCart cart, GrabAttrs attr);

        void onItemUpdate(GrabAttrs attr);

        void onItemDelete(GrabAttrs attr);

        void onItemDetail(GrabAttrs attr);

        void onItemRetry(GrabAttrs attr);
    }
}
