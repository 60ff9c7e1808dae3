package unnamed;

import com.lanlelio.android.sixcity.widget.listview.SwipeMenu;

/**
 * Builds the swipe menu of a SwipeMenuListView row; called each time a row is bound.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
