// Stand-in for MoveGestureDetector of the android-gesture-detectors library (not served by the
// registries here): reports how far the focus (the mean of the pointers down) moved between two
// touch events. Only the members this app calls.
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final OnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private float lastX;
    private float lastY;
    private boolean tracking;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The pointer going up is left out of the focus, so lifting a finger makes no jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0f, y = 0f;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            x += event.getX(i);
            y += event.getY(i);
            n++;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (n > 0) {
                    lastX = x / n;
                    lastY = y / n;
                    tracking = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && n > 0) {
                    focusDelta.set(x / n - lastX, y / n - lastY);
                    lastX = x / n;
                    lastY = y / n;
                    // The listener's return value is ignored and the reference point always
                    // advances, whereas the library keeps its previous event while onMove returns
                    // false, so its movement accumulates.
                    listener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return true;
    }

    /** Movement of the focus since the previous event, in view pixels. */
    public PointF getFocusDelta() {
        return focusDelta;
    }
}
