/*
 * Hosts the main screen as five fragment tabs in a FragmentTabHost, each with a text-and-icon
 * indicator. Each tab's tag is its index as a string, and the change listener parses it back to
 * swap the selected and unselected styles and track the current tab. A "HOST_TAB" extra, given at
 * creation or through a new intent, picks the tab to show. Leaving the screen takes two back
 * presses within one second.
 */
package com.selratec.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.selratec.app.discuss.FragmentDiscuss;
import com.selratec.app.home.FragmentHome;
import com.selratec.app.mine.FragmentMine;
import com.selratec.app.push.FragmentPush;
import com.selratec.app.show.FragmentShow;

import unnamed.StringUtils;

/**
 * 选项卡
 */
public class TabMainActivity extends BaseActivity{

	private FragmentTabHost tabHost;
    /**
     * Index of the tab styled as selected; it starts at 0 to match the first tab chosen in
     * initTabs.
     */
    private int currentTab;
    /**
     * Indexed by tab position; both icon arrays, the tab names array and the switch in addTab must
     * share one order and hold at least five entries.
     */
    private int[] unselectedIcons = {
            R.drawable.icon_article, R.drawable.icon_show, R.drawable.icon_discuss,
            R.drawable.icon_push, R.drawable.icon_mine
    };
    private int[] selectedIcons = {
            R.drawable.icon_article_choosed, R.drawable.icon_show_choosed,
            R.drawable.icon_discuss_choosed, R.drawable.icon_push_choosed,
            R.drawable.icon_mine_choosed
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab_main);
        initTabs();
        if(getIntent() != null){
            // A missing extra falls back to the first tab; an index with no tab view makes
            // updateTabStyle return early.
            int hostTab = getIntent().getIntExtra("HOST_TAB",0);
            updateTabStyle(hostTab, true);
            tabHost.setCurrentTab(hostTab);
        }
	}

	private void initTabs() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab fragments go into the tab_main_content container and are managed by the support
		// fragment manager.
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.tab_main_content);

		for (int i = 0; i < unselectedIcons.length; i++) {
            addTab(i);
		}
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tags are the tab indexes set in addTab; for example, "3" becomes 3.
                int checkedId = Integer.valueOf(tabId);
                // Selects the new tab, clears the old one, then records the new index; reselecting
                // the current tab changes nothing.
                if (checkedId != currentTab) {
                    updateTabStyle(checkedId, true);
                    updateTabStyle(currentTab, false);
                    currentTab = checkedId;
                }
            }
        });
		// Removes the dividers between tab indicators.
		tabHost.getTabWidget().setDividerDrawable(null);
        updateTabStyle(0, true);
        tabHost.setCurrentTab(0);
	}

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            int hostTab = intent.getIntExtra("HOST_TAB", 0);
            updateTabStyle(hostTab, true);
            tabHost.setCurrentTab(hostTab);
        }
    }

    private void addTab(int i) {
        final String[] tabs = getResources().getStringArray(R.array.tabs);
        View tabView = createTabView(tabs[i], unselectedIcons[i]);
        // An index outside 0 to 4 leaves the fragment class null.
        Class mClass = null;
        switch(i){
            case 0:
                mClass = FragmentHome.class;
                break;
            case 1:
                mClass = FragmentShow.class;
                break;
            case 2:
                mClass = FragmentDiscuss.class;
                break;
            case 3:
                mClass = FragmentPush.class;
                break;
            case 4:
                mClass = FragmentMine.class;
                break;
        }
        // The tag i + "" is what onTabChanged parses back into a position.
        tabHost.addTab(tabHost.newTabSpec(i + "").setIndicator(tabView), mClass, null);
    }

    private View createTabView(String tabName, int resourceId) {
        View rootView = getLayoutInflater().inflate(R.layout.layout_tab_item, null);
        TextView textView = (TextView) rootView.findViewById(R.id.tabNameTv);
        textView.setText(tabName);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, resourceId, 0, 0);
        return rootView;
    }

    private void updateTabStyle(int position, boolean isSelected) {
        View rootView = tabHost.getTabWidget().getChildAt(position);
        // A position with no tab view is ignored, which covers out-of-range HOST_TAB values.
        if (rootView == null) {
            return;
        }
        TextView textView = (TextView) rootView.findViewById(R.id.tabNameTv);
        int colorResId = R.color.gray_999999;
        int drawableId = unselectedIcons[position];
        // The selected tab gets white text and the highlighted icon; the others get gray text and
        // the plain icon.
        if (isSelected) {
            colorResId = R.color.white;
            drawableId = selectedIcons[position];
        }
        textView.setTextColor(getResources().getColor(colorResId));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A press more than 1000 ms after the last one shows the hint and starts a new window. For
        // example, presses at 5000 and 5600 ms are 600 ms apart, so the second one exits.
        if (currentTime - lastBackPressTime > 1000) {
            StringUtils.showToastResource(TabMainActivity.this, R.string.exit_application_click);
            lastBackPressTime = currentTime;
        } else {
            // Resetting to 0 means the next press starts over with the hint.
            lastBackPressTime = 0;
            super.onBackPressed();
        }
    }

}
