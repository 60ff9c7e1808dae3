/*
 * Draws the image through a circular clip that is rebuilt from the current size on every onDraw.
 */
package com.selratec.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按视图的内切圆裁剪，任何 Drawable 都可以显示。
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused across frames, so it must be cleared here or each draw would add
        // another circle.
        clipPath.reset();
        // Centered circle with a radius of half the shorter side: a 200×100 view gets center (100,
        // 50) and radius 50, clipped before super.onDraw paints.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
