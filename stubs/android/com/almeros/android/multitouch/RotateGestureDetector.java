// Stand-in for RotateGestureDetector of the android-gesture-detectors library (not served by the
// registries here): reports how far the line through the first two pointers turned between two
// touch events. Only the members this app calls.
package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final OnRotateGestureListener listener;
    private float rotationDegreesDelta;
    private double lastAngle;
    private boolean tracking;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The pointer going up is left out, so the line is taken through the two that stay down.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int first = -1, second = -1;
        for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
            if (i == skip) continue;
            if (first < 0) first = i; else second = i;
        }
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                tracking = second >= 0;
                if (tracking) {
                    lastAngle = angle(event, first, second);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && second >= 0) {
                    double angle = angle(event, first, second);
                    double delta = lastAngle - angle;
                    // Crossing the +-180 line must not read as a full turn.
                    if (delta > 180) delta -= 360;
                    if (delta < -180) delta += 360;
                    rotationDegreesDelta = (float) delta;
                    lastAngle = angle;
                    // The return value of onRotate is ignored and lastAngle always advances,
                    // whereas the library keeps its previous event while the listener returns
                    // false, so its turn accumulates.
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return true;
    }

    private static double angle(MotionEvent event, int first, int second) {
        return Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }

    /**
     * Turn since the previous event in degrees, previous angle minus current angle (screen
     * coordinates, y down): a clockwise turn of the fingers on screen gives a negative value.
     */
    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }
}
