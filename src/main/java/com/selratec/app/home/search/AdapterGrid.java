/*
 * Grid adapter for search categories that draws each cell as one TextView, with the category name
 * as its text and an icon above it chosen by that name.
 */
package com.selratec.app.home.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.selratec.app.R;
import com.selratec.app.model.CategoryItem;

import java.util.HashMap;
import java.util.Map;

import unnamed.DensityUtils;

public class AdapterGrid extends BaseArrayAdapter<CategoryItem> {
    /**
     * Filled once in the constructor and only read afterwards. Its keys must equal the category
     * names exactly.
     */
    private Map<String, Integer> categoryIcons = new HashMap<>();

	public AdapterGrid(Context context) {
		super(context);

        categoryIcons.put("数码家电", R.drawable.search_icon_01);
        categoryIcons.put("电脑办公", R.drawable.search_icon_02);
        categoryIcons.put("个护化妆", R.drawable.search_icon_03);
        categoryIcons.put("母婴产品", R.drawable.search_icon_04);
        categoryIcons.put("食品保健", R.drawable.search_icon_05);
        categoryIcons.put("居家日用", R.drawable.search_icon_06);
        categoryIcons.put("服饰鞋包", R.drawable.search_icon_07);
        categoryIcons.put("钟表首饰", R.drawable.search_icon_08);
        categoryIcons.put("运动户外", R.drawable.search_icon_09);
        categoryIcons.put("图书音像", R.drawable.search_icon_10);
        categoryIcons.put("汽车耗材", R.drawable.search_icon_11);
        categoryIcons.put("杂七杂八", R.drawable.search_icon_12);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TextView textView;
		// A new cell is styled once, and recycled cells keep that style, so only the icon and text
		// are set per position. The bottom padding is twice 5 dp, for example 30 px at density 3.
		if (convertView == null) {
			textView = new TextView(context);
            textView.setTextSize(14f);
            textView.setTextColor(context.getResources().getColor(R.color.gray_txt_333333));
            textView.setBackgroundResource(R.drawable.shape_bg_edit);
            textView.setGravity(Gravity.CENTER);
            int dp5 = DensityUtils.dpToPx(context, 5f);
            textView.setPadding(0, 0, 0, dp5 * 2);

			view = textView;
		} else {
			textView = (TextView) convertView;
		}

		CategoryItem item = getItem(position);
        // A name that is not in the table falls back to search_icon_12, the same icon the last key
        // maps to.
        int drawableId = categoryIcons.getOrDefault(item.getName(), R.drawable.search_icon_12);

        // Using it as the top compound drawable puts the icon above the text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
		textView.setText(item.getName());
		return view;
	}

}
