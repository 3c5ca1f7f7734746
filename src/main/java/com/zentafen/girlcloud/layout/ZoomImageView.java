/*
 * Shows a bitmap through an image matrix that first centres and scales it to fit the view, and can
 * double that scale about a point. A GestureDetector turns touches into single and double taps and
 * forwards them to the nested listener; the view does not zoom on its own. zoomOutOrIn toggles
 * between the fitted matrix and a 2x one, with the zoomed flag recording which is shown. fit runs
 * again whenever a bitmap is set or the size changes.
 */
package com.zentafen.girlcloud.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An image fitted to the view; a double tap zooms in about the tapped point, or back out.
 */
public class ZoomImageView extends ImageView {

    /**
     * Shadows View.OnClickListener; setOnClickListener below takes this type, and onDoubleClick
     * also gets the second tap's event so a listener can pass its coordinates on.
     */
    public interface OnClickListener {
        void onClick(View v);

        void onDoubleClick(View v, MotionEvent event);
    }

    /**
     * The bitmap last given to setImageBitmap, returned as-is by getSourceBitmap.
     */
    private Bitmap sourceBitmap;
    private OnClickListener listener;
    private boolean zoomed;
    private GestureDetector detector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the matrix set by fit and zoomOutOrIn control how the image is
        // drawn.
        setScaleType(ScaleType.MATRIX);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event lets the detector receive the rest of the
                // gesture; onSingleTapConfirmed fires only when no second tap follows, so single
                // and double taps are told apart.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.onClick(ZoomImageView.this);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onDoubleClick(ZoomImageView.this, e);
                return true;
            }
        });
    }

    public void setOnClickListener(OnClickListener l) {
        listener = l;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        sourceBitmap = bm;
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width and height are 0 until the view is laid out, so fit has to run again once the
        // real size is known.
        fit();
    }

    /**
     * Zooms in twice about (x, y), or back to the fitted image when already zoomed.
     */
    public void zoomOutOrIn(float x, float y) {
        if (zoomed) {
            fit();
        } else {
            Matrix m = new Matrix(getImageMatrix());
            // Post-scaling about (x, y) keeps that screen point fixed while the scale doubles, for
            // example from a fitted 0.5 to 1.0.
            m.postScale(2, 2, x, y);
            setImageMatrix(m);
            zoomed = true;
        }
    }

    // Centres the whole image in the view, as large as fits.
    private void fit() {
        // Cleared before the early return, so the next zoomOutOrIn zooms in even if no matrix
        // could be set.
        zoomed = false;
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) return;
        Matrix m = new Matrix();
        // CENTER keeps the aspect ratio: a 1000x500 image in a 500x500 view scales by 0.5 to
        // 500x250 and moves down by 125 to sit in the middle.
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(m);
    }
}
