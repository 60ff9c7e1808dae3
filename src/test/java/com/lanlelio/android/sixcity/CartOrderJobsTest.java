/*
 * Robolectric tests that drive the shopping cart, the express-company choice, order submission and
 * payment, and the freight estimate against the test server's JSON store. Each test edits the
 * store's lists ("cart", "countries", "products", "orders", "payments") before or while a screen
 * runs, then checks views, toasts, dialogs, started intents and the store itself. The helpers
 * chain the screens: cart() opens the cart for user 1, firm() checks out the boots and the cream
 * into FirmActivity, and submit() goes on from there into SubmitOrderActivity. The
 * AlipayPayer.paidForTests flag picks the billing answer and is reset after every test.
 */
package com.lanlelio.android.sixcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.android.volley.RequestQueue;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.OrderList;
import com.lanlelio.android.sixcity.ui.ShoppingCart.EstimateActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.FirmActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.FirmIntroductionActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.SelectExpressActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.ShoppingCartActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.SubmitOrderActivity;
import com.lanlelio.android.sixcity.ui.ShoppingCart.SubmitOrderSuccessActivity;
import com.lanlelio.android.sixcity.ui.commen.ProductActivity;
import com.lanlelio.android.sixcity.ui.commen.ShoppingWebActivity;
import com.lanlelio.android.sixcity.ui.order.MyOrderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lanlelio.android.sixcity.widget.HorizontalView;
import com.selratec.app.R;
import com.selratec.app.SelratecApp;
import com.selratec.app.ServerTest;

import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlipayPayer;

/** The cart, the express choice, submitting and paying an order, the freight estimate. */
public class CartOrderJobsTest extends ServerTest {

    /**
     * These must equal the text the cart rows show for these lines, because row() matches titles
     * by exact string equality.
     */
    private static final String JACKET = "Columbia 男士冲锋衣", BOOTS = "UGG 经典短靴", CREAM = "资生堂 防晒霜";

    @After
    public void unpaid() {
        // Only the paid-billing test sets this to true, so resetting it here keeps that answer
        // from reaching later tests.
        AlipayPayer.paidForTests = false;
    }

    private JsonObject line(long id) {
        // Returns the stored element itself rather than a copy, so addProperty on it changes the
        // line in the store; it returns null when no line has the id, which the delete and
        // checkout tests assert.
        for (JsonElement e : server.store().list("cart")) if (e.getAsJsonObject().get("Id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /** The cream (line 3) was saved seven hours ago; this makes it current. */
    private void freshenCream() {
        // The time uses the same pattern as the stored UpdateTime values; with a current time the
        // cream's out-of-date bar should not show, so the cream can be checked.
        line(3).addProperty("UpdateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
    }

    private ShoppingCartActivity cart() {
        // setup() takes the activity through create, start and resume, which starts the cart load
        // for USER_ID 1.
        return Robolectric.buildActivity(ShoppingCartActivity.class, new Intent().putExtra("USER_ID", 1L)).setup().get();
    }

    private ExpandableListView lv(Activity a, int id) {
        // The id names the pull-to-refresh wrapper, and the adapter sits on the ExpandableListView
        // inside it.
        return ((PullToRefreshExpandableListView) a.findViewById(id)).getRefreshableView();
    }

    private ExpandableListView list(Activity a, int groups) {
        ExpandableListView ev = lv(a, R.id.shoppingcart_lv);
        // Waits for the adapter to exist and to hold exactly this many groups (one per store), so
        // a smaller count waits for a reload to finish.
        await(() -> ev.getExpandableListAdapter() != null && ev.getExpandableListAdapter().getGroupCount() == groups);
        return ev;
    }

    /** Lays the list out tall and returns the row that shows this title (a line's name or a store's). */
    private View row(ExpandableListView ev, String title) {
        // Without measure and layout the list has no child views; a 20000-pixel height gives every
        // group and line a row at once, so no title is missed.
        ev.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        ev.layout(0, 0, 480, 20000);
        for (int i = 0; i < ev.getChildCount(); i++) {
            View r = ev.getChildAt(i);
            // Both ids are checked so one helper finds line rows by product name and group rows by
            // store name.
            for (int id : new int[]{R.id.shoppingcat_item_title, R.id.shoppingcat_shopname}) {
                TextView t = r.findViewById(id);
                if (t != null && title.equals(t.getText().toString())) return r;
            }
        }
        // Null when no laid-out row shows the title, which lets tests assert that a deleted line
        // is gone.
        return null;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void tap(ExpandableListView ev, String line) {
        // Clicking the row's front layout toggles that line's check box, as the assertions after
        // each tap show; if no row has the title, row() returns null and this throws.
        row(ev, line).findViewById(R.id.shoppingcat_home_layout).performClick();
    }

    private String total(Activity a) {
        // The total sits in the bottom bar outside the list, so it is looked up from the window's
        // decor view.
        return text(a.getWindow().getDecorView(), R.id.bottom_productprice);
    }

    /** From the cart: the boots and the cream are checked out, each country keeps its first company. */
    private FirmActivity firm() {
        freshenCream();
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        tap(ev, BOOTS);
        tap(ev, CREAM);
        c.findViewById(R.id.shoppingcat_submit_btn).performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(FirmActivity.class.getName(), next.getComponent().getClassName());
        FirmActivity f = Robolectric.buildActivity(FirmActivity.class, next).setup().get();
        // firmRow reads an empty company name until the default companies have loaded, so this
        // waits for both country rows.
        await(() -> !"".equals(firmRow(f, 0)[1]) && !"".equals(firmRow(f, 1)[1]));
        return f;
    }

    private String[] firmRow(FirmActivity f, int i) {
        ListView lv = f.findViewById(R.id.firm_list);
        // A fresh row is built from the adapter with no view to reuse, so it reflects the
        // adapter's current data even when the ListView itself was never laid out.
        View r = lv.getAdapter().getView(i, null, lv);
        return new String[]{text(r, R.id.firm_country_name), text(r, R.id.firm_company_name)};
    }

    private SubmitOrderActivity submit(Intent i) {
        SubmitOrderActivity s = Robolectric.buildActivity(SubmitOrderActivity.class, i).setup().get();
        // The pay button turning clickable is taken as the sign that the screen has finished its
        // loading.
        await(() -> s.findViewById(R.id.pay_submit).isClickable());
        return s;
    }

    private SubmitOrderActivity submit() {
        FirmActivity f = firm();
        f.findViewById(R.id.firm_next).performClick();
        // The intent FirmActivity starts carries the EXPRESS map, USER_ID and PRODUCTS that the
        // checkout test asserts.
        return submit(shadowOf(f).getNextStartedActivity());
    }

    private void pay(SubmitOrderActivity s, String phone) {
        ((EditText) s.findViewById(R.id.order_phone_edit)).setText(phone);
        s.findViewById(R.id.pay_submit).performClick();
    }

    private int orders() {
        // Tests compare this count before and after paying to see how many orders were created.
        return server.store().list("orders").size();
    }

    // ---- jobs ----

    @Test
    public void cartGroupsTheLinesByStorePricesThemAndTotalsTheCheckedOnes() {
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        // 89.95 USD at the US rate of 6.9 gives 620.655, shown as 620.66; the cream shows its unit
        // price with the quantity 2.
        assertEquals("¥279.93 x 1", text(row(ev, JACKET), R.id.shoppingcat_item_price_count));
        assertEquals("¥620.66 x 1", text(row(ev, BOOTS), R.id.shoppingcat_item_price_count));
        assertEquals("¥99.00 x 2", text(row(ev, CREAM), R.id.shoppingcat_item_price_count));
        assertEquals("颜色:红色,尺码:M,", text(row(ev, JACKET), R.id.shoppingcat_item_sku));
        assertTrue(row(ev, "6PM") != null && row(ev, "amazon.co.jp-自营") != null);
        // Nothing checked: no total and a dimmed checkout.
        View checkout = c.findViewById(R.id.shoppingcat_submit_btn);
        // With nothing checked the total is zero and checkout is disabled.
        assertEquals("¥0.00", total(c));
        assertFalse(checkout.isEnabled());

        tap(ev, BOOTS);
        // 620.66 + 5% fee 31.03, freight 8 USD at 6.9 = 55.20 and its 5% fee 2.76.
        assertEquals("¥709.65", total(c));
        assertTrue(checkout.isEnabled());
        assertTrue(((CheckBox) row(ev, BOOTS).findViewById(R.id.shoppingcat_home_checkbox)).isChecked());
        // The group row shows only the converted freight of 55.20, without its 2.76 fee; together
        // with the line and its fee the sum is 709.65.
        assertEquals("运费：¥55.20", text(row(ev, "6PM"), R.id.shoppingcart_group_money));

        // The freight note opens the estimate screen with the same user id.
        c.findViewById(R.id.shoppingcart_freight_intro).performClick();
        Intent estimate = shadowOf(c).getNextStartedActivity();
        assertEquals(EstimateActivity.class.getName(), estimate.getComponent().getClassName());
        assertEquals(1L, estimate.getLongExtra("USER_ID", 0));
    }

    @Test
    public void aLineWhoseRateCameLateShowsItsPriceWithAPointInACommaLocale() {
        Locale locale = Locale.getDefault();
        // In German formatting the decimal separator is a comma, so this checks that prices still
        // use a point; the finally block restores the old locale for the tests that follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Removes the first country entry, and with it the rate that the boots' dollar price
            // needs, so that line shows the price-error text instead of a price.
            JsonElement usa = server.store().list("countries").remove(0);
            ShoppingCartActivity c = cart();
            ExpandableListView ev = list(c, 3);
            assertEquals(c.getString(R.string.sixcity_item_price_error), text(row(ev, BOOTS), R.id.item_cart_child_limit));
            // The US rate is back for the refresh, whose cart request then fails: the shown lines stay.
            server.store().list("countries").add(usa);
            server.store().db.add("cart", new JsonObject());
            // Calls the refresh listener directly, just as a pull on the list would.
            c.onRefresh((PullToRefreshExpandableListView) c.findViewById(R.id.shoppingcart_lv));
            // The rate fetched on refresh is applied to the lines already shown, even though the
            // cart request fails.
            await(() -> "¥620.66 x 1".equals(text(row(ev, BOOTS), R.id.shoppingcat_item_price_count)));
            assertEquals(View.GONE, row(ev, BOOTS).findViewById(R.id.item_cart_child_limit_layout).getVisibility());
            assertEquals("¥279.93 x 1", text(row(ev, JACKET), R.id.shoppingcat_item_price_count));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aStoreWithoutARuleChargesItsLargestConvertedFreight() {
        // A second 6PM line, the boots copied under Id 9, with a freight of 20 USD.
        JsonObject pair = line(2).deepCopy();
        pair.addProperty("Id", 9);
        pair.addProperty("ExpressFee", 20);
        server.store().list("cart").add(pair);
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        // Clicking a store's group layout checks every line in that store.
        row(ev, "6PM").findViewById(R.id.layoutItem).performClick();
        // 8 and 20 USD at 6.9: the larger, 138.00, is the store's freight.
        assertEquals("运费：¥138.00", text(row(ev, "6PM"), R.id.shoppingcart_group_money));
    }

    private void swipe(View front) {
        long t = SystemClock.uptimeMillis();
        // Moves 300 pixels left from x 400 to x 100 with only 2 pixels of vertical drift, so the
        // row reads it as a horizontal swipe.
        front.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 52, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 52, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 52, 0));
        // Idling the main looper for 300 ms lets the row's slide animation finish before the test
        // reads its translation.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /**
     * The refresh posted at 200 ms and the app-info answer each load the cart: waits until no request
     * is left in the queue, so no later answer rebinds a row while it is swiped.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        RequestQueue queue = SelratecApp.getInstance().getRequestQueue();
        await(() -> {
            int[] pending = {0};
            // The filter counts every request still in the queue and returns false, so nothing is
            // cancelled; the wait repeats until the count is zero.
            queue.cancelAll(r -> {
                pending[0]++;
                return false;
            });
            return pending[0] == 0;
        });
    }

    @Test
    public void aSwipeRevealsUpdateDeleteAndDetailAndPlusAddsAProduct() {
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        settle();
        View r = row(ev, BOOTS), front = r.findViewById(R.id.shoppingcat_home_layout), buttons = r.findViewById(R.id.item_btn_layout);
        // The action buttons stay hidden until the row is swiped.
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        swipe(front);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // An open row is translated left by the full width of its buttons; the delta of 0.5 allows
        // for rounding.
        assertEquals(-buttons.getWidth(), front.getTranslationX(), 0.5);
        // A second row does not open while one is open.
        View other = row(ev, JACKET).findViewById(R.id.shoppingcat_home_layout);
        swipe(other);
        assertEquals(0, other.getTranslationX(), 0);

        r.findViewById(R.id.item_updata).performClick();
        // Update opens the product page for result 5001 with TYPE 5 and passes the boots line (Id
        // 2) as CART.
        IntentForResult update = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(ProductActivity.class.getName(), update.intent.getComponent().getClassName());
        assertEquals(5001, update.requestCode);
        assertEquals(5, update.intent.getIntExtra("TYPE", 0));
        assertEquals(2, ((GrabAttrs) update.intent.getSerializableExtra("CART")).getId());
        r.findViewById(R.id.item_detail).performClick();
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(ShoppingWebActivity.class.getName(), detail.getComponent().getClassName());
        // Detail opens the line's own product URL in the in-app web screen.
        assertEquals("https://www.6pm.com/p/ugg-classic-mini/100", detail.getStringExtra("PRODUCT_URL"));
        swipe(front);
        r.findViewById(R.id.item_delete).performClick();
        // Deleting the only 6PM line removes that store's group, which leaves two groups, and also
        // removes the line from the store.
        list(c, 2);
        assertNull(line(2));
        assertNull(row(ev, BOOTS));

        // "+" opens the product page to add one; its OK reloads the cart.
        c.findViewById(R.id.base_titlebar_btn_right).performClick();
        // Adding uses the same request code as updating, but TYPE 6.
        IntentForResult add = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(6, add.intent.getIntExtra("TYPE", 0));
        assertEquals(5001, add.requestCode);
        JsonObject boots = new com.google.gson.Gson().fromJson(
                "{'Id':9,'UserId':1,'Url':'https://www.6pm.com/p/ugg-classic-mini/100','Name':'UGG 经典短靴','SkuId':'','Quantity':1,"
                        + "'OriginalPrice':89.95,'CountryId':1,'StoreName':'6PM','OriginalCurrencyCode':'USD'}", JsonObject.class);
        // A current UpdateTime keeps the new line from showing as out of date.
        boots.addProperty("UpdateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        server.store().list("cart").add(boots);
        // The product page's OK result is delivered by hand; the cart then reloads and its third
        // group comes back.
        shadowOf(c).receiveResult(add.intent, Activity.RESULT_OK, null);
        list(c, 3);
    }

    @Test
    public void backOnTheLoadingDialogCancelsTheScreensRequest() {
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        // The listener may add to this list from a queue thread while the test's await reads it,
        // so the list is copy-on-write.
        List<String> finished = new CopyOnWriteArrayList<>();
        RequestQueue.RequestFinishedListener<Object> done = r -> finished.add(r.getUrl());
        // Volley also reports cancelled requests to finished listeners, which lets the test see
        // that the remove request ended.
        SelratecApp.getInstance().getRequestQueue().addRequestFinishedListener(done);
        View r = row(ev, BOOTS);
        swipe(r.findViewById(R.id.shoppingcat_home_layout));
        r.findViewById(R.id.item_delete).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Back on the loading dialog dismisses it and cancels the screen's request, so the line is
        // not removed from the list.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> finished.stream().anyMatch(u -> u.contains("cart/remove")));
        // The listener is removed because the request queue is shared by the whole app and
        // outlives this test.
        SelratecApp.getInstance().getRequestQueue().removeRequestFinishedListener(done);
        assertFalse(loading.isShowing());
        assertEquals(3, ev.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aStaleLineWhoseCrawlFailsAtZeroPriceIsMarkedAndNotSent() {
        // A second cream, whose page now fails to crawl and shows no price.
        String url = "https://www.amazon.co.jp/dp/B0SIXCITY8";
        // Copies the third product entry under a new URL with price 0, so crawling that URL
        // reports no price.
        JsonObject gone = server.store().list("products").get(2).getAsJsonObject().deepCopy();
        gone.addProperty("Url", url);
        gone.addProperty("Price", 0);
        server.store().list("products").add(gone);
        JsonObject stale = line(3).deepCopy();
        stale.addProperty("Id", 9);
        stale.addProperty("Url", url);
        stale.addProperty("Name", "资生堂 旧款");
        server.store().list("cart").add(stale);
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        row(ev, "资生堂 旧款").findViewById(R.id.item_cart_child_btn_outtime).performClick();
        await(() -> c.getString(R.string.sixcity_cart_item_price_error).equals(ShadowToast.getTextOfLatestToast()));
        // Waits until the cart screen has no requests in flight before reading the store, so no
        // late answer can still change it.
        await(() -> DataManager.requestCounts.get("ShoppingCartActivity") == 0);
        assertEquals(line(3).get("UpdateTime"), line(9).get("UpdateTime"));
        assertEquals(1980, line(9).get("OriginalPrice").getAsDouble(), 0);
    }

    @Test
    public void aStaleLineCrawlsAgainAndComesBackCurrent() {
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        View stale = row(ev, CREAM);
        // Left with its old UpdateTime, the cream shows the out-of-date bar.
        assertEquals(View.VISIBLE, stale.findViewById(R.id.item_cart_child_outtime_layout).getVisibility());
        String before = line(3).get("UpdateTime").getAsString();
        stale.findViewById(R.id.item_cart_child_btn_outtime).performClick();
        // A successful re-crawl stores a new UpdateTime, then the row rebinds with the bar hidden
        // and the quantity kept at 2.
        await(() -> !before.equals(line(3).get("UpdateTime").getAsString()));
        await(() -> row(ev, CREAM).findViewById(R.id.item_cart_child_outtime_layout).getVisibility() == View.GONE);
        assertEquals(2, line(3).get("Quantity").getAsInt());
        tap(ev, CREAM);
        assertTrue(((CheckBox) row(ev, CREAM).findViewById(R.id.shoppingcat_home_checkbox)).isChecked());
    }

    @Test
    public void checkoutChoosesACompanyPerCountryAndGoesOnWithTheExpressMap() {
        FirmActivity f = firm();
        // Each country row shows the first company for that country.
        assertEquals("美国", firmRow(f, 0)[0]);
        assertEquals("美东快线", firmRow(f, 0)[1]);
        assertEquals("日本", firmRow(f, 1)[0]);
        assertEquals("日本速递", firmRow(f, 1)[1]);

        ListView lv = f.findViewById(R.id.firm_list);
        // Clicking a country row opens the company list for that country, for a result.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(SelectExpressActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectExpressActivity s = Robolectric.buildActivity(SelectExpressActivity.class, pick.intent).setup().get();
        ListView firms = s.findViewById(R.id.firmList);
        // The US has two companies, and the one already chosen is checked.
        await(() -> firms.getAdapter().getCount() == 2);
        View first = firms.getAdapter().getView(0, null, firms), second = firms.getAdapter().getView(1, null, firms);
        assertTrue(((CheckBox) first.findViewById(R.id.firm_item_check)).isChecked());
        // The introduction of a company: its default way's prices and its tags.
        first.performClick();
        FirmIntroductionActivity intro = Robolectric.buildActivity(FirmIntroductionActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        View iv = intro.getWindow().getDecorView();
        assertEquals("美东快线", text(iv, R.id.firm_item_name));
        // The default way's prices: 30 for the first 500 g, then 5 for each further 100 g.
        assertEquals("¥30.00", text(iv, R.id.firm_item_money));
        assertEquals("首重500g", text(iv, R.id.firm_item_weight));
        assertEquals("¥5.00", text(iv, R.id.firm_item_price));
        assertEquals("续重100g", text(iv, R.id.firm_item_g));
        // Each tag is added to the HorizontalView as a child, so the child count equals the number
        // of tags.
        assertEquals(3, ((HorizontalView) intro.findViewById(R.id.firm_detail_description)).getChildCount());

        second.findViewById(R.id.firm_item_check).performClick();
        s.findViewById(R.id.selectComplete).performClick();
        assertTrue(s.isFinishing());
        // Robolectric does not deliver results by itself, so the picker's result code and intent
        // are handed to FirmActivity here.
        shadowOf(f).receiveResult(pick.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("美西专线", firmRow(f, 0)[1]);

        f.findViewById(R.id.firm_next).performClick();
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
        // The map is keyed by country id with the chosen company id as value: the US (1) now has
        // company 2 and Japan (2) keeps company 3.
        Map<?, ?> express = (Map<?, ?>) next.getSerializableExtra("EXPRESS");
        assertEquals(2, express.get(1));
        assertEquals(3, express.get(2));
        assertEquals(1L, next.getLongExtra("USER_ID", 0));
        assertEquals(2, ((java.util.List<?>) next.getSerializableExtra("PRODUCTS")).size());
    }

    @Test
    public void submitMakesTheOrdersAndTheUnpaidBillingLeadsToMyOrders() {
        SubmitOrderActivity s = submit();
        View page = s.getWindow().getDecorView();
        // 709.65 for the boots plus 225.54 for the cream gives 935.19, the same total the cart
        // showed.
        assertEquals("¥935.19", text(page, R.id.orderCount));
        assertEquals(2, lv(s, R.id.order_lv).getExpandableListAdapter().getGroupCount());
        assertEquals(2, ((ListView) s.findViewById(R.id.pay_method_list)).getAdapter().getCount());
        int before = orders();
        // A valid phone with the default unpaid billing creates the orders and finishes the
        // screen.
        pay(s, "13800000000");
        await(s::isFinishing);
        // Each country gets its own order, so two are created, and both checked lines leave the
        // cart.
        assertEquals(before + 2, orders());
        assertNull(line(2));
        assertNull(line(3));
        JsonObject made = server.store().list("orders").get(before).getAsJsonObject();
        assertEquals(1, made.get("OrderStatus").getAsInt());
        assertEquals("13800000000", made.get("Phone").getAsString());
        Intent mine = shadowOf(s).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), mine.getComponent().getClassName());
        // INDEX 0 opens My Orders on its first page.
        assertEquals(0, mine.getIntExtra("INDEX", -1));
        MyOrderActivity m = Robolectric.buildActivity(MyOrderActivity.class, mine).setup().get();
        ExpandableListView ev = ((PullToRefreshExpandableListView) m.getSupportFragmentManager()
                .findFragmentByTag("OrderFragment").getView().findViewById(R.id.ptrListview)).getRefreshableView();
        await(() -> ev.getExpandableListAdapter() != null && ev.getExpandableListAdapter().getGroupCount() == 6);
        assertEquals(made.get("Id").getAsLong(), ((OrderList) ev.getExpandableListAdapter().getGroup(1)).getId());
    }

    @Test
    public void anExistingOrderIsPaidThroughPaymentOrderInfo() {
        JsonArray orders = server.store().list("orders");
        // A current CreateTime keeps the existing order payable rather than timed out.
        orders.get(1).getAsJsonObject().addProperty("CreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        OrderList order = new com.google.gson.Gson().fromJson(orders.get(1), OrderList.class);
        SubmitOrderActivity s = submit(new Intent().putExtra("ORDERLIST", order).putExtra("USER_ID", 1L));
        assertEquals("订单号：SC100002", text(s.getWindow().getDecorView(), R.id.order_id));
        // Paying an existing order shows that order's number and amount instead of a cart total.
        assertEquals("¥680.00", text(s.getWindow().getDecorView(), R.id.orderCount));
        int payments = server.store().list("payments").size();
        pay(s, "13800000000");
        // Exactly one payment request is recorded for the order.
        await(() -> server.store().list("payments").size() == payments + 1);
        // Draining the main looper runs the billing answer before the check that the screen did
        // not finish.
        shadowOf(Looper.getMainLooper()).idle();
        // Unpaid: the screen stays for another try.
        assertFalse(s.isFinishing());
    }

    @Test
    public void freightEstimateListsTheWaysOfACompanyForAWeight() {
        EstimateActivity e = Robolectric.buildActivity(EstimateActivity.class, new Intent().putExtra("USER_ID", 1L)).setup().get();
        Spinner companies = e.findViewById(R.id.estimate_company);
        // The company spinner fills for the first country, the US, which has two companies.
        await(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 2);
        assertEquals("美东快线", companies.getSelectedItem());
        e.findViewById(R.id.estimate_btn).performClick();
        // Estimating with no weight only shows a toast.
        assertEquals("请先输入重量", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.estimate_weight)).setText("750");
        e.findViewById(R.id.estimate_btn).performClick();
        ListView ways = e.findViewById(R.id.estimate_list);
        await(() -> ways.getAdapter().getCount() == 2);
        // Standard: 30 for the first 500 g, then 3 × 5 per 100 g; sensitive: the 0-1000 g band.
        assertEquals("¥45.00", text(ways.getAdapter().getView(0, null, ways), R.id.item_shipwaies_money));
        // The sensitive-goods way charges one flat price for the whole 0 to 1000 g band, which
        // includes 750 g.
        assertEquals("¥50.00", text(ways.getAdapter().getView(1, null, ways), R.id.item_shipwaies_money));
        // Japan has its own company.
        ((Spinner) e.findViewById(R.id.estimate_country)).setSelection(1);
        // Choosing the second country reloads the company spinner with that country's only
        // company.
        await(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 1);
        assertEquals("日本速递", companies.getSelectedItem());
    }

    // ---- rules ----

    @Test
    public void checkingAndUncheckingLinesAndStoresMovesTheTotal() {
        freshenCream();
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        View checkout = c.findViewById(R.id.shoppingcat_submit_btn);
        tap(ev, CREAM);
        // 2 × (99 + 4.95 fee), the store's flat 350 yen at 0.048 = 16.80 and its fee 0.84.
        assertEquals("¥225.54", total(c));
        // Checking the 6PM store adds the boots' 709.65 to the cream's 225.54, giving 935.19.
        row(ev, "6PM").findViewById(R.id.layoutItem).performClick();
        assertEquals("¥935.19", total(c));
        // Check-all turns on although the jacket stays unchecked, since its store is below its
        // minimum and cannot be checked.
        assertTrue(((CheckBox) c.findViewById(R.id.shoppingcat_checkall)).isChecked());
        tap(ev, CREAM);
        assertEquals("¥709.65", total(c));
        assertFalse(((CheckBox) c.findViewById(R.id.shoppingcat_checkall)).isChecked());
        // Check-all sets every checkable line again, which leaves the jacket out, so the total is
        // 935.19 again.
        c.findViewById(R.id.shoppingcat_checkall).performClick();
        assertEquals("¥935.19", total(c));
        c.findViewById(R.id.shoppingcat_checkall).performClick();
        assertEquals("¥0.00", total(c));
        assertFalse(checkout.isEnabled());
    }

    @Test
    public void aStoreBelowItsMinimumCannotBeCheckedAndAShortCheckoutShowsWhatIsMissing() {
        ShoppingCartActivity c = cart();
        ExpandableListView ev = list(c, 3);
        // 39.99 USD at amazon.com (minimum 49): the store is off and says so.
        View jacket = row(ev, JACKET);
        // The jacket's 39.99 USD is below the store's minimum of 49, so the store is locked and
        // tapping it leaves the total at 0.
        assertEquals("该店铺最低起订金额为$49.00", text(jacket, R.id.item_cart_child_limit));
        tap(ev, JACKET);
        assertEquals("¥0.00", total(c));

        // With a second jacket the store reaches its minimum; checking only the first one falls short.
        JsonObject blue = line(1).deepCopy();
        blue.addProperty("Id", 9);
        // 39.99 plus 45.99 makes 85.98, which reaches the store's minimum, so the limit notice
        // goes away.
        blue.addProperty("OriginalPrice", 45.99);
        blue.addProperty("SkuId", "B01-BM");
        blue.addProperty("Name", "Columbia 蓝色");
        server.store().list("cart").add(blue);
        ShoppingCartActivity again = cart();
        ExpandableListView ev2 = list(again, 3);
        assertEquals(View.GONE, row(ev2, JACKET).findViewById(R.id.item_cart_child_limit_layout).getVisibility());
        tap(ev2, JACKET);
        again.findViewById(R.id.shoppingcat_submit_btn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With only the first jacket checked: 49.00 minus 39.99 leaves 9.01 missing, the dialog
        // says so, and no screen opens.
        assertEquals("美国订单满$49.00才能下单，还差$9.01", shadowOf(d).getMessage().toString());
        assertNull(shadowOf(again).getNextStartedActivity());
        tap(ev2, "Columbia 蓝色");
        again.findViewById(R.id.shoppingcat_submit_btn).performClick();
        // Checking the blue jacket as well brings the checked amount above 49, so checkout goes on
        // to FirmActivity.
        assertEquals(FirmActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyOrNonNumericPhoneIsMarkedAndNothingIsSent() {
        SubmitOrderActivity s = submit();
        int before = orders();
        pay(s, "");
        // An empty phone shows a toast and turns the phone label to the error colour.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.parseColor("#ff4d6b"), ((TextView) s.getWindow().getDecorView().findViewById(R.id.order_phone_tv)).getCurrentTextColor());
        pay(s, "138-abc");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // Idling two seconds lets any late request land before the check that no order was created
        // and the screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(before, orders());
        assertFalse(s.isFinishing());
    }

    @Test
    public void paidByTheBillingTheSuccessScreenShowsAndLeadsToMyOrders() {
        // With the paid billing answer, submitting leads to the success screen instead of My
        // Orders.
        AlipayPayer.paidForTests = true;
        SubmitOrderActivity s = submit();
        pay(s, "13800000000");
        await(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent done = shadowOf(s).getNextStartedActivity();
        assertEquals(SubmitOrderSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(1L, done.getLongExtra("USER_ID", 0));
        SubmitOrderSuccessActivity ok = Robolectric.buildActivity(SubmitOrderSuccessActivity.class, done).setup().get();
        // The success text is only checked for a minimum length of 44 characters.
        assertTrue(text(ok.getWindow().getDecorView(), R.id.order_success_info).length() >= 44);
        ok.findViewById(R.id.base_titlebar_btn_right).performClick();
        assertTrue(ok.isFinishing());
        assertEquals(MyOrderActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        // The order screen itself does not send the user to My Orders a second time.
        s.finish();
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
