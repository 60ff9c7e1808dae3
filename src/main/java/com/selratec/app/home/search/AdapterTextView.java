/*
 * Adapter for the search-type drop-down. Each entry is a white, centered TextView; the one at
 * selectedIndex gets a solid gray background and the others use a gray button selector.
 */
package com.selratec.app.home.search;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.selratec.app.R;

import unnamed.DensityUtils;

public class AdapterTextView extends BaseArrayAdapter<String> {
    /**
     * Starts at 0, so the first entry is highlighted before any choice, matching the default type
     * in SearchActivity.
     */
    private int selectedIndex;
    /**
     * Field initializers run after the super constructor, so this reads context only after
     * super(context) has run.
     */
    private int itemPadding = DensityUtils.dpToPx(context, 10f);

    public AdapterTextView(Context context) {
        super(context);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextView textView;
        if (convertView == null) {
            textView = new TextView(context);
            textView.setTextSize(15f);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, itemPadding, 0, itemPadding);
            view = textView;
        } else {
            textView = (TextView) convertView;
        }
        // The background is set on every bind, because a recycled view would otherwise keep an old
        // highlight.
        if (selectedIndex == position) {
            textView.setBackgroundColor(Color.parseColor("#666666"));
        } else {
            textView.setBackgroundResource(R.drawable.selector_bg_btn_gray);
        }
        textView.setText(getItem(position));
        return view;

    }
}
