/*
 * Turns a view's touch events into swipe, long-press and touch-end callbacks that subclasses
 * override; the base versions do nothing. A down event records the start point and schedules a
 * long press 1.5 s later. A move that goes more than 30 px from that point along its main axis
 * cancels the long press and reports a swipe. An up event cancels the long press and reports the
 * end of the touch.
 */
package com.lorsaria.magnifier.flash.Activity;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    View view;
    final Handler handler = new Handler();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.view = view;
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                //start the handler for long press after 1.5s
                handler.postDelayed(longPressRunnable, 1500);
                // Returning true for the down event is what makes the view keep sending the move
                // and up events.
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                float distX = downX - moveX;
                float distY = downY - moveY;
                // The larger distance decides the axis, so a move of 40 across and 20 down counts
                // as horizontal; when the two are equal, the vertical branch runs.
                if (Math.abs(distX) > Math.abs(distY)) {
                    // The 30 px threshold is measured from the fixed down point, so every later
                    // move still beyond it calls the swipe method again.
                    if (Math.abs(distX) > swipeThreshold) {
                        //remove pending run on long press runnable
                        handler.removeCallbacks(longPressRunnable);
                        // distX is down minus current, so distX < 0 means the finger moved right;
                        // for example, down 100 and move 140 gives -40, which calls onSwipeRight.
                        if (distX < 0) {
                            onSwipeRight();
                        } else if (distX > 0) {
                            onSwipeLeft();
                        }
                        handled = true;
                    }
                } else {
                    if (Math.abs(distY) > swipeThreshold) {
                        //remove pending run on long press runnable
                        handler.removeCallbacks(longPressRunnable);
                        // Screen y grows downward, so distY below 0 means the finger moved down.
                        if (distY < 0) {
                            onSwipeDown();
                        } else if (distY > 0) {
                            onSwipeUp();
                        }
                        handled = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 1500 ms removes the pending long press, so a tap only calls
                // onTouchEnd.
                handler.removeCallbacks(longPressRunnable);
                onTouchEnd();
                handled = true;
                break;
        }
        return handled;
    }

    private float downX, downY, moveX, moveY;
    private int swipeThreshold = 30;

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onLongPress() {
    }

    public void onTouchEnd() {
    }

    /**
     * Posted on down and removed by a swipe or a release; if neither comes within 1.5 s, it calls
     * onLongPress on the thread whose looper the handler was created with.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            onLongPress();
        }
    };
}
