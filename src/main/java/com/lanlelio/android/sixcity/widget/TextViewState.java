/*
 * Styles a text view for one of three states: 1 normal, 2 selected with white text on a black
 * background, 3 disabled with grey text and no clicks. Any other value keeps the clickable flag
 * unchanged and applies the normal colours.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selratec.app.R;

/**
 * 使用简单的状态机判断某个item应该显示成什么状态.
 */
public class TextViewState extends TextView {

	public TextViewState(Context context) {
		super(context);
	}
	
	public TextViewState(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setState(int state) {
		int bg = R.drawable.shape_white_gray_frame;
		int color = Color.parseColor("#333333");
		switch (state) {
			case 1: // 正常
				setClickable(true);
				break;

			case 2:// 选中
				setClickable(true);
				bg = R.drawable.shape_black_rectangle;
				color = Color.WHITE;
				break;

			case 3:// 不可选
				setClickable(false);
				color = Color.parseColor("#888888");
				break;
		}
		
		setTextColor(color);
		setBackgroundResource(bg);
	}

}
