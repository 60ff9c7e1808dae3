/*
 * Robolectric tests drive the address list, the address editor and the card-photo crop screen
 * against a stub server. They read and change the server's JSON store directly through
 * server.store() to set up records and check results. Helpers build each screen and wait for its
 * rows or listeners. They also replay swipes, taps, permission grants and activity results, and
 * find stored addresses by Id. Besides the store, state reaches across tests through the
 * api.server system property and the cached region catalog under "catelog/position"; some tests
 * change both and put them back. Outside select mode the first swipe-menu button deletes; in
 * select mode the first edits and the second deletes.
 */
package com.lanlelio.android.sixcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.commonlibrary.datacenter.cachemanager.CacheManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.model.City;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.ui.address.AddressAddActivity;
import com.lanlelio.android.sixcity.ui.address.AddressExampleActivity;
import com.lanlelio.android.sixcity.ui.address.AddressManageActivity;
import com.lanlelio.android.sixcity.ui.address.CardPhotoActivity;
import com.lanlelio.android.sixcity.widget.wheelview.WheelView;
import com.selratec.app.R;
import com.selratec.app.ServerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class AddressJobsTest extends ServerTest {

    /**
     * An 18-character id number. Rows show only its first four and last four characters, formatted
     * through sixcity_package_card.
     */
    private static final String ID = "11010519491231002X";

    private AddressManageActivity list(boolean select, long userId, int rows) {
        return list(new Intent().putExtra("IS_SELECTED", select).putExtra("USER_ID", userId), rows);
    }

    /**
     * setup() runs the activity to resumed. Waiting for both the adapter count and the laid-out
     * child count lets getChildAt(row) find real row views. rows may be 0, as it is for user 7,
     * who has no addresses.
     */
    private AddressManageActivity list(Intent extras, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class).putExtras(extras);
        AddressManageActivity a = Robolectric.buildActivity(AddressManageActivity.class, intent).setup().get();
        await(() -> rows(a).getAdapter().getCount() == rows && rows(a).getChildCount() == rows);
        return a;
    }

    private static ListView rows(Activity a) {
        return a.findViewById(R.id.myadddress);
    }

    /** Swipes the row left as a finger would, then taps the menu button at index. */
    private static void swipeAndTap(ListView list, int row, int index) {
        // The gesture starts 5 px inside the right edge, at the row's vertical middle. It moves in
        // ten steps of 30 px, 300 px in 100 ms, and lifts at x - 300.
        ViewGroup r = (ViewGroup) list.getChildAt(row);
        float y = r.getTop() + r.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        ViewGroup menu = (ViewGroup) r.getChildAt(1);
        // Child 1 of the row is its menu. A scroll offset equal to the menu width shows the swipe
        // fully opened it before a button is clicked.
        assertEquals(menu.getWidth(), r.getScrollX());
        menu.getChildAt(index).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int row, int id) {
        return rows(a).getChildAt(row).findViewById(id);
    }

    /**
     * Linear scan of the stored addresses by Id. It returns null when none matches, which the
     * delete checks rely on.
     */
    private JsonObject stored(long id) {
        for (JsonElement o : server.store().list("addresses"))
            if (o.getAsJsonObject().get("Id").getAsLong() == id) return o.getAsJsonObject();
        return null;
    }

    @Test
    public void selectModeListsDefaultFirstEditsBySwipeAndReturnsTheChosen() {
        AddressInfo checked = new AddressInfo();
        checked.setId(2);
        // CHECK_MODEL carries only Id 2, yet row 1 starts checked and row 0, the default,
        // unchecked: the check follows the Id.
        AddressManageActivity a = list(new Intent().putExtra("IS_SELECTED", true).putExtra("USER_ID", 1L)
                .putExtra("CHECK_MODEL", checked), 2);
        assertEquals(View.VISIBLE, row(a, 0, R.id.item_address_default).getVisibility());
        assertEquals(View.GONE, row(a, 1, R.id.item_address_default).getVisibility());
        assertEquals(a.getString(R.string.sixcity_package_card, "1101", "002X"),
                ((TextView) row(a, 0, R.id.item_address_card)).getText().toString());
        assertFalse(((CheckBox) row(a, 0, R.id.item_address_ischeck)).isChecked());
        assertTrue(((CheckBox) row(a, 1, R.id.item_address_ischeck)).isChecked());

        // In select mode, button 0 of the swipe menu edits: the editor gets the full address 2 as
        // ADDRESS_MODEL.
        swipeAndTap(rows(a), 1, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, ((AddressInfo) edit.getSerializableExtra("ADDRESS_MODEL")).getId());

        // In select mode an item click only moves the check. Idling the main looper lets posted
        // work run before the boxes are read.
        shadowOf(rows(a)).performItemClick(0);
        shadowOf(a.getMainLooper()).idle();
        assertTrue(((CheckBox) row(a, 0, R.id.item_address_ischeck)).isChecked());
        assertFalse(((CheckBox) row(a, 1, R.id.item_address_ischeck)).isChecked());
        // Button 1 deletes. The wait ends once both the row and the server record are gone.
        swipeAndTap(rows(a), 1, 1);
        await(() -> rows(a).getChildCount() == 1 && stored(2) == null);
        // Back returns RESULT_OK with the address checked at that moment, address 1.
        a.findViewById(R.id.base_titlebar_btn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, ((AddressInfo) shadowOf(a).getResultIntent().getSerializableExtra("ADDRESS_MODEL")).getId());
    }

    @Test
    public void aReusedRowShowsNoIdNumberForAnAddressWithoutOne() {
        // Blanking the stored id number of address 2 before the list loads gives one row with a
        // number and one without.
        stored(2).addProperty("IdCard", "");
        AddressManageActivity a = list(false, 1, 2);
        ListAdapter adapter = rows(a).getAdapter();
        View row = adapter.getView(0, null, rows(a));
        TextView card = row.findViewById(R.id.item_address_card);
        assertEquals(a.getString(R.string.sixcity_package_card, "1101", "002X"), card.getText().toString());
        // Rebinding the first row's view for position 1 must clear the card text rather than keep
        // the old number.
        adapter.getView(1, row, rows(a));
        assertEquals("", card.getText().toString());
    }

    @Test
    public void deletingTheChosenAddressInSelectModeReturnsOneThatStillExists() {
        AddressInfo checked = new AddressInfo();
        checked.setId(2);
        AddressManageActivity a = list(new Intent().putExtra("IS_SELECTED", true).putExtra("USER_ID", 1L)
                .putExtra("CHECK_MODEL", checked), 2);
        // Deleting the checked address 2 must move the check to the remaining row, so back returns
        // an address that still exists.
        swipeAndTap(rows(a), 1, 1);
        await(() -> rows(a).getChildCount() == 1 && stored(2) == null);
        assertTrue(((CheckBox) row(a, 0, R.id.item_address_ischeck)).isChecked());
        a.findViewById(R.id.base_titlebar_btn_back).performClick();
        assertEquals(1, ((AddressInfo) shadowOf(a).getResultIntent().getSerializableExtra("ADDRESS_MODEL")).getId());
    }

    /**
     * setText sends no key events; the fields are only checked when save is tapped.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static int hint(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentHintTextColor();
    }

    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private static void save(Activity a) {
        a.findViewById(R.id.base_titlebar_btn_right).performClick();
    }

    /**
     * The editor is ready for the picker once the city field has a click listener.
     */
    private AddressAddActivity editor(Intent intent) {
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
        await(() -> a.findViewById(R.id.edit_address_add_city).hasOnClickListeners());
        return a;
    }

    /** Opens the city picker; its wheels are province, city, area. */
    private static WheelView[] picker(Activity a) {
        a.findViewById(R.id.edit_address_add_city).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return new WheelView[]{d.findViewById(R.id.id_province), d.findViewById(R.id.id_city), d.findViewById(R.id.id_area)};
    }

    @Test
    public void editMarksEveryBadFieldPicksTheCityAndSavesTheAddress() {
        JsonObject two = stored(2);
        two.addProperty("IdCardPositive", "/files/uploads/p.jpg");
        two.addProperty("IdCardOpposite", "/files/uploads/o.jpg");
        AddressManageActivity list = list(false, 1, 2);
        shadowOf(rows(list)).performItemClick(1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The list hands the editor photo paths prefixed with the server's base URL, while the
        // store keeps them relative.
        assertEquals(server.baseUrl() + "/files/uploads/p.jpg", ((AddressInfo) edit.getSerializableExtra("ADDRESS_MODEL")).getIdCardPositive());
        AddressAddActivity a = editor(edit);
        assertEquals("王大明", text(a, R.id.edit_address_add_name));
        // Address 2 is not the only address, so its default box can be changed.
        assertTrue(a.findViewById(R.id.address_add_check).isClickable());

        // The error colour. Empty name and city fields show it in their hint. The letters in the
        // phone number, and a card number that differs from ID only in its last character, show it
        // in their text.
        int red = Color.parseColor("#ff4d6b");
        type(a, R.id.edit_address_add_name, "");
        type(a, R.id.edit_address_add_phone, "139OO");
        type(a, R.id.edit_address_add_card, "110105194912310021");
        type(a, R.id.edit_address_add_city, "");
        save(a);
        assertEquals(red, hint(a, R.id.edit_address_add_name));
        assertEquals(red, color(a, R.id.edit_address_add_phone));
        assertEquals(red, color(a, R.id.edit_address_add_card));
        assertEquals(red, hint(a, R.id.edit_address_add_city));
        // With errors the editor stays open, and the stored name is untouched.
        assertFalse(a.isFinishing());
        assertEquals("王大明", stored(2).get("RecipientName").getAsString());

        WheelView[] w = picker(a);
        assertEquals(1, w[0].getCurrentItem());
        // The wheels cascade. Setting area 1 first proves that a province change resets city and
        // area to 0, and that a city change resets area to 0.
        w[2].setCurrentItem(1);
        w[0].setCurrentItem(0);
        assertEquals(0, w[1].getCurrentItem());
        assertEquals(0, w[2].getCurrentItem());
        w[2].setCurrentItem(1);
        w[1].setCurrentItem(1);
        assertEquals(0, w[2].getCurrentItem());
        ShadowDialog.getLatestDialog().findViewById(R.id.city_wheel_confirm).performClick();
        // Confirm writes province, city and area separated by single spaces.
        assertEquals("广东省 广州市 天河区", text(a, R.id.edit_address_add_city));

        type(a, R.id.edit_address_add_name, "李四");
        type(a, R.id.edit_address_add_phone, "13700137000");
        type(a, R.id.edit_address_add_card, ID);
        // With every field now valid the save goes through: the card loses the error colour, and
        // the editor finishes with RESULT_OK.
        save(a);
        assertTrue(color(a, R.id.edit_address_add_card) != red);
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject saved = stored(2);
        assertEquals("李四", saved.get("RecipientName").getAsString());
        assertEquals("广州市", saved.get("City").getAsString());
        assertEquals("天河区", saved.get("Area").getAsString());
        // The back photo stays the relative path it was stored with.
        assertEquals("/files/uploads/o.jpg", saved.get("IdCardOpposite").getAsString());
        assertFalse(saved.get("IsDefault").getAsBoolean());
        // There are still two records, so saving an existing address updates it rather than adding
        // one.
        assertEquals(2, server.store().list("addresses").size());
    }

    @Test
    public void aProvinceWithoutCitiesHidesTheCityWheelsUntilOneWithCitiesIsPicked() {
        // Province 3 has no Children entry.
        server.store().list("cities").add(JsonParser.parseString("{\"Id\": 3, \"Name\": \"澳门\", \"ParentId\": 0, \"Type\": 1}"));
        // The editor reads the provinces through its week-long cache: it gets this list.
        ResponseBase<Object, City> cached = new ResponseBase<>();
        cached.setSuccess(true);
        cached.setList(new Gson().fromJson(server.store().list("cities"), new TypeToken<List<City>>() {}.getType()));
        // This is the key that editAddress2 clears and that this test restores at its end.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).put(cached, "catelog/position");
        AddressAddActivity a = editor(new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtra("USER_ID", 1L));
        WheelView[] w = picker(a);
        // Index 2 is the added province; picking it hides both lower wheels.
        w[0].setCurrentItem(2);
        assertEquals(View.GONE, w[1].getVisibility());
        assertEquals(View.GONE, w[2].getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.city_wheel_confirm).performClick();
        // trim() lets the check hold whether or not separators follow a province shown without a
        // city and area.
        assertEquals("澳门", text(a, R.id.edit_address_add_city).trim());

        w = picker(a);
        // The reopened picker keeps that province, so the city wheel stays hidden until index 0 is
        // picked.
        assertEquals(View.GONE, w[1].getVisibility());
        w[0].setCurrentItem(0);
        assertEquals(View.VISIBLE, w[1].getVisibility());
        assertEquals(View.VISIBLE, w[2].getVisibility());
        w[1].setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.city_wheel_confirm).performClick();
        assertEquals("广东省 广州市 天河区", text(a, R.id.edit_address_add_city));
        // Drop the added province from the cached list, so later tests that read the cache don't
        // see it.
        cached.getList().remove(2);
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).put(cached, "catelog/position");
    }

    /** Address 2 with both photos, as the list hands it to the editor; an earlier test's cached catalog is dropped. */
    private Intent editAddress2() {
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).put(null, "catelog/position");
        stored(2).addProperty("IdCardPositive", "/files/uploads/p.jpg");
        stored(2).addProperty("IdCardOpposite", "/files/uploads/o.jpg");
        // The model comes straight from the stored JSON, so its photo paths stay relative, unlike
        // the ones the list passes.
        return new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtra("USER_ID", 1L)
                .putExtra("ADDRESS_MODEL", new Gson().fromJson(stored(2), AddressInfo.class));
    }

    @Test
    public void editingWhileTheRegionCatalogFailsKeepsTheStoredRegion() {
        // Port 1 on the loopback address makes the region request fail. Waiting on the activity's
        // request count lets that request finish before the server address is put back for the
        // save.
        System.setProperty("api.server", "http://127.0.0.1:1");
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class, editAddress2()).setup().get();
        await(() -> DataManager.requestCounts.get("AddressAddActivity") == 0);
        System.setProperty("api.server", server.baseUrl());
        type(a, R.id.edit_address_add_name, "李四");
        save(a);
        await(a::isFinishing);
        JsonObject saved = stored(2);
        assertEquals("李四", saved.get("RecipientName").getAsString());
        // The stored province, city and area survive an edit made without the catalog.
        assertEquals("北京市 北京市 朝阳区", saved.get("Province").getAsString() + " " + saved.get("City").getAsString()
                + " " + saved.get("Area").getAsString());
    }

    @Test
    public void anAddressInAProvinceWithoutCitiesOpensForEditingAndSaves() {
        // Province 3 has no Children key, and province 4 has an empty array.
        // JsonParser.parseString reads the unquoted keys and single quotes leniently.
        server.store().list("cities").add(JsonParser.parseString("{Id: 3, Name: '台湾省', ParentId: 0, Type: 1}"));
        server.store().list("cities").add(JsonParser.parseString("{Id: 4, Name: '海南省', ParentId: 0, Type: 1, Children: []}"));
        stored(2).addProperty("Province", "台湾省");
        // Each of the two addresses opens, saves and keeps its province.
        AddressAddActivity a = editor(editAddress2());
        save(a);
        await(a::isFinishing);
        assertEquals("台湾省", stored(2).get("Province").getAsString());
        stored(2).addProperty("Province", "海南省");
        AddressAddActivity b = editor(editAddress2());
        save(b);
        await(b::isFinishing);
        assertEquals("海南省", stored(2).get("Province").getAsString());
    }

    private static void writeJpeg(File f) throws Exception {
        // An 800x600 solid blue image, written as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the card image, then the sheet item, granting what the item asks for as a user would. */
    private static Intent pickSource(Activity a, int card, int item, int code, String... permissions) {
        a.findViewById(card).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        items.getChildAt(item).performClick();
        // The sheet item must first ask for permissions with the expected code: 123 for the
        // gallery and 124 for the camera in these tests.
        assertEquals(code, shadowOf(a).getLastRequestedPermission().requestCode);
        // Granting in the shadow application lets later permission checks pass; the callback below
        // then reports the grant to the activity.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        a.onRequestPermissionsResult(code, permissions, new int[permissions.length]); // all PERMISSION_GRANTED (0)
        // Returns the gallery or camera intent that the grant led the screen to start for a
        // result.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Runs the crop screen the editor started and hands its answer back. */
    private void crop(AddressAddActivity a, int cancelId) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CardPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The crop screen is built from the very intent the editor started. Idling lets posted
        // work run before submit is tapped.
        CardPhotoActivity c = Robolectric.buildActivity(CardPhotoActivity.class, started.intent).setup().get();
        shadowOf(c.getMainLooper()).idle();
        c.findViewById(R.id.card_photo_submit).performClick();
        assertTrue(c.isFinishing());
        String path = shadowOf(c).getResultIntent().getStringExtra("CARD_PHOTO_PATH");
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int w = c.getResources().getDisplayMetrics().widthPixels;
        // The cropped file is as wide as the screen and width × 707 / 1060 tall, with integer
        // division: 1080 px wide gives 720 tall.
        assertEquals(w + "x" + (w * 707 / 1060), o.outWidth + "x" + o.outHeight);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        // The side's cancel button becomes visible once the editor has taken the photo, and the
        // cropped file is gone afterwards.
        await(() -> a.findViewById(cancelId).getVisibility() == View.VISIBLE);
        assertFalse(new File(path).exists());
    }

    /** The device's media scanner, which the framework asks to turn the camera's file Uri into its own. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void firstAddressTakesIdPhotosFromGalleryAndCameraAndSavesTheirUrls() throws Exception {
        AddressManageActivity list = list(false, 7, 0);
        // User 7 has no addresses, so the list shows the string_not_null text.
        await(() -> list.getString(R.string.string_not_null).equals(text(list, R.id.tv_request_err)));
        list.findViewById(R.id.base_titlebar_btn_right).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // A user's first address opens the editor with ADDRESS_FIRST set, and its default box
        // checked and locked.
        assertTrue(add.getBooleanExtra("ADDRESS_FIRST", false));
        AddressAddActivity a = editor(add);
        CheckBox def = a.findViewById(R.id.address_add_check);
        assertTrue(def.isChecked());
        assertFalse(def.isClickable());

        a.findViewById(R.id.address_add_picture_example).performClick();
        Intent example = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddressExampleActivity.class.getName(), example.getComponent().getClassName());
        Activity ex = Robolectric.buildActivity(AddressExampleActivity.class, example).setup().get();
        View sample = ex.findViewById(R.id.address_example_position);
        // The sample keeps the 1060:707 shape within 2 px of rounding.
        assertEquals(sample.getWidth() * 707 / 1060, sample.getHeight(), 2);

        Intent pick = pickSource(a, R.id.address_add_card_positive, 1, 123, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File gallery = new File(a.getCacheDir(), "gallery.jpg");
        writeJpeg(gallery);
        // The gallery answers with a file Uri in the editor's cache directory.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        crop(a, R.id.address_add_cancle_positive);

        // Registers MediaScanner under the media authority before the camera path needs it.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        Intent camera = pickSource(a, R.id.address_add_card_other, 0, 124,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the shot where the camera intent's EXTRA_OUTPUT points, then answers with null
        // data, as a camera given an output Uri may.
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        crop(a, R.id.address_add_cancle_other);

        type(a, R.id.edit_address_add_name, "张三");
        type(a, R.id.edit_address_add_phone, "13600136000");
        type(a, R.id.edit_address_add_card, ID);
        type(a, R.id.edit_address_add_address, "人民路 2 号");
        type(a, R.id.edit_address_add_code, "100080");
        // Confirming the picker unchanged picks the first entries, which gives the province 广东省
        // checked below.
        picker(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.city_wheel_confirm).performClick();
        save(a);
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.store().list("addresses"))
            if (e.getAsJsonObject().get("UserId").getAsLong() == 7) mine.add(e.getAsJsonObject());
        assertEquals(1, mine.size());
        JsonObject saved = mine.get(0);
        assertTrue(saved.get("IsDefault").getAsBoolean());
        assertEquals("广东省", saved.get("Province").getAsString());
        for (String side : new String[]{"IdCardPositive", "IdCardOpposite"}) {
            String path = saved.get(side).getAsString();
            // Each side was uploaded under /files/uploads/, is served with 200, and starts with
            // byte 0xFF, as a JPEG does.
            assertTrue(path, path.startsWith("/files/uploads/"));
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            assertEquals(200, c.getResponseCode());
            assertEquals(0xFF, c.getInputStream().read());
        }
        // The two sides must not share one upload.
        assertFalse(saved.get("IdCardPositive").equals(saved.get("IdCardOpposite")));
    }

    @Test
    public void aCameraShotReturningToARecreatedCropScreenStillShows() throws Exception {
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ActivityController<CardPhotoActivity> cc = Robolectric.buildActivity(CardPhotoActivity.class,
                new Intent().putExtra("IS_CARD_POSITIVE", true)).setup();
        // The camera is started from the crop screen's own title button.
        Intent camera = pickSource(cc.get(), R.id.base_titlebar_btn_right, 0, 124,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // recreate() rebuilds the screen after the shot was written. The result for request 100 is
        // delivered by hand, and submit must still finish the screen.
        CardPhotoActivity c = cc.recreate().get();
        c.onActivityResult(100, Activity.RESULT_OK, null);
        shadowOf(c.getMainLooper()).idle();
        c.findViewById(R.id.card_photo_submit).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void aCameraShotReturningToARecreatedEditorGoesToTheCropForItsSide() {
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ActivityController<AddressAddActivity> ac = Robolectric.buildActivity(AddressAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtra("USER_ID", 1L)).setup();
        Intent camera = pickSource(ac.get(), R.id.address_add_card_other, 0, 124,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The editor is rebuilt before the camera answers request 4002. It must still start the
        // crop with request 3002, for the shot path it chose before.
        AddressAddActivity a = ac.recreate().get();
        a.onActivityResult(4002, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3002, crop.requestCode);
        assertEquals(shot, crop.intent.getStringExtra("CARD_PHOTO_PATH"));
    }

    private static MotionEvent touch(int action, float... xy) {
        // Two floats per pointer, so four floats give two pointers, with ids 0 and 1, at the same
        // event time.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // metaState, buttonState, deviceId, edgeFlags, source and flags are 0; both precisions are
        // 1.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchOnATallPhotoPickedInTheCropScreenEnds() throws Exception {
        CardPhotoActivity c = Robolectric.buildActivity(CardPhotoActivity.class, new Intent().putExtra("IS_CARD_POSITIVE", true)).setup().get();
        Intent pick = pickSource(c, R.id.base_titlebar_btn_right, 1, 123, Manifest.permission.READ_EXTERNAL_STORAGE);
        File tall = new File(c.getCacheDir(), "tall.jpg");
        // 300x900 pixels, three times taller than wide; the photo view is then fitted narrower
        // than the screen.
        Bitmap b = Bitmap.createBitmap(300, 900, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(tall)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tall)));
        shadowOf(c.getMainLooper()).idle();
        View photo = c.findViewById(R.id.card_photo_img);
        int width = photo.getWidth();
        assertTrue(width < c.getResources().getDisplayMetrics().widthPixels);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 100));
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the one going down or
        // up.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 100, 100, 200));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 90, 110, 210));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 90, 110, 210));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 90));
        // The pinch spreads the two fingers apart, yet the view's width must not change.
        assertEquals(width, photo.getWidth());
    }

    @Test
    public void idNumberNeedsARealBirthDateAndTheRightCheckDigit() {
        AddressAddActivity a = editor(new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtra("USER_ID", 1L));
        int red = Color.parseColor("#ff4d6b");
        // Good values include one with a lower-case final letter. The bad ones include a value one
        // final digit off a good one, and a 17-character value.
        String[] good = {"440304199003072312", "11010519491231002x"};
        String[] bad = {"440304199003072313", "110105200002300015", "110105209901010012", "44030419900307231"};
        for (String id : good) {
            type(a, R.id.edit_address_add_card, id);
            save(a);
            // Only the card field's colour is checked after each save.
            assertTrue(id, color(a, R.id.edit_address_add_card) != red);
        }
        for (String id : bad) {
            type(a, R.id.edit_address_add_card, id);
            save(a);
            assertEquals(id, red, color(a, R.id.edit_address_add_card));
        }
    }

    @Test
    public void deletingTheDefaultHandsItToTheNextRow() {
        // Address 3 for user 1 is added as a third, non-default row.
        server.store().list("addresses").add(JsonParser.parseString(
                "{Id: 3, UserId: 1, RecipientName: '李三', PhoneNumber: '1', IdCard: '" + ID + "', IsDefault: false}"));
        AddressManageActivity a = list(false, 1, 3);
        // Removing the non-default row 2 leaves address 1 as the default.
        swipeAndTap(rows(a), 2, 0);
        await(() -> rows(a).getChildCount() == 2);
        assertNull(stored(3));
        assertTrue(stored(1).get("IsDefault").getAsBoolean());

        // Deleting the default row 0 moves the default to address 2, both on the server and in the
        // row marker.
        swipeAndTap(rows(a), 0, 0);
        await(() -> rows(a).getChildCount() == 1);
        assertNull(stored(1));
        assertTrue(stored(2).get("IsDefault").getAsBoolean());
        assertEquals(View.VISIBLE, row(a, 0, R.id.item_address_default).getVisibility());

        swipeAndTap(rows(a), 0, 0);
        // The adapter count is awaited because no rows remain to count as children.
        await(() -> rows(a).getAdapter().getCount() == 0);
        assertEquals(0, server.store().list("addresses").size());
    }

    @Test
    public void theOnlyAddressIsLockedDefaultAndCheckingAnotherMovesTheDefault() {
        stored(2).addProperty("IdCardPositive", "/files/uploads/p.jpg");
        stored(2).addProperty("IdCardOpposite", "/files/uploads/o.jpg");
        AddressManageActivity list = list(false, 1, 2);
        shadowOf(rows(list)).performItemClick(1);
        AddressAddActivity a = editor(shadowOf(list).getNextStartedActivity());
        CheckBox def = a.findViewById(R.id.address_add_check);
        assertFalse(def.isChecked());
        // Checking the box on address 2 makes it the default on the server and clears the flag on
        // address 1.
        def.performClick();
        save(a);
        await(a::isFinishing);
        assertTrue(stored(2).get("IsDefault").getAsBoolean());
        assertFalse(stored(1).get("IsDefault").getAsBoolean());

        // Dropping the first stored record leaves one address. It opens with ADDRESS_FIRST set,
        // and its box checked and locked.
        server.store().list("addresses").remove(0);
        list = list(false, 1, 1);
        shadowOf(rows(list)).performItemClick(0);
        Intent only = shadowOf(list).getNextStartedActivity();
        assertTrue(only.getBooleanExtra("ADDRESS_FIRST", false));
        def = editor(only).findViewById(R.id.address_add_check);
        assertTrue(def.isChecked());
        assertFalse(def.isClickable());
    }

    @Test
    public void failedListOffersTapToRetry() {
        // With the server stopped, the list shows the network error text and hides the list view.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class).putExtra("USER_ID", 1L);
        AddressManageActivity a = Robolectric.buildActivity(AddressManageActivity.class, intent).setup().get();
        TextView err = a.findViewById(R.id.tv_request_err);
        await(() -> a.getString(R.string.sixcity_Network_error).equals(err.getText().toString()));
        assertEquals(View.GONE, rows(a).getVisibility());
        // Port 0 takes a free port, so api.server must point at the new base URL before the retry
        // tap.
        server = StubServer.start(0);
        System.setProperty("api.server", server.baseUrl());
        err.performClick();
        await(() -> rows(a).getVisibility() == View.VISIBLE && rows(a).getChildCount() == 2);
    }
}
