/*
 * Binds pushed-deal items into rows of the shared article list layout, showing only the image,
 * name and subtitle. A new row is inflated only when there is no view to reuse. Its child views
 * are looked up once and kept in an ItemViewHolder stored as the view's tag, which later binds
 * read back instead of searching again. Glide loads each item's image into the icon and shows the
 * default product drawable while loading and if loading fails.
 */
package com.selratec.app.push;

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

public class AdapterPush extends BaseArrayAdapter<BaseItem> {

	public AdapterPush(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// convertView is null only when the list offers no row to recycle; the layout is then
		// inflated without a parent and its views are cached in the holder.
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

		BaseItem item = this.getItem(position);
		Glide.with(context).load(item.getImage())
                .placeholder(R.drawable.img_default_product)
                .error(R.drawable.img_default_product).into(holder.icon);

		holder.title.setText(item.getName());

        holder.price.setText(item.getSubtitle());

        // Pushed deals show no source, votes or comments
        holder.shop.setVisibility(View.GONE);
        holder.date.setVisibility(View.GONE);
        holder.count.setVisibility(View.GONE);
        holder.comment.setVisibility(View.GONE);
		return convertView;

	}

}
