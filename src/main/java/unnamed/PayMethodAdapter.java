/*
 * Lists payment methods as rows, each with an icon, a label and a checkbox, and ticks the row
 * whose name equals selectedPayName. Tapping a row only reports the method to PayMethodListener.
 * The checkboxes change only when setSelectedPayName stores a new name and redraws every row.
 */
package unnamed;

import com.selratec.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.android.sixcity.model.PayMethod;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;

/**
 * Pay top up methods
 * 
 */
public class PayMethodAdapter extends BaseArrayAdapter<PayMethod> {

	private String selectedPayName;
	private PayMethodListener listener;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	public PayMethodAdapter(Context context, PayMethodListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Set the slectedPayName
	 * 
	 * @param payName
	 */
	public void setSelectedPayName(String payName) {
		// Redrawing all rows moves the tick to the newly named method.
		this.selectedPayName = payName;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PayMethod payMethod;
		PayMethodViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_paymethod_layout, null);
			holder = new PayMethodViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_paymethod_icon);
			holder.label = (TextView) convertView.findViewById(R.id.item_paymethod_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_payment_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (PayMethodViewHolder) convertView.getTag();
		}
		payMethod = getItem(position);
		// The click listener is set on every bind, so a recycled row reports the method at its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null && payMethod != null) {
					listener.onPayMethodSelected(payMethod);
				}
			}
		});
		String payName = payMethod.getPaymentMethodName();
		// Only two names are recognised; any other name leaves the icon and label the row already
		// had, from the layout or from a recycled row.
		if ("weixinpay".equals(payName)) {
			holder.icon.setImageResource(R.drawable.icon_wechat_pay);
			holder.label.setText(R.string.sixcity_recharge_wx);
		} else if ("alipay".equals(payName)) {
			holder.icon.setImageResource(R.drawable.icon_alipay_pay);
			holder.label.setText(R.string.sixcity_recharge_alipay);
		}
		// An empty or null selection unticks every row; for example, "alipay" ticks only the row
		// whose method name is alipay.
		holder.checkBox
				.setChecked(!TextUtils.isEmpty(selectedPayName) && selectedPayName.equals(payName));
		return convertView;
	}

	/**
	 * Pay method view holder
	 * 
	 */
	class PayMethodViewHolder {
		ImageView icon;
		TextView label;
		CheckBox checkBox;

		private PayMethodViewHolder() {}
	}

	/**
	 * Pay method click listener
	 */
	public interface PayMethodListener {

		/**
		 * When pay method is selected
		 * 
		 * @param payMethod
		 *            the selected pay method
		 */
		void onPayMethodSelected(PayMethod payMethod);

	}

}
