/*
 * Binds firm rows (logo, name, slogan, optional check box) and tracks one selected firm. Tapping a
 * row reports it through onFirmClick; tapping its check box makes it the selection, redraws the
 * list and reports onFirmToggle. setSelectedFirm sets the selection from outside and also redraws.
 */
package unnamed;

import com.selratec.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlelio.android.sixcity.model.FirmModel;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;

/**
 * 物流公司列表：点行查看简介，点勾选框换选中的公司（按Id比较）
 */
public class FirmListAdapter extends BaseArrayAdapter<FirmModel> {
	private boolean selectable;
	private FirmActionListener listener;
	/**
	 * At most one firm is selected; null means none.
	 */
	private FirmModel selectedFirm;

	/**
	 * selectable为false时不显示勾选框
	 */
	public FirmListAdapter(Context context, boolean selectable, FirmActionListener listener) {
		super(context);
		this.selectable = selectable;
		this.listener = listener;
	}

	public void setSelectedFirm(FirmModel firm) {
		selectedFirm = firm;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_firm_layout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.firm_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.firm_item_name);
			holder.slogan = (TextView) convertView.findViewById(R.id.firm_item_slogan);
			holder.check = (CheckBox) convertView.findViewById(R.id.firm_item_check);
			// Set only when a row is inflated, which is enough because selectable cannot change
			// after construction.
			holder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FirmModel firm = getItem(position);
		Glide.with(context).load(firm.getLogo()).placeholder(ImageDefaults.defaultImage)
				.error(ImageDefaults.defaultImage).into(holder.icon);
		holder.name.setText(firm.getName());
		holder.slogan.setText(firm.getSlogan());
		// Compared by id, so a firm with the same id from another load still shows checked.
		holder.check.setChecked(selectedFirm != null && selectedFirm.getId() == firm.getId());
		// Listeners are set on every bind because recycled rows would otherwise report the firm
		// they showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFirmClick(firm);
			}
		});
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is stored and the list redrawn before the listener runs, so the
				// listener sees the new state and the previously checked row unchecks.
				selectedFirm = firm;
				notifyDataSetChanged();
				listener.onFirmToggle(firm);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name, slogan;
		CheckBox check;
	}

	public interface FirmActionListener {
		void onOtherClick(int data);

		void onFirmClick(FirmModel firm);

		void onFirmToggle(FirmModel firm);
	}
}
