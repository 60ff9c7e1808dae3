/*
 * Robolectric tests for My Orders and its order and ship pages, the problem-order mode, order
 * detail, pay, cancel, delete, rebuy, pay-difference and express tracking screens, run against the
 * test server's JSON store. myOrders() opens the screen at a page index for user 1, orders() waits
 * until the order page holds a given number of orders, and find() returns a visible view from the
 * rows under one order's header. Tests edit the "orders", "products", "ships" and "cart" lists,
 * sometimes while a screen is already open, then check views, toasts, dialogs, started intents and
 * the store. failingItems() and setItems() build orders whose rebuy fails part-way.
 */
package com.lanlelio.android.sixcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlelio.android.sixcity.model.ExpressData;
import com.lanlelio.android.sixcity.model.ExpressModel;
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.ui.ShoppingCart.ShoppingCartActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.SubmitOrderActivity;
import com.lanlelio.android.sixcity.ui.order.ExpressActivity;
import com.lanlelio.android.sixcity.ui.order.MyOrderActivity;
import com.lanlelio.android.sixcity.ui.order.OrderDetailActivity;
import com.lanlelio.android.sixcity.ui.order.OrderExpressActivity;
import com.lanlelio.android.sixcity.ui.order.ReplenishmentActivity;
import com.lanlelio.android.sixcity.widget.EmptyPullToRefreshExpandableListView;
import com.selratec.app.R;
import com.selratec.app.ServerTest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.OrderListAdapter;

public class OrderJobsTest extends ServerTest {

    private MyOrderActivity myOrders(int index) {
        // INDEX chooses the page that is selected first; index 2 is the in-transit page.
        Intent i = new Intent().putExtra("INDEX", index).putExtra("USER_ID", 1L);
        return Robolectric.buildActivity(MyOrderActivity.class, i).setup().get();
    }

    private EmptyPullToRefreshExpandableListView list(MyOrderActivity a, String fragment) {
        // Each page is a fragment found by its tag, and its list is the pull-to-refresh wrapper
        // with this id.
        return a.getSupportFragmentManager().findFragmentByTag(fragment).getView().findViewById(R.id.ptrListview);
    }

    /** Waits for the order list to hold n orders. */
    private ExpandableListView orders(MyOrderActivity a, int n) {
        ExpandableListView ev = list(a, "OrderFragment").getRefreshableView();
        // Waits for the adapter to exist and to hold exactly n orders, so a count that changes
        // after a reload or a next page is waited for.
        await(() -> ev.getExpandableListAdapter() != null && ev.getExpandableListAdapter().getGroupCount() == n);
        return ev;
    }

    /** Lays the list out tall and returns the shown view with this id in the rows of the order with this number. */
    private View find(ExpandableListView ev, String orderNo, int id) {
        // Without measure and layout the list has no children; a 20000-pixel height lays out every
        // order and item row at once.
        ev.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        ev.layout(0, 0, 480, 20000);
        String group = "";
        for (int i = 0; i < ev.getChildCount(); i++) {
            View row = ev.getChildAt(i), v = row.findViewById(id);
            TextView g = row.findViewById(R.id.item_order_group_id);
            // A row with a group-id text is an order header: it sets the current order, and the
            // rows after it belong to that order until the next header.
            if (g != null) group = g.getText().toString();
            else if (group.endsWith(orderNo) && v != null && shown(v, row)) return v;
        }
        return null;
    }

    private static boolean shown(View v, View row) {
        // Walks from the view up through its parents to the row and fails on the first one that is
        // not VISIBLE, so a view inside a hidden layout counts as not shown.
        for (; v != row; v = (View) v.getParent()) if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    private String text(View v) {
        // A missing view gives null, so assertEquals reports a mismatch instead of throwing.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private JsonObject order(long id) {
        // Returns the stored element itself, so edits on it change the order the server answers
        // with; null once the order has been deleted.
        for (JsonElement e : server.store().list("orders")) if (e.getAsJsonObject().get("Id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the most recent alert dialog, which is the confirm dialog
        // the cancel and delete actions show.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns a sunscreen whose crawl reports failure with no price (its own URL, as crawl answers stay cached between
     * tests), the boots of order 2 and the jacket of order 1 with its SKU id lost.
     */
    private JsonObject[] failingItems() {
        String url = "https://www.amazon.co.jp/dp/B0SIXCITY9";
        // Copies only the first product whose URL ends with this id, and gives the copy the new
        // URL and price 0, so crawling that URL fails.
        for (JsonElement e : server.store().list("products")) if (e.getAsJsonObject().get("Url").getAsString().endsWith("B0SIXCITY3")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("Url", url);
            p.addProperty("Price", 0);
            server.store().list("products").add(p);
            break;
        }
        JsonObject sunscreen = order(3).getAsJsonArray("GrabAttrs").get(0).getAsJsonObject().deepCopy();
        sunscreen.addProperty("Url", url);
        JsonObject jacket = order(1).getAsJsonArray("GrabAttrs").get(0).getAsJsonObject().deepCopy();
        jacket.remove("SkuId");
        // The boots are order 2's own item object rather than a copy, so setItems can share that
        // object between orders.
        return new JsonObject[]{sunscreen, order(2).getAsJsonArray("GrabAttrs").get(0).getAsJsonObject(), jacket};
    }

    private void setItems(long orderId, JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject e : items) a.add(e);
        // Replaces the order's whole item array, so only the given items are rebought.
        order(orderId).add("GrabAttrs", a);
    }

    private void awaitRebuyFailed() {
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("重新购买失败", ShadowToast.getTextOfLatestToast());
        // Resetting clears the toast, so the next wait sees only a newly shown one.
        ShadowToast.reset();
    }

    private String cartUrl(int index) {
        return server.store().list("cart").get(index).getAsJsonObject().get("Url").getAsString();
    }

    /** Makes order 2 (unpaid) fresh, so it is payable and cancellable, not timed out. */
    private void freshOrder2() {
        order(2).addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    // ---- jobs ----

    @Test
    public void myOrdersOpensThePageIndexPicksAndShowsTheProblemBadge() {
        // The error badge appears once the problem count has loaded.
        MyOrderActivity a = myOrders(2);
        await(() -> a.findViewById(R.id.errorOrderCount).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.purchasingViewPager)).getCurrentItem());
        // Page 2 of the ViewPager matches the in-transit radio button.
        assertEquals(R.id.rb_transitOrder, ((RadioGroup) a.findViewById(R.id.myorderRg)).getCheckedRadioButtonId());
        a.findViewById(R.id.rb_purchasingOrder).performClick();
        // Clicking the purchasing radio button moves the pager back to page 0, which holds six
        // orders on its first load.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.purchasingViewPager)).getCurrentItem());
        orders(a, 6);
    }

    @Test
    public void problemEntryComesBackWhenALaterCountHasProblems() {
        order(3).addProperty("ReplenishmentStatus", 0);
        // With the replenishment status cleared on order 3 and on every ship, no problems are
        // counted, so the problem entry hides.
        for (JsonElement e : server.store().list("ships")) e.getAsJsonObject().addProperty("ReplenishmentStatus", 0);
        MyOrderActivity a = myOrders(0);
        await(() -> a.findViewById(R.id.layout_error).getVisibility() == View.GONE);
        order(3).addProperty("ReplenishmentStatus", 2);
        // This broadcast makes the screen count the problems again, and the entry comes back once
        // order 3 has one.
        a.sendBroadcast(new Intent("com.lanlelio.android.ui.MyOrder"));
        await(() -> a.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void orderListShowsItemsAndStatusesAndPagesToTheEnd() {
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        assertEquals("商品涨价 + ¥25.50", text(find(ev, "SC100003", R.id.item_group_package_tv)));
        assertEquals("重新购买", text(find(ev, "SC100002", R.id.item_group_package_submit)));
        assertEquals("已取消：超时未付款", text(find(ev, "SC100005", R.id.item_group_package_tv)));
        assertEquals("¥680.00 x 1", text(find(ev, "SC100002", R.id.item_order_child_price)));
        EmptyPullToRefreshExpandableListView ptr = list(a, "OrderFragment");
        // Mode BOTH allows pulling up for the next page while more orders remain.
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
        ((PullToRefreshBase.OnRefreshListener2) a.getSupportFragmentManager().findFragmentByTag("OrderFragment")).onPullUpToRefresh(ptr);
        orders(a, 7);
        assertEquals("去付款", text(find(ev, "SC100001", R.id.item_group_package_submit)));
        // After the last page loads, only pulling from the start stays allowed.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
    }

    private static int statusShown(View row) {
        return row.findViewById(R.id.item_order_child_status_layout).getVisibility();
    }

    @Test
    public void aReusedItemRowShowsTheStatusBarAgainInTheListAndTheDetail() {
        // Order 4 gets a second item whose code (3) names no status: its row hides the status bar.
        JsonObject odd = order(4).getAsJsonArray("GrabAttrs").get(0).getAsJsonObject().deepCopy();
        // A ProductStauts of 3 has no status text, so that item's row hides its status bar.
        odd.addProperty("ProductStauts", 3);
        order(4).getAsJsonArray("GrabAttrs").add(odd);
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        OrderListAdapter list = (OrderListAdapter) ev.getExpandableListAdapter();
        int g = 0;
        while (!"SC100004".equals(list.getOrder(g).getOrderNo())) g++;
        // Binds the odd item (child 1) into a new row, then binds the shipped item (child 0) into
        // the same row, to check that reusing a row turns the status bar back on.
        View row = list.getChildView(g, 1, true, null, ev);
        assertEquals(View.GONE, statusShown(row));
        row = list.getChildView(g, 0, false, row, ev);
        assertEquals(View.VISIBLE, statusShown(row));
        assertEquals("已发货", text(row.findViewById(R.id.item_order_child_status)));

        find(ev, "SC100004", R.id.item_order_child_layout).performClick();
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        ListView lv = d.findViewById(R.id.order_detailLv);
        // The detail list has a header, so the item adapter is unwrapped from the
        // HeaderViewListAdapter before rows are bound by position.
        ListAdapter items = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        row = items.getView(1, null, lv);
        assertEquals(View.GONE, statusShown(row));
        assertEquals(View.VISIBLE, statusShown(items.getView(0, row, lv)));
    }

    @Test
    public void cancelAsksThenCancelsAndTheListReloads() {
        freshOrder2();
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        find(ev, "SC100002", R.id.item_group_package_cancle).performClick();
        // The order is still unpaid (1) until the dialog is confirmed.
        assertEquals(1, order(2).get("OrderStatus").getAsInt());
        confirm();
        await(() -> "已取消：用户取消".equals(text(find(ev, "SC100002", R.id.item_group_package_tv))));
        // After the confirmation the order has status 250 in the store, the row shows the
        // user-cancelled text, and its cancel button is hidden.
        assertEquals(250, order(2).get("OrderStatus").getAsInt());
        assertNull(find(ev, "SC100002", R.id.item_group_package_cancle));
    }

    @Test
    public void payOpensSubmitOrderForThatOrderAndTheBillingAnswersUnpaid() {
        freshOrder2();
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        find(ev, "SC100002", R.id.item_group_package_submit).performClick();
        IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SubmitOrderActivity.class.getName(), pay.intent.getComponent().getClassName());
        // Paying opens SubmitOrderActivity for result 3002 with the order as ORDERLIST.
        assertEquals(3002, pay.requestCode);
        assertEquals("SC100002", ((OrderList) pay.intent.getSerializableExtra("ORDERLIST")).getOrderNo());
        SubmitOrderActivity s = Robolectric.buildActivity(SubmitOrderActivity.class, pay.intent).setup().get();
        await(() -> s.findViewById(R.id.pay_submit).isClickable());
        int payments = server.store().list("payments").size();
        ((TextView) s.findViewById(R.id.order_phone_edit)).setText("13800000000");
        s.findViewById(R.id.pay_submit).performClick();
        // The billing records one payment; draining the looper runs its unpaid answer, after which
        // the screen stays open.
        await(() -> server.store().list("payments").size() == payments + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(s.isFinishing());
    }

    @Test
    public void timedOutOrderDeletesAndRebuysIntoTheCart() {
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        int cart = server.store().list("cart").size();
        // Without freshOrder2 the order has timed out, so its submit button rebuys its items into
        // the cart and opens the cart.
        find(ev, "SC100002", R.id.item_group_package_submit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.store().list("cart").get(cart).getAsJsonObject().get("Url").getAsString().contains("ugg-classic-mini"));

        // On a timed-out order the cancel button deletes after confirmation.
        find(ev, "SC100002", R.id.item_group_package_cancle).performClick();
        confirm();
        // The list reload that follows the deletion is awaited through SC100001's rows appearing;
        // order 2 is then gone from the store and the list.
        await(() -> find(ev, "SC100001", R.id.item_order_child_name) != null);
        assertNull(order(2));
        assertNull(find(ev, "SC100002", R.id.item_order_child_name));
    }

    @Test
    public void rebuyAddsNoFailedItemAndEndsWithTheLastResultToComeBack() {
        JsonObject[] it = failingItems();
        // Order 2 now holds only the sunscreen, which fails; order 1 holds the jacket without a
        // SKU id, the boots and the sunscreen, and its old CreateTime makes it timed out.
        setItems(2, it[0]);
        setItems(1, it[2], it[1], it[0]);
        order(1).addProperty("CreateTime", "2020-01-01 00:00:00");
        int cart = server.store().list("cart").size();
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        ShadowToast.reset();
        find(ev, "SC100002", R.id.item_group_package_submit).performClick();
        awaitRebuyFailed();
        ((PullToRefreshBase.OnRefreshListener2) a.getSupportFragmentManager().findFragmentByTag("OrderFragment")).onPullUpToRefresh(list(a, "OrderFragment"));
        // Order 1 is on the second page, so the list is paged up to seven orders first.
        orders(a, 7);
        // The sunscreen's failure, now cached, answers first although it is the last item.
        find(ev, "SC100001", R.id.item_group_package_submit).performClick();
        awaitRebuyFailed();
        // Only the boots reach the cart, as exactly one new line; the failed jacket and sunscreen
        // are not added, and no cart screen opens.
        assertEquals(cart + 1, server.store().list("cart").size());
        assertTrue(cartUrl(cart).contains("ugg-classic-mini"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void expressTrackingShowsCompanyNumberAndThePage() {
        MyOrderActivity a = myOrders(0);
        find(orders(a, 6), "SC100004", R.id.item_order_child_express).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        OrderExpressActivity e = Robolectric.buildActivity(OrderExpressActivity.class, i).setup().get();
        // The tracking screen shows the company and number and loads the tracking page for that
        // number.
        assertEquals("快递公司：顺丰", text(e.findViewById(R.id.order_express_company)));
        assertEquals("快递单号：SF1234567890", text(e.findViewById(R.id.order_express_no)));
        assertEquals("http://m.kuaidi100.com/result.jsp?nu=SF1234567890",
                shadowOf((WebView) e.findViewById(R.id.order_express_web)).getLastLoadedUrl());
        e.findViewById(R.id.base_titlebar_btn_right).performClick();
        // The title button starts a consult screen whose message names the package.
        assertEquals("我想咨询包裹：PK1003", shadowOf(e).getNextStartedActivity().getStringExtra("message"));
    }

    @Test
    public void expressListAndPage() {
        ExpressData d1 = new ExpressData(), d2 = new ExpressData();
        d1.setContent("已签收");
        d2.setContent("运输中");
        d1.setCurrentTime("2026-11-28 09:12:00");
        d2.setCurrentTime("2026-11-26 18:00:00");
        ExpressModel m = new ExpressModel();
        m.setDatas(Arrays.asList(d1, d2));
        // TYPE 1 shows the given tracking entries in the list, in the order given.
        ExpressActivity e = Robolectric.buildActivity(ExpressActivity.class,
                new Intent().putExtra("TYPE", 1).putExtra("EXPRESS_MODEL", m)).setup().get();
        ListView l = e.findViewById(R.id.express_detail_list);
        assertEquals(View.VISIBLE, l.getVisibility());
        assertEquals("运输中", text(l.getAdapter().getView(1, null, l).findViewById(R.id.item_express_statusname)));
        ExpressActivity w = Robolectric.buildActivity(ExpressActivity.class,
                new Intent().putExtra("TYPE", 2).putExtra("EXPRESS_URL", "http://track.example/1")).setup().get();
        WebView web = w.findViewById(R.id.express_detail_web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://track.example/1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tapOpensTheDetailWhoseCancelReturnsOkAndTheListReloads() {
        freshOrder2();
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        find(ev, "SC100002", R.id.item_order_child_layout).performClick();
        IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        // Tapping an item row opens the detail for result 3001.
        assertEquals(3001, open.requestCode);
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, open.intent).setup().get();
        ListView lv = d.findViewById(R.id.order_detailLv);
        TextView id = lv.findViewById(R.id.order_detail_id);
        assertEquals("订单号：SC100002", text(id));
        assertEquals("物流公司：美东快线", text(lv.findViewById(R.id.order_detail_ship)));
        assertEquals("¥680.00", text(d.findViewById(R.id.order_detail_total)));
        d.findViewById(R.id.order_detail_btn_cancel).performClick();
        confirm();
        await(d::isFinishing);
        // The detail finishes with RESULT_OK after cancelling, and the order is stored as 250.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(250, order(2).get("OrderStatus").getAsInt());
        // The OK result is handed back by hand; the list then reloads and shows the cancelled
        // text.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, null);
        await(() -> "已取消：用户取消".equals(text(find(ev, "SC100002", R.id.item_group_package_tv))));

        // A cancelled order's detail deletes it from the icon.
        find(ev, "SC100005", R.id.item_order_child_layout).performClick();
        OrderDetailActivity c = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        // A cancelled order's detail offers delete, which removes the order from the store after
        // confirmation.
        c.findViewById(R.id.order_detail_delete).performClick();
        confirm();
        await(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertNull(order(5));
    }

    @Test
    public void detailRebuyAddsNoFailedItemAndEndsWithTheFailure() {
        JsonObject[] it = failingItems();
        int cart = server.store().list("cart").size();
        // A fresh detail screen each time: the first pass has only the failing sunscreen, the
        // second has the jacket without a SKU id, the boots and the sunscreen.
        for (int step = 0; step < 2; step++) {
            if (step == 0) setItems(2, it[0]);
            else setItems(2, it[2], it[1], it[0]);
            OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, new Intent()
                    .putExtra("ORDER_DETAIL", new Gson().fromJson(order(2), OrderList.class)).putExtra("USER_ID", 1L)).setup().get();
            ShadowToast.reset();
            d.findViewById(R.id.order_detail_btn_pay).performClick();
            awaitRebuyFailed();
            // Each rebuy ends with the failure toast and the loading dialog dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Across both passes, only the boots from the second pass reach the cart.
        assertEquals(cart + 1, server.store().list("cart").size());
        assertTrue(cartUrl(cart).contains("ugg-classic-mini"));
    }

    @Test
    public void payDifferenceAsksForThePaymentAndTheBillingAnswersUnpaid() {
        MyOrderActivity a = myOrders(0);
        find(orders(a, 6), "SC100003", R.id.item_group_package_submit).performClick();
        IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        // Paying the difference opens the pay-difference screen for result 3002.
        assertEquals(3002, open.requestCode);
        ReplenishmentActivity r = Robolectric.buildActivity(ReplenishmentActivity.class, open.intent).setup().get();
        assertEquals("补款原因：商品涨价，补款金额：¥25.50", text(r.findViewById(R.id.replenishment_reason)));
        await(() -> r.findViewById(R.id.pay_submit).isClickable());
        // The amount due is the difference of 25.50, not the order total.
        assertEquals("¥25.50", text(r.findViewById(R.id.pay_need_tv)));
        r.findViewById(R.id.base_titlebar_btn_right).performClick();
        assertEquals("我想咨询订单：SC100003", shadowOf(r).getNextStartedActivity().getStringExtra("message"));
        int payments = server.store().list("payments").size();
        r.findViewById(R.id.pay_submit).performClick();
        await(() -> server.store().list("payments").size() == payments + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded payment has the type "replenishment"; the unpaid answer leaves the screen
        // open.
        assertEquals("replenishment", server.store().list("payments").get(payments).getAsJsonObject().get("Type").getAsString());
        assertFalse(r.isFinishing());
    }

    // ---- rules ----

    @Test
    public void problemModeShowsOnlyProblemOrdersAndShipsUntilToggledBack() {
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        await(() -> a.findViewById(R.id.errorOrderCount).getVisibility() == View.VISIBLE);
        // Problem mode shows only order 3 and turns off pulling, so no page is loaded past the
        // problem list.
        a.findViewById(R.id.layout_error).performClick();
        orders(a, 1);
        assertNotNull(find(ev, "SC100003", R.id.item_order_child_name));
        assertEquals(PullToRefreshBase.Mode.DISABLED, list(a, "OrderFragment").getMode());
        a.findViewById(R.id.rb_transitOrder).performClick();
        ExpandableListView ships = list(a, "ShipFragment").getRefreshableView();
        // The ship page is filtered as well, down to one ship.
        await(() -> ships.getExpandableListAdapter() != null && ships.getExpandableListAdapter().getGroupCount() == 1);
        // Turning the mode off reloads both pages to their full six orders and five ships.
        a.findViewById(R.id.layout_error).performClick();
        orders(a, 6);
        await(() -> ships.getExpandableListAdapter().getGroupCount() == 5);

        // A page not yet shown while the mode was on opens in the normal mode after it is off.
        MyOrderActivity b = myOrders(2);
        ExpandableListView bShips = list(b, "ShipFragment").getRefreshableView();
        // As a user would, the mode is turned on once the page's own first load has shown.
        await(() -> b.findViewById(R.id.errorOrderCount).getVisibility() == View.VISIBLE
                && bShips.getExpandableListAdapter() != null && bShips.getExpandableListAdapter().getGroupCount() == 5);
        // The mode is turned on only after the page's own first load has shown, so the first load
        // cannot override it.
        b.findViewById(R.id.layout_error).performClick();
        await(() -> bShips.getExpandableListAdapter().getGroupCount() == 1);
        b.findViewById(R.id.layout_error).performClick();
        b.findViewById(R.id.rb_purchasingOrder).performClick();
        // The order page was never shown while the mode was on, and it opens in the normal mode
        // with six orders.
        orders(b, 6);
    }

    @Test
    public void cancelIsRefusedOnceTheOrderIsNoLongerUnpaid() {
        freshOrder2();
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        // Only the unpaid order shows a cancel button.
        for (String no : new String[]{"SC100003", "SC100004", "SC100005", "SC100006"})
            assertNull(find(ev, no, R.id.item_group_package_cancle));
        View cancel = find(ev, "SC100002", R.id.item_group_package_cancle);
        // The store status changes to paid after the row has shown, so the server refuses the
        // cancel with a toast and the status stays 2.
        order(2).addProperty("OrderStatus", 2);
        cancel.performClick();
        confirm();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("只能取消未付款的订单", ShadowToast.getTextOfLatestToast());
        assertEquals(2, order(2).get("OrderStatus").getAsInt());
    }

    @Test
    public void payOnAnOrderThatTimedOutWhileShownSwitchesToDeleteAndRebuy() {
        freshOrder2();
        MyOrderActivity a = myOrders(0);
        ExpandableListView ev = orders(a, 6);
        assertEquals("取消订单", text(find(ev, "SC100002", R.id.item_group_package_cancle)));
        ((OrderList) ev.getExpandableListAdapter().getGroup(5)).setCreateTime("2020-01-01 00:00:00");
        find(ev, "SC100002", R.id.item_group_package_submit).performClick();
        // Pay then opens no screen, and the row switches its buttons to rebuy and delete.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("重新购买", text(find(ev, "SC100002", R.id.item_group_package_submit)));
        assertEquals("删除订单", text(find(ev, "SC100002", R.id.item_group_package_cancle)));
    }
}
