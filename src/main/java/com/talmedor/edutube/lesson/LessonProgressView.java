/*
 * Custom view that draws a filled pie chart. The fraction mPercent is drawn in the start paint and
 * the remainder in the end paint. The initial fraction and both colours come from the
 * LessonProgressView XML attributes, with red and green resources as colour defaults. Each public
 * setter changes a paint or the fraction and then calls invalidate so onDraw repaints.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talmedor.edutube.R;

public class LessonProgressView extends View {

	private RectF mRect = new RectF();
	private Paint mStartPaint = new Paint();
	private Paint mEndPaint = new Paint();
	
	/**
	 * A fraction from 0 to 1, not a percentage. LessonRow.setProgress divides by 100 before
	 * passing it in. No clamping is done here.
	 */
	private float mPercent = 0f;
	
	public LessonProgressView(Context context) {
		this(context, null, 0);
	}

	public LessonProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LessonProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray styledAttributes = context.obtainStyledAttributes(
				attrs, R.styleable.LessonProgressView, 0, 0);
		float percent = styledAttributes.getFloat(R.styleable.LessonProgressView_percent, 0f);
		int startColor = styledAttributes.getColor(R.styleable.LessonProgressView_progressColor, getColor(R.color.red));
		int endColor = styledAttributes.getColor(R.styleable.LessonProgressView_remainderColor, getColor(R.color.green));
		// The TypedArray must be recycled once its values are read. Everything needed has already
		// been copied into locals.
		styledAttributes.recycle();
		
		setupView(percent, startColor, endColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Pie chart: the progress share in the start colour, the rest in the end colour
		float startPercent = mPercent;
		float endPercent = 1f - mPercent;
		float startStartDegree = 0f;
		// Example: mPercent 0.25 gives a start sweep of 90 degrees, and the end arc then starts at
		// 90 and sweeps 270.
		float startEndDegree = startPercent*360f;
		float endStartDegree = startEndDegree;
		float endEndDegree = endStartDegree + endPercent*360f;
		
		mRect.set(0, 0, getWidth(), getHeight());
		
		// The third drawArc argument is a sweep, not an end angle. It works here only because the
		// start angle is 0. useCenter true makes each arc a filled wedge.
		canvas.drawArc(mRect, startStartDegree, startEndDegree, true,
				mStartPaint);
		// When mPercent is 1 the remainder sweep is zero, so the second wedge is skipped.
		if (endStartDegree != endEndDegree) {
			canvas.drawArc(mRect, endStartDegree, endEndDegree - endStartDegree,
					true, mEndPaint);
		}
	}
	
	private void setupView(float percent, int startColor, int endColor) {
	    mPercent = percent;
	    mStartPaint.setColor(startColor);
	    mStartPaint.setAntiAlias(true);
	    mStartPaint.setStyle(Paint.Style.FILL);
	    mEndPaint.setColor(endColor);
	    mEndPaint.setAntiAlias(true);
	    mEndPaint.setStyle(Paint.Style.FILL);
	}
	
	public void setStartColor(int color) {
		mStartPaint.setColor(color);
		invalidate();
	}
	
	public void setStartColorResource(int resId) {
		setStartColor(getColor(resId));
	}
	
	public void setEndColor(int color) {
		mEndPaint.setColor(color);
		invalidate();
	}
	
	public void setEndColorResource(int resId) {
		setEndColor(getColor(resId));
	}
	
	public void setStartAndEndColor(int startColor, int endColor) {
		mStartPaint.setColor(startColor);
		mEndPaint.setColor(endColor);
		invalidate();
	}
	
	public void setStartAndEndColorResource(int startColorResId, int endColorResId) {
		setStartAndEndColor(getColor(startColorResId), getColor(endColorResId));
	}
	
	public void setPercent(float percent) {
		mPercent = percent;
		invalidate();
	}
	
	/**
	 * Returns black if the resource lookup throws. The exception is printed and not rethrown, so a
	 * bad resource id never breaks construction or a setter.
	 */
	private int getColor(int resId) {
		int color = Color.BLACK;
		try {
			color = getContext().getResources().getColor(resId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return color;
	}
}
