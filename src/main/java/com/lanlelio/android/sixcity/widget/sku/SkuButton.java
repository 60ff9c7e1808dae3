/*
 * A selectable option chip that shows one SKU property's name and keeps one of three string
 * states, NORMAL, SELECTED or UNABLE. Each state change goes through setState, which restyles the
 * background and text colour at once. A click toggles NORMAL and SELECTED and reports the new
 * status to the registered OnSkuSelectListener, which is how SkuLayout learns of user choices.
 */
package com.lanlelio.android.sixcity.widget.sku;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanlelio.android.sixcity.model.SkuProperty;

import com.selratec.app.R;

public class SkuButton extends TextView implements View.OnClickListener {

    /**
     * Only NORMAL, SELECTED and UNABLE are styled; any other value gets grey text and no
     * background resource.
     */
    private String     state = "NORMAL";
    private SkuProperty sku;

    private OnSkuSelectListener selectListener;

    /**
     * The context-only and attribute constructors leave sku null, so the text stays empty and
     * getSku returns null.
     */
    public SkuButton(Context context) {
        super(context);
        init();
    }

    public SkuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkuButton(Context context, SkuProperty sku, int id) {
        super(context);
        bind(sku, "NORMAL", id);
    }

    public SkuButton(Context context, String state, SkuProperty sku, int id) {
        super(context);
        bind(sku, state, id);
    }

    /**
     * setState styles once here, and init styles again and installs the click listener.
     */
    private void bind(SkuProperty sku, String state, int id) {
        this.sku = sku;
        this.setState(state);
        this.setText(sku.getPropertieName());
        this.setId(id);
        init();
    }

    private void init() {
        this.setSingleLine(true);
        this.setGravity(Gravity.CENTER);
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setTextSize(16f);
        updateStyle();
        setOnClickListener(this);

    }

    public void setOnSelectListener(OnSkuSelectListener listener) {
        this.selectListener = listener;

    }

    private void updateStyle() {
        int backgroundId = 0;
        // Grey is set first so only SELECTED and UNABLE need to override the colour.
        this.setTextColor(Color.parseColor("#767a82"));
        if ("NORMAL".equals(state)) {
            backgroundId = R.drawable.btn_sku_normal;
        } else if ("SELECTED".equals(state)) {
            backgroundId = R.drawable.btn_sku_selected;
            this.setTextColor(Color.WHITE);
        } else if ("UNABLE".equals(state)) {
            backgroundId = R.drawable.btn_sku_select_unable;
            this.setTextColor(Color.parseColor("#BBBBBB"));
        }
        this.setBackgroundResource(backgroundId);
        // Padding is applied after the background because setting a drawable background can
        // replace the view's padding; SkuLayout adds these 40 + 40 horizontal pixels into its
        // width estimate.
        this.setPadding(40, 20, 40, 20);
    }

    public void setState(String state) {
        this.state = state;
        updateStyle(); // 无论重新设置的状态是什么都要刷新UI
    }

    public String getState() {
        return state;
    }

    public SkuProperty getSku() {
        return sku;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click changes nothing, not even the state.
        if(selectListener == null) {
            return;
        }


        if(state.equals("UNABLE")) {
            // 不做反应
            return;
        } else if(state.equals("NORMAL")){
            // 设置成SELECTED
            setState("SELECTED");
            selectListener.onSelectChanged(true, this, sku);
        } else {
            // 设置成NORMAL
            setState("NORMAL");
            selectListener.onSelectChanged(false, this, sku);
        }
    }

    public interface OnSkuSelectListener {

        /**
         * status is true when the button has just become SELECTED and false when it has returned
         * to NORMAL.
         */
        void onSelectChanged(boolean status, SkuButton button, SkuProperty sku);
    }


}
