/*
 * Lets a TextView deliver ClickableSpan clicks only for quick taps. A press on a link selects the
 * span and records the time, and the next release or cancel clicks the span if it comes within 500
 * ms. Touches outside links clear the selection and fall through to LinkMovementMethod.
 */
package unnamed;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkClickMovement extends LinkMovementMethod {
	/**
	 * getInstance returns one shared instance, so every TextView that uses it shares
	 * lastClickTime.
	 */
	private static LinkClickMovement sInstance;
	private long lastClickTime;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Turns view coordinates into layout coordinates by removing padding and adding scroll
			// before the character offset is looked up.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// Example: a press at 0 ms and a release at 300 ms clicks the span, while a
					// release at 700 ms does nothing but still consumes the event.
					if (System.currentTimeMillis() - lastClickTime < 500) {
						links[0].onClick(widget);
					}
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer,
							buffer.getSpanStart(links[0]),
							buffer.getSpanEnd(links[0]));
					lastClickTime = System.currentTimeMillis();
				}
				return true;
			} else {
				Selection.removeSelection(buffer);
			}
		}

		return super.onTouchEvent(widget, buffer, event);
	}

	public static LinkClickMovement getInstance() {
		if (sInstance == null) {
			sInstance = new LinkClickMovement();
		}
		return sInstance;
	}
}
