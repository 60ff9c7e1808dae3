/*
 * Builds wrapping rows of single-choice text buttons, one per Rate, inside a RelativeLayout.
 * setRates adds up each button's estimated width and starts a new row below the first button of
 * the current row when the running total passes the screen width minus 10 dp; otherwise a button
 * goes right of the previous one. Button ids are list index plus one, which both the layout rules
 * and the click handler use to find views. Clicking moves the check icon from the old choice to
 * the new one, and getCheckRadio returns the chosen 0-based index, starting at 0.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.android.sixcity.model.Rate;

import java.util.List;

import com.selratec.app.R;
import unnamed.DensityUtils;

/**
 * 流式按钮组
 * */
public class RadioGroupWrap extends RelativeLayout
{
	/**
	 * 0-based list index of the checked button; its view id is this value plus one.
	 */
	private int checkedIndex = 0;	//按钮标签从1来

	public RadioGroupWrap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RadioGroupWrap(Context context)
	{
		super(context);
	}

	public void setRates( List<Rate> rates){
		final int margin = DensityUtils.dpToPx(getContext(), 1);
		final int screenWidth = DensityUtils.getScreenWidth(getContext()) - 10 * margin;
		final int dividerWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_cartcheck)
				.getWidth();
		int hangWidth = 0;
		int preIndex = 1;
		for (int index = 0; index < rates.size(); index++){
			Rate rate = rates.get(index);
			final TextView btn = new TextView(getContext());
			btn.setText(rate.getName());
			btn.setTextColor(Color.parseColor("#333333"));
			btn.setTextSize(14);
			btn.setGravity(Gravity.CENTER);
			btn.setCompoundDrawablePadding(3 * margin);
			btn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_cartcheck,
					0, 0, 0);
			btn.setId(index+1);
			Paint paint = btn.getPaint();
			// Estimated width: text width plus 13 dp allowance for padding and margin plus the
			// check icon width.
			int wideth = (int) paint.measureText(rate.getName())
					+ margin * 13
					+ dividerWidth;
			hangWidth += wideth;
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Example with screenWidth 1000: widths 400, 400, 300 give totals 400, 800, 1100, so
			// the third button opens a new row below button id 1 and the total restarts at 300.
			if ( index > 0 && hangWidth > screenWidth )
			{
				params.setMargins(0, 10 * margin, 10 * margin, 0);
				params.addRule(RelativeLayout.BELOW, preIndex);
				this.addView(btn,params);
				preIndex = index + 1;
				hangWidth = wideth;
			} else
			{
				if ( index > 0 )
				{
					params.addRule(RelativeLayout.RIGHT_OF, index );
					params.addRule(RelativeLayout.ALIGN_TOP, index );
				}
				params.setMargins(0, 0,10 * margin, 0 );
				this.addView( btn, params );
			}
			if(index==0)
				//默认选第一个
				btn.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_cartcheck_on,
						0, 0, 0
						);
			btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View clickedView)
				{
					//之前选中的改为不选中
					TextView checkedView = (TextView) findViewById(checkedIndex+1);
					checkedView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_cartcheck,
							0, 0, 0
							);
					//选中当前这个
					btn.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_cartcheck_on,
							0, 0, 0
							);
					//记录当前选中的下标
					checkedIndex = clickedView.getId()-1;
				}
			});
		}
	}
	
	public int getCheckRadio(){
		return checkedIndex;
	}
	
}
