/*
 * Receives the wheel with its old and new values when its current item changes.
 */
package unnamed;

import com.lanlelio.android.sixcity.widget.wheelview.WheelView;

/**
 * 滚轮当前项改变时回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
