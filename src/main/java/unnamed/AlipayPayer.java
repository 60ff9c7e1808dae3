package unnamed;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK (billing): nothing is charged and every payment answers unpaid,
 * onPayResult(false). Only test code may set paidForTests so that it answers paid.
 */
public class AlipayPayer {

	public interface PayCallback {
		void onPayResult(boolean success);
	}

	/**
	 * Set only by tests; the app never sets it.
	 */
	public static boolean paidForTests;

	private PayCallback callback;

	public AlipayPayer(Activity activity, PayCallback callback) {
		this.callback = callback;
	}

	public void pay3(String subject, String body, double amount, String recordId) {
		callback.onPayResult(paidForTests);
	}
}
