/*
 * Binds address records to recycled list rows, keeping each row's looked-up views in a holder
 * stored as the row's tag. In selectable mode each row shows a check box; otherwise it shows a
 * "more" button that sends the row position to the listener given in the constructor. The checked
 * row is the one whose id matches the address passed to setSelectedAddress, or the first row when
 * none is set. removeSelected drops the row at the inherited selectedPosition and hands its
 * default flag to the next row.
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

import com.lanlelio.android.sixcity.model.AddressInfo;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;

/**
 * 地址列表数据适配器
 *
 */
public class AddressAdapter extends BaseArrayAdapter<AddressInfo> {
    private boolean selectable;
    /**
     * Field initializers run after super(context) returns, so this reads the inherited context
     * only once the base constructor has finished.
     */
    private LayoutInflater inflater = LayoutInflater.from(context);
    private AddressInfo selectedAddress;
    private AddressDeleteListener deleteListener;

    public AddressAdapter(Context context, boolean selectable, AddressDeleteListener deleteListener) {
        super(context);
        this.selectable = selectable;
        this.deleteListener = deleteListener;
    }

    @Override
    public void removeSelected() {
        // A negative selectedPosition means nothing is selected, so nothing is removed.
        if (selectedPosition >= 0) {
            if (items.get(selectedPosition).isDefault()) {
                // If the removed row was the default, the row after it becomes the default. For
                // example, removing default row 2 of 4 marks old row 3, which then moves to index
                // 2. If the last row is removed, no row becomes the default.
                if (selectedPosition + 1 < getCount()) {
                    items.get(selectedPosition + 1).setIsDefault(true);
                }
            }
            items.remove(selectedPosition);
            notifyDataSetChanged();
        }
    }

    /**
     * Passing null makes the first row the checked one again.
     */
    public void setSelectedAddress(AddressInfo address) {
        this.selectedAddress = address;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressHolder holder;
        if (convertView == null) {
            holder = new AddressHolder();
            convertView = inflater.inflate(R.layout.activity_address_item, null);
            holder.checkBox =
                    (CheckBox) convertView.findViewById(R.id.item_address_ischeck);
            holder.nameAndPhoneView =
                    (TextView) convertView.findViewById(R.id.item_address_nameAndphone);
            holder.defaultTag =
                    (TextView) convertView.findViewById(R.id.item_address_default);
            holder.cityView =
                    (TextView) convertView.findViewById(R.id.item_address_city);
            holder.streetView = (TextView) convertView.findViewById(R.id.item_address_tv);
            holder.idCardView =
                    (TextView) convertView.findViewById(R.id.item_address_card);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.item_address_more);
            convertView.setTag(holder);

        } else {
            holder = (AddressHolder) convertView.getTag();
        }

        AddressInfo address = getItem(position);
        holder.nameAndPhoneView.setText(address.getRecipientName() + "，" + address.getPhoneNumber());

        holder.cityView.setText(address.getCitys());
        holder.streetView.setText(address.getStreetAddress1());

        // Masks the ID number down to its first four and last four characters. For an 18-character
        // id that is indices 0–3 and 14–17. It assumes at least four characters.
        String id = address.getIdCard();
        if (!TextUtils.isEmpty(id)) {
            int len = id.length();
            holder.idCardView.setText(
                    context.getString(R.string.sixcity_package_card, id.substring(0, 4),
                            id.substring(len - 4, len)));
        } else {
            // Clears the text because a recycled row may still show the previous address's id.
            holder.idCardView.setText("");
        }

        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        if (address.isDefault()) {
            holder.defaultTag.setVisibility(View.VISIBLE);
        } else {
            holder.defaultTag.setVisibility(View.GONE);
        }

        // Rebound on every bind so a recycled row reports its current position; deleteListener
        // must be non-null for non-selectable lists.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onMoreClick(position);
            }
        });

        // With no selected address, only position 0 is checked.
        holder.checkBox.setChecked(selectedAddress == null ? position == 0
                : selectedAddress.getId() == address.getId());

        return convertView;
    }

    public interface AddressDeleteListener {
        public void onMoreClick(int position);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class AddressHolder {
        CheckBox checkBox;
        TextView nameAndPhoneView;
        TextView cityView;
        TextView streetView;
        TextView idCardView;
        ImageView moreButton;
        TextView defaultTag;
    }
}
