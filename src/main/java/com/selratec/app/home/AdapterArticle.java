/*
 * Binds each BaseItem into a reused article row: the layout is inflated and its views cached in an
 * ItemViewHolder only when no row can be reused. Each call then loads the image with Glide and
 * fills the title, subtitle, a "source | time ago" line and three counters.
 */
package com.selratec.app.home;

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

/**
 * 文章列表适配器
 */
public class AdapterArticle extends BaseArrayAdapter<BaseItem> {

    public AdapterArticle(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // Rows are inflated only when the list has none to reuse; the holder stored as the tag
        // spares repeated findViewById lookups on later calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_article, null);
            holder = new ItemViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_list_article_img);
            holder.title = (TextView) convertView.findViewById(R.id.item_list_article_title);
            holder.price = (TextView) convertView.findViewById(R.id.item_list_article_subtitle);
            holder.shop = (TextView) convertView.findViewById(R.id.item_list_article_website);
            holder.date = (TextView) convertView.findViewById(R.id.item_list_article_like);
            holder.count = (TextView) convertView.findViewById(R.id.item_list_article_unlike);
            holder.comment = (TextView) convertView.findViewById(R.id.item_list_article_comment);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        BaseItem item = getItem(position);

        // The same drawable serves as placeholder and error image, so a reused row drops its old
        // picture while loading and still shows a default if the load fails.
        Glide.with(context)
                .load(item.getImage())
                .placeholder(R.drawable.img_default_product) // OnLoading 占位图
                .error(R.drawable.img_default_product) // 加载失败的占位图
                .into(holder.icon);

        holder.title.setText(item.getName());
        holder.price.setText(item.getSubtitle());
        String type = item.getType();
        String shopName = item.getMerchant_name();
        // For items of type "discoveries" the author replaces the merchant in the source line,
        // e.g. author "Lin" gives "Lin | 3 hours ago".
        if ("discoveries".equals(type)) {
            shopName = item.getAuthor();
        }
        holder.shop.setText(shopName + " | " + TimeUtils.timeAgo(context, item.getPublished_at()));
        // String.valueOf is needed because TextView.setText(int) would treat the count as a string
        // resource id.
        holder.date.setText(String.valueOf(item.getAgree_count()));
        holder.count.setText(String.valueOf(item.getDisagree_count()));
        holder.comment.setText(String.valueOf(item.getComments_count()));

        return convertView;
    }

}
