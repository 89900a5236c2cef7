/*
 * Checks the callbacks StickerView gives its operation listener for raw touch events, using a view
 * hosted in a plain Activity. A 100x100 bitmap is placed in a 400x400 area, and the listener
 * records each call in order. The test touches outside the sticker, then its body, then its corner
 * handle before and after edit mode is switched on.
 */
package photoframe.photoeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoframe.photoeditor.sticker.StickerView;

/** The one listener every editor codes to: what a touch on a sticker tells it. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /**
     * Builds a single-pointer event with equal down and event times and no meta state, dispatches
     * it, recycles it and returns whether the view consumed it.
     */
    private static boolean touch(StickerView v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        boolean taken = v.dispatchTouchEvent(e);
        e.recycle();
        return taken;
    }

    @Test
    public void touchesReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        StickerView sticker = new StickerView(activity);
        List<String> calls = new ArrayList<>();
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                calls.add("delete");
            }

            @Override
            public void onEdit(StickerView v) {
                calls.add(v == sticker ? "edit" : "edit?");
            }

            @Override
            public void onBringToFront(StickerView v) {
                calls.add(v == sticker ? "front" : "front?");
            }
        });
        // a 100x100 sticker on a 400x400 area: 200x200 in the middle, from (100,100) to (300,300)
        sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 400, 400);
        host.addView(sticker, new FrameLayout.LayoutParams(400, 400));
        // Measure and layout are called directly, so the view has its 400x400 bounds at once; the
        // raw 400 passes as an UNSPECIFIED MeasureSpec of size 400.
        sticker.measure(400, 400);
        sticker.layout(0, 0, 400, 400);

        // (50,50) lies outside the body, which runs from (100,100) to (300,300), so the touch is
        // not consumed and no callback fires.
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 50, 50));
        // A touch in the middle is consumed and reports edit, then front.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 200, 200));
        touch(sticker, MotionEvent.ACTION_UP, 200, 200);
        // the delete handle works only while in edit
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(sticker, MotionEvent.ACTION_UP, 100, 100);
        sticker.setInEdit(true);
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        // The centre touch gives edit and front, and the corner touch outside edit mode acts like
        // a body touch and gives them again. Only the corner touch in edit mode gives delete.
        assertEquals(List.of("edit", "front", "edit", "front", "delete"), calls);
    }
}
