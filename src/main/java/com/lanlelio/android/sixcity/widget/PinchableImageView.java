/*
 * Lets one finger drag the view and two fingers resize it by changing its own frame, then slides
 * it back inside the container edges when the gesture ends. setImageBitmap stores the bitmap size
 * and clears layoutWidth, so the next onLayout fits the view to the bitmap's aspect ratio through
 * fitToView. onTouchEvent tracks the gesture in touchMode and gestureState, moves the view with
 * layout and resizes it with scaleFrame in 2% steps around the point between the fingers. On
 * release snapBack uses the sizes from setBorderSizes, which stay zero until it is called, and
 * moveBy animates the correction.
 */
package com.lanlelio.android.sixcity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import unnamed.DensityUtils;
import unnamed.Logger;

/**
 * 请于图像加载完成后，再调用此控件的setBorderSizes(float border,float width,float height)方法
 * 若要使其布局在viewPager中，需调用setBorderSizes(float border,float width,float height)
 * <br>
 * 实现双指缩放<br>
 * 单指滑动<br>
 * 拖入边界框会自动弹回(可拖入)<br>
 * 拖入过窄会自动弹回<br>
 * 拖出区域按手指行进(无缓冲)<br>
 * 
 * */
public class PinchableImageView extends ImageView
{
	/******* 边缘限制参数 *********/
	private float borderOffset;		// >0 须在第一次draw之前初始化
	/**
	 * Area the view must cover: snapBack pulls its edges back to 0..containerWidth horizontally
	 * and to borderOffset..containerHeight-borderOffset vertically.
	 */
	private float containerWidth;
	private float containerHeight;
	/*****************************/
	
	private Bitmap bitmap; // 加载进的图
	
	private TranslateAnimation slideAnimation;

	/*********** 记录触摸状态 **********/
	// 灭有触摸/单指/多指
	private int touchMode = 0;
	//记录本次按下时其目标区域到手指的偏差y
	private int touchOffsetY;
	/**
	 * Screen coordinates from the previous event; a drag places the view from these, then
	 * overwrites them with the current ones.
	 */
	private int lastRawX;
	private int lastRawY;
	/**按下X**/
	private int touchDownX;
	/*****手势*************/
	//手势状态 0 没有手势 1 左右的 2展开的
	private int gestureState=0;
	
	/****************************/
	
	/************  缩放参数 ***********/
	private float currentDistance;
	/**
	 * Finger spacing at the last applied zoom step; only a change of more than 5 px from it
	 * triggers another step.
	 */
	private float lastDistance;
	/**
	 * Set when the second finger goes down: each entry is the pinch point's fraction of the view
	 * size times zoomStep, that is the share of one step's growth added on the left or top side.
	 */
	private float[] midPoint;
	private float zoomStep = 0.02f;
	// 最大缩放倍数
	private float maxZoom = 2f;
	private float pivotX = 0.5f;
	private float pivotY = 0.5f;
	// 基础缩放值
	private float baseScale = 1.0f;
	/*******************************/
	/** 首次触摸时记录初始位置的flag **/
	private boolean firstTouch = true;

	/*********** 缓存位置 ************/
	private int initFrameTop;
	/**
	 * Frame captured on the first touch only; scaleFrame falls back to it, with left at 0, when
	 * dir is neither 3 nor 4.
	 */
	private int initFrameBottom;
	private int initFrameRight;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Zero means the next onLayout still has to fit the view to a newly set bitmap.
	 */
	private int layoutWidth;
	
	// 控制动画的效果
	private int animationMask = 0x3;
	/**
	 * Bit flags tested against animationMask; moveBy animates only while the ANIMATION_SLIDE bit
	 * is set.
	 */
	private static final int ANIMATION_NONE = 0x0;
	private static final int ANIMATION_SLIDE = 0x2;
	/*********************************/

	public PinchableImageView(Context context)
	{
		super(context);
	}

	public PinchableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PinchableImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * 请于图像加载完成后，再调用此控件的setBorderSizes(float border,float width,float height)方法
	 * 若要使其布局在viewPager中，需调用setBorderSizes(float border,float width,float height)
	 * 
	 * @param border 以pager画布左上角为零点，图片在pager画布内的边缘
	 */
	public void setBorderSizes(float border, float width, float height) {
		borderOffset = border;
		containerWidth = width;
		containerHeight = height;
		Logger.printDebug("border:"+border+"width:"+width+"height:"+height);
	}


	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		layoutWidth = 0;// 用以在measure未执行时判断其应达到的宽度
		
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
		// Recycles the previous bitmap only when it is a different, still-live object, so setting
		// the same bitmap twice does not free the one being shown.
		if (bitmap!=null && bitmap!=bm && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		bitmap = bm;
	}

	@SuppressLint("FloatMath")
	private float getFingerDistance(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float[] getMidPoint(MotionEvent event)
	{
		float xPos1 = event.getX(0);
		float yPos1 = event.getY(0);
		float xPos2 = event.getX(1);
		float yPos2 = event.getY(1);
		float[] point = new float[2];
		// Half the gap subtracted from the larger coordinate gives the midpoint, e.g. x values 100
		// and 300 give 300 - 100 = 200.
		point[0] = Math.abs((xPos2 - xPos1) / 2);
		point[1] = Math.abs((yPos2 - yPos1) / 2);
		point[0] = Math.max(xPos1, xPos2) - point[0];
		point[1] = Math.max(yPos1, yPos2) - point[1];
		return point;
	}

	/**
	 * 把图像拉伸到正好适合容器<br>
	 * */
	public void fitToView()
	{
		// The smaller ratio makes the whole bitmap fit; e.g. view 1080x1920 with bitmap 540x1200
		// gives min(2.0, 1.6) = 1.6 and a frame of 865x1921, the +1 making up for the int cast
		// dropping the fraction.
		float fitScale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
		int scaledImgWidth = (int) (fitScale * imageWidth) + 1;
		int scaledImgHeight = (int) (fitScale * imageHeight) + 1;
		int left = getLeft(), top = getTop();
		layout(left, top, left + scaledImgWidth, top + scaledImgHeight);
	}

	public void moveBy(int x, int y)
	{
		layout(getLeft() + x, getTop() + y, getLeft() + x + getWidth(), getTop() + y + getHeight());
		// 应用动画效果
		if ((animationMask & ANIMATION_SLIDE) == ANIMATION_NONE)
		{
			return;
		}
		// The view already sits at its new place, so animating from (-x,-y) to 0 draws it starting
		// at the old spot and sliding in over 300 ms.
		slideAnimation = new TranslateAnimation(-x, 0, -y, 0);
		slideAnimation.setInterpolator(new AccelerateInterpolator());
		slideAnimation.setDuration(300);
		startAnimation(slideAnimation);
	}

	/**
	 * 抬起手指后，边缘限制回弹需执行的动画
	 */
	private void snapBack()
	{

		int scrollByX = 0, scrollByY = 0;
		// Positive when the top edge sits below the border line, e.g. top 120 with border 100
		// gives 20 and a move of -20; if both vertical gaps exist, this top rule wins and the
		// bottom one is skipped.
		float offsetY = getTop() - this.borderOffset;

		// 第一关 上端限制
		if (offsetY > 0)
		{
			scrollByY = (int) -offsetY;
		}

		else
		{
			// 第二关 下端限制，要先判断顶端是不是没超出边框，否则不能再移动
			if (getBottom() < containerHeight - borderOffset)
			{
				scrollByY = (int) (containerHeight-this.borderOffset) - getBottom();
			}
		}

		// 第3关 左侧限制
		if (getLeft() > 0)
		{
			// As vertically, a gap on the left is closed first; the right edge is only pulled to
			// containerWidth when the left edge is at or past 0.
			scrollByX = -getLeft();
		}
		else 
		// 第四关 右侧限制
		if (getRight() < containerWidth)
		{
			scrollByX = (int)containerWidth - getRight();
		}

		// Stops any slide still running so the new one starts from the current frame.
		this.clearAnimation();//清除动画
		moveBy(scrollByX, scrollByY);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// fitToView calls layout, which re-enters onLayout; layoutWidth is already non-zero by
		// then, so the fit runs once per bitmap.
		if (layoutWidth == 0)
		{
			layoutWidth = right - left;
			fitToView();
			animationMask = ANIMATION_NONE;
			animationMask = 0x3;
		} 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Runs on the very first touch only, so later bitmaps do not change the frame that
		// scaleFrame returns to.
		if(firstTouch){
			firstTouch = false;
			initFrameTop = this.getTop(); 
			initFrameBottom = this.getBottom();
			initFrameRight = this.getRight();
		}
		// 表示多点触摸的加标志
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{

			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();

				// Finger offsets from the view's left and top edges, kept for the whole drag so
				// the touched point stays under the finger.
				touchDownX = (int) event.getX();
				touchOffsetY = lastRawY - getTop();
				if (event.getPointerCount() == 2)
				{
					lastDistance = getFingerDistance(event);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the pinch without starting a drag; dragging
				// resumes only after a new ACTION_DOWN.
				touchMode = 0;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchMode = 0;
				// After a pinch that left the view narrower than the container, scaleFrame with
				// dir 0 restores the first-touch frame before the edge snap.
				if(gestureState==2){
					//移动到中央宽度等于容器的宽度
					if(getRight()-getLeft() < containerWidth){
						Logger.logDebug("回弹===", "width");
						scaleFrame(zoomStep, 0);
					}
				}
				snapBack();
				gestureState = 0;
				break;

			case MotionEvent.ACTION_MOVE:

				// 左右移动
				if (touchMode == 1)
				{
					// 对ImageView控件进行重新布局拖动图片
					layoutBounds(lastRawX - this.touchDownX, lastRawY - this.touchOffsetY, lastRawX - touchDownX + getWidth(),
							lastRawY - touchOffsetY + getHeight());
					// 记录本次最后坐标
					lastRawX = (int) event.getRawX();
					lastRawY = (int) event.getRawY();
					gestureState = 1;
				} else 
				// 放大缩小图片
				if (touchMode == 2)
				{
					//本身宽度要超过屏幕的一半
					if(getRight()-getLeft()> DensityUtils.getScreenWidth(getContext())/2){
						currentDistance = getFingerDistance(event);
						float d = currentDistance - lastDistance;

						if (d == 0f)
						{
							return true;
						}
						// Changes of 5 px or less leave lastDistance unchanged, so slow pinches
						// add up until they cross the threshold.
						if (Math.abs(d) > 5)
						{
							if (d > 0)
							{
								// 限制最大缩放值
								if (getBottom() - getTop() < 2 * imageHeight)
								{
									scaleFrame(zoomStep, 3);
								}
							} else
							{
								scaleFrame(zoomStep, 4);
							}
							lastDistance = currentDistance;
						}
					}
					gestureState = 2;
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				midPoint = getMidPoint(event);
				pivotX = midPoint[0] / getWidth();
				pivotY = midPoint[1] / getHeight();
				midPoint[0] = (midPoint[0] / getWidth()) * zoomStep;
				midPoint[1] = (midPoint[1] / getHeight()) * zoomStep;
				// Fingers 10 px apart or closer do not start a pinch, leaving touchMode as
				// ACTION_DOWN set it.
				if (getFingerDistance(event) > 10f)
				{
					this.touchMode = 2;
					lastDistance = getFingerDistance(event);
				}
				break;
		}

		return true;
	}

	/**
	 * 根据当前中点相对坐标，实施缩放
	 * */
	private void scaleFrame(float scale, int dir)
	{
		int left = 0;
		int top = initFrameTop;
		int right = initFrameRight;
		int bottom = initFrameBottom;
		if (dir == 3)
		{
			// Example: width 1000 with the pinch point in the middle gives midPoint 0.01, so left
			// moves out 10 px and right out (0.02 - 0.01) * 1000 = 10 px, a 2% wider frame centred
			// on the fingers; dir 4 applies the same amounts inward.
			left = getLeft() - (int) (midPoint[0] * getWidth());
			top = getTop() - (int) (midPoint[1] * getHeight());
			right = getRight() + (int) ((zoomStep - midPoint[0]) * getWidth());
			bottom = getBottom() + (int) ((zoomStep - midPoint[1]) * getHeight());
		} else if (dir == 4)
		{
			left = getLeft() + (int) (midPoint[0] * getWidth());
			top = getTop() + (int) (midPoint[1] * getHeight());
			right = getRight() - (int) ((zoomStep - midPoint[0]) * getWidth());
			bottom = getBottom() - (int) ((zoomStep - midPoint[1]) * getHeight());
		}
		// setFrame changes the bounds directly rather than through layout, so onLayout's fit check
		// does not run.
		setFrame(left, top, right, bottom);
	}

	private void layoutBounds(int left, int top, int right, int bottom)
	{
		this.layout(left, top, right, bottom);
	}
}
