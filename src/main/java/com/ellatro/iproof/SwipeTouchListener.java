package com.ellatro.iproof;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Subclasses override the swipe and tap hooks. The empty defaults ignore every gesture.
 */
public class SwipeTouchListener implements View.OnTouchListener {
	final static String TAG = SwipeTouchListener.class.getSimpleName();
    private final GestureDetector detector;
    /**
     * The gesture listener's onDown returns this value. When it is false, the down event is not
     * consumed, so the rest of the gesture never reaches the fling or tap hooks.
     */
    boolean enabled;

    public SwipeTouchListener(final Context ctx) {
       detector = new GestureDetector(ctx, new SwipeGestureListener(this));
       // default to enabled.
       enabled = true;
    }

    /**
     * Control whether swiping is enabled initially or not.
     * @param ctx context used by the gesture detector.
     * @param swipeEnabled an initial enable/disable state.
     */
    public SwipeTouchListener(final Context ctx, final boolean swipeEnabled) {
       detector = new GestureDetector(ctx, new SwipeGestureListener(this));
       enabled = swipeEnabled;
    }

    public void onSwipeRight() {
    	// do nothing, it will be overridden, of course.
    }

    public void onSwipeLeft() {
    };

    public void onSwipeUp() {
    };

    public void onSwipeDown() {
    };

    /**
     * This value becomes the single tap result. False leaves the tap unconsumed.
     */
    public boolean onTap() {
    	return false;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
