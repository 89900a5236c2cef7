/*
 * Turns touch events into sticker moves. begin records where the fingers and the sticker are when
 * a gesture starts or the finger count changes. move compares each new reading with that record
 * and hands the sticker an absolute new state. measure reduces an event to centre, spread, angle
 * and finger count, using only the first two fingers.
 */
package photoframe.photoeditor.controller;

import android.view.MotionEvent;

/**
 * Touch controller for one Sticker: one finger drags it, two fingers pinch it larger or smaller
 * and turn it. Each move hands the new state to Sticker.updatePosition as a PosAndScale.
 */
public final class StickerController {
    private final Sticker sticker;
    /**
     * The sticker's state and the fingers' centre, spread and angle when the current gesture (or
     * its last change of finger count) began. Moves are applied relative to them.
     */
    private final PosAndScale start = new PosAndScale();
    private float startX;
    private float startY;
    private float startSpan;
    private float startAngle;
    /**
     * Finger count recorded at begin; 0 means no gesture, and moves are ignored until the next
     * down.
     */
    private int startCount;

    public StickerController(Sticker sticker) {
        this.sticker = sticker;
    }

    /**
     * Always consumes the event. A finger going down or up restarts the gesture from the current
     * state, so the picture does not jump when the number of fingers changes.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // -1 leaves no finger out, since every pointer in a down event is on the screen.
                begin(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger is still in this event, so it is left out to measure the
                // fingers that stay.
                begin(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                move(event);
                break;
            default:
                // Up, cancel and any other action end the gesture.
                startCount = 0;
                break;
        }
        return true;
    }

    private void begin(MotionEvent event, int liftedIndex) {
        float[] touch = measure(event, liftedIndex);
        startCount = (int) touch[4];
        startX = touch[0];
        startY = touch[1];
        startSpan = touch[2];
        startAngle = touch[3];
        // Reads the sticker's current state, so a new gesture continues from where the last one
        // left it.
        start.set(sticker.getCenterX(), sticker.getCenterY(), sticker.getScaleXValue(), sticker.getRotation());
    }

    private void move(MotionEvent event) {
        float[] touch = measure(event, -1);
        // A move whose finger count differs from the recorded one is skipped until a down or up
        // resets the record.
        if (startCount == 0 || (int) touch[4] != startCount) {
            return;
        }
        float scale = start.getScale();
        float angle = start.getAngle();
        // A zero start spread (two fingers on one spot) would divide by zero, so scale and angle
        // then stay as they were at the start.
        if (startCount > 1 && startSpan > 0f) {
            // Scale follows the spread ratio; for example, start scale 2 with a spread of 100 at
            // the start and 150 now gives 3.
            scale = start.getScale() * touch[2] / startSpan;
            angle = start.getAngle() + touch[3] - startAngle;
        }
        PosAndScale next = new PosAndScale();
        // The centre moves by the shift of the fingers' centre, so two fingers pan while they
        // pinch.
        next.set(start.getCenterX() + touch[0] - startX, start.getCenterY() + touch[1] - startY, scale, angle);
        sticker.updatePosition(next);
    }

    /**
     * Centre x, centre y, spread, angle (radians) and count of the first two fingers still down,
     * leaving out the one at liftedIndex.
     */
    private static float[] measure(MotionEvent event, int liftedIndex) {
        float[] xs = new float[2];
        float[] ys = new float[2];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i != liftedIndex) {
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                count++;
            }
        }
        if (count < 2) {
            // With fewer than two fingers, spread and angle are 0; with none, xs[0] and ys[0] stay
            // 0.
            return new float[]{xs[0], ys[0], 0f, 0f, count};
        }
        float dx = xs[1] - xs[0];
        float dy = ys[1] - ys[0];
        return new float[]{(xs[0] + xs[1]) / 2f, (ys[0] + ys[1]) / 2f, (float) Math.hypot(dx, dy), (float) Math.atan2(dy, dx), count};
    }

    /**
     * A sticker's centre, scale and angle (radians). The controller keeps X and Y scale equal.
     */
    public static final class PosAndScale {
        private float centerX;
        private float centerY;
        private float scale;
        private float angle;

        public void set(float centerX, float centerY, float scale, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.scale = scale;
            this.angle = angle;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scale;
        }

        public float getScaleY() {
            return scale;
        }

        public float getAngle() {
            return angle;
        }
    }
}
