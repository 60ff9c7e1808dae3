/*
 * Shows a dialog with three linked wheels for province, city and area, read from a City tree where
 * each City's children form the next level. showPicker builds and wires the dialog on first use,
 * then loads the wheels from the given indices. Scrolling a wheel calls onChanged, which resets
 * and reloads the wheels below it. Confirm reports the three current indices to the listener, and
 * both buttons dismiss the dialog. onChanged reads the cities list stored by showPicker, so it
 * needs an earlier showPicker call with a non-empty list.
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

import com.lanlelio.android.sixcity.model.City;
import com.lanlelio.android.sixcity.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择对话框
 *
 */
public class CityPickerDialog implements OnWheelChangedListener, View.OnClickListener {

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;
    private int provinceIndex;
    private int cityIndex;
    private int areaIndex;
    private Context context;
    private Dialog dialog;
    private CitySelectListener listener;
    private List<City> cities;

    public CityPickerDialog(Context context, CitySelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * provinceIndex and cityIndex index straight into the tree, so they must be in range for the
     * given list and its children.
     */
    public void showPicker(List<City> cities, int provinceIndex, int cityIndex, int areaIndex) {
        // Lookup and wiring happen once; later calls reuse the same dialog and wheels.
        if (dialog == null) {
            createDialog();
            provinceWheel = (WheelView) dialog.findViewById(R.id.id_province);
            cityWheel = (WheelView) dialog.findViewById(R.id.id_city);
            areaWheel = (WheelView) dialog.findViewById(R.id.id_area);
            TextView confirm = (TextView) dialog.findViewById(R.id.city_wheel_confirm);
            TextView cancle = (TextView) dialog.findViewById(R.id.city_wheel_cancle);

            provinceWheel.addChangingListener(this);
            cityWheel.addChangingListener(this);
            areaWheel.addChangingListener(this);
            confirm.setOnClickListener(this);
            cancle.setOnClickListener(this);

            provinceWheel.setVisibleItems(5);
            cityWheel.setVisibleItems(5);
            areaWheel.setVisibleItems(5);
        }

        // For a null or empty list the dialog is built but not shown, and the stored indices and
        // list stay unchanged.
        if (CollectionUtils.isEmpty(cities)) {
            return;
        }

        this.provinceIndex = provinceIndex;
        this.cityIndex = cityIndex;
        this.areaIndex = areaIndex;

        provinceWheel
                .setViewAdapter(new CityWheelAdapter(context, cities));
        List<City> citylist = cities.get(this.provinceIndex).getChildren();

        this.cities = cities;
        provinceWheel.setCurrentItem(provinceIndex);
        // A province without children hides the city and area wheels; confirm then still reports
        // the city and area indices passed in.
        if (!CollectionUtils.isEmpty(citylist)) {
            cityWheel.setVisibility(View.VISIBLE);
            areaWheel.setVisibility(View.VISIBLE);
            cityWheel.setViewAdapter(new CityWheelAdapter(context, citylist));
            // An area list that is null or empty becomes a single blank entry inside
            // CityWheelAdapter.
            areaWheel.setViewAdapter(new CityWheelAdapter(context,
                    citylist.get(this.cityIndex).getChildren()));
            cityWheel.setCurrentItem(cityIndex);
            areaWheel.setCurrentItem(areaIndex);
        } else {
            cityWheel.setVisibility(View.GONE);
            areaWheel.setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void createDialog() {
        dialog = new Dialog(context, R.style.Dialog_TransparentFrameWindowStyle);
        dialog.setContentView(R.layout.dialog_city_wheelview);
        // This second setContentView replaces the first with a newly inflated copy that fills the
        // width and wraps its height.
        View view =
                LayoutInflater.from(context).inflate(R.layout.dialog_city_wheelview, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.show_dialogdown_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        lp.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change resets city and area to 0 and rebuilds both lower wheels. For example,
        // moving from province 3 to 5 loads province 5's cities, selects the first one and loads
        // its areas.
        if (wheel.getId() == R.id.id_province) {
            provinceIndex = newValue;
            cityIndex = 0;
            areaIndex = 0;
            List<City> citylist = cities.get(provinceIndex).getChildren();

            if (!CollectionUtils.isEmpty(citylist)) {
                cityWheel.setVisibility(View.VISIBLE);
                areaWheel.setVisibility(View.VISIBLE);
                cityWheel.setViewAdapter(new CityWheelAdapter(context, citylist));
                cityWheel.setCurrentItem(0);
                areaWheel.setViewAdapter(new CityWheelAdapter(context,
                        citylist.get(cityIndex).getChildren()));
                areaWheel.setCurrentItem(0);
            } else {
                cityWheel.setVisibility(View.GONE);
                areaWheel.setVisibility(View.GONE);
            }

        } else if (wheel.getId() == R.id.id_city) {
            // A city change resets the area to 0 and reloads the areas of the newly chosen city.
            cityIndex = newValue;
            areaIndex = 0;
            areaWheel
                    .setViewAdapter(new CityWheelAdapter(context, cities.get(provinceIndex).getChildren()
                            .get(cityIndex).getChildren()));
            areaWheel.setCurrentItem(0);

        } else if (wheel.getId() == R.id.id_area) {
            areaIndex = newValue;
        }
    }

    @Override
    public void onClick(View v) {
        // Only confirm notifies the listener; cancel just falls through to dismiss.
        if (v.getId() == R.id.city_wheel_confirm) {
            if (listener != null) {
                listener.onCitySelected(provinceIndex, cityIndex, areaIndex);
            }
        }
        dialog.dismiss();
    }

    /**
     * Supplies City names to a wheel; the given list is kept as is, not copied.
     */
    class CityWheelAdapter extends AbstractWheelTextAdapter {
        private List<City> cities = new ArrayList<City>();

        public CityWheelAdapter(Context context, List<City> cities) {
            super(context);
            // A null or empty list is replaced by one default City, so the wheel always has at
            // least one entry.
            if (!CollectionUtils.isEmpty(cities)) {
                this.cities = cities;
            } else {
                this.cities.add(new City());
            }
        }

        @Override
        public CharSequence getItemText(int index) {
            // Out-of-range indices yield null instead of throwing.
            if (index >= 0 && index < cities.size()) {
                return cities.get(index).getName();
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return cities.size();
        }
    }

    public interface CitySelectListener {
        public void onCitySelected(int province, int city, int area);
    }

}
