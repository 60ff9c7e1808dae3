/*
 * Draws the adapter's item texts as a vertical column, with currentItem on the horizontal center
 * line between two separators. A drag moves the column by offset, and each half item of travel
 * shifts currentItem by one and notifies the listeners. Release clears offset, and a short tap
 * selects the item under the finger. Item height is derived from the text size, and the measured
 * height fits visibleItems items.
 */
package com.lanlelio.android.sixcity.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractWheelTextAdapter;
import unnamed.OnWheelChangedListener;

/**
 * 竖直滚轮选择器：中间一行是当前项，上下拖动换项，点击上下的项直接选中。当前项改变时通知监听。
 */
public class WheelView extends View {

    private AbstractWheelTextAdapter adapter;
    /**
     * Sets the measured height through onMeasure and how many neighbours onDraw paints.
     */
    private int visibleItems = 5;
    private int currentItem;
    private float offset; // 拖动中未满一项的偏移
    private float downY, lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 16sp converted to pixels, which also fixes the item height.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /**
     * 换数据时保留当前项，超出新数据范围时回到第一项（不通知）
     */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // Example: with item 7 current and a new adapter of 5 items, the wheel shows item 0.
        if (currentItem >= getCount()) {
            currentItem = 0;
        }
        offset = 0;
        invalidate();
    }

    /**
     * 超出范围的位置被忽略
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getCount()) {
            return;
        }
        offset = 0;
        // changeItem does nothing when the index is already current, so setting the same item
        // sends no notification.
        changeItem(index);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Listeners receive the old and the new index. A drag that crosses several items calls this
     * once per step, so listeners see each intermediate index.
     */
    private void changeItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : listeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemHeight() {
        // At a text size of 48px, the item height is (int) 115.2 = 115px.
        return (int) (paint.getTextSize() * 2.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 115px item height and 5 visible items ask for 575px plus padding. resolveSize
        // then fits this to the parent's constraint.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // 选中行上下的分隔线
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // One extra item is drawn past each edge so that items sliding in during a drag already
        // appear. With 5 visible items, half = 3, so current-3 through current+3 are drawn,
        // limited to the valid range.
        int half = visibleItems / 2 + 1;
        for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < getCount(); i++) {
            CharSequence text = adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            // An item's y position is the center, plus its distance from the current item in item
            // heights, plus the drag offset.
            float y = centerY + (i - currentItem) * itemHeight + offset;
            paint.setColor(i == currentItem ? 0xFF333333 : 0xFFAAAAAA);
            // Shifting by (descent + ascent) / 2 centers the glyphs vertically on y, because the
            // text is drawn at its baseline.
            canvas.drawText(text.toString(), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // offset grows when the finger moves down, which moves toward earlier items.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 偏移超过半项就换到相邻一项
                while (offset > itemHeight / 2f && currentItem > 0) {
                    offset -= itemHeight;
                    // Example: with a 115px item height, a 130px downward drag passes 57.5, so
                    // offset becomes 15 and the previous item becomes current. At the first or
                    // last item the loops stop, and offset keeps growing without changing the
                    // item.
                    changeItem(currentItem - 1);
                }
                while (offset < -itemHeight / 2f && currentItem < getCount() - 1) {
                    offset += itemHeight;
                    changeItem(currentItem + 1);
                }
                break;
            default:
                // Up and cancel both clear the partial offset, so the wheel snaps back to the
                // current item.
                offset = 0;
                // A release within a quarter item of the down point counts as a tap. Example: at a
                // height of 575 and an item height of 115, a tap at y 400 gives round(112.5 / 115)
                // = 1, the next item. setCurrentItem drops results outside the range.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < itemHeight / 4f) {
                    setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                }
                break;
        }
        invalidate();
        // Consuming every event keeps the whole gesture on this view.
        return true;
    }
}
