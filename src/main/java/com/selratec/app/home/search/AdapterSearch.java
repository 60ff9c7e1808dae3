/*
 * List adapter that shows search results in the article-row layout, one BaseItem per row. Each
 * row's views are looked up once and kept in an ItemViewHolder on the view's tag, so recycled rows
 * only rebind data.
 */
package com.selratec.app.home.search;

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

public class AdapterSearch extends BaseArrayAdapter<BaseItem> {
    public AdapterSearch(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ItemViewHolder holder = null;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_article, null);
            holder = new ItemViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.item_list_article_img);
            holder.title = (TextView) view.findViewById(R.id.item_list_article_title);
            holder.price = (TextView) view.findViewById(R.id.item_list_article_subtitle);
            holder.shop = (TextView) view.findViewById(R.id.item_list_article_website);
            holder.date = (TextView) view.findViewById(R.id.item_list_article_like);
            holder.count = (TextView) view.findViewById(R.id.item_list_article_unlike);
            holder.comment = (TextView) view
                    .findViewById(R.id.item_list_article_comment);
            // The tag carries the holder, so the else branch can reuse it without calling
            // findViewById.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        BaseItem item = getItem(position);

        // Glide loads the item image asynchronously, and the default product image shows while it
        // loads and if it fails.
        Glide.with(context)
                .load(item.getImage())
                .placeholder(R.drawable.img_default_product)
                .error(R.drawable.img_default_product)
                .into(holder.icon);

        // The holder fields hold other data than their names suggest: price shows the subtitle,
        // shop the merchant name, date the agree count, and count the disagree count.
        holder.title.setText(item.getName());
        holder.price.setText(item.getSubtitle());
        holder.shop.setText(item.getMerchant_name());

        // Counts are turned into strings first, because an int passed straight to setText is read
        // as a resource id.
        holder.date.setText(String.valueOf(item.getAgree_count()));
        holder.count.setText(String.valueOf(item.getDisagree_count()));
        holder.comment.setText(String.valueOf(item.getComments_count()));
        return view;
    }
}
