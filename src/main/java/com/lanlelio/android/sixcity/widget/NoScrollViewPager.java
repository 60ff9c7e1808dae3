/*
 * A ViewPager whose swiping stays off until setScrollble(true). While scrollable is false, both
 * touch hooks return false, so a drag neither turns the page nor is taken from the child views.
 */
package com.lanlelio.android.sixcity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * NoScrollViewPager 不能滑动
 */
public class NoScrollViewPager extends ViewPager {

    private boolean scrollable = false;// 默认：不能滑动

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            // Returning false without calling super means the pager never starts a drag, so page
            // changes come from code such as setCurrentItem.
            return false;
        }
        return super.onTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            // Without interception, touch events go on to the views inside the current page.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
