/*
 * Lists shipping methods, each row showing a checkbox, the method's name and its price formatted
 * to two decimals as currency. One method may be marked selected, and its row is checked by
 * matching ids. A price index picks which of a method's prices is shown. Both setters redraw the
 * list at once, so the selection and price column can change while the list is on screen.
 */
package unnamed;

import com.selratec.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlelio.android.sixcity.model.Shipwaies;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;

public class ShipwaiesAdapter extends BaseArrayAdapter<Shipwaies>{
	private LayoutInflater inflater;
	/**
	 * Null means no row is checked.
	 */
	private Shipwaies selected;
	
	public void setSelected(Shipwaies selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	/**
	 * Passed to getPrice for every row, so all rows show the same price variant.
	 */
	private int priceIndex;

	public void setPriceIndex(int priceIndex) {
		this.priceIndex = priceIndex;
		notifyDataSetChanged();
	}
	
	public ShipwaiesAdapter(Context context,int priceIndex) {
		super(context);
		inflater=LayoutInflater.from(context);
		this.priceIndex=priceIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.layout_shipwaies, null);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.item_shipwaies_ischeck);
			holder.name=(TextView) convertView.findViewById(R.id.item_shipwaies_name);
			holder.money=(TextView) convertView.findViewById(R.id.item_shipwaies_money);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Shipwaies shipwaies=getItem(position);
		// Matching is by id rather than by reference, so a separate object with the same id still
		// checks the row.
		holder.checkBox.setChecked(selected!=null&&selected.getId()==shipwaies.getId());
		holder.name.setText(shipwaies.getName());
		holder.money.setText(context.getString(R.string.sixcity_currency,NumberUtils.formatTwoDecimals(shipwaies.getPrice(priceIndex))));
		
		return convertView;
	}
	
	class ViewHolder{
		CheckBox checkBox;
		TextView name;
		TextView money;
	}
}
