/*
 * Exercises FrameActivity with frame package 12 holding a red and a blue 100x150 frame, sticker
 * package 21 and a green 200x300 photo, all put in place before the activity is built. Tests cover
 * choosing and flipping frames and saving, the round trip through MoreActivity for stickers,
 * discarding on back, sticker selection, ordering and deletion by touch, carrying on past an
 * invalidated ad, saving when the shared folder cannot be made, row highlight in ThumbnailAdapter,
 * and what PanZoomView draws. Every test waits in openEditor until the frame is loaded and laid
 * out.
 */
package photoframe.photoeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import photoframe.photoeditor.R;
import photoframe.photoeditor.activity.FrameActivity;
import photoframe.photoeditor.activity.MainActivity;
import photoframe.photoeditor.activity.MoreActivity;
import photoframe.photoeditor.activity.PreviewActivity;
import photoframe.photoeditor.adapter.ThumbnailAdapter;
import photoframe.photoeditor.custom.PanZoomView;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.sticker.StickerView;

/**
 * Native graphics so getPixel and draw return real colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorTest {

    private FrameActivity activity;
    private ImageView frame;

    @Before
    public void openEditor() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PhotoDatabase db = EditorFixture.database(ctx);
        // a "Frame Effect" package (type 5) with a red and a blue frame, and a sticker package
        PhotoState.setPhotoType(EditorFixture.addPackage(db, 12, 5, "Vertical", 100, 150, Color.RED, Color.BLUE));
        EditorFixture.addPackage(db, 21, 4, "null", 100, 100, Color.YELLOW);
        EditorFixture.photo(ctx, 200, 300, Color.GREEN);
        activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        frame = activity.findViewById(R.id.FrameImage);
        // The frame image is loaded off the main thread, so the test waits until it is set and the
        // view has a size.
        EditorFixture.await(() -> frame.getDrawable() != null && frame.getWidth() > 0);
    }

    /**
     * Reads the middle pixel of the drawable's bitmap, not of the view; a drawable that is not a
     * BitmapDrawable throws here.
     */
    private static int centre(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void photoUnderFrameFrameListFlipAndSave() throws Exception {
        PanZoomView photo = activity.findViewById(R.id.imageFrame);
        assertNotNull(photo.getBitmap());
        // The first image, 1.png, is red and shown when the editor opens.
        assertEquals(Color.RED, centre(frame));

        // Position 1 is 2.png, the blue frame.
        clickItem(activity.findViewById(R.id.frame_recycler_view), 1);
        assertEquals(Color.BLUE, centre(frame));

        activity.findViewById(R.id.btn_flip).performClick();
        assertEquals(-1f, photo.getScaleX(), 0f);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertSavedForPreview(activity);
    }

    @Test
    public void moreStickersOpensMoreActivityAndItsResultReloadsTheList() {
        activity.findViewById(R.id.sticker_more).performClick();
        ShadowActivity.IntentForResult more = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MoreActivity.class.getName(), more.intent.getComponent().getClassName());
        // MoreActivity is expected with request code 4, and PhotoState's file path names the
        // category to show.
        assertEquals(4, more.requestCode);
        assertEquals("Sticker Effect", PhotoState.getFilePath());

        // MoreActivity leaves the downloaded sticker package in PhotoState.photoType
        PhotoState.setPhotoType(EditorFixture.addPackage(EditorFixture.database(activity), 22, 4, "null", 50, 50, Color.CYAN, Color.MAGENTA));
        shadowOf(activity).receiveResult(more.intent, Activity.RESULT_OK, new Intent());
        RecyclerView stickers = activity.findViewById(R.id.sticker_recycler_view);
        // The list reloads off the main thread; two items are the two images of package 22.
        EditorFixture.await(() -> stickers.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stickerLayout).getVisibility());
    }

    @Test
    public void backAsksAndDiscardGoesToMainActivity() {
        activity.onBackPressed();
        // btn_close1 in the confirm dialog is the discard choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close1).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Discarding clears the photo the editors read from PhotoState.
        assertNull(PhotoState.getOutputFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickerSelectBringToFrontAndDeleteByTouch() {
        activity.findViewById(R.id.btn_sticker).performClick();
        RecyclerView stickers = activity.findViewById(R.id.sticker_recycler_view);
        clickItem(stickers, 0);
        // Two clicks add two stickers; the newer one is the second child and is selected.
        clickItem(stickers, 0);
        RelativeLayout host = activity.findViewById(R.id.mainLayout1);
        // 100 ms of looper time lets the added stickers be placed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, host.getChildCount());
        StickerView first = (StickerView) host.getChildAt(0);
        StickerView second = (StickerView) host.getChildAt(1);
        assertTrue(second.isInEdit());

        // both sit in the middle, half the shorter side wide; drag the top one aside
        float cx = host.getWidth() / 2f;
        float cy = host.getHeight() / 2f;
        // For a 320x480 host side is 160, so dragging the top sticker 170 to the right moves it
        // fully clear of the other one.
        float side = Math.min(host.getWidth(), host.getHeight()) / 2f;
        touch(second, MotionEvent.ACTION_DOWN, cx, cy);
        touch(second, MotionEvent.ACTION_MOVE, cx + side + 10, cy);
        touch(second, MotionEvent.ACTION_UP, cx + side + 10, cy);

        // a touch on the first selects it and brings it to the top
        touch(first, MotionEvent.ACTION_DOWN, cx, cy);
        touch(first, MotionEvent.ACTION_UP, cx, cy);
        assertTrue(first.isInEdit());
        assertFalse(second.isInEdit());
        // The last child is drawn on top, so selection moved the first sticker to the end.
        assertSame(first, host.getChildAt(host.getChildCount() - 1));

        // its delete handle sits on its top-left corner
        touch(first, MotionEvent.ACTION_DOWN, cx - side / 2, cy - side / 2);
        assertNull(first.getParent());
        assertEquals(1, host.getChildCount());
    }

    @Test
    public void moreAndSaveGoOnAndAskANewAdWhenTheLoadedOneIsInvalidated() throws Exception {
        moreAndSaveGoOnPastAnInvalidatedAd(activity, R.id.frame_more, MoreActivity.class);
    }

    @Test
    public void saveGoesToTheAppFolderWhenTheSharedFolderCannotBeMade() throws Exception {
        // mounted storage under which no folder can be made (its top is a plain file)
        File top = new File(activity.getCacheDir(), "storage");
        // createNewFile returning true proves a plain file now sits where the storage folder would
        // be.
        assertTrue(top.createNewFile());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any folder made under this path fails because its parent is a file.
        ShadowEnvironment.setExternalStorageDirectory(top.toPath());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertSavedForPreview(activity);
    }

    @Test
    public void aRecycledFrameRowDropsTheHighlightOfTheChosenFrame() {
        RecyclerView list = activity.findViewById(R.id.frame_recycler_view);
        ThumbnailAdapter adapter = (ThumbnailAdapter) list.getAdapter();
        PhotoState.setFilterName("1.png");
        ThumbnailAdapter.ThumbnailViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        // Position 0's image is 1.png, which matches the filter name set above, so its row gets
        // the accent background.
        assertEquals(activity.getColor(R.color.colorAccent), ((ColorDrawable) row.getSelectedView().getBackground()).getColor());
        // Rebinding the same holder to position 1 must reset the background, or a recycled row
        // would keep the highlight.
        adapter.bindViewHolder(row, 1);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getSelectedView().getBackground()).getColor());
    }

    @Test
    public void photoViewShowsAColourDrawableAndClearsOnNull() {
        PanZoomView photo = activity.findViewById(R.id.imageFrame);
        // A colour drawable, not a bitmap, must still be painted by the view.
        photo.setImageDrawable(new ColorDrawable(Color.BLUE));
        assertEquals(Color.BLUE, drawnCentre(photo));
        photo.setImageDrawable(null);
        assertNull(photo.getBitmap());
        // With no drawable the view paints nothing at its centre.
        assertEquals(Color.TRANSPARENT, drawnCentre(photo));
    }

    /**
     * Draws the whole view rather than reading its drawable, so this checks what PanZoomView
     * itself paints.
     */
    private static int drawnCentre(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }
}
