/*
 * Shows one shipment's details and lets the user pay for it, confirm receipt, pay a replenishment,
 * delete it or view its tracking. onCreate binds whatever ShipList arrived in the intent and then
 * requests ship/detail. Every request goes through one DataManager, and onResult dispatches each
 * reply by comparing its tag with the endpoint strings. A successful detail reply rebinds the
 * header, recipient and product rows. It then resolves tracking in loadExpress, which either asks
 * catelog/express/details or settles on a web page or customer service. Click listeners are bound
 * only once tracking is settled, and a successful confirm or delete finishes with RESULT_OK.
 */
package com.lanlelio.android.sixcity.ui.ship;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.ExpressData;
import com.lanlelio.android.sixcity.model.ExpressModel;
import com.lanlelio.android.sixcity.model.GrabAttrs;
import com.lanlelio.android.sixcity.model.Replenishment;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.lanlelio.android.sixcity.model.ShipList;
import com.lanlelio.android.sixcity.ui.order.ExpressActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import com.selratec.app.R;
import unnamed.CollectionUtils;
import unnamed.DialogUtils;
import unnamed.NumberUtils;
import unnamed.PriceUtils;
import unnamed.ProductAdapter;
import unnamed.StringUtils;
import unnamed.TimeUtils;

public class ShipDetailsActivity extends BaseActivity implements View.OnClickListener, DataManager.DataCallback{

    /**
     * Created with this activity as its callback, so replies land in onResult, where isIdle
     * decides whether the loading dialog may close.
     */
    private DataManager dataManager;
    private TextView shipIdText, expressText, nameText, timeText, methodText, trackingNoText, weightText, nameAndPhoneText
            , cityText, addressText, cardText, remarkText, taxText;
    private ImageView deleteButton;
    private ListView detailListView;
    private TextView feeText, infoText, scoreText;
    private TextView cancelText, payText;
    private LinearLayout payLayout;
    private View headView;

    /**
     * Starts as the SHIP_MODEL extra, which may be null, and is replaced by the ship/detail reply.
     * onClick and the delete and confirm requests read it directly, so they rely on listeners
     * being bound only after a detail reply has set it.
     */
    private ShipList ship;
    /**
     * Recreated by every bindShip call; the detail reply fills it with the ship's grab attributes.
     */
    private ProductAdapter adapter;

    /**
     * Filled by loadExpress and the express reply and read only by onClick; for any type but 3
     * these values go to ExpressActivity as extras.
     */
    private ExpressModel expressModel;
    private String expressUrl;
    private int expressType;
    /**
     * From the USER_ID extra, 0 when absent, and sent with every request and launch.
     */
    private long userId;
    /**
     * Set only when ship/confirm or ship/delete succeeds; finish turns it into RESULT_OK.
     */
    private boolean shipChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built, since initViews ends in bindShip, which fills the
        // header from it while the detail request is in flight.
        ship = (ShipList) getIntent().getSerializableExtra("SHIP_MODEL");
        setContentView(R.layout.activity_shipdetails);
        dataManager = new DataManager(this, this, getSimpleName());
        userId = getIntent().getLongExtra("USER_ID", 0);
        this.initViews();
        // The detail request runs even when a ship arrived, and its reply overwrites that ship.
        loadShipDetail();
    }

    private void initViews() {
        setTitleRes(R.string.sixcity_ship_detail_title);
        detailListView = (ListView) findViewById(R.id.ship_detail_lv);
        // Inflated with a null parent and added as the list header, so header fields are found
        // through headView, while the info, pay and delete views are looked up in the activity
        // layout.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_ship_detail_top, null);
        detailListView.addHeaderView(headView);
        setBackButton();
        showRightButtonIcon(R.drawable.btn_service, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a null message when no ship has been bound yet.
                ActivityLauncher.startKfLoginWithSend(ShipDetailsActivity.this,
                        ship == null ? null : getString(R.string.sixcity_ship_message_str, ship.getShippingNo()),
                        getString(R.string.sixcity_ship_message_btn));
                // The badge is assigned just below; this listener can only run after initViews has
                // set it.
                unreadBadge.setVisibility(View.GONE);
            }
        });
        unreadBadge = (TextView) findViewById(R.id.base_titlebar_service_tv);
        shipIdText = (TextView) headView.findViewById(R.id.ship_detail_id);
        expressText = (TextView) headView.findViewById(R.id.ship_detail_express);
        nameText = (TextView) headView.findViewById(R.id.ship_detail_name);
        timeText = (TextView) headView.findViewById(R.id.ship_detail_time);
        methodText = (TextView) headView.findViewById(R.id.ship_detail_method);
        trackingNoText = (TextView) headView.findViewById(R.id.ship_detail_no);
        weightText = (TextView) headView.findViewById(R.id.ship_detail_weight);
        taxText = (TextView) headView.findViewById(R.id.ship_detail_tax);
        nameAndPhoneText = (TextView) headView.findViewById(R.id.ship_detail_nameAndphone);
        cityText = (TextView) headView.findViewById(R.id.ship_detail_city);
        addressText = (TextView) headView.findViewById(R.id.ship_detail_address);
        cardText = (TextView) headView.findViewById(R.id.ship_detail_card);
        remarkText = (TextView) headView.findViewById(R.id.ship_detail_remark);
        infoText = (TextView) findViewById(R.id.ship_detail_info);
        scoreText = (TextView) findViewById(R.id.ship_detail_score);
        payLayout = (LinearLayout) findViewById(R.id.ship_detail_pay_layout);
        feeText = (TextView) findViewById(R.id.ship_detail_fee);
        cancelText = (TextView) findViewById(R.id.ship_detail_cancle);
        payText = (TextView) findViewById(R.id.ship_detail_pay);
        deleteButton = (ImageView) findViewById(R.id.order_detail_delete);
        // Binds the intent's ship, if any, so the screen shows data before the detail reply
        // arrives.
        this.bindShip();
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the header row the item is null, because addHeaderView(View) registers the
                // header with null data, so header taps open nothing.
                GrabAttrs grab = (GrabAttrs) parent.getItemAtPosition(position);
                if (grab == null) {
                    return;
                }
                ActivityLauncher.startShoppingWeb(ShipDetailsActivity.this, grab.getUrl(), userId);
            }
        });
    }

    private void bindShip() {
        // A null ship leaves every header view as laid out; this happens on the first bind when
        // only SHIP_ID was passed, and when a detail reply carries no data.
        if (ship != null) {
            shipIdText.setText(getString(R.string.sixcity_ship_id, ship.getShippingNo()));
            nameText.setText(ship.getShippingCompanyName());
            trackingNoText.setText(ship.getTrackingNumber());
            weightText.setText(getString(R.string.sixcity_ship_detail_weight, ship.getWeight()));
            // The tax line shows only for a positive declared amount; its currency comes from the
            // first grab attribute, or from an empty code when the list is empty.
            if (ship.getDeclaredTotalAmount() > 0) {
                taxText.setVisibility(View.VISIBLE);
                String currencyCode = CollectionUtils.isEmpty(ship.getGrabAttributes()) ? ""
                        : ship.getGrabAttributes().get(0).getOriginalCurrencyCode();
                taxText.setText(getString(R.string.sixcity_ship_detail_tax, NumberUtils.formatTwoDecimals(ship.getDeclaredTotalAmount()),
                        PriceUtils.getCurrencyName(currencyCode, this)));
            } else {
                taxText.setVisibility(View.GONE);
            }

            timeText.setText(getString(R.string.sixcity_string_ship_time, TimeUtils.formatDateTime(ship.getCreateTime())));
            methodText.setText(getString(R.string.sixcity_string_ship_method, ship.getShippingWayName()));
            String remark = ship.getNote();
            // A null or empty note hides both the remark and its divider line.
            remarkText.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
            headView.findViewById(R.id.ship_detail_line).setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
            remarkText.setText(remark);
            feeText.setText(getString(R.string.sixcity_currency, ship.getPayableTotalAmountStr()));

            // A fresh adapter replaces any previous one, so the product rows stay empty until the
            // detail reply calls setItems.
            adapter = new ProductAdapter(this, true, userId);
            detailListView.setAdapter(adapter);
            this.bindStatus();
        }
    }

    private void bindStatus() {
        // Replenishment takes precedence: status 2 with a Replenishment object shows its reason
        // and amount and returns before the shipping status is read, and onClick then routes the
        // pay button to the replenishment screen.
        final Replenishment replenishment = ship.getReplenishment();
        scoreText.setVisibility(View.GONE);
        if (ship.getReplenishmentStatus() == 2 && replenishment != null) {
            infoText.setText(replenishment.getReason() + "：" + getString(R.string.sixcity_currency,
                    NumberUtils.formatTwoDecimals(replenishment.getMoney())));
            payLayout.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            payText.setText(R.string.sixcity_ship_replenish);
            return;
        }
        // Status 1 shows the pay button with its layout text, and 4, 8 and 16 relabel it as a
        // confirm button. 250 shows the cancel reason and the delete button, 2 and 200 only set
        // text, and any other value leaves the views as they were.
        switch (ship.getShippingStatus()) {
            case 1:
                infoText.setText(R.string.sixcity_ship_ShipPending);
                payLayout.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                break;
            case 2:
                infoText.setText(R.string.sixcity_ship_ShipWating);
                break;
            case 4:
            case 8:
            case 16:
                infoText.setText(R.string.sixcity_ship_Shipping);
                payLayout.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                payText.setText(R.string.sixcity_ship_confirmed);
                break;
            case 200:
                infoText.setText(R.string.sixcity_ship_Complete);
                break;
            case 250:
                infoText.setText(R.string.sixcity_ship_Cancelled);
                infoText.setText(getString(R.string.sixcity_ship_Cancelled, ship.getShippingCancelReasonName(this)));
                deleteButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Called only once tracking is settled, either in loadExpress or on the express reply, because
     * onClick reads the tracking fields and the ship; a second call just sets the same listeners
     * again.
     */
    private void bindListeners() {
        cancelText.setOnClickListener(this);
        payText.setOnClickListener(this);
        expressText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Mirrors bindStatus: the pay button is visible only for a replenishment, for status 1 or
        // for statuses 4, 8 and 16, so the last branch confirms receipt of a ship in transit.
        if (v.getId() == R.id.ship_detail_pay) {
            final Replenishment replenishment = ship.getReplenishment();
            if (ship.getReplenishmentStatus() == 2 && replenishment != null) {
                ActivityLauncher.startReplenishment(this, replenishment,
                        3, ship.getShippingNo(), 0, userId);
            } else {
                if (ship.getShippingStatus() == 1) {
                    ActivityLauncher.startDepotPayForResult(this, ship, userId);
                } else {
                    DialogUtils.showConfirmDialog(this, getString(R.string.sixcity_tip_ship_confirm), true, new DialogUtils.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            confirmShip();
                        }
                    });
                }
            }
        } else if (v.getId() == R.id.ship_detail_express){
            // Type 3, set when no tracking can be shown, sends a prefilled shipment message to
            // customer service instead of opening ExpressActivity.
            if (3 == expressType) {
                ActivityLauncher.startKfLoginWithSend(this, getString(R.string.sixcity_ship_message_str, ship.getShippingNo()),
                        getString(R.string.sixcity_ship_message_btn));
                return;
            }
            Intent intent = new Intent(this, ExpressActivity.class);
            intent.putExtra("TYPE", expressType);
            intent.putExtra("EXPRESS_URL", expressUrl);
            intent.putExtra("EXPRESS_MODEL", expressModel);
            startActivity(intent);
        } else if (v.getId() == R.id.order_detail_delete) {
            // The delete request is sent only after the user confirms, and its success finishes
            // the screen.
            DialogUtils.showConfirmDialog(this, getString(R.string.sixcity_tip_ship_delete), true, new DialogUtils.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteShip();
                }
            });
        }
    }

    private void loadShipDetail() {
        showLoading(false);
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        // With no SHIP_MODEL extra the id is taken from the SHIP_ID string extra instead.
        params.put("ShipId", ship == null ? getIntent().getStringExtra("SHIP_ID") : ship.getId());
        // The reply's data is parsed as a ShipList, which onResult reads with getData.
        dataManager.fetch("ship/detail", params, new TypeToken<ResponseBase<ShipList, Object>>() {}.getType());
    }

    /**
     * Reached only from the delete button's dialog, which bindStatus shows for cancelled ships, so
     * a loaded ship is present.
     */
    private void deleteShip() {
        showLoading(false);
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("ShipId", ship.getId());
        dataManager.fetch("ship/delete", params, new TypeToken<ResponseBase>() {}.getType());
    }

    /**
     * Reached from the pay button for ships in statuses 4, 8 and 16; success finishes the screen
     * with RESULT_OK.
     */
    private void confirmShip() {
        showLoading(false);
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("ShipId", ship.getId());
        dataManager.fetch("ship/confirm", params, new TypeToken<ResponseBase>() {}.getType());
    }

    @Override
    public void onResult(ResponseBase model, String tag) {
        // The loading dialog closes only when DataManager reports no pending request.
        if (dataManager.isIdle()) {
            dismissLoadingDialog();
        }
        // Replies that arrive once finishing has begun are dropped.
        if (this.isFinishing()) {
            return;
        }
        if ("ship/confirm".equals(tag)) {
            if (model.isSuccess()) {
                shipChanged = true;
                finish();
            } else {
                StringUtils.showToastMessage(this, model.getMessage());
            }
        } else if ("ship/delete".equals(tag)) {
            if (model.isSuccess()) {
                shipChanged = true;
                finish();
            } else {
                StringUtils.showToastMessage(this, model.getMessage());
            }
        } else if ("ship/detail".equals(tag)) {
            if (model.isSuccess()) {
                // The reply replaces the ship even when its data is null; bindShip then does
                // nothing and the remaining steps are skipped.
                ship = (ShipList) model.getData();
                bindShip();
                if (ship != null) {
                    // bindRecipient runs bindStatus again on the fresh ship before filling the
                    // recipient fields.
                    bindRecipient();
                    adapter.setItems(ship.getGrabAttributes());
                    // Starts tracking resolution, which is what binds the click listeners.
                    loadExpress(ship);
                }
            } else {
                StringUtils.showToastMessage(this, model.getMessage());
            }
        } else if ("catelog/express/details".equals(tag)) {
            // Listeners are bound whatever the outcome, since expressType is now settled: it stays
            // 1 from loadExpress on success with a model, and becomes 3 otherwise.
            bindListeners();
            if (model.isSuccess()) {
                expressModel = (ExpressModel) model.getData();
                if (expressModel != null) {
                    List<ExpressData> list = expressModel.getDatas();
                    // Shows the first tracking entry's content, or an empty string when there are
                    // no entries.
                    expressText.setText(getString(R.string.sixcity_ship_express,
                            CollectionUtils.isEmpty(list) ? "" : list.get(0).getContent()));
                } else {
                    expressType = 3;
                    expressText.setText(R.string.sixcity_ship_express_null);
                }
            } else {
                expressType = 3;
                expressText.setText(R.string.sixcity_ship_express_null);
            }
        }
    }

    private void bindRecipient() {
        this.bindStatus();
        nameAndPhoneText.setText(ship.getRecipientName() + "，" + ship. getPhoneNumber());
        cityText.setText(ship.getCitys());
        addressText.setText(ship.getStreetAddress1());
        String card = ship.getIdCard();
        // Only the first and last four characters of the ID card are shown, so card must be
        // non-null and at least four long or substring throws. Example: ABCD12345678WXYZ, 16
        // characters, gives ABCD from substring(0, 4) and WXYZ from substring(12, 16).
        int length = card.length();
        cardText.setText(getString(R.string.sixcity_package_card, card.substring(0, 4), card.substring(length - 4, length)));
    }

    // expressType: 1 = tracking details from the server, 2 = carrier web page, 3 = ask customer service
    private void loadExpress(ShipList ship) {
        String expressCode = ship.getShippingWayCode();
        String trackingNumber = ship.getTrackingNumber();
        expressUrl = ship.getShippingWayUrl();
        // Without both a shipping way code and a tracking number, no request is made and the
        // button opens the carrier page, or customer service when there is no URL either. Example:
        // a code, an empty tracking number and a set URL give type 2.
        if (TextUtils.isEmpty(expressCode) || TextUtils.isEmpty(trackingNumber)) {
            // No further request follows, so the loading dialog is closed here.
            this.dismissLoadingDialog();
            this.bindListeners();
            expressType = 2;
            expressText.setText(R.string.sixcity_ship_express_url);
            if (TextUtils.isEmpty(expressUrl)) {
                expressType = 3;
                expressText.setText(R.string.sixcity_ship_express_null);
            }
            return;
        }
        // Type 1 is set before the request, and the express reply lowers it to 3 on failure or
        // empty data.
        expressType = 1;
        Map<String, Object> param = new HashMap<>();
        param.put("ExpressNo", trackingNumber);
        param.put("Code", expressCode);
        dataManager.fetch("catelog/express/details", param, new TypeToken<ResponseBase<ExpressModel, Object>>() {}.getType());
    }

    @Override
    public void finish() {
        // RESULT_OK goes back only after a successful confirm or delete; otherwise no result is
        // set here.
        if (shipChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
