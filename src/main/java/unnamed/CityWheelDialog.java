/*
 * Shows a dialog with a single wheel of currency rates and reports the user's pick through
 * RateSelectListener. showRates must run first with a non-empty list: it builds the dialog once,
 * wires the wheel and both buttons to this object, and installs a fresh adapter on each call.
 * Until that happens, dialog and wheelView are null, and showWithSelection needs both of them.
 * showWithSelection then positions the wheel and opens the dialog. Wheel changes update
 * selectedRate, and the confirm button passes that rate to the listener.
 */
package unnamed;

import com.selratec.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlelio.android.sixcity.model.NewRate;
import com.lanlelio.android.sixcity.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Currency rate select dialog
 * 
 */
public class CityWheelDialog implements OnWheelChangedListener, View.OnClickListener {

	// selected rate
	private NewRate selectedRate;

	/**
	 * Built on the first showRates call with a non-empty list and reused on every later call.
	 */
	private Dialog dialog;
	private WheelView wheelView;
	private Context context;
	/**
	 * Holds the list last given to showRates; onChanged and indexOf read wheel positions against
	 * it.
	 */
	private List<NewRate> rates;

	private RateSelectListener listener;

	public CityWheelDialog(Context context, RateSelectListener listener) {
		this.context = context;
		rates = new ArrayList<NewRate>();
		this.listener = listener;
	}

	public void showRates(List<NewRate> rates) {
		this.rates = rates;
		// An empty or null list is still stored, so getRates returns it, but no views are built or
		// updated.
		if (CollectionUtils.isEmpty(rates)) {
			return;
		}
		// Looking up views and attaching listeners only once keeps listeners from being registered
		// twice.
		if (dialog == null) {
			createDialog();
			wheelView = (WheelView) dialog.findViewById(R.id.id_province);
			TextView confirmButton = (TextView) dialog.findViewById(R.id.city_wheel_confirm);
			TextView cancleButton = (TextView) dialog.findViewById(R.id.city_wheel_cancle);
			wheelView.addChangingListener(this);
			confirmButton.setOnClickListener(this);
			cancleButton.setOnClickListener(this);
		}
		// A new adapter on each call makes the wheel show the latest list.
		wheelView.setViewAdapter(new RateWheelAdapter(context, this.rates));
	}

	public void showWithSelection(NewRate rate) {
		if (rate != null) {
			// Seeding selectedRate here lets the user confirm without turning the wheel, since
			// onChanged only fires on a change; the wheel position comes from NewRate equality.
			selectedRate = rate;
			wheelView.setCurrentItem(rates.indexOf(rate));
		}
		dialog.show();
	}

	public List<NewRate> getRates() {
		return rates;
	}

	private void createDialog() {
		dialog = new Dialog(context, R.style.Dialog_TransparentFrameWindowStyle);
		dialog.setContentView(R.layout.dialog_city_wheelview);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_city_wheelview, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only the first wheel of the layout is used, so the city and area wheels are hidden.
		dialog.findViewById(R.id.id_city).setVisibility(View.GONE);
		dialog.findViewById(R.id.id_area).setVisibility(View.GONE);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.show_dialogdown_animstyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		// A y offset equal to the full display height pushes the window toward the bottom edge;
		// the cast requires the context to be an Activity.
		lp.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.city_wheel_confirm) {
			// The listener is called only when a rate has been chosen or seeded; the dialog closes
			// either way.
			if (listener != null && selectedRate != null) {
				listener.onRateSelected(selectedRate);
			} else if (v.getId() == R.id.city_wheel_cancle) {

			}
			dialog.dismiss();
		} else if (v.getId() == R.id.city_wheel_cancle) {
			dialog.dismiss();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// newValue is a wheel index that points straight into rates, because the adapter was given
		// this same list.
		selectedRate = rates.get(newValue);
	}

	/**
	 * Rate wheel adapter
	 */
	class RateWheelAdapter extends AbstractWheelTextAdapter {

		// rate list
		private List<NewRate> rates = new ArrayList<NewRate>();

		/**
		 * Constructor
		 * 
		 * @param context
		 *            the current context
		 * @param rates
		 *            the rate list
		 */
		public RateWheelAdapter(Context context, List<NewRate> rates) {
			super(context);
			// An empty list gets one blank NewRate, so the wheel still has one row to draw.
			if (CollectionUtils.isEmpty(rates)) {
				this.rates.add(new NewRate());
			} else {
				this.rates = rates;
			}
		}

		@Override
		public CharSequence getItemText(int index) {
			if (index >= 0 && index < rates.size()) {
				NewRate rate = rates.get(index);
				String country = rate.getCurrencyCode();
				// Turns the rate's currency code into a display name, using the outer dialog's
				// context.
				return PriceUtils.getCurrencyName(country, CityWheelDialog.this.context);
			}
			return null;
		}

		@Override
		public int getItemsCount() {
			return rates.size();
		}

	}

	/**
	 * Rate select listener
	 */
	public interface RateSelectListener {

		/**
		 * Rate select success
		 * 
		 * @param rate
		 *            the selected rate
		 */
		void onRateSelected(NewRate rate);

	}

}
