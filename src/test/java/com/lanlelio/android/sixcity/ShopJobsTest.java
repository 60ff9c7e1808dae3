/*
 * Robolectric tests drive the shop screens against the test server from ServerTest, whose store
 * holds the "cart" and "products" lists that the screens read and write. Helpers build the web
 * page and the product page from intents, read and type text by view id, and find SKU buttons by
 * their label. Tests then click through the screens and assert on views, on started intents and on
 * the store's cart lines. The crawl, the rates and the cart count arrive after setup, so tests
 * wait on them through await. The store starts with three cart lines, so a successful add shows as
 * the cart size going from 3 to 4.
 */
package com.lanlelio.android.sixcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.ui.ShoppingCart.ShoppingCartActivity;
import com.lanlelio.android.sixcity.ui.commen.ProductActivity;
import com.lanlelio.android.sixcity.ui.commen.ShoppingWebActivity;
import com.lanlelio.android.sixcity.ui.commen.TipActivity;
import com.lanlelio.android.sixcity.ui.commen.WebActivity;
import com.lanlelio.android.sixcity.ui.order.MyOrderActivity;
import com.lanlelio.android.sixcity.widget.NoScrollViewPager;
import com.lanlelio.android.sixcity.widget.EmptyPullToRefreshExpandableListView;
import com.lanlelio.android.sixcity.widget.sku.SkuButton;
import com.lanlelio.android.sixcity.widget.wheelview.WheelView;
import com.selratec.app.R;
import com.selratec.app.ServerTest;
import com.selratec.app.commen.LoginActivity;
import com.selratec.app.model.Device;
import com.selratec.app.util.SixCityIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.PrefStore;

/** The module's entry, the product web page, the product page, the web and tip pages. */
public class ShopJobsTest extends ServerTest {

    /**
     * A product the crawl knows with a full SKU list (sizes and colours) and USD prices, on
     * amazon.com.
     */
    private static final String JACKET = "https://www.amazon.com/dp/B0SIXCITY1";
    /**
     * A product the crawl knows without SKUs, so its attributes have to be typed; its price is
     * 89.95.
     */
    private static final String BOOTS = "https://www.6pm.com/p/ugg-classic-mini/100";

    /**
     * setup runs the activity through create, start and resume, so the page has already loaded its
     * URL on return. A userId of 0 opens the page signed out.
     */
    private ActivityController<ShoppingWebActivity> web(String url, long userId) {
        Intent i = new Intent().putExtra("PRODUCT_URL", url).putExtra("USER_ID", userId);
        return Robolectric.buildActivity(ShoppingWebActivity.class, i).setup();
    }

    /**
     * Opens the product page and waits for it to show the crawled product or the manual form, and for its listeners:
     * the form can show before the second rates answer sets them.
     */
    private ProductActivity product(Intent i) {
        // Both conditions are needed: the layout can be visible before the buy button gets its
        // listener.
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class, i).setup().get();
        await(() -> p.findViewById(R.id.product_layout).getVisibility() == View.VISIBLE
                && p.findViewById(R.id.product_detail_buy).hasOnClickListeners());
        return p;
    }

    /**
     * TYPE 1 is what the web page's buy button sends (asserted below); cart may be null when no
     * cart line is being edited. The user id is fixed at 1.
     */
    private ProductActivity product(String url, int type, GrabAttrs cart) {
        return product(new Intent().putExtra("PRODUCT_URL", url).putExtra("TYPE", type).putExtra("USER_ID", 1L).putExtra("CART", cart));
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Depth-first search from v that returns the first SkuButton whose label equals name exactly,
     * or null if the subtree has none. A non-ViewGroup leaf that doesn't match ends its branch,
     * because the loop condition fails at once.
     */
    private static SkuButton sku(View v, String name) {
        if (v instanceof SkuButton && name.equals(((SkuButton) v).getText().toString())) return (SkuButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SkuButton b = sku(((ViewGroup) v).getChildAt(i), name);
            if (b != null) return b;
        }
        return null;
    }

    /**
     * Clicks the names in the given order, and the order matters because each choice can grey out
     * values in other rows. A name that is not shown gives a null button and fails the test with a
     * NullPointerException.
     */
    private void pick(Activity a, String... names) {
        for (String n : names) sku(a.findViewById(R.id.product_sku), n).performClick();
    }

    /**
     * Reads the store's live list on each call, so counts taken after an await see lines the
     * screens added.
     */
    private JsonArray cart() {
        return server.store().list("cart");
    }

    /**
     * The most recently added line; the cart must not be empty.
     */
    private JsonObject lastLine() {
        return cart().get(cart().size() - 1).getAsJsonObject();
    }

    // ---- jobs ----

    @Test
    public void entryCallsOpenTheirScreensWithTheUserId() {
        // A bare activity used only to capture the intents the entry calls start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SixCityIntent.intentProductWeb(host, JACKET, 1L, false);
        // Each getNextStartedActivity call pops the oldest recorded start, so each is read
        // straight after the call that started it.
        Intent w = shadowOf(host).getNextStartedActivity();
        SixCityIntent.intentShoppingCartActivity(host, 1L);
        Intent c = shadowOf(host).getNextStartedActivity();
        SixCityIntent.intentMyOrder(host, 1L);
        Intent o = shadowOf(host).getNextStartedActivity();
        SixCityIntent.intentService(host, 1L);
        Intent s = shadowOf(host).getNextStartedActivity();

        // Building the screen from the captured intent shows that the intent carries the URL and
        // the user id the screen needs.
        ShoppingWebActivity page = Robolectric.buildActivity(ShoppingWebActivity.class, w).setup().get();
        assertEquals(JACKET, shadowOf((WebView) page.findViewById(R.id.url_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.product_detail_buy).getVisibility());
        await(() -> "3".equals(text(page, R.id.tv_product_count)));

        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, c).setup().get();
        EmptyPullToRefreshExpandableListView lv = cart.findViewById(R.id.shoppingcart_lv);
        // The list fills after the cart loads, so the test waits for three groups rather than
        // checking once.
        await(() -> lv.getRefreshableView().getExpandableListAdapter().getGroupCount() == 3);

        assertEquals(MyOrderActivity.class.getName(), o.getComponent().getClassName());
        assertEquals(1L, o.getLongExtra("USER_ID", 0));
        assertFalse(Robolectric.buildActivity(MyOrderActivity.class, o).setup().get().isFinishing());

        // The service entry opens this LoginActivity; its first content child shows the user id it
        // was given.
        Activity service = Robolectric.buildActivity(com.easemob.easeui.service.LoginActivity.class, s).setup().get();
        assertEquals("Customer service for user 1",
                ((TextView) ((ViewGroup) service.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void webPageFollowsItsHistoryShowsTheCartCountAndBuysTheShownPage() {
        ShoppingWebActivity a = web(JACKET, 1).get();
        WebView wv = a.findViewById(R.id.url_webview);
        ShadowWebView sw = shadowOf(wv);
        View back = a.findViewById(R.id.product_web_back), forward = a.findViewById(R.id.product_web_forward);
        assertEquals(JACKET, sw.getLastLoadedUrl());
        await(() -> "3".equals(text(a, R.id.tv_product_count)));

        // The user follows a link in the page: it stays in the view and back lights up.
        sw.pushEntryToHistory(JACKET);
        // A true return means the page client handles the link itself by loading it into the same
        // view, which is why the last loaded URL becomes BOOTS.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, BOOTS));
        assertEquals(BOOTS, sw.getLastLoadedUrl());
        sw.pushEntryToHistory(BOOTS);
        // The shadow does not call the client on its own, so the test fires the history update
        // that re-enables back and forward.
        sw.getWebViewClient().doUpdateVisitedHistory(wv, BOOTS, false);
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        back.performClick();
        // After back, the page-finished callback is what refreshes the two buttons: back goes off
        // at the first entry and forward comes on.
        sw.getWebViewClient().onPageFinished(wv, JACKET);
        assertEquals(JACKET, wv.getUrl());
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        forward.performClick();
        sw.getWebViewClient().onPageFinished(wv, BOOTS);
        // The Back key goes back in the page before it leaves the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(JACKET, wv.getUrl());
        assertFalse(a.isFinishing());
        // Forward again so that BOOTS is the page shown when buy is pressed.
        forward.performClick();

        a.findViewById(R.id.product_detail_cart).performClick();
        Intent cart = shadowOf(a).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(1L, cart.getLongExtra("USER_ID", 0));
        a.findViewById(R.id.product_detail_buy).performClick();
        // Buy opens the product page for result with code 2001, and passes the page now shown
        // (BOOTS), not the one first opened.
        IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ProductActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(2001, buy.requestCode);
        assertEquals(BOOTS, buy.intent.getStringExtra("PRODUCT_URL"));
        assertEquals(1, buy.intent.getIntExtra("TYPE", 0));
        assertEquals(1L, buy.intent.getLongExtra("USER_ID", 0));
    }

    /**
     * Opens the title-bar menu dialog, clicks one item and checks that the click also dismisses
     * the dialog.
     */
    private void menu(Activity a, int item) {
        a.findViewById(R.id.base_titlebar_btn_right).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(item).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void webMenuCopiesTheLinkReloadsOpensTheTaxPageAndTranslates() {
        ShoppingWebActivity a = web(JACKET, 1).get();
        ShadowWebView sw = shadowOf((WebView) a.findViewById(R.id.url_webview));
        // Copy puts the current page URL on the clipboard.
        menu(a, R.id.img_copy);
        assertEquals(JACKET, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        menu(a, R.id.img_reload);
        assertEquals(1, sw.getReloadInvocations());
        menu(a, R.id.img_tax);
        Intent tax = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), tax.getComponent().getClassName());
        assertEquals("http://www.store.example/html/tax.html", tax.getStringExtra("WEB_URL"));
        assertEquals("关税说明", tax.getStringExtra("WEB_TITLE"));
        menu(a, R.id.img_translate);
        // Translation injects a script by loading a javascript: URL that names the script's
        // address.
        assertTrue(sw.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(sw.getLastLoadedUrl().contains("'https://api.shop.example/trans/Translate.js'"));
    }

    @Test
    public void knownProductShowsItsPricesAndAFullSkuAddsItToTheCart() {
        // Worked numbers: at rate 7, 39.99×7=279.93 and 45.99×7=321.93, which are the two ends of
        // the yuan range.
        ProductActivity p = product(JACKET, 1, null);
        View buy = p.findViewById(R.id.product_detail_buy);
        assertEquals("Columbia 男士冲锋衣", text(p, R.id.product_name));
        // USD at amazon.com's own rate (7.0); a price range until a full SKU is chosen.
        assertEquals("USD 39.99--USD 45.99", text(p, R.id.product_price));
        assertEquals("¥279.93~¥321.93", text(p, R.id.product_price_product));
        assertEquals("美元汇率：7", text(p, R.id.product_rate_tv));
        // Buy stays disabled until a full SKU is chosen.
        assertFalse(buy.isEnabled());
        await(() -> "3".equals(text(p, R.id.tv_product_count)));

        // Size and colour together make a full SKU, so the price collapses to one value:
        // 42.99×7=300.93.
        pick(p, "L", "红色");
        assertEquals("USD 42.99", text(p, R.id.product_price));
        assertEquals("¥300.93", text(p, R.id.product_price_product));
        assertEquals("数量：1（库存4件）", text(p, R.id.product_amount));
        // 15.05 matches 5% of 300.93 (15.0465, rounded to cents), the same ratio as the yen fees
        // in the currency-wheel test.
        assertEquals("¥15.05", text(p, R.id.product_service_fee_tv));
        assertTrue(buy.isEnabled());
        type(p, R.id.product_edit_remark, "送人");
        buy.performClick();
        // The add is asynchronous, so the test waits for the fourth line before reading it.
        await(() -> cart().size() == 4);
        JsonObject line = lastLine();
        // The saved line carries the chosen SKU's id and USD price, the typed note and that SKU's
        // red cover image.
        assertEquals("B01-RL", line.get("SkuId").getAsString());
        assertEquals(42.99, line.get("OriginalPrice").getAsDouble(), 0);
        assertEquals("amazon.com-自营", line.get("StoreName").getAsString());
        assertEquals("送人", line.get("Note").getAsString());
        assertEquals("https://img.shop.example/p/1-red.jpg", line.get("Cover").getAsString());
        await(() -> "4".equals(text(p, R.id.tv_product_count)));
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // Type 1 stays open after adding, whereas types 5 and 6 finish with a result.
        assertFalse(p.isFinishing());
        // The service icon asks about this product; the title button opens its web page.
        p.findViewById(R.id.product_service).performClick();
        // The service intent carries the product link in its prefilled message.
        assertEquals("我想咨询这个商品：" + JACKET, shadowOf(p).getNextStartedActivity().getStringExtra("message"));
        p.findViewById(R.id.base_titlebar_btn_right).performClick();
        assertEquals(JACKET, shadowOf(p).getNextStartedActivity().getStringExtra("PRODUCT_URL"));
    }

    @Test
    public void aProductWithSkuClassesButNoSkuListTakesTypedAttributes() {
        // deepCopy keeps the seeded product intact; the copy gets its own Url and loses its SKU
        // list while keeping its SKU classes.
        JsonObject bare = server.store().list("products").get(0).getAsJsonObject().deepCopy();
        bare.addProperty("Url", "https://www.amazon.com/dp/B0SIXCITY9");
        bare.remove("Skus");
        server.store().list("products").add(bare);
        ProductActivity p = product("https://www.amazon.com/dp/B0SIXCITY9", 1, null);
        assertEquals("Columbia 男士冲锋衣", text(p, R.id.product_name));
        // With no SKU list, the typed-attributes field shows and buy is enabled without any
        // choice.
        assertEquals(View.VISIBLE, p.findViewById(R.id.product_edit_sku).getVisibility());
        assertTrue(p.findViewById(R.id.product_detail_buy).isEnabled());
        // Tapping a property runs without a SKU list too.
        pick(p, "红色");
        assertEquals("Columbia 男士冲锋衣", text(p, R.id.product_name));
    }

    @Test
    public void fromTheCartType5EditsTheLineAndType6AddsOneAndBothReturnOk() {
        // Gson turns the store's first cart line into the GrabAttrs that the edit mode takes as
        // CART.
        GrabAttrs line = new Gson().fromJson(cart().get(0), GrabAttrs.class);
        // Type 5 with no URL works from the cart line alone and preselects its SKU.
        ProductActivity edit = product(null, 5, line);
        // The line's SKU is chosen again; the cart icon is hidden here.
        assertEquals("SELECTED", sku(edit.findViewById(R.id.product_sku), "红色").getState());
        assertEquals("SELECTED", sku(edit.findViewById(R.id.product_sku), "M").getState());
        assertEquals(View.GONE, edit.findViewById(R.id.product_cart).getVisibility());
        type(edit, R.id.numpicker_numetx, "2");
        edit.findViewById(R.id.product_detail_buy).performClick();
        // Editing changes the existing line in place: the page finishes with RESULT_OK, the cart
        // stays at three lines and the first line's quantity becomes 2.
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(3, cart().size());
        assertEquals(2, cart().get(0).getAsJsonObject().get("Quantity").getAsInt());

        // Type 6 starts as an empty form with a link field to type into.
        ProductActivity add = product(null, 6, null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.product_edit_link).getVisibility());
        type(add, R.id.product_edit_link, BOOTS);
        // The first tap crawls the typed link; the boots have no SKUs, so their attributes are typed.
        add.findViewById(R.id.product_detail_buy).performClick();
        await(() -> "UGG 经典短靴".equals(text(add, R.id.product_name)));
        type(add, R.id.product_edit_sku, "37 码");
        add.findViewById(R.id.product_detail_buy).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(4, cart().size());
        // The typed attributes become the line's Sku, and the price comes from the crawl of the
        // typed link.
        assertEquals("37 码", lastLine().get("Sku").getAsString());
        assertEquals(89.95, lastLine().get("OriginalPrice").getAsDouble(), 0);
    }

    @Test
    public void aSecondLinkWithoutSkusDropsTheFirstProductsSkuChoice() {
        ProductActivity add = product(null, 6, null);
        type(add, R.id.product_edit_link, JACKET);
        add.findViewById(R.id.product_detail_buy).performClick();
        await(() -> sku(add.findViewById(R.id.product_sku), "红色") != null);
        // These choices belong to the first crawled product and are still set when the second link
        // is crawled.
        pick(add, "红色", "M");
        type(add, R.id.product_edit_link, BOOTS);
        add.findViewById(R.id.product_detail_buy).performClick();
        await(() -> "UGG 经典短靴".equals(text(add, R.id.product_name)));
        // The second crawl rebuilds the SKU area, so the first product's values are gone.
        assertEquals(null, sku(add.findViewById(R.id.product_sku), "红色"));
        type(add, R.id.product_edit_sku, "37 码");
        add.findViewById(R.id.product_detail_buy).performClick();
        await(add::isFinishing);
        // The added line keeps no SKU id from the first product.
        assertEquals("", lastLine().get("SkuId").getAsString());
        assertEquals(8, lastLine().get("ExpressFee").getAsDouble(), 0);
    }

    @Test
    public void webAndTipPages() {
        // Both WebActivity cases load this URL. A given WEB_TITLE stays in the title bar even when
        // the page reports its own title, and WEB_JS is run as a javascript: URL once the page
        // finishes.
        String url = "http://www.shop.example/html/disclaimer.html";
        WebActivity a = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("WEB_URL", url)
                .putExtra("WEB_TITLE", "免责声明").putExtra("WEB_JS", "hideNav()")).setup().get();
        WebView wv = a.findViewById(R.id.base_webview);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        assertEquals("免责声明", text(a, R.id.base_titlebar_title));
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Disclaimer");
        assertEquals("免责声明", text(a, R.id.base_titlebar_title));
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        assertEquals("javascript:hideNav()", shadowOf(wv).getLastLoadedUrl());
        // A download is handed off as an ACTION_VIEW intent whose data is the download URL.
        shadowOf(wv).getDownloadListener().onDownloadStart("http://www.shop.example/a.pdf", "", "", "application/pdf", 1);
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.shop.example/a.pdf", download.getDataString());

        // Without WEB_TITLE, the title that the page reports is shown.
        WebActivity untitled = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("WEB_URL", url)).setup().get();
        WebView uv = untitled.findViewById(R.id.base_webview);
        shadowOf(uv).getWebChromeClient().onReceivedTitle(uv, "Disclaimer");
        assertEquals("Disclaimer", text(untitled, R.id.base_titlebar_title));

        // TIP_TYPE 6 gives a pager with one page, and its continue button finishes the screen.
        // With no tip type the pager is empty.
        TipActivity transfer = Robolectric.buildActivity(TipActivity.class, new Intent().putExtra("TIP_TYPE", 6)).setup().get();
        NoScrollViewPager pager = transfer.findViewById(R.id.tip_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        pager.findViewById(R.id.tip_continue).performClick();
        assertTrue(transfer.isFinishing());
        TipActivity other = Robolectric.buildActivity(TipActivity.class).setup().get();
        assertEquals(0, ((NoScrollViewPager) other.findViewById(R.id.tip_viewpager)).getAdapter().getCount());
    }

    // ---- rules ----

    @Test
    public void skuValuesWithoutStockGreyOutAndTheQuantityStopsAtTheStock() {
        ProductActivity p = product(JACKET, 1, null);
        View skus = p.findViewById(R.id.product_sku);
        // Choosing blue greys out sizes that have no stock in blue, and buy stays off until a size
        // is chosen too.
        pick(p, "蓝色");
        // Blue comes in M only (blue L has no stock).
        assertEquals("UNABLE", sku(skus, "L").getState());
        assertEquals("NORMAL", sku(skus, "M").getState());
        assertFalse(p.findViewById(R.id.product_detail_buy).isEnabled());
        pick(p, "M");
        assertEquals("数量：1（库存3件）", text(p, R.id.product_amount));
        EditText count = p.findViewById(R.id.numpicker_numetx);
        // Typed values above the stock are clamped: 9 becomes 3 for a stock of 3.
        count.setText("9");
        assertEquals("3", count.getText().toString());
        // Plus at the stock limit leaves the count at 3, and the amount label follows the count.
        p.findViewById(R.id.numpicker_plusbtn).performClick();
        assertEquals("3", count.getText().toString());
        assertEquals("数量：3（库存3件）", text(p, R.id.product_amount));
        // Dropping blue frees L again; L then greys blue.
        pick(p, "蓝色");
        assertEquals("NORMAL", sku(skus, "L").getState());
        assertFalse(p.findViewById(R.id.product_detail_buy).isEnabled());
        pick(p, "L");
        assertEquals("UNABLE", sku(skus, "蓝色").getState());
        assertEquals("NORMAL", sku(skus, "红色").getState());
    }

    @Test
    public void aFailedCrawlOpensTheManualFormWhereAnEmptyPriceShowsItsHint() {
        // A link the crawl does not know falls back to the manual form, prefilled with the link
        // and USD as the currency.
        String link = "https://www.example.com/item/42";
        ProductActivity p = product(link, 1, null);
        assertEquals(View.VISIBLE, p.findViewById(R.id.product_layout_non).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.product_layout_product).getVisibility());
        assertEquals(link, text(p, R.id.product_edit_link));
        assertEquals("美元", text(p, R.id.product_rate_price));
        // The currency wheel: the user turns it to yen.
        p.findViewById(R.id.product_rate_price).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.id_province)).setCurrentItem(1);
        wheel.findViewById(R.id.city_wheel_confirm).performClick();
        assertEquals("日元", text(p, R.id.product_rate_price));
        assertEquals("日元", text(p, R.id.product_rate_freight));

        type(p, R.id.product_edit_sku, "黑色 M");
        p.findViewById(R.id.product_detail_buy).performClick();
        // With no price typed, buy only shows the hint, and the cart stays at its three seeded
        // lines.
        assertEquals("请输入商品价格", ShadowToast.getTextOfLatestToast());
        assertEquals(3, cart().size());
        type(p, R.id.product_edit_price, "1500");
        type(p, R.id.product_edit_freight, "200");
        p.findViewById(R.id.product_detail_buy).performClick();
        await(() -> cart().size() == 4);
        JsonObject line = lastLine();
        assertEquals(link, line.get("Url").getAsString());
        assertEquals(1500, line.get("OriginalPrice").getAsDouble(), 0);
        assertEquals(200, line.get("ExpressFee").getAsDouble(), 0);
        // CountryId and the currency code follow the wheel choice.
        assertEquals(2, line.get("CountryId").getAsInt());
        assertEquals("JPY", line.get("OriginalCurrencyCode").getAsString());
        assertEquals("黑色 M", line.get("Sku").getAsString());
    }

    @Test
    public void turningTheCurrencyWheelConvertsTheTypedFreightAtTheNewRate() {
        // Price and freight are typed before the wheel turns, so the fee shown is recomputed at
        // the new rate.
        ProductActivity p = product("https://www.example.com/item/42", 1, null);
        type(p, R.id.product_edit_price, "1500");
        type(p, R.id.product_edit_freight, "200");
        p.findViewById(R.id.product_rate_price).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.id_province)).setCurrentItem(1);
        wheel.findViewById(R.id.city_wheel_confirm).performClick();
        // 1500 yen at 0.048 = 72.00, fee 3.60; freight 200 yen = 9.60, fee 0.48.
        assertEquals("¥4.08", text(p, R.id.product_service_fee_tv));
    }

    @Test
    public void signedOutTheCartAndBuyAskToLogInFirstAndGoOnWithTheReturnedUserId() {
        // User id 0 opens the page signed out, and the cart count is hidden.
        ActivityController<ShoppingWebActivity> wc = web(JACKET, 0);
        ShoppingWebActivity w = wc.get();
        assertEquals(View.GONE, w.findViewById(R.id.tv_product_count).getVisibility());
        w.findViewById(R.id.product_detail_cart).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before the started
        // intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivityForResult().intent.getComponent().getClassName());

        w.findViewById(R.id.product_detail_buy).performClick();
        // The product page is built from the web page's buy intent, so it is signed out as well.
        ProductActivity p = product(shadowOf(w).getNextStartedActivityForResult().intent);
        pick(p, "红色", "M");
        p.findViewById(R.id.product_detail_buy).performClick();
        // Signed out, buy asks for login with the same code 2001 and adds nothing.
        IntentForResult login = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2001, login.requestCode);
        assertEquals(3, cart().size());

        PrefStore.saveDevice(new Gson().fromJson("{'id':1}", Device.class));
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        type(l, R.id.login_edit_username, "xiaoming");
        type(l, R.id.login_edit_psw, "secret123");
        l.findViewById(R.id.login_btn).performClick();
        await(l::isFinishing);
        // Delivers the login screen's result to the product page; the count then appears, showing
        // it took the returned user id.
        shadowOf(p).receiveResult(login.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        await(() -> "3".equals(text(p, R.id.tv_product_count)));
        p.findViewById(R.id.product_detail_buy).performClick();
        await(() -> cart().size() == 4);
        // The line is saved under the user id returned by login, not the 0 the page was opened
        // with.
        assertEquals(1, lastLine().get("UserId").getAsInt());
        await(() -> "4".equals(text(p, R.id.tv_product_count)));

        // Back on the web page the user is signed in.
        wc.pause().resume();
        assertEquals("4", text(w, R.id.tv_product_count));
        w.findViewById(R.id.product_detail_cart).performClick();
        assertEquals(1L, shadowOf(w).getNextStartedActivity().getLongExtra("USER_ID", 0));
    }
}
