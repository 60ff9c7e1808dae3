/*
 * Wraps one ImageView in a RelativeLayout with a framed background, inset 1 px on every side so
 * the background shows as a border; setImageResource and getImg both reach that inner view, which
 * each constructor creates.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selratec.app.R;

/**
 * 商品图片查看组件
 * */
public class ProductImageView extends RelativeLayout
{
	private ImageView imageView ;
	

	public ProductImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public ProductImageView(Context context)
	{
		super(context);
		initView();
	}
	
	private void initView(){
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setBackgroundResource(R.drawable.img_bg);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT
				);
		params.setMargins(1, 1, 1, 1);
		this.addView(imageView,params);
	}

	/**
	 * 设置图片资源
	 * */
	public void setImageResource(int resId){
		imageView.setImageResource(resId);
	}
	
	public ImageView getImg(){
		return imageView;
	}
}
