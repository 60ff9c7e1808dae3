package unnamed;

import android.widget.TextView;

/**
 * Text view holder class
 */
public class TextViewPair {
	/**
	 * Holds two related text views. Both fields are public and are assigned by the caller.
	 */
	public TextView first;
	public TextView second;

}
