/*
 * Builds and manages one titled row of SkuButtons for a single SKU type. createView inflates the
 * item layout and places one button per property in a RelativeLayout, wrapping to a new row when
 * the measured width would overflow the screen. Button ids run from 1 upward, so a button's index
 * in the buttons list is its id minus 1, and selectedIndex uses that index. Button clicks arrive
 * in onSelectChanged, which keeps a single selection and forwards it to OnSkuChangeListener, while
 * updateButtonStates applies the disabled positions that SkuView computes.
 */
package com.lanlelio.android.sixcity.widget.sku;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.android.sixcity.model.SkuProperty;

import java.util.ArrayList;
import java.util.List;

import com.selratec.app.R;
import unnamed.CollectionUtils;
import unnamed.DensityUtils;

public class SkuLayout implements SkuButton.OnSkuSelectListener {

    private RelativeLayout gridLayout;
    private List<SkuButton> buttons;
    private OnSkuChangeListener changeListener;
    /**
     * Index into buttons of the selected button, or -1 when none is selected.
     */
    private int selectedIndex = -1;
    private int availableWidth; // 可摆放按钮的屏幕宽度
    public int spacing = 40;
    private String title;
    private Context context;
    /**
     * Kept so that a later empty update can return exactly these positions to NORMAL.
     */
    private List<Integer>   lastUnableIds;

    public SkuLayout(Context context) {
        buttons = new ArrayList<>();
        spacing = DensityUtils.dpToPx(context, 10f);
        this.context = context;
    }

    /**
     * unableIds are 0-based positions in buttons; a null or empty list re-enables only the
     * positions disabled last time, leaving other states untouched.
     */
    public void updateButtonStates(List<Integer> unableIds) {
        if(CollectionUtils.isEmpty(unableIds)) {
            if(!SkuView.isEmpty(lastUnableIds)) {
                for (int id : lastUnableIds) {
                    if (buttons.size() > id) {
                        buttons.get(id).setState("NORMAL");
                    }
                }
            }
        } else {
            int length = buttons.size();
            for (int i = 0; i < length; i ++) {
                SkuButton button = buttons.get(i);
                String state = button.getState();
                if(unableIds.contains(i)) {
                    // A button showing SELECTED that is about to be disabled and is not the
                    // tracked selectedIndex clears the selection and is reported as deselected
                    // before becoming UNABLE.
                    if(selectedIndex != i && state.equals("SELECTED")) {
                        selectedIndex = -1;
                        if(changeListener != null) {
                            changeListener.onSkuChanged(title, buttons.get(i).getSku(), false, i);
                        }
                    }
                    button.setState("UNABLE");
                } else {
                    // Positions missing from the new list are re-enabled, but only if they are
                    // currently UNABLE, so a SELECTED button keeps its state.
                    if(state.equals("UNABLE")) {
                        button.setState("NORMAL");
                    }
                }
            }
        }

        // Stored even when null or empty, so two empty updates in a row reset nothing the second
        // time.
        lastUnableIds = unableIds;
    }

    @SuppressLint("InflateParams")
    public View createView(
            String title,
            List<SkuProperty> properties,
            int selectedIndex,
            List<String> selectedId) {

        this.title = title;

        View v = LayoutInflater.from(context).inflate(R.layout.layout_sku_item, null);
        if (!CollectionUtils.isEmpty(properties)) {
            this.selectedIndex = selectedIndex;
            gridLayout = (RelativeLayout) v.findViewById(R.id.sku_gridlayout);
            TextView titleView = (TextView)v.findViewById(R.id.sku_title);
            titleView.setText(title);

            addButtons(properties, selectedId);
        }

        return v;
    }

    /**
     * 添加grid中控件，可优化(动态计算行数和行列式布局的列数)
     *
     * @param selectedId
     */
    private void addButtons(List<SkuProperty> data, List<String> selectedId) {
        // Row width is the screen width minus 20dp of side margins.
        availableWidth = DensityUtils.getScreenWidth(context) - dpToPx(context, 20f);
        float totalWidth= 0;
        // lastId holds the id of the first button in the current row, which the next row is placed
        // below.
        int currentId = 1;
        int lastId = currentId;
        SkuButton button;
        for (SkuProperty model : data) {
            if(selectedId != null) {
                if(selectedId.contains(model.getPropId())) {
                    // indexOf returns the first equal element, matching this loop position unless
                    // the list holds duplicates.
                    selectedIndex = data.indexOf(model);
                    button = new SkuButton(context, "SELECTED", model, currentId);
                } else {
                    button = new SkuButton(context, model, currentId);
                }
            } else {
                button = new SkuButton(context, model, currentId);
            }

            float buttonWidth = measureButtonWidth(button, model.getPropertieName());
            // Adds the button's 40 + 40 horizontal padding and the gap; e.g. text measuring 120px
            // with spacing 30 reserves 230px.
            buttonWidth += 80 + spacing;
            RelativeLayout.LayoutParams params = null;

            // 布局
            if (totalWidth + buttonWidth > availableWidth) {
                // 另起一行
                totalWidth = 0;
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, spacing, 0, 0);
                if (currentId != 1) {
                    params.addRule(RelativeLayout.BELOW, lastId);
                }

                lastId = currentId;
            } else { // 同一行
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                if (currentId == 1) {
                    params.setMargins(0, spacing, 0, 0);
                } else {
                    params.setMargins(spacing, 0, 0, 0); // 左、上、右、下
                }
				// Continues the row to the right of the previous button, top-aligned with it.
				params.addRule(RelativeLayout.RIGHT_OF, (currentId - 1));
				params.addRule(RelativeLayout.ALIGN_TOP, (currentId - 1));
            }

            totalWidth += buttonWidth;// 累加长度

            gridLayout.addView(button, params);
            button.setOnSelectListener(this);
            buttons.add(button);
            currentId++;
        }

    }

    public void setChangeListener(OnSkuChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 根据button上的字符长度测量button在View上所占的像素宽度
     *
     * @param sku
     * @return
     */
    private int measureButtonWidth(SkuButton button, String sku) {
        // Measures with the button's own paint, which already has the 16 text size from init;
        // empty text counts as 0, leaving only padding and spacing.
        if (TextUtils.isEmpty(sku)) {
            return 0;
        }
        return (int) (button.getPaint().measureText(sku));
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onSelectChanged(boolean status, SkuButton button, SkuProperty sku) {

        int id = button.getId();
        Log.e("TAG", "----id:" + id);
        if(status) {
            // The previous selection is set back to NORMAL first so at most one button per layout
            // is SELECTED.
            if (selectedIndex >= 0) {
                buttons.get(selectedIndex).setState("NORMAL");
            }
            selectedIndex = id - 1;
        } else if(!status){
            selectedIndex = -1;
        }

        if(changeListener != null) {
            // The index reported is the 0-based position, derived from the id.
            changeListener.onSkuChanged(title, sku, status, id-1);
        }


    }

    /**
     * Rounds to the nearest pixel; e.g. 20dp at density 2.625 gives 52.5 + 0.5 = 53.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public interface OnSkuChangeListener {

        /**
         * index is the 0-based button position; status is false when the property has been
         * deselected.
         */
        void onSkuChanged(String title, SkuProperty sku, boolean status, int index);
    }
}
