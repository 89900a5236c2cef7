package photoframe.photoeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoframe.photoeditor.R;
import photoframe.photoeditor.activity.NormalActivity;
import photoframe.photoeditor.activity.PreviewActivity;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.normalEffect.TouchImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NormalEditorTest {

    private NormalActivity activity;
    private TouchImageView overlay;

    @Before
    public void openEditor() throws Exception {
        android.content.Context ctx = ApplicationProvider.getApplicationContext();
        PhotoDatabase db = EditorFixture.database(ctx);
        // a portrait photo and a "Normal Effect" package (type 2) with a red and a blue effect
        PhotoState.setPhotoType(EditorFixture.addPackage(db, 11, 2, "Vertical", 100, 150, Color.RED, Color.BLUE));
        EditorFixture.photo(ctx, 200, 300, Color.GREEN);
        activity = Robolectric.buildActivity(NormalActivity.class).setup().get();
        overlay = activity.findViewById(R.id.touch_image);
        EditorFixture.await(() -> overlay.getDrawable() != null && overlay.getWidth() > 0);
    }

    private int overlayCentre() {
        Bitmap b = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void effectListChangesOverlayAndSaveOpensPreview() throws Exception {
        assertNotNull(((ImageView) activity.findViewById(R.id.image_normal)).getDrawable());
        assertEquals(Color.RED, overlayCentre());

        RecyclerView list = activity.findViewById(R.id.frame_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 80);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_item).performClick();
        assertEquals(Color.BLUE, overlayCentre());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("file"));
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eraserStrokeUndoAndRedo() {
        activity.findViewById(R.id.btn_erase).performClick();
        activity.findViewById(R.id.btn_opp_1).performClick();
        float cx = overlay.getWidth() / 2f;
        float cy = overlay.getHeight() / 2f;
        touch(overlay, MotionEvent.ACTION_DOWN, cx, cy);
        touch(overlay, MotionEvent.ACTION_MOVE, cx + 1, cy + 1);
        touch(overlay, MotionEvent.ACTION_UP, cx + 1, cy + 1);
        assertEquals(0, Color.alpha(overlayCentre()));

        View undo = activity.findViewById(R.id.ivUndo1);
        View redo = activity.findViewById(R.id.ivRedo1);
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals(Color.RED, overlayCentre());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        assertEquals(0, Color.alpha(overlayCentre()));
        assertFalse(redo.isEnabled());
    }
}
