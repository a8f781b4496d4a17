package com.talmedor.edutube.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows only a pie slice of its image. The slice starts at angle offset + start
 * angle (degrees, 0 at three o'clock, clockwise) and covers percentage / 100 of the full turn, so
 * offset -90, start 0 and 25 show the top right quarter. 100 shows the whole image, 0 nothing.
 */
public class PieMaskImageView extends ImageView {

    private int mStartAngle;
    private int mAngleOffset;
    private int mPercentage = 100;

    private final Path mPiePath = new Path();
    private final RectF mPieBounds = new RectF();

    public PieMaskImageView(Context context) {
        super(context);
    }

    public PieMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStartAngle(int startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    public void setAngleOffset(int angleOffset) {
        mAngleOffset = angleOffset;
        invalidate();
    }

    /**
     * 0 to 100; values outside show nothing or everything.
     */
    public void setPercentage(int percentage) {
        mPercentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPercentage >= 100) {
            super.onDraw(canvas);
            return;
        }
        if (mPercentage <= 0) {
            return;
        }

        // The pie's circle passes through the view's corners, so the slice covers the corners too.
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = (float) Math.hypot(centerX, centerY);
        mPieBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        mPiePath.reset();
        mPiePath.moveTo(centerX, centerY);
        mPiePath.arcTo(mPieBounds, mAngleOffset + mStartAngle, 360f * mPercentage / 100f);
        mPiePath.close();

        int saveCount = canvas.save();
        canvas.clipPath(mPiePath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
