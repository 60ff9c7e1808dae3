/*
 * Plain holder for one list row's icon image and six text views, filled by callers.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	public ImageView icon;
	public TextView title;
	public TextView date;
	public TextView count;
	public TextView comment;
	public TextView shop;
	public TextView price;
}
