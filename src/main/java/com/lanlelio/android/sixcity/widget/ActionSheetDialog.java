/*
 * Builds a bottom-anchored action sheet: build() inflates the layout and creates the Dialog,
 * addItem() queues text, color and listener entries, and show() turns the queued entries into
 * TextView rows before displaying. build() must run before setCancelable,
 * setCanceledOnTouchOutside and show, because they use the dialog and content views that build()
 * assigns; isShowing alone copes with a missing dialog. Items live in a lazily created list, and
 * each show() rebuilds the rows from that list. Tapping a row calls its listener with a 1-based
 * position and then dismisses the dialog.
 */
package com.lanlelio.android.sixcity.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.selratec.app.R;

public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    private boolean isBottomStyle = false;

    private Display display;
    private List<SheetItem> items;

    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The default display is captured once here; build() uses its width for the sheet's
        // minimum width, and populateItems() uses its height to cap a long list.
        display = windowManager.getDefaultDisplay();
    }

    @SuppressWarnings("deprecation")
    public ActionSheetDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet,
                null);
        // 宽度铺满屏幕
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 定义Dialog布局和参数
        dialog = new Dialog(context,
                R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);


        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with x and y set to 0 pins the sheet to the lower-left corner, and
        // the full-screen minimum width set above makes it span the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public boolean isShowing() {
        if (null != dialog) {
            return dialog.isShowing();
        }
        return false;
    }

    public ActionSheetDialog setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        return this;
    }

    /**
     * @param strItem  item名称
     * @param color    item颜色(null 默认蓝色)
     * @param listener listener
     * @return ActionSheetDialog
     */
    public ActionSheetDialog addItem(String strItem, SheetItemColor
            color, OnSheetItemClickListener listener) {
        // The list is created on the first addItem, so items stays null for a sheet with no
        // entries, which populateItems treats the same as an empty list.
        if (null == items) {
            items = new ArrayList<SheetItem>();
        }
        items.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * 动态加入item View
     */
    private void populateItems() {
        // Returns without adding any rows when no item was queued.
        if (null == items || items.size() <= 0) {
            return;
        }
        int size = items.size();
        // From seven items on, the scroll container's height is fixed at half the display height,
        // e.g. 960 px on a 1920 px display, so the rows scroll inside it; with fewer items the
        // layout's own height is kept.
        if (size >= 7) {
            LayoutParams params = (LayoutParams)
                    sLayout_content.getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }
        // i runs from 1 to size so that it can double as the 1-based position handed to the
        // listener; the list itself is read at i - 1.
        for (int i = 1; i <= size; i++) {
            final SheetItem item = items.get(i - 1);
            String strItem = item.text;
            SheetItemColor color = item.color;
            final OnSheetItemClickListener listener = item.listener;

            TextView textView = new TextView(context);
            textView.setText(strItem);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            //设置item背景
            if (size == 1) {
                if (this.isBottomStyle) {
                    textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                } else {
                    textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
                }
            } else {
                if (this.isBottomStyle) {//底部风格
                    if (i >= 1 && i < size) {//中间item背景
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    } else {//最后一个item背景
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                } else {//默认风格
                    if (i == 1) {
                        textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
                    } else if (i < size) {
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }
            }

            //字体颜色
            if (null == color) {
                textView.setTextColor(Color.parseColor(SheetItemColor.Blue
                        .getHexColor()));
            } else {
                textView.setTextColor(Color.parseColor(color.getHexColor()));
            }

            // 高度
            float scale = context.getResources().getDisplayMetrics().density;
            int height = (int) (45 * scale + 0.5f);

            textView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, height));
            //为每个条目设置点击事件
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so each added item needs a
                    // non-null listener; the dialog closes after the callback returns.
                    listener.onItemClick(finalI);
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(textView);
        }
    }

    public void show() {
        // Clearing first means show() can be called again on the same sheet without stacking a
        // second copy of every row.
        lLayout_content.removeAllViews();
        populateItems();
        dialog.show();
    }

    /**
     * Each constant holds a hex string that is passed to Color.parseColor when the rows are built.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private String hexColor;

        private SheetItemColor(String hexColor) {
            this.hexColor = hexColor;
        }

        public String getHexColor() {
            return hexColor;
        }
    }

    /**
     * Holds one queued row; as a non-static inner class, each instance keeps a reference to the
     * dialog that created it.
     */
    public class SheetItem {
        String text;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        public SheetItem(String text, SheetItemColor color,
                         OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }

    }

    public interface OnSheetItemClickListener {
        /**
         * position is 1-based: the first added item reports 1.
         */
        void onItemClick(int position);
    }
}
