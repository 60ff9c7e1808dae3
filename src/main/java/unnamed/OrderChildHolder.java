package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.android.sixcity.widget.ProductImageView;

/**
 * Row holder of item_order_child, shared by OrderListAdapter, PackageListAdapter, OrderChildAdapter
 * and ShipListAdapter. Each adapter fills only the fields under the names it uses.
 */
public class OrderChildHolder {
	public RelativeLayout productLayout, groupButtonLayout, groupBtn;
	public ProductImageView productImage, image, img;
	public TextView nameView, priceView, skuView, statusText, expressView, remarkView, groupPackageText, cancelButton,
			submitButton, timeView, countView, expressText, name, price, sku, express, status, remark, packageText, cancel,
			submit, groupCount, packageTv, shipConfirm, packageCancel, packageSubmit;
	public LinearLayout childLayout, prePackageLayout, expressLayout, packagePre, layout;
	public View statusView, lineView, countLineView, groupLine, groupCountLine;
}
