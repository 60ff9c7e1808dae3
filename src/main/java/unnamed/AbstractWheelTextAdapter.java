/*
 * Base for wheel adapters: subclasses give the item count and each item's text, using the stored
 * context.
 */
package unnamed;

import android.content.Context;

/**
 * 滚轮的文字适配器：每一项的文字和项数
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract CharSequence getItemText(int index);

	public abstract int getItemsCount();
}
