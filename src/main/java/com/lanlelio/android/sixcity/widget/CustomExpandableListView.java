/*
 * An ExpandableListView whose groups ignore taps and which measures itself to the full height of
 * its content, so it lays out every row instead of scrolling.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context, AttributeSet attrs){
        super(context,attrs);
        initListeners();
    }

    public CustomExpandableListView(Context context){
        super(context);
        initListeners();
    }

    private void initListeners(){
        setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks the click as handled, which stops the default expand or
                // collapse on tap; groups then change state through calls such as expandGroup.
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge limit lets the list report the height of all its rows; the size is
        // shifted right by two because a MeasureSpec keeps its mode in the top two bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }


}
