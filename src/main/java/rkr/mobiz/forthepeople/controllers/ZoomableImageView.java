package rkr.mobiz.forthepeople.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that a pinch scales (setScaleX / setScaleY), as the zoom buttons of its screens do.
 */
public class ZoomableImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleX(getScaleX() * detector.getScaleFactor());
                setScaleY(getScaleY() * detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event comes in this view's scaled coordinates; the detector measures the pinch in
        // the parent's, so the view's own scale does not feed back into the gesture.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(getMatrix());
        scaleDetector.onTouchEvent(parentEvent);
        parentEvent.recycle();
        return true;
    }
}
