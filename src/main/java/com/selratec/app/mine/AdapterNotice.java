/*
 * Turns Notice items into list rows showing a cover image, the notice text and how long ago it was
 * created. Each row view is inflated once and keeps a ViewHolder in its tag, so recycled rows skip
 * the view lookups.
 */
package com.selratec.app.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.selratec.app.R;
import com.selratec.app.model.Notice;

import com.bumptech.glide.Glide;
import unnamed.StringUtils;
import unnamed.TimeUtils;

public class AdapterNotice extends BaseArrayAdapter<Notice> {


    public AdapterNotice(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated; a recycled convertView already carries its holder in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_list_notice, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.item_notice_img);
            holder.name = (TextView) convertView
                    .findViewById(R.id.item_notice_name);
            holder.time = (TextView) convertView
                    .findViewById(R.id.item_notice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice notice = getItem(position);
        // With a null item, the recycled row keeps the content it showed before.
        if (notice != null) {
            // The default product image is shown while the cover loads and again if the load
            // fails.
            Glide.with(context).load(notice.getCover_url()).placeholder(R.drawable.img_default_product)
                    .error(R.drawable.img_default_product).into(holder.image);
            holder.name.setText(StringUtils.highlightRegex("-", notice.getContent()));
            // Shows the creation time relative to now, not as an absolute date.
            holder.time.setText(TimeUtils.timeAgo(context, notice.getCreated_at()));

        }

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView time;
    }

}
