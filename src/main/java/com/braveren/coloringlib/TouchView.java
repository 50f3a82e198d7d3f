package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture view: zoom 1 is the picture fitted and centred in the view, pinch zooms up to the
 * maximum and drag pans. Positions and sizes it reports are in view pixels; every change tells
 * the listener.
 */
public class TouchView extends ImageView {

    public interface TouchViewListener {
        void onChange();
    }

    private static final float MIN_ZOOM = 1;

    private float maxZoom = MIN_ZOOM;
    private float zoom = MIN_ZOOM;
    // The picture point, in picture pixels, shown at the view's centre.
    private float centerX, centerY;
    private final PointF pos = new PointF();
    private float lastX, lastY;
    private boolean started, dragging;
    private TouchViewListener listener;
    private final ScaleGestureDetector scaleDetector;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float focusX = (detector.getFocusX() - pos.x) / getScale();
                float focusY = (detector.getFocusY() - pos.y) / getScale();
                zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                // The picture point under the fingers stays under them.
                centerX = focusX + (getWidth() / 2f - detector.getFocusX()) / getScale();
                centerY = focusY + (getHeight() / 2f - detector.getFocusY()) / getScale();
                update();
                return true;
            }
        });
    }

    /**
     * Fits and centres the picture and starts following gestures.
     */
    public void Start() {
        started = true;
        fit();
    }

    private void fit() {
        zoom = MIN_ZOOM;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            centerX = drawable.getIntrinsicWidth() / 2f;
            centerY = drawable.getIntrinsicHeight() / 2f;
        }
        update();
    }

    public void setMainListener(TouchViewListener listener) {
        this.listener = listener;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public PointF getPos() {
        return new PointF(pos.x, pos.y);
    }

    public float getImageWidth() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() * getScale();
    }

    public float getImageHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() * getScale();
    }

    /**
     * Zooms to zoom, between the minimum and the maximum, with the picture point (x, y) at the
     * view's centre as far as the picture's edges allow.
     */
    public void zoomTo(float zoom, float x, float y) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, zoom));
        centerX = x;
        centerY = y;
        update();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        boolean newSize = getDrawable() == null || bm == null
                || getDrawable().getIntrinsicWidth() != bm.getWidth() || getDrawable().getIntrinsicHeight() != bm.getHeight();
        super.setImageBitmap(bm);
        if (newSize) fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    /**
     * Gestures are read here, before any OnTouchListener, which then still gets every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (started && isEnabled()) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    dragging = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The next move only marks where the remaining finger is.
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging && event.getPointerCount() == 1) {
                        centerX -= (event.getX() - lastX) / getScale();
                        centerY -= (event.getY() - lastY) / getScale();
                        update();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    dragging = true;
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private float getScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return 1;
        return zoom * Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
    }

    /**
     * Places the picture: a side smaller than the view is centred, a larger one covers it.
     */
    private void update() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        float scale = getScale();
        pos.x = place(getWidth(), drawable.getIntrinsicWidth() * scale, centerX * scale);
        pos.y = place(getHeight(), drawable.getIntrinsicHeight() * scale, centerY * scale);
        centerX = (getWidth() / 2f - pos.x) / scale;
        centerY = (getHeight() / 2f - pos.y) / scale;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(pos.x, pos.y);
        setImageMatrix(matrix);
        if (listener != null) listener.onChange();
    }

    private static float place(float viewSize, float imageSize, float center) {
        if (imageSize <= viewSize) return (viewSize - imageSize) / 2;
        return Math.max(viewSize - imageSize, Math.min(0, viewSize / 2 - center));
    }
}
