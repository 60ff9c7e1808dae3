/*
 * An ExpandableListView with no group indicator, divider or selector highlight, which measures
 * itself tall enough to show all its rows instead of scrolling.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class NoScrollExpandListView extends ExpandableListView {

    public NoScrollExpandListView(Context context) {
        super(context);
        init();
    }

    public NoScrollExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGroupIndicator(null);
        setDividerHeight(0);
        setSelector(android.R.color.transparent);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The huge AT_MOST limit lets the list take the full height of its content; the shift by
        // two keeps the size within the bits a MeasureSpec leaves free beside its mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
