/*
 * Robolectric tests that drive the package, shipping-request, merge-box, payment and shipment
 * screens against a server whose data the tests read and edit through the `server.store()` lists.
 * Each test opens activities with intents carrying `USER_ID` 1 and uses `await` until
 * server-loaded views are filled. It then clicks views and checks the next started intent, the
 * latest toast, result intents or the changed store rows. Store edits are made before the screen
 * that reads them is opened, since the screens load their data when built. `find`, `pick` and
 * `mergeBox` turn on-screen list rows into clickable targets by their package or waybill number.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kf5.sdk.im.ui.KF5ChatActivity;
import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.model.Packages;
import com.lanlelio.android.sixcity.model.ShipList;
import com.lanlelio.android.sixcity.ui.address.AddressAddActivity;
import com.lanlelio.android.sixcity.ui.address.AddressManageActivity;
import com.lanlelio.android.sixcity.ui.order.ExpressActivity;
import com.lanlelio.android.sixcity.ui.order.MyOrderActivity;
import com.lanlelio.android.sixcity.ui.order.OrderExpressActivity;
import com.lanlelio.android.sixcity.ui.order.ReplenishmentActivity;
import com.lanlelio.android.sixcity.ui.packages.DepotPayActivity;
import com.lanlelio.android.sixcity.ui.packages.DepotSubmitSuccessActivity;
import com.lanlelio.android.sixcity.ui.packages.MergeBoxActivity;
import com.lanlelio.android.sixcity.ui.packages.PackageDetailActivity;
import com.lanlelio.android.sixcity.ui.packages.SubmitDepotActivity;
import com.lanlelio.android.sixcity.ui.ship.ShipDetailsActivity;
import com.lanlelio.android.sixcity.widget.EmptyPullToRefreshExpandableListView;
import com.selratec.app.R;
import com.selratec.app.ServerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlipayPayer;

/**
 * Gets the `server` field and `await` from `ServerTest`; helpers come first, then whole user jobs,
 * then rules checked at their bounds.
 */
public class PackageShipJobsTest extends ServerTest {

    /**
     * Clears the flag the paid-flow test sets, so it cannot carry into tests run after that one.
     */
    @After
    public void unpaid() {
        AlipayPayer.paidForTests = false;
    }

    // ---- helpers ----

    private MyOrderActivity myOrder(int index) {
        // `INDEX` picks the tab: the tests use 1 for the packages page and 2 for the shipments
        // page, the same 2 the pay screens send.
        return open(MyOrderActivity.class, new Intent().putExtra("INDEX", index).putExtra("USER_ID", 1L));
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        // `setup()` runs the activity through create, start and resume, so views and first server
        // requests exist on return.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private JsonObject row(String list, long id) {
        // Returns the live row rather than a copy, so `addProperty` on the result edits the store
        // the app reads; gives null when no row has that `Id`.
        for (JsonElement e : server.store().list(list)) if (e.getAsJsonObject().get("Id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private <T> T model(String list, long id, Class<T> c) {
        return new Gson().fromJson(row(list, id), c);
    }

    private SubmitDepotActivity request(long packageId) {
        // Passes the package and address 1 as the same `Serializable` extras the packages page
        // sends, so the request screen can be opened without that page.
        return open(SubmitDepotActivity.class, new Intent().putExtra("SUBMIT_PACKAGE", model("packages", packageId, Packages.class))
                .putExtra("ADDRESS_MODEL", model("addresses", 1, AddressInfo.class)).putExtra("USER_ID", 1L));
    }

    /** Opens a ship's detail and waits for the server copy (its buttons answer only after it). */
    private ShipDetailsActivity detail(long shipId) {
        ShipDetailsActivity d = open(ShipDetailsActivity.class, new Intent().putExtra("SHIP_MODEL", model("ships", shipId, ShipList.class)).putExtra("USER_ID", 1L));
        // Both the card line and the latest-tracking line are filled only by the server reply, so
        // non-empty text on both marks the load as done.
        await(() -> text(d, R.id.ship_detail_card).length() > 0 && text(d, R.id.ship_detail_express).length() > 0);
        return d;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /**
     * Depth-first walk that includes `root` itself, returning every view of that type in tree
     * order.
     */
    private static ArrayList<View> all(View root, Class<?> c) {
        ArrayList<View> out = new ArrayList<>();
        if (c.isInstance(root)) out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), c));
        return out;
    }

    private static void layOut(View v) {
        // A fixed 480 by 20000 pixel layout lets the list build a row view for every entry rather
        // than only a screenful, so later `getChildAt` loops see all rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 20000);
    }

    /** Lays the lists under root out tall and returns the shown view with this id in the rows of the group whose title ends with no. */
    private static View find(View root, String no, int id) {
        // Every expandable list under `root` is searched in turn; the first visible match wins.
        for (View l : all(root, ExpandableListView.class)) {
            ExpandableListView ev = (ExpandableListView) l;
            layOut(ev);
            // The current group title carries over from its title row to the rows that follow it,
            // and starts empty for each list.
            String group = "";
            for (int i = 0; i < ev.getChildCount(); i++) {
                View r = ev.getChildAt(i), v = r.findViewById(id);
                // A row holding the group-id field is taken as a title row only; the wanted view
                // is sought in the non-title rows after it. For example, rows after a title ending
                // "PK1003" match `no` "PK1003" but not "PK1001".
                TextView g = r.findViewById(R.id.item_order_group_id);
                if (g != null) group = g.getText().toString();
                else if (group.endsWith(no) && v != null && shown(v, r)) return v;
            }
        }
        return null;
    }

    private static boolean shown(View v, View row) {
        // Climbs from `v` up to `row` and fails on any ancestor that is not `VISIBLE`, so a hidden
        // button counts as absent and `find` returns null for it. `v` must lie inside `row`.
        for (; v != row; v = (View) v.getParent()) if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    private View packagesPage(MyOrderActivity a) {
        // The fragment is found by its tag in the support fragment manager.
        View page = a.getSupportFragmentManager().findFragmentByTag("PackageFragment").getView();
        // The arrived-count view turns visible once the page's data is in, which marks it ready to
        // search.
        await(() -> page.findViewById(R.id.package_num_arr).getVisibility() == View.VISIBLE);
        return page;
    }

    private EmptyPullToRefreshExpandableListView shipsList(MyOrderActivity a, int groups) {
        EmptyPullToRefreshExpandableListView l = a.getSupportFragmentManager().findFragmentByTag("ShipFragment").getView().findViewById(R.id.ptrListview);
        // Waits for an exact group count, so it also serves to wait for a second page to arrive
        // after paging.
        await(() -> l.getRefreshableView().getExpandableListAdapter().getGroupCount() == groups);
        return l;
    }

    private Intent next(Activity a, Class<?> c) {
        // `getNextStartedActivity` removes the intent from Robolectric's queue, so successive
        // calls check successive starts in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private IntentForResult nextForResult(Activity a, Class<?> c) {
        // A start for result is queued among plain starts too; the check on the next line also
        // pops that copy, so a later `next` call does not see it again.
        IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(i);
        assertEquals(i.intent, shadowOf(a).getNextStartedActivity());
        assertEquals(c.getName(), i.intent.getComponent().getClassName());
        return i;
    }

    private static void assertStarts(String start, String actual) {
        // `String.valueOf` turns a null text into "null", so the assertion fails with a message
        // instead of throwing.
        assertTrue(actual, String.valueOf(actual).startsWith(start));
    }

    /**
     * Presses the positive button of the most recently shown `AlertDialog`.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the shipping request has its ways, box service and package list. */
    private SubmitDepotActivity loaded(SubmitDepotActivity s) {
        // Waits for all three server-fed parts: at least one shipping way, a box price in yuan,
        // and at least one package group.
        await(() -> ((ListView) s.findViewById(R.id.package_submit_company_Lv)).getCount() > 0
                && text(s, R.id.package_submit_box_price).startsWith("¥")
                && ((ExpandableListView) s.findViewById(R.id.package_submit_product_Lv)).getExpandableListAdapter().getGroupCount() > 0);
        return s;
    }

    private String toastAfterSubmit(SubmitDepotActivity s, String declared) {
        // Reset first so the toast from an earlier submit is not returned; a submit that passes
        // may show no toast and then this returns null.
        ShadowToast.reset();
        ((EditText) s.findViewById(R.id.submit_depot_price_edit)).setText(declared);
        s.findViewById(R.id.package_submit_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Ticks merge-box rows by package number and returns the done button. */
    private View pick(MergeBoxActivity m, String... packageNos) {
        // No numbers simply returns the done button, which the tests use to finish with nothing
        // ticked.
        ExpandableListView list = m.findViewById(R.id.merge_box_list);
        for (String no : packageNos) {
            // Laid out again before each number, so the rows reflect what the previous click
            // changed.
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView check = list.getChildAt(i).findViewById(R.id.item_merge_box_check);
                // A click on a ticked row unticks it, so ticking the same number twice leaves it
                // off.
                if (check != null && check.getText().toString().endsWith(no)) list.getChildAt(i).performClick();
            }
        }
        return m.findViewById(R.id.merge_box_done);
    }

    private MergeBoxActivity mergeBox(SubmitDepotActivity s) {
        // The first click turns merging on and the second opens the picker for a result; clicking
        // the merge layout again later turns merging off.
        s.findViewById(R.id.layout_merge_box).performClick();
        s.findViewById(R.id.package_submit_boxs).performClick();
        IntentForResult i = nextForResult(s, MergeBoxActivity.class);
        MergeBoxActivity m = open(MergeBoxActivity.class, i.intent);
        // The picker fills its groups from the server, so it is awaited before any row is ticked.
        await(() -> ((ExpandableListView) m.findViewById(R.id.merge_box_list)).getExpandableListAdapter().getGroupCount() > 0);
        return m;
    }

    /** An arrived package like the one copied, with its own id, number and weight. */
    private void addPackage(long id, long copied, int weight) {
        // `deepCopy` keeps the copied row unchanged; only `Id`, number and weight differ. For
        // example, id 5 gives "PK1005", following the seeded numbering where package 1 is
        // "PK1001".
        JsonObject p = row("packages", copied).deepCopy();
        p.addProperty("Id", id);
        p.addProperty("PackageNo", "PK" + (1000 + id));
        p.addProperty("Weight", weight);
        server.store().list("packages").add(p);
    }

    /** Removes the user's addresses and returns the default one. */
    private JsonElement noAddress() {
        // Index 1 goes before index 0 so the first removal does not shift the second; the store
        // ends with no addresses.
        server.store().list("addresses").remove(1);
        return server.store().list("addresses").remove(0);
    }

    // ---- jobs ----

    @Test
    public void packagesPageShowsBothListsWithCountsAndItsRowsOpenDetailTrackingAndTheRequest() {
        MyOrderActivity a = myOrder(1);
        View page = packagesPage(a);
        // Three packages are arrived and one is waiting.
        assertEquals("3", text(page.findViewById(R.id.package_num_arr)));
        assertEquals("1", text(page.findViewById(R.id.package_num_wait)));
        assertEquals("包裹已到达仓库", text(find(page, "PK1001", R.id.item_group_package_tv)));

        find(page, "PK1001", R.id.item_order_child_layout).performClick();
        // The child row opens the detail for result with the package itself under the key the app
        // reads.
        assertEquals(1, ((Packages) nextForResult(a, PackageDetailActivity.class).intent.getSerializableExtra("PACKAGE_DETIAL")).getId());
        find(page, "PK1003", R.id.item_group_package_express).performClick();
        assertEquals("SF1234567890", next(a, OrderExpressActivity.class).getStringExtra("EXPRESS_NO"));
        // PK1003 has a tracking button but its request button is hidden, so `find` returns null
        // for it.
        assertNull(find(page, "PK1003", R.id.item_group_package_submit));

        find(page, "PK1001", R.id.item_group_package_submit).performClick();
        // The request opens only after the address lookup answers, so its start is awaited before
        // `next`.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent request = next(a, SubmitDepotActivity.class);
        assertEquals(1, ((Packages) request.getSerializableExtra("SUBMIT_PACKAGE")).getId());
        assertEquals(1, ((AddressInfo) request.getSerializableExtra("ADDRESS_MODEL")).getId());
    }

    @Test
    public void transportWithoutAnAddressOpensTheFormAndGoesOnOnceItIsSaved() {
        // With no address saved, pressing request opens the address form with request code 3004
        // instead of the shipping request.
        JsonElement saved = noAddress();
        MyOrderActivity a = myOrder(1);
        find(packagesPage(a), "PK1002", R.id.item_group_package_submit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult form = nextForResult(a, AddressAddActivity.class);
        assertEquals(3004, form.requestCode);
        // The form saves an address (its own job) and answers OK without data.
        server.store().list("addresses").add(saved);
        // The test restores the address itself, then answers the form with OK and no data; the
        // page looks the address up again and goes on to the request for package 2.
        shadowOf(a).receiveResult(form.intent, Activity.RESULT_OK, null);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(2, ((Packages) next(a, SubmitDepotActivity.class).getSerializableExtra("SUBMIT_PACKAGE")).getId());
    }

    @Test
    public void packageDetailShowsThePackageAndItsSubmitGoesOnAfterTheAddressForm() {
        JsonElement saved = noAddress();
        PackageDetailActivity d = open(PackageDetailActivity.class, new Intent()
                .putExtra("PACKAGE_DETIAL", model("packages", 2, Packages.class)).putExtra("USER_ID", 1L));
        // The detail list shows one item row for package 2 once loaded.
        await(() -> ((ListView) d.findViewById(R.id.package_detailLv)).getCount() == 1);
        assertEquals("包裹号：PK1002", text(d, R.id.package_detail_id));
        assertEquals("1200g", text(d, R.id.package_detail_weight));
        // The submit buttons are visible for this arrived package.
        assertEquals(View.VISIBLE, d.findViewById(R.id.package_detail_btn_layout).getVisibility());

        d.findViewById(R.id.package_detail_submit).performClick();
        await(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        IntentForResult form = nextForResult(d, AddressAddActivity.class);
        server.store().list("addresses").add(saved);
        shadowOf(d).receiveResult(form.intent, Activity.RESULT_OK, null);
        await(() -> shadowOf(d).peekNextStartedActivity() != null);
        // After the form, the request carries the restored default address, id 1.
        assertEquals(1, ((AddressInfo) next(d, SubmitDepotActivity.class).getSerializableExtra("ADDRESS_MODEL")).getId());
    }

    @Test
    public void shippingRequestShowsRecipientWaysServicesAndFeesAndSubmitsToDepotPay() {
        // Package 1 weighs 900 g, which reinforced packing raises by 10 % to 990 g below.
        SubmitDepotActivity s = loaded(request(1));
        assertEquals("王小明，13800138000", text(s, R.id.package_submit_nameAndphone));
        assertEquals("身份证：1101**********002X", text(s, R.id.package_submit_card));
        ListView ways = s.findViewById(R.id.package_submit_company_Lv);
        layOut(ways);
        // The first way is ticked by default, and with no box the freight equals its ¥50.
        assertEquals("¥50.00", text(ways.getChildAt(0).findViewById(R.id.item_shipwaies_money)));
        assertTrue(((android.widget.CheckBox) ways.getChildAt(0).findViewById(R.id.item_shipwaies_ischeck)).isChecked());
        assertEquals("¥0.00", text(s, R.id.package_submit_box_price));
        assertEquals("¥50.00", text(s, R.id.package_submit_freight));
        assertEquals("共1箱", text(s, R.id.package_submit_box_num));

        // Reinforced packing adds 10 % weight (990 g: ¥55) and its ¥10 fee.
        ListView services = s.findViewById(R.id.package_detail_value_list);
        layOut(services);
        assertEquals("加固包装", text(services.getChildAt(0).findViewById(R.id.item_value_txt)));
        // Selecting this first service is what later sends `ExtraServiceIds` {1}.
        services.getChildAt(0).performClick();
        assertEquals("990g", text(s, R.id.package_submit_weight));
        assertEquals("¥65.00", text(s, R.id.package_submit_freight));

        // Another recipient, chosen in the address list in select mode.
        s.findViewById(R.id.package_submit_address_layout).performClick();
        IntentForResult manage = nextForResult(s, AddressManageActivity.class);
        // The address list is opened in select mode, and its OK result with address 2 replaces the
        // recipient shown.
        assertTrue(manage.intent.getBooleanExtra("IS_SELECTED", false));
        shadowOf(s).receiveResult(manage.intent, Activity.RESULT_OK, new Intent().putExtra("ADDRESS_MODEL", model("addresses", 2, AddressInfo.class)));
        assertEquals("王大明，13900139000", text(s, R.id.package_submit_nameAndphone));

        assertStarts("申报价值不能低于20.00", toastAfterSubmit(s, "10"));
        // A declared value below the floor blocks the submit, so no pay screen starts.
        assertNull(shadowOf(s).peekNextStartedActivity());
        toastAfterSubmit(s, "30");
        Intent pay = next(s, DepotPayActivity.class);
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) pay.getSerializableExtra("REQUEST_PARAME");
        // `TOTAL` is the ¥65 freight with the service fee, and `AddressId` is 2 from the switch
        // above.
        assertEquals(65.0, pay.getDoubleExtra("TOTAL", 0), 0.001);
        assertEquals(30.0, params.get("DeclaredTotalAmount"));
        assertEquals(2L, ((Number) params.get("AddressId")).longValue());
        assertEquals(1, ((Number) params.get("ShippingWayId")).intValue());
        assertTrue(Arrays.equals(new int[]{1}, (int[]) params.get("PackageIds")));
        assertTrue(Arrays.equals(new int[]{1}, (int[]) params.get("ExtraServiceIds")));
    }

    @Test
    public void mergeBoxesPicksPackagesWithinTheLimitsAndTheRequestChargesTheBox() {
        SubmitDepotActivity s = loaded(request(1));
        MergeBoxActivity m = mergeBox(s);
        ListView list = m.findViewById(R.id.merge_box_list);
        // The list has one header row holding the limits, so the list is laid out before searching
        // it.
        assertEquals(1, list.getHeaderViewsCount());
        layOut(list);
        assertNotNull(list.findViewById(R.id.merge_box_weight_limit));
        assertEquals("重量上限5000g", text(m, R.id.merge_box_weight_limit));
        assertEquals("金额上限¥800.00", text(m, R.id.merge_box_amount_limit));
        // Four more packages can still be picked while none is ticked.
        assertEquals("还可选4个", text(m, R.id.merge_box_num));

        // Adding PK1002 at 1200 g to package 1 at 900 g gives 2100 g.
        View done = pick(m, "PK1002");
        assertEquals("2100g", text(m, R.id.merge_box_weight));
        assertEquals("¥500.00", text(m, R.id.merge_box_amount));
        assertTrue(done.isClickable());
        done.performClick();
        assertTrue(m.isFinishing());
        Intent result = shadowOf(m).getResultIntent();
        // The done button finishes the picker and returns the merged weight in its result.
        assertEquals(2100, result.getIntExtra("WEIGHT", 0));

        // The picker's result is handed to the request screen by hand under 1002, the code it
        // expects for merge results.
        s.onActivityResult(1002, Activity.RESULT_OK, result);
        await(() -> ((ExpandableListView) s.findViewById(R.id.package_submit_product_Lv)).getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("已选1个包裹合箱", text(s, R.id.package_submit_boxs));
        assertEquals("¥10.00", text(s, R.id.package_submit_box_price));
        // The merged parcel adds a second package group, a ¥10 box fee and a higher freight.
        assertEquals("¥120.00", text(s, R.id.package_submit_freight));
    }

    @Test
    public void mergeIsSensitiveOnlyThroughCheckedPackagesAndUnmergingDropsIt() {
        // Only package 2 is marked sensitive; package 1 is not at this point.
        row("packages", 2).addProperty("IsSensitive", true);
        MergeBoxActivity m = mergeBox(loaded(request(1)));
        pick(m).performClick();
        // The default `true` here means the result must actually say not sensitive when nothing
        // sensitive is ticked.
        assertFalse(shadowOf(m).getResultIntent().getBooleanExtra("IS_SENSITIVE", true));

        SubmitDepotActivity s = loaded(request(1));
        m = mergeBox(s);
        pick(m, "PK1002").performClick();
        Intent result = shadowOf(m).getResultIntent();
        // With PK1002 ticked, the default `false` here means the flag must really be set.
        assertTrue(result.getBooleanExtra("IS_SENSITIVE", false));
        s.onActivityResult(1002, Activity.RESULT_OK, result);
        ListView ways = s.findViewById(R.id.package_submit_company_Lv);
        // A sensitive merge narrows the ways to the one that carries it, and turning merging off
        // brings both back.
        await(() -> ways.getCount() == 1);
        s.findViewById(R.id.layout_merge_box).performClick();
        await(() -> ways.getCount() == 2);

        // A sensitive package alone is offered only the ways that carry it.
        row("packages", 1).addProperty("IsSensitive", true);
        // A sensitive package alone is offered one way too.
        assertEquals(1, ((ListView) loaded(request(1)).findViewById(R.id.package_submit_company_Lv)).getCount());
    }

    @Test
    public void depotPayCreatesTheShipmentAndUnpaidItWaitsInTheShipsPage() {
        SubmitDepotActivity s = loaded(request(1));
        toastAfterSubmit(s, "30");
        // Opens the pay screen with the intent the request started.
        DepotPayActivity p = open(DepotPayActivity.class, next(s, DepotPayActivity.class));
        assertEquals("¥50.00", text(p, R.id.package_pay_tvFreight));
        // The pay button becomes clickable only after the screen's own load, so it is awaited.
        await(() -> p.findViewById(R.id.pay_submit).isClickable());
        p.findViewById(R.id.pay_submit).performClick();
        await(() -> p.isFinishing());
        // Paying unpaid creates ship 6 with status 1 and links package 1 to it.
        assertEquals(1, row("ships", 6).get("ShippingStatus").getAsInt());
        assertEquals(6, row("packages", 1).get("ShippingId").getAsInt());

        Intent ships = next(p, MyOrderActivity.class);
        // After paying, the shipments page opens on tab 2.
        assertEquals(2, ships.getIntExtra("INDEX", 0));
        MyOrderActivity a = open(MyOrderActivity.class, ships);
        // The new ship makes six shipments; YD100006 shows its ¥50 freight still due.
        EmptyPullToRefreshExpandableListView l = shipsList(a, 6);
        assertEquals("待支付运费：¥50.00", text(find(l, "YD100006", R.id.item_group_package_tv)));
    }

    @Test
    public void paidDepotPayShowsSuccessWhoseDoneOpensTheShipsPage() {
        // With the payer flag set, paying leads to the success screen instead of back to the
        // shipments page.
        AlipayPayer.paidForTests = true;
        SubmitDepotActivity s = loaded(request(2));
        toastAfterSubmit(s, "50");
        DepotPayActivity p = open(DepotPayActivity.class, next(s, DepotPayActivity.class));
        await(() -> p.findViewById(R.id.pay_submit).isClickable());
        p.findViewById(R.id.pay_submit).performClick();
        await(() -> shadowOf(p).peekNextStartedActivity() != null);
        DepotSubmitSuccessActivity ok = open(DepotSubmitSuccessActivity.class, next(p, DepotSubmitSuccessActivity.class));
        ok.findViewById(R.id.depot_success_done).performClick();
        assertTrue(ok.isFinishing());
        // The success screen's done button finishes it and opens the shipments tab.
        assertEquals(2, next(ok, MyOrderActivity.class).getIntExtra("INDEX", 0));
    }

    @Test
    public void shipsPageIsPagedWithStatusesAndPaysConfirmsAndOpensDetail() {
        // Ships 6 and 7 are copies of ship 4 with numbers YD100006 and YD100007, making seven
        // shipments.
        for (long id = 6; id <= 7; id++) {
            JsonObject x = row("ships", 4).deepCopy();
            x.addProperty("Id", id);
            x.addProperty("ShippingNo", "YD10000" + id);
            server.store().list("ships").add(x);
        }
        MyOrderActivity a = myOrder(2);
        EmptyPullToRefreshExpandableListView l = shipsList(a, 6);
        // YD100001 is not on the first page of six.
        assertNull(find(l, "YD100001", R.id.item_order_child_name));
        assertEquals("运输中", text(find(l, "YD100002", R.id.item_group_package_tv)));
        assertEquals("已取消：用户取消", text(find(l, "YD100003", R.id.item_group_package_tv)));
        assertEquals("实际重量超出 + ¥18.00", text(find(l, "YD100005", R.id.item_group_package_tv)));
        ((PullToRefreshBase.OnRefreshListener2) a.getSupportFragmentManager().findFragmentByTag("ShipFragment")).onPullUpToRefresh(l);
        shipsList(a, 7);
        assertEquals("待支付运费：¥65.00", text(find(l, "YD100001", R.id.item_group_package_tv)));

        find(l, "YD100001", R.id.item_group_package_submit).performClick();
        IntentForResult pay = nextForResult(a, DepotPayActivity.class);
        // Paying from the list opens the pay screen for result with code 3003.
        assertEquals(3003, pay.requestCode);
        DepotPayActivity p = open(DepotPayActivity.class, pay.intent);
        await(() -> p.findViewById(R.id.pay_submit).isClickable());
        p.findViewById(R.id.pay_submit).performClick();
        // One payment row of type "ship" is recorded.
        await(() -> server.store().list("payments").size() == 1);
        assertEquals("ship", server.store().list("payments").get(0).getAsJsonObject().get("Type").getAsString());
        find(l, "YD100005", R.id.item_group_package_submit).performClick();
        // YD100005 has an overweight charge, so its button opens the replenishment screen with
        // `TALK_TYPE` 3.
        assertEquals(3, nextForResult(a, ReplenishmentActivity.class).intent.getIntExtra("TALK_TYPE", 0));
        find(l, "YD100004", R.id.item_order_child_layout).performClick();
        // A shipment row opens its detail for result with code 3005.
        assertEquals(3005, nextForResult(a, ShipDetailsActivity.class).requestCode);

        find(l, "YD100002", R.id.item_group_package_submit).performClick();
        // Ship 2 is still status 8 after the click, because the click only asks for confirmation.
        assertEquals(8, row("ships", 2).get("ShippingStatus").getAsInt());
        confirm();
        await(() -> row("ships", 2).get("ShippingStatus").getAsInt() == 200);
        // After confirming, the store shows 200 and the row's text is refreshed to signed.
        await(() -> "已签收".equals(text(find(l, "YD100002", R.id.item_group_package_tv))));
    }

    @Test
    public void shipDetailShowsTheShipmentInTheListHeaderAndOpensTracking() {
        ShipDetailsActivity d = detail(2);
        ListView list = d.findViewById(R.id.ship_detail_lv);
        // The count includes the header that holds the shipment fields and one item row.
        assertEquals(2, list.getCount());
        layOut(list);
        // The card view lies in the header, so the list is laid out before `findViewById` reaches
        // it.
        assertNotNull(list.findViewById(R.id.ship_detail_card));
        assertEquals("运单号：YD100002", text(d, R.id.ship_detail_id));
        assertEquals("身份证：1101**********002X", text(d, R.id.ship_detail_card));
        assertEquals("运输方式：EMS", text(d, R.id.ship_detail_method));
        assertEquals("重量：500g", text(d, R.id.ship_detail_weight));
        assertStarts("申报价值：100.00", text(d, R.id.ship_detail_tax));
        assertEquals("¥35.00", text(d, R.id.ship_detail_fee));
        assertEquals("最新物流：【深圳】快件已到达深圳转运中心", text(d, R.id.ship_detail_express));
        d.findViewById(R.id.ship_detail_express).performClick();
        Intent express = next(d, ExpressActivity.class);
        // Tapping the latest tracking line opens the tracking screen with `TYPE` 1 and the
        // tracking model.
        assertEquals(1, express.getIntExtra("TYPE", 0));
        assertNotNull(express.getSerializableExtra("EXPRESS_MODEL"));
    }

    @Test
    public void detailsOpenedByIdAloneOpenTheServiceChatAndBearAnAnswerWithoutData() {
        // Opened by an id string alone, the right title button still opens the service chat, with
        // no message extra.
        PackageDetailActivity p = open(PackageDetailActivity.class, new Intent().putExtra("PACKAGE_ID", "99").putExtra("USER_ID", 1L));
        p.findViewById(R.id.base_titlebar_btn_right).performClick();
        assertNull(next(p, KF5ChatActivity.class).getStringExtra("message"));
        // The wait checks that the progress dialog closes once the server answers without data.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        ShipDetailsActivity d = open(ShipDetailsActivity.class, new Intent().putExtra("SHIP_ID", "99").putExtra("USER_ID", 1L));
        d.findViewById(R.id.base_titlebar_btn_right).performClick();
        assertNull(next(d, KF5ChatActivity.class).getStringExtra("message"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelledShipCanBeDeletedFromItsDetail() {
        ShipDetailsActivity d = detail(3);
        // A cancelled ship shows the delete button and its cancel reason.
        assertEquals(View.VISIBLE, d.findViewById(R.id.order_detail_delete).getVisibility());
        assertEquals("已取消：用户取消", text(d, R.id.ship_detail_info));
        d.findViewById(R.id.order_detail_delete).performClick();
        confirm();
        await(() -> d.isFinishing());
        assertNull(row("ships", 3));
        // Deleting removes the row from the store and returns OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    // ---- rules ----

    @Test
    public void mergeLimitsOnWeightMoneyAndCountEachDisableDone() {
        // Package 5 is a 500 g copy of package 2.
        addPackage(5, 2, 500);
        // The merge limits live in the first ship company's `Service.Box` object.
        JsonObject box = server.store().list("shipCompanies").get(0).getAsJsonObject().getAsJsonObject("Service").getAsJsonObject("Box");
        // Package 1 and PK1002 make 2100 g, over 2000, so done is off; picking PK1002 again
        // unticks it, and PK1005 leaves 900 + 500 = 1400 g.
        box.addProperty("LimitWeight", 2000);
        MergeBoxActivity m = mergeBox(loaded(request(1)));
        View done = pick(m, "PK1002");
        assertFalse(done.isClickable());
        pick(m, "PK1002", "PK1005");
        assertTrue(done.isClickable());

        box.addProperty("LimitWeight", 5000);
        // PK1002 lifts the amount to ¥500, over the ¥400 limit.
        box.addProperty("LimitMoney", 400);
        m = mergeBox(loaded(request(1)));
        assertFalse(pick(m, "PK1002").isClickable());

        box.addProperty("LimitMoney", 800);
        // After PK1005 is ticked and then PK1002, done goes dark and no picks remain.
        box.addProperty("LimitNumber", 2);
        m = mergeBox(loaded(request(1)));
        assertTrue(pick(m, "PK1005").isClickable());
        assertFalse(pick(m, "PK1002").isClickable());
        assertEquals("还可选0个", text(m, R.id.merge_box_num));
    }

    @Test
    public void declaredValueMustLieWithinItsBoundsAndIsNotAskedOnATaxIncludedWay() {
        SubmitDepotActivity s = loaded(request(1));
        // Package 1 accepts declared values from 20.00 to 39.99; an empty field gets its own
        // prompt.
        assertEquals("请输入申报价值", toastAfterSubmit(s, ""));
        assertStarts("申报价值不能低于20.00", toastAfterSubmit(s, "19.99"));
        assertStarts("申报价值不能高于39.99", toastAfterSubmit(s, "40"));
        assertNull(shadowOf(s).peekNextStartedActivity());

        // A tax limit under half the goods lowers the floor to 0.01.
        row("shipWays", 1).addProperty("UpperLimitTax", 10);
        s = loaded(request(1));
        assertStarts("申报价值不能高于10.00", toastAfterSubmit(s, "10.01"));
        // 0.01 now passes and starts the pay screen.
        toastAfterSubmit(s, "0.01");
        next(s, DepotPayActivity.class);

        ListView ways = s.findViewById(R.id.package_submit_company_Lv);
        layOut(ways);
        // The second way includes tax: it hides the value field, and an empty value is sent as
        // 0.0.
        ways.performItemClick(ways.getChildAt(1), 1, 0);
        assertEquals(View.GONE, s.findViewById(R.id.submit_depot_price_layout).getVisibility());
        toastAfterSubmit(s, "");
        assertEquals(0.0, ((Map<?, ?>) next(s, DepotPayActivity.class).getSerializableExtra("REQUEST_PARAME")).get("DeclaredTotalAmount"));
    }

    @Test
    public void declaredValueIsCheckedForAPackageWithoutItems() {
        // With no items the upper bound is 0.00, so any positive value is refused.
        row("packages", 1).add("GrabAttrs", new JsonArray());
        SubmitDepotActivity s = loaded(request(1));
        assertStarts("申报价值不能高于0.00", toastAfterSubmit(s, "10"));
        assertNull(shadowOf(s).peekNextStartedActivity());
    }

    @Test
    public void boxFeeFollowsThePackageCountOrTheWeightTier() {
        SubmitDepotActivity s = loaded(request(1));
        // One merged package at 2100 g costs a ¥10 box.
        s.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("PACKAGE_IDS", new ArrayList<>(Arrays.asList(2))).putExtra("WEIGHT", 2100));
        assertEquals("¥10.00", text(s, R.id.package_submit_box_price));

        // Package 5 is a 1500 g copy of package 4; merged at 1800 g it costs a ¥20 box.
        addPackage(5, 4, 1500);
        s = loaded(request(4));
        s.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("PACKAGE_IDS", new ArrayList<>(Arrays.asList(5))).putExtra("WEIGHT", 1800));
        assertEquals("¥20.00", text(s, R.id.package_submit_box_price));
    }

    @Test
    public void receiptIsConfirmedOnlyForAShipmentOnItsWay() {
        ShipDetailsActivity d = detail(1);
        // Unpaid ship 1 offers payment, which opens the pay screen for result.
        assertEquals("去支付", text(d, R.id.ship_detail_pay));
        d.findViewById(R.id.ship_detail_pay).performClick();
        nextForResult(d, DepotPayActivity.class);

        // With `ReplenishmentStatus` 0, ship 5 shows as waiting and hides its button bar.
        row("ships", 5).addProperty("ReplenishmentStatus", 0);
        ShipDetailsActivity waiting = detail(5);
        assertEquals("待发货", text(waiting, R.id.ship_detail_info));
        assertEquals(View.GONE, waiting.findViewById(R.id.ship_detail_pay_layout).getVisibility());

        ShipDetailsActivity onWay = detail(2);
        // Ship 2, on its way, offers confirm receipt, which after confirming sets status 200 and
        // finishes with OK.
        assertEquals("确认收货", text(onWay, R.id.ship_detail_pay));
        onWay.findViewById(R.id.ship_detail_pay).performClick();
        confirm();
        await(() -> onWay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(onWay).getResultCode());
        assertEquals(200, row("ships", 2).get("ShippingStatus").getAsInt());
    }
}
