/*
 * Turns fling gestures into swipe calls on its owning SwipeTouchListener and passes single taps to
 * owner.onTap(). A fling counts only along its dominant axis, and only when both distance and
 * velocity on that axis exceed 100. For example, dx=150, dy=40 and velocityX=300 call
 * onSwipeRight. By contrast, dx=-80 with dy=30 calls nothing and returns false.
 */
package com.ellatro.iproof;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SwipeTouchListener owner;
	SwipeGestureListener(final SwipeTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		// Consume the gesture only while swiping is enabled.
       return owner.enabled;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
       try {
          final float diffY = e2.getY() - e1.getY();
          final float diffX = e2.getX() - e1.getX();
          // Equal distances on both axes fall through to the vertical branch.
          if (Math.abs(diffX) > Math.abs(diffY)) {
             if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                if (diffX > 0) {
                    owner.onSwipeRight();
                } else {
                   owner.onSwipeLeft();
                }
                // Event handled, no need for other listeners.
                return true;
             }
          } else {
             if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                if (diffY > 0) {
                   owner.onSwipeDown();
                } else {
                   owner.onSwipeUp();
                }
                // Event handled, no need for other listeners.
                return true;
             }
          }
       } catch (Exception e) {
          // Any exception is logged and the fling is reported as unhandled.
          Log.w(SwipeTouchListener.TAG, e.getMessage());
       }
       return false;
    }

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return owner.onTap();
	}
}
