/*
 * Lists selectable ship service options, each row showing a checkbox, name, description and fee.
 * Tapping a row flips the item's own check flag, redraws the list and then reports the item to
 * ShipValueCheckListener, so the listener sees the new state. The adapter keeps no selection of
 * its own; the flag on each ShipValueExtra is the only record.
 */
package unnamed;

import com.selratec.app.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlelio.android.sixcity.model.ShipValueExtra;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;

public class ShipValueAdapter extends BaseArrayAdapter<ShipValueExtra> {

    private ShipValueCheckListener listener;

    /**
     * Receives the item after its flag has been flipped and the list redrawn.
     */
    public interface ShipValueCheckListener {

        void onValueChanged(ShipValueExtra value);
    }

    public ShipValueAdapter(Context ctx, ShipValueCheckListener listener) {
        super(ctx);
        this.listener = listener;
    }

    /**
     * Row views are looked up once per inflated row and kept in its tag.
     */
    class ShipValueHolder {

        CheckBox checkBox;

        TextView nameView;

        TextView priceView;
        
        TextView infoView;

        private ShipValueHolder() {}
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShipValueHolder holder;
        
        if (convertView == null) {
            holder = new ShipValueHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_value_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_value_ischeck);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_value_txt);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_value_price);
            holder.infoView = (TextView) convertView.findViewById(R.id.item_value_info);
            convertView.setTag(holder);
        } else {
            holder = (ShipValueHolder) convertView.getTag();
        }
        
        // A row is only bound and made clickable when its item is non-null.
        final ShipValueExtra value = getItem(position);
        if (value != null) {
            holder.nameView.setText(value.getServiceName());
            holder.infoView.setText(value.getDescription());
            holder.priceView.setText(context.getString(R.string.sixcity_currency, NumberUtils.formatTwoDecimals(value.getFee())));
            holder.checkBox.setChecked(value.isCheck());
            // The fee text is drawn darker when the item is checked and grey when it is not.
            holder.priceView.setTextColor(Color.parseColor(value.isCheck() ? "#333333" : "#888888"));
            // The handler covers the whole row. The checkbox only mirrors the stored flag, which
            // this handler changes before redrawing.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    value.setIsCheck(!value.isCheck());
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onValueChanged(value);
                    }
                }
            });
        }
        
        return convertView;
    }

}
