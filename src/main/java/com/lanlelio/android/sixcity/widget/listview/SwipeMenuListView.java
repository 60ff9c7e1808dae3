/*
 * Wraps the caller's adapter so that each row becomes a MenuRow. A MenuRow holds the caller's view
 * at full width and a button strip laid out just past its right edge. dispatchTouchEvent records
 * the row under the finger on down and closes any other open row. Once a move is more horizontal
 * than vertical and longer than the touch slop, the list gets a cancel and the row is scrolled
 * directly, clamped to the strip's width. On release the row snaps open or shut. Buttons are
 * rebuilt from the creator on every bind. A button click closes the row and reports the row
 * position and button index.
 */
package com.lanlelio.android.sixcity.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.SwipeMenuCreator;

/**
 * A ListView whose rows slide left under a horizontal swipe to show the menu the creator builds.
 * Only one row stays open; a tap on a menu button closes the row and reports it.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the wrapped adapter's position; index is the button's place in menu.items.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    /**
     * The system's touch slop in pixels: horizontal travel must exceed this before a drag counts
     * as a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * The row's scrollX at touch down. An already open row therefore continues from its open
     * offset: with a 240px menu open, a 100px drag right gives 240 - 100 = 140.
     */
    private int startScroll;
    private boolean swiping;
    /**
     * touchRow is the MenuRow under the current gesture, or null. openRow is the one row left
     * open, or null.
     */
    private MenuRow touchRow, openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each row of the given adapter is wrapped in a MenuRow; item positions and data stay the same.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Count, items and ids are forwarded unchanged, so callers keep using the positions of
        // their own adapter.
        super.setAdapter(new BaseAdapter() {
            {
                // Change notifications from the caller's adapter are passed on, so updating the
                // original data refreshes the list.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every view this getView returns is a MenuRow, so a recycled view can be cast.
                MenuRow row = convertView == null ? new MenuRow(getContext()) : (MenuRow) convertView;
                // The wrapped adapter receives the row's previous content as its convertView, so
                // its own view recycling still works.
                row.bind(position, adapter.getView(position, row.content, parent));
                return row;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives -1 off any row, and getChildAt returns null for an index
                // outside the children. A header, footer or gap therefore leaves touchRow null and
                // no swipe can start.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // A touch on any other place closes the open row at once. A touch on the open row
                // keeps it open so it can be dragged shut.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                startScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, which is the direction that reveals
                // the menu.
                float dx = downX - ev.getX();
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    // From here the gesture belongs to the row: the list and the row's views get a cancel.
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Clamps to [0, menu width]: with a 240px menu, startScroll 0 and dx 300 give
                    // 240, and dx -50 gives 0.
                    touchRow.scrollTo((int) Math.max(0, Math.min(touchRow.menuView.getWidth(), startScroll + dx)), 0);
                    // Consuming the moves keeps the list from scrolling vertically during a swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // Past half the menu's width the row opens fully, otherwise it closes.
                    boolean open = touchRow.getScrollX() > touchRow.menuView.getWidth() / 2;
                    touchRow.scrollTo(open ? touchRow.menuView.getWidth() : 0, 0);
                    openRow = open ? touchRow : null;
                    swiping = false;
                    // The release is consumed, so a swipe never also counts as a click on the row.
                    return true;
                }
                break;
        }
        // Taps that never became swipes go through normally, so the buttons of an open row receive
        // their clicks.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The adapter's row at full width with the menu laid out right of it; scrolling the row shows
     * the menu.
     */
    private class MenuRow extends ViewGroup {
        View content;
        LinearLayout menuView;

        MenuRow(Context context) {
            super(context);
        }

        /**
         * The click listeners capture position and menu, so a recycled row reports the position it
         * was last bound to.
         */
        void bind(final int position, View view) {
            // Dropping the old views and scroll means a recycled row that was open comes back
            // closed, with a fresh button strip.
            removeAllViews();
            scrollTo(0, 0);
            content = view;
            addView(content);
            menuView = new LinearLayout(getContext());
            addView(menuView);
            final SwipeMenu menu = new SwipeMenu();
            // Without a creator the menu is empty and the strip's width is 0, so the clamp keeps
            // the row from moving.
            if (creator != null) {
                creator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes and openRow is cleared before the listener runs.
                        scrollTo(0, 0);
                        openRow = null;
                        if (listener != null) {
                            listener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                // Each button takes the item's width in pixels and the full row height.
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content gets exactly the list's width and an unbounded height, so the row's
            // height is the content's natural height. The strip is then forced to that height, and
            // its width is the sum of its button widths.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            content.layout(0, 0, width, getMeasuredHeight());
            // The strip starts at the row's right edge, outside the visible area. Scrolling by the
            // strip's width brings it fully into view.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
