package com.talmedor.edutube.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image starts fitted and centred, can be zoomed with two fingers (up to
 * MAX_ZOOM times the fitted size) and dragged. The image never leaves a gap at an edge it can
 * cover, and stays centred along a side where it is smaller than the view. A new image or a new
 * view size starts fitted again.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4.0f;

    // Zoom and drag applied after the fit; null while ImageView's constructor runs.
    private Matrix mZoomMatrix;
    private float mZoom;
    private ScaleGestureDetector mScaleGestureDetector;
    private float mLastFocusX;
    private float mLastFocusY;

    private final Matrix mImageMatrix = new Matrix();
    private final RectF mImageRect = new RectF();
    private final RectF mViewRect = new RectF();

    public TouchImageView(Context context) {
        super(context);
        setupView();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        mZoomMatrix = new Matrix();
        mZoom = 1.0f;
        setScaleType(ScaleType.MATRIX);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float zoom = Math.max(1.0f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                        float factor = zoom / mZoom;
                        mZoom = zoom;
                        mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        updateImageMatrix();
                        return true;
                    }
                });
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);

        // Dragging follows the middle of all fingers, so lifting or adding a finger does not
        // make the image jump.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float lastX = mLastFocusX;
                float lastY = mLastFocusY;
                rememberFocus(event, -1);
                mZoomMatrix.postTranslate(mLastFocusX - lastX, mLastFocusY - lastY);
                updateImageMatrix();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                rememberFocus(event, event.getActionIndex());
                break;
            default:
                rememberFocus(event, -1);
                break;
        }
        return true;
    }

    private void rememberFocus(MotionEvent event, int skippedIndex) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skippedIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count > 0) {
            mLastFocusX = sumX / count;
            mLastFocusY = sumY / count;
        }
    }

    private void resetZoom() {
        if (mZoomMatrix == null) {
            return;
        }
        mZoomMatrix.reset();
        mZoom = 1.0f;
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        mImageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mViewRect.set(0, 0, getWidth(), getHeight());
        mImageMatrix.setRectToRect(mImageRect, mViewRect, Matrix.ScaleToFit.CENTER);
        mImageMatrix.postConcat(mZoomMatrix);

        mImageMatrix.mapRect(mImageRect);
        float dx = edgeCorrection(mImageRect.left, mImageRect.right, getWidth());
        float dy = edgeCorrection(mImageRect.top, mImageRect.bottom, getHeight());
        mZoomMatrix.postTranslate(dx, dy);
        mImageMatrix.postTranslate(dx, dy);

        setImageMatrix(mImageMatrix);
    }

    /**
     * The shift that centres a side smaller than the view, or closes a gap at either edge.
     */
    private static float edgeCorrection(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
