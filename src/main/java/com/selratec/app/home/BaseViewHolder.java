/*
 * Groups public references to six text views and one image view, with no behaviour of its own.
 */
package com.selratec.app.home;

import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder {
    public TextView title;
    public TextView website;
    public TextView like;
    public TextView unlike;
    public TextView comment;
    public TextView subtitle;
    public ImageView img;
}
