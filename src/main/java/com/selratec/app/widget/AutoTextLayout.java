/*
 * Lays tags out as rows of TextViews that wrap inside a RelativeLayout, using relative rules
 * instead of measuring the children. setTags clears old views and estimates each tag's width from
 * its text. It then places the tag to the right of the previous one, or starts a new row below the
 * first tag of the current row. Views get ids 1..n so the rules can refer to each other, and a
 * click passes the tag's text to the optional listener.
 */
package com.selratec.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratec.app.R;

import java.util.List;

import unnamed.CollectionUtils;
import unnamed.DensityUtils;

public class AutoTextLayout extends RelativeLayout {

    /**
     * One dp in pixels, used as the multiplier for every padding and margin below.
     */
    private int dpUnit = DensityUtils.dpToPx(getContext(), 1);

    public AutoTextLayout(Context context) {
        super(context);
    }

    public AutoTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<String> tags, final OnTagClickListener listener) {
        removeAllViews();
        if (CollectionUtils.isEmpty(tags)) {
            return;
        }

        // The row width assumes the layout spans the full screen, minus 10 dp.
        int width = DensityUtils.getScreenWidth(getContext()) - 10 * dpUnit;
        int totalLength = 0;
        int line = 1;
        // There is no loop increment: setId(++i) advances i, so the tag at index i-1 gets id i.
        for (int i = 0, s = tags.size(); i < s; ) {
            final String tag = tags.get(i);
            TextView txt = new TextView(getContext());
            txt.setBackgroundResource(R.drawable.shape_bg_edit);
            txt.setPadding(10 * dpUnit, 10 * dpUnit, 10 * dpUnit, 10 * dpUnit);
            txt.setTextColor(getResources().getColor(R.color.gray_666666));
            txt.setTextSize(14);
            txt.setText(tag);
            txt.setId(++i);

            // The estimate is text width plus 30 dp: 20 dp of horizontal padding and a 10 dp left
            // margin. For example, 100 px of text at 3 px/dp gives 190.
            int length = (int) txt.getPaint().measureText(tag) + 30 * dpUnit;
            totalLength += length;

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(10 * dpUnit, 10 * dpUnit, 0, 0);
            // The tag with id 1 gets no rule and sits at the top-left.
            if (i != 1) {
                // With width 1000 and a running total of 800, a 300-wide tag makes 1100. It goes
                // below the row's first tag (id line), becomes the new row start, and the total
                // restarts at 300.
                if (totalLength > width) {
                    params.addRule(BELOW, line);
                    line = txt.getId();
                    totalLength = length;
                } else if (totalLength <= width) {
                    // On the same row the top margin is dropped, and ALIGN_TOP keeps the tag level
                    // with the previous one.
                    params.setMargins(10 * dpUnit, 0, 0, 0);
                    params.addRule(RIGHT_OF, i - 1);
                    params.addRule(ALIGN_TOP, i - 1);
                }
            }

            addView(txt, params);

            txt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onTagClick(tag);
                    }
                }
            });
        }

    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

}
