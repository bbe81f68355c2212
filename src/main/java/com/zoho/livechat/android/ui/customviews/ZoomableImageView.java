package com.zoho.livechat.android.ui.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user zooms: two fingers pinch between 1x and 4x, and one finger pans a zoomed
 * image. At 1x the image fits the
 * view, centred. It draws through its image matrix, so its scale type must be MATRIX.
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    /** The zoom and pan on top of the fitted image, in view coordinates. */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Stays between 1 and MAX_SCALE; at 1 zoomMatrix is the identity.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes the detector deliver onScroll.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x a drag is ignored and the image stays fitted.
                if (scale > 1f) {
                    // The distances are old position minus new, so negating them moves the image
                    // with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /** Resets the zoom: the whole image fits the view again. */
    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the fields exist.
        if (zoomMatrix != null) {
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit is worked out again for the new size; the zoom is kept.
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, a drag pans the image instead of paging a parent pager.
        if (scale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamped first, then the factor is recomputed to what is really applied: at 3.5x a factor
        // of 1.5 gives 4x, applied as 4 / 3.5, about 1.14.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        // A full reset drops any leftover pan, so the image returns exactly to its fit.
        if (scale == 1f) {
            zoomMatrix.reset();
        } else {
            zoomMatrix.postScale(factor, factor, focusX, focusY);
            keepInBounds();
        }
        applyMatrix();
    }

    /** Moves the zoomed view area back so that it covers the whole view, leaving no gap at an edge. */
    private void keepInBounds() {
        // At a scale of 1 or more the mapped area is at least as big as the view; if an edge has
        // moved inside the view, it is shifted back. For example, left at 20 gives dx -20.
        RectF area = new RectF(0, 0, getWidth(), getHeight());
        zoomMatrix.mapRect(area);
        float dx = area.left > 0 ? -area.left : (area.right < getWidth() ? getWidth() - area.right : 0);
        float dy = area.top > 0 ? -area.top : (area.bottom < getHeight() ? getHeight() - area.bottom : 0);
        zoomMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        // Without a drawable size or a laid-out view, only the zoom is applied.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the aspect ratio and centres the image; the zoom is concatenated after
            // it, so it works in view coordinates.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        matrix.postConcat(zoomMatrix);
        // This matrix takes effect only with scale type MATRIX.
        setImageMatrix(matrix);
    }
}
