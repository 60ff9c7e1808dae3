/*
 * Binds experience items into rows of the shared article list layout, with the image, name, a
 * one-line subtitle, relative publish time and three counts. Row views are inflated and looked up
 * only when no view is offered for reuse, then cached in an ItemViewHolder kept in the view's tag.
 * Glide fills the icon and falls back to the default product drawable while loading or on error.
 */
package com.selratec.app.show;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.selratec.app.R;
import com.selratec.app.model.BaseItem;

import com.bumptech.glide.Glide;
import unnamed.ItemViewHolder;
import unnamed.TimeUtils;

public class AdapterShow extends BaseArrayAdapter<BaseItem> {

	public AdapterShow(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_list_article,
                    null);
			holder = new ItemViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_list_article_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_list_article_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.item_list_article_subtitle);
			holder.shop = (TextView) convertView
					.findViewById(R.id.item_list_article_website);
			holder.date = (TextView) convertView
					.findViewById(R.id.item_list_article_like);
			holder.count = (TextView) convertView
					.findViewById(R.id.item_list_article_unlike);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.item_list_article_comment);

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

        // Applied on every bind, so the subtitle stays on one line whether the row is new or
        // recycled.
        holder.price.setSingleLine();
		BaseItem item = this.getItem(position);
		Glide.with(context).load(item.getImage())
                .placeholder(R.drawable.img_default_product)
                .error(R.drawable.img_default_product).into(holder.icon);

		holder.title.setText(item.getName());

        holder.price.setText(item.getSubtitle());

        // The shop view carries the publish time, turned into relative text by TimeUtils.timeAgo
        // and inserted into the show_time string.
        holder.shop.setText(context.getString(R.string.show_time, TimeUtils.timeAgo(context, item.getPublished_at())));
        // The holder fields named date, count and comment hold the agree, disagree and comment
        // counts, each turned into text with String.valueOf.
        holder.date.setText(String.valueOf(item.getAgree_count()));
        holder.count.setText(String.valueOf(item.getDisagree_count()));
        holder.comment.setText(String.valueOf(item.getComments_count()));

		return convertView;

	}

}
