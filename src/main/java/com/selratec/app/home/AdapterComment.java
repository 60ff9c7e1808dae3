/*
 * Shows comments in a list. Each row has an avatar, user name, floor, relative time and plain-text
 * content with @-mentioned names highlighted, plus an optional block quoting the parent comment.
 * addComment puts a locally posted comment at the top of the backing list and refreshes. getView
 * reuses rows through a ViewHolder kept as the view tag.
 */
package com.selratec.app.home;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.selratec.app.R;
import com.selratec.app.model.Comment;
import com.selratec.app.model.CommentParent;
import com.selratec.app.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import com.bumptech.glide.Glide;
import unnamed.StringUtils;
import unnamed.TimeUtils;

/**
 * 评价列表适配器
 */
public class AdapterComment extends BaseArrayAdapter<Comment> {

    public AdapterComment(Context context) {
        super(context);
    }

    /**
     * A null comment is ignored. When CollectionUtils reports the list empty, it is replaced by a
     * fresh ArrayList before the insert. Index 0 places the new comment above all loaded ones.
     */
    public void addComment(Comment comment) {
        if (comment == null) return;

        if (CollectionUtils.isEmpty(items)) {
            items = new ArrayList<>();
        }

        items.add(0, comment);
        // Needed because items is changed directly rather than through the adapter's add methods.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_comment, null);
            holder.icon = (RoundImageView) convertView.findViewById(R.id.item_list_comment_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_list_comment_name);
            holder.no = (TextView) convertView.findViewById(R.id.item_list_comment_no);
            holder.time = (TextView) convertView.findViewById(R.id.item_list_comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.item_list_comment_content);
            holder.userNo = (TextView) convertView.findViewById(R.id.item_list_comment_user_no);
            holder.userName = (TextView) convertView.findViewById(R.id.item_list_comment_user_name);
            holder.userContent = (TextView) convertView.findViewById(R.id.item_list_comment_user_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Comment item = getItem(position);

        // 头像
        Glide.with(context)
                .load(item.getCover_url())
                .into(holder.icon);
        // 用户名
        holder.name.setText(item.getUsername());
        // 楼层
        holder.no.setText(context.getString(R.string.comment_floor, item.getFloor()));
        // 时间
        holder.time.setText(TimeUtils.timeAgo(context, item.getCreated_at()));

        // 回复评论中 @的用户名变不同颜色
        List<String> highlightKeywords = item.getOtherUserName();
        // Html.fromHtml(...).toString() turns the HTML content into plain text, dropping its
        // markup; this unstyled text is shown when there are no names to highlight.
        SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml(item.getContent()).toString());
        if (!CollectionUtils.isEmpty(highlightKeywords)) {
            // With mentioned names, the builder is rebuilt by StringUtils.highlightKeywords from
            // the same plain text.
            ssb = StringUtils.highlightKeywords(Html.fromHtml(item.getContent()).toString(), highlightKeywords);
        }
        // 评论内容
        holder.content.setText(ssb);

        CommentParent commentParent = item.getParent();
        // 所回复的上级评论
        if (commentParent == null) {
            holder.userNo.setVisibility(View.GONE);
            holder.userContent.setVisibility(View.GONE);
            holder.userName.setVisibility(View.GONE);
        } else {
            // Made visible again for the same reason, since this row may have been hidden for a
            // comment without a parent.
            holder.userNo.setVisibility(View.VISIBLE);
            holder.userContent.setVisibility(View.VISIBLE);
            holder.userName.setVisibility(View.VISIBLE);

            // The parent's floor is formatted into the comment_other_floor string resource.
            holder.userNo.setText(context.getString(R.string.comment_other_floor, commentParent.getFloor()));
            holder.userName.setText(commentParent.getUsername());
            holder.userContent.setText(Html.fromHtml(commentParent.getContent()).toString());
        }

        return convertView;
    }

    /**
     * Per-row cache of the looked-up views, created once per inflated row and read back from the
     * tag.
     */
    class ViewHolder {
        RoundImageView icon;
        TextView name;
        TextView no;
        TextView time;
        TextView content;
        TextView userNo;
        TextView userName;
        TextView userContent;
    }

}
