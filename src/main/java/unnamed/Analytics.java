/*
 * Reports an event id with its label through Umeng's MobclickAgent.onEvent.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计事件，交给友盟统计（调用方的extra都为null）
 */
public class Analytics {

	public static void onEvent(Context context, String eventId, String label, Map<String, String> extra) {
		MobclickAgent.onEvent(context, eventId, label);
	}
}
