/*
 * Page indicator type: every implementation is also a ViewPager page-change listener.
 */
package com.selratec.app.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
