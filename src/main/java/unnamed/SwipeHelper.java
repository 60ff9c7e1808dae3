/*
 * A row's front view becomes a left-swipe handle over the view behind it. Each ACTION_DOWN records
 * the start point and reports onSwipeReady. A mostly horizontal move past the touch slop starts a
 * drag if the listener allows it, and the front's translation then follows the finger, clamped
 * between minus the behind width and zero. UP or CANCEL snaps the row open or calls close(). The
 * helper is kept in a tag on the front view, so a helper built later for the same reused view can
 * find the previous one.
 */
package unnamed;

import com.selratec.app.R;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

/**
 * 购物车行的左滑：拖动前景向左露出后面的按钮（修改、删除、详情），松手超过一半就打开，否则合上。
 * 是否允许打开由监听决定，这样同一时间只开一行；打开的行点一下前景即合上。
 */
public class SwipeHelper implements View.OnTouchListener {

	public interface SwipeListener {
		void onSwipeReady(SwipeHelper helper);

		/**
		 * 返回true表示拒绝打开（已有别的行打开）
		 */
		boolean onSwipeOpen(SwipeHelper helper);

		void onSwipeClosed();
	}

	private View front, behind;
	private ExpandableListView listView;
	private SwipeListener listener;
	private int touchSlop;
	private float downX, downY;
	private boolean dragging, open;

	/**
	 * 行视图每次绑定都会新建一个SwipeHelper：前一个若还开着，先合上并通知它的监听
	 */
	public SwipeHelper(View front, View behind, ExpandableListView listView) {
		this.front = front;
		this.behind = behind;
		this.listView = listView;
		touchSlop = ViewConfiguration.get(front.getContext()).getScaledTouchSlop();
		// The old helper's listener gets onSwipeClosed because the reset below closes the row
		// without going through close().
		SwipeHelper old = (SwipeHelper) front.getTag(R.id.shoppingcat_home_layout);
		if (old != null && (old.open || old.dragging) && old.listener != null) {
			old.listener.onSwipeClosed();
		}
		front.setTag(R.id.shoppingcat_home_layout, this);
		// Cancel first, so a running open or close animation can't move the front after it has
		// been reset to zero.
		front.animate().cancel();
		front.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		front.setOnTouchListener(this);
	}

	public void setSwipeListener(SwipeListener listener) {
		this.listener = listener;
	}

	public void close() {
		// Read before the flags are cleared, so onSwipeClosed fires only when the row was open or
		// being dragged.
		boolean wasOpen = open || dragging;
		open = false;
		dragging = false;
		front.animate().translationX(0).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				// A new drag may start during the 200 ms animation; hiding the buttons then would
				// hide them in the middle of that drag.
				if (!open && !dragging) {
					behind.setVisibility(View.INVISIBLE);
				}
			}
		});
		if (wasOpen && listener != null) {
			listener.onSwipeClosed();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				if (listener != null) {
					listener.onSwipeReady(this);
				}
				// 打开的行自己接住这次点击，用来合上
				return open;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
					// A closed row ignores rightward drags and asks the listener only about
					// leftward ones; an open row may always be dragged. Returning false leaves the
					// gesture to the list.
					if (!open && (dx > 0 || (listener != null && listener.onSwipeOpen(this)))) {
						return false;
					}
					dragging = true;
					behind.setVisibility(View.VISIBLE);
					listView.requestDisallowInterceptTouchEvent(true);
					// 取消前景的按下状态，拖动不算点击
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (dragging) {
					// An open row rests at minus the behind width. With 300 px buttons, an open
					// row dragged 100 px to the right gives x = -200.
					float x = (open ? -behind.getWidth() : 0) + dx;
					front.setTranslationX(Math.max(-behind.getWidth(), Math.min(0, x)));
				}
				return dragging || open;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// With 300 px buttons, the row opens only when the translation is below -150.
				if (dragging && front.getTranslationX() < -behind.getWidth() / 2f) {
					dragging = false;
					open = true;
					front.animate().translationX(-behind.getWidth()).setDuration(200);
					return true;
				}
				if (dragging || open) {
					close();
					return true;
				}
				return false;
		}
		return false;
	}
}
