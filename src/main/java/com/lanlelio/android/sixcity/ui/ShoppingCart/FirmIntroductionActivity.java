/*
 * Shows one shipping company passed in under the FIRM_PRODUCT extra: its logo, name, default
 * shipping rates, a list of short description items and a full HTML description. onCreate reads
 * the model, binds the views, then showFirm fills them. The default shipping way's type decides
 * whether one flat step price or a first-weight plus continued-weight pair is shown. The
 * description is wrapped in a fixed HTML page with viewport and CSS rules before the web view
 * loads it.
 */
package com.lanlelio.android.sixcity.ui.ShoppingCart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.model.FirmModel;
import com.lanlelio.android.sixcity.model.Shipwaies;
import com.lanlelio.android.sixcity.widget.BaseWebView;
import com.lanlelio.android.sixcity.widget.HorizontalView;

import com.selratec.app.R;
import unnamed.DensityUtils;
import unnamed.ImageDefaults;
import com.bumptech.glide.Glide;
import unnamed.NumberUtils;

/**
 * 物流公司简介
 */
public class FirmIntroductionActivity extends BaseActivity {

  private ImageView iconView;
  private TextView  nameView;
  private TextView  moneyView;
  private TextView  weightView;
  private TextView  priceView;
  private TextView  continuedWeightView;

  private HorizontalView descriptionView;
  private BaseWebView    detailWebView;

  private FirmModel firmModel;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_firmintroduct);
    setTitleRes(R.string.sixcity_firm_detail_title);
    // Null when the extra is absent; showFirm then returns early and the views stay
    // empty.
    firmModel = (FirmModel) getIntent().getSerializableExtra("FIRM_PRODUCT");
    // Views must be bound here before showFirm writes to them, so these two calls keep
    // this order.
    initViews();
    showFirm();
  }

  private void initViews() {
    setBackButton();
    iconView = (ImageView) findViewById(R.id.firm_item_icon);
    nameView = (TextView) findViewById(R.id.firm_item_name);
    moneyView = (TextView) findViewById(R.id.firm_item_money);
    weightView = (TextView) findViewById(R.id.firm_item_weight);
    priceView = (TextView) findViewById(R.id.firm_item_price);
    continuedWeightView = (TextView) findViewById(R.id.firm_item_g);
    descriptionView = (HorizontalView) findViewById(R.id.firm_detail_description);
    detailWebView = (BaseWebView) findViewById(R.id.firm_detail_web);
  }

  private void showFirm() {
    if (firmModel == null) {
      return;
    }

    // The default image is shown while the logo loads and also replaces it if loading fails.
    Glide.with(this).load(firmModel.getLogo()).placeholder(ImageDefaults.defaultImage).error(ImageDefaults.defaultImage).into(iconView);

    nameView.setText(firmModel.getName());
    Shipwaies shipwaies = firmModel.getShippingWayDefault();
    // Type 4 shows a single price per weight step, so the second price and weight views are
    // hidden. Any other type fills all four views with the first-weight price and weight and the
    // continued-weight price and weight.
    if (shipwaies.getWayType() == 4) {
      priceView.setVisibility(View.GONE);
      continuedWeightView.setVisibility(View.GONE);
      // The price is formatted to two decimals first, then placed into the currency string
      // resource.
      moneyView.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(shipwaies.getPrice())));
      weightView.setText(getString(R.string.sixcity_ship_company_step_g, shipwaies.getWeight()));
    } else {
      moneyView.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(shipwaies.getFirstWeightPrice())));
      weightView.setText(getString(R.string.sixcity_ship_company_first_g, shipwaies.getFirstWeight()));
      priceView.setText(getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(shipwaies.getContinuedWeightPrice())));
      continuedWeightView.setText(getString(R.string.sixcity_ship_company_g, shipwaies.getContinuedWeight()));
    }
    // Items are separated by semicolons. String.split drops trailing empty strings, so
    // "Fast;Tracked;" gives two items, "Fast" and "Tracked".
    String[] descriptionStr = firmModel.getShortDescription().split(";");
    // The last argument is the screen width less 130dp. For example, a 1080px-wide screen at
    // density 3 gives 1080 - 390 = 690px.
    descriptionView.setItems(descriptionStr, R.drawable.mytextview, DensityUtils.dpToPx(this, 3.0F), Color.parseColor("#333333"), 12, DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 130.0F));
    showDescription(firmModel.getDescription());
  }

  private void showDescription(String description) {
    // The MIME type carries the charset, so non-ASCII description text is decoded as UTF-8.
    detailWebView.loadData(buildHtml(description), "text/html; charset=utf-8", "utf-8");
  }

  /**
   * The text goes into the body verbatim, so any markup in the description is rendered as HTML.
   * The CSS clears default margins, forces one font size and colour, pads paragraphs and divs, and
   * centres tables. The viewport meta fits the page to the device width and turns off zooming.
   */
  private String buildHtml(String text) {
    StringBuilder html = new StringBuilder();
    html.append("<html>").append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, " +
        "maximum-scale=1.0, user-scalable=no\"/>").append("<head>").append("<style>").append("* {").append("margin: 0;").append("padding: 0;").append("outline: 0;").append("}").append("p {").append("padding: 10px 15px 10px;").append("}").append("* {").append("font-size:1em !important;").append("color: #444;").append("}").append("div {").append("padding: 10px 15px 10px; background-color: #fff;").append("}").append("table {").append("margin: 10px auto;").append("}").append("</style>").append("</head>").append("<body>").append(text).append("</body>").append("</html>");

    return html.toString();
  }
}
