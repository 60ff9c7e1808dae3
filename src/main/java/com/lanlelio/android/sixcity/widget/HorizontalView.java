/*
 * Lays out tag labels left to right in a RelativeLayout and starts a new row once the running
 * width would pass maxWidth. Each call to setItems clears the old tags and then creates one
 * TextView per string. It estimates each tag's width from the padding plus the measured text, and
 * chains the tag to its predecessor with RelativeLayout rules keyed on the predecessor's view ID.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标签控件横向排布，累计宽度超过最大宽度时自动换行
 */
public class HorizontalView extends RelativeLayout {

    public HorizontalView(Context context) {
        super(context);
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置 tag 标签
     * @param strings       tag 所有（字符串）
     * @param bgDrawbleId   tag 背景资源ID
     * @param padding       tag 间隔空间（px）
     * @param textColor     tag 文字颜色
     * @param textSize      tag 文字大小（sp）
     * @param maxWidth      最大网格宽度
     */
    public void setItems(String[] strings, int bgDrawbleId, int padding,
                         int textColor, int textSize, int maxWidth) {
        this.removeAllViews(); // 先清空本 RelativeLayout 中的所有控件

        if (strings == null) { // 如果空数组就直接返回了
            return;
        }
        // With maxWidth of zero or less the view stays empty after being cleared.
        if (maxWidth > 0) {
            float totalWidth = 0;

            for (int i = 0; i < strings.length; i++) {
                String item = strings[i];

                TextView textView = new TextView(getContext());
                // 此控件的唯一标识ID需要设置，如果不设，所有的中间控件ID默认为0，因此无法进行布局
                textView.setId(i + 1);
                // 设置左右padding
                textView.setPadding(padding, 0, padding, 0);
                textView.setText(item);
                textView.setEllipsize(TextUtils.TruncateAt.END);//在末尾显示省略号
                textView.setTextColor(textColor);
                textView.setTextSize(textSize);

                textView.setBackgroundResource(bgDrawbleId);
                // 初始化布局类，继续对 textView 进行宽度高度的设置，属性设置在布局类中，所以 textView 并没有相关方法
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // 设置 margin
                layoutParams.setMargins(padding, 0, 0, 0);
                // getPaint().measureText (String) 用来获取 TextView 上文本的宽度，加上 padding，作为控件本身的宽度
                float width = padding + textView.getPaint().measureText(strings[i]);
                // 累计本行宽度
                totalWidth += width;
                // totalWidth > width means the row already holds a tag, so a single tag wider than
                // maxWidth stays on its row. Example with maxWidth 300 and tags 120 wide: the
                // totals run 120, 240, then 360, so the third tag goes below the second, starts a
                // new row at the left edge and resets the total to 120.
                if (totalWidth > maxWidth && totalWidth > width) { // 如果累计宽度超过最大网格宽度，则换行
                    layoutParams.addRule(RelativeLayout.BELOW, i); // 在上一个控件的下面
                    layoutParams.setMargins(0, padding, 0, 0);
                    totalWidth = width; // 重置累计宽度
                }  else if (totalWidth <= maxWidth && i > 0) { // 累计宽度不超过最大宽度，就放在上一个控件的右边，并且顶边与它的一致
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, i);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, i);
                } else if (i == 0) {// 初始化第一个位置参数
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                this.addView(textView, layoutParams);
            }
        }

    }

}
