/*
 * Tests StickerActivity, the editor that places movable, editable stickers over a photo, under
 * Robolectric with native graphics. openEditor gives the static PhotoState a sticker package of
 * two images: a plain green sticker and an 80x80 picture in four coloured quarters. It then builds
 * the activity and waits until the photo view is drawn. Tests add stickers by clicking list items,
 * change them through tool buttons and touches, and read colours back by drawing the StickerView
 * into a bitmap. Other tests cover the back dialog, replacing the photo through camera and
 * cropper, and reloading the list after MoreActivity.
 */
package photoframe.photoeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import photoframe.photoeditor.R;
import photoframe.photoeditor.activity.MainActivity;
import photoframe.photoeditor.activity.MoreActivity;
import photoframe.photoeditor.activity.PreviewActivity;
import photoframe.photoeditor.activity.StickerActivity;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.sticker.StickerView;

/**
 * NATIVE graphics makes drawing a view into a Canvas and reading getPixel real, which colorAt
 * needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditorTest {

    private StickerActivity activity;

    @Before
    public void openEditor() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The database is local because no test reads it after setup.
        PhotoDatabase db = EditorFixture.database(ctx);
        // the "Sticker Effect" package (type 4): a green sticker and one of four coloured quarters
        PhotoState.setPhotoType(EditorFixture.addPackage(db, 31, 4, "null", 80, 80, Color.GREEN));
        // Adds the quarters PNG as a second image of package 31, so the sticker list has two
        // items.
        db.insertDownload(31, quarters(), "2.png", "null");
        PhotoState.setStickerIndex(4);
        EditorFixture.photo(ctx, 300, 200, Color.WHITE);
        activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        ImageView photo = activity.findViewById(R.id.imageSticker);
        // Waits until the photo view has a drawable and a width before any test runs.
        EditorFixture.await(() -> photo.getDrawable() != null && photo.getWidth() > 0);
    }

    /** 80x80: red top-left, blue top-right, green bottom-left, yellow bottom-right. */
    private static byte[] quarters() {
        // Each pixel takes colour index (y / 40) * 2 + x / 40. For example, (50,10) gives 0 * 2 +
        // 1 = 1, blue, and (10,50) gives 1 * 2 + 0 = 2, green.
        Bitmap b = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 80; x++) {
                b.setPixel(x, y, colors[(y / 40) * 2 + x / 40]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the exact colour equality checks in the tool-button test hold
        // without a tolerance.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private StickerView addSticker(int position) {
        // Clicking a list item appends a new StickerView to mainLayout1, so the newest sticker is
        // taken to be its last child.
        clickItem(activity.findViewById(R.id.sticker_recycler_view), position);
        RelativeLayout host = activity.findViewById(R.id.mainLayout1);
        return (StickerView) host.getChildAt(host.getChildCount() - 1);
    }

    /** The sticker's colour at (dx, dy) quarter-sides from the given centre. */
    private static int colorAt(StickerView v, float cx, float cy, int dx, int dy) {
        // The view is drawn into a fresh bitmap of its own size, so flips, rotation and opacity
        // show up just as they would on screen.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The offset unit is one eighth of the view's shorter side. For a 400x400 view that is 50
        // px, so (-1,-1) samples 50 px up and 50 px left of the given centre.
        float quarter = Math.min(v.getWidth(), v.getHeight()) / 8f;
        return b.getPixel((int) (cx + dx * quarter), (int) (cy + dy * quarter));
    }

    @Test
    public void packageStickersAddedAndSavedAsJpegForPreview() throws Exception {
        RecyclerView list = activity.findViewById(R.id.sticker_recycler_view);
        // The list holds two items: the green sticker and the quarters image.
        assertEquals(2, list.getAdapter().getItemCount());
        StickerView sticker = addSticker(0);
        // Draining the main looper lets work posted while the sticker was added run before its
        // edit state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sticker.isInEdit());

        // Saving takes the sticker out of edit mode, stores the result for the preview and
        // finishes the activity; the three checks below cover each of these.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertFalse(sticker.isInEdit());
        assertSavedForPreview(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolButtonsCentreFlipRotateAndFadeTheSelectedSticker() {
        // Position 1 is the quarters image, whose red quarter sits top-left, so the first check
        // expects red.
        StickerView sticker = addSticker(1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_edit).performClick();
        // The view's centre is the fixed reference for every sample; the sticker starts centred,
        // so (-1,-1) falls in its top-left quarter.
        float cx = sticker.getWidth() / 2f;
        float cy = sticker.getHeight() / 2f;
        assertEquals(Color.RED, colorAt(sticker, cx, cy, -1, -1));

        // dragged off the middle, then centred again one axis at a time
        touch(sticker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(sticker, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(sticker, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        // Horizontal alignment re-centres only x, so the sticker is still 20 px low and red is
        // found at cy + 20; the vertical alignment then brings it back to cy.
        activity.findViewById(R.id.btn_align_horizontal).performClick();
        assertEquals(Color.RED, colorAt(sticker, cx, cy + 20, -1, -1));
        activity.findViewById(R.id.btn_align_vertical).performClick();
        assertEquals(Color.RED, colorAt(sticker, cx, cy, -1, -1));

        // A horizontal flip swaps the columns and puts blue top-left. A vertical flip then swaps
        // the rows: the top row becomes yellow and green, and the bottom row blue and red.
        activity.findViewById(R.id.btn_flip_horizontal).performClick();
        assertEquals(Color.BLUE, colorAt(sticker, cx, cy, -1, -1));
        activity.findViewById(R.id.btn_flip_vertical).performClick();
        assertEquals(Color.YELLOW, colorAt(sticker, cx, cy, -1, -1));
        // 45 + 135 degrees: half a turn
        activity.findViewById(R.id.btn_rotate_0).performClick();
        activity.findViewById(R.id.btn_rotae_90).performClick();
        // Half a turn carries the bottom-right quarter, now red, to the top-left.
        assertEquals(Color.RED, colorAt(sticker, cx, cy, -1, -1));

        SeekBar opacity = activity.findViewById(R.id.sb_sticker_opacity);
        // The sampled pixel's alpha follows the bar's progress, so a progress of 100 gives an
        // alpha of about 100 out of 255; the tolerance of 2 allows for rounding.
        opacity.setProgress(100);
        assertEquals(100, Color.alpha(colorAt(sticker, cx, cy, -1, -1)), 2);
    }

    @Test
    public void backAsksThenDiscardGoesToMain() {
        // The first back press opens a dialog; btn_close only dismisses it, and the activity stays
        // open.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_close1).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking the flags checks CLEAR_TOP alone, whatever other flags are set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertNull(PhotoState.getOutputFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePicFromCameraIsCroppedAndShown() throws Exception {
        // Camera permission is granted in advance, so the camera button starts the capture intent
        // directly instead of asking first.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_change_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // the camera writes a wide blue picture where it was asked to; it goes to the cropper (3:2)
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap taken = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.BLUE);
        // The picture is written through the content resolver to the URI the activity put in
        // EXTRA_OUTPUT, which is where a camera app would write it.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ImageView photo = activity.findViewById(R.id.imageSticker);
        EditorFixture.await(() -> EditorFixture.near(Color.BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10)));
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The 400x200 source is 2:1, but the shown bitmap is the crop result, so its width over
        // height is 1.5 within 0.02.
        assertEquals(1.5f, shown.getWidth() / (float) shown.getHeight(), 0.02f);
    }

    @Test
    public void moreAndSaveGoOnAndAskANewAdWhenTheLoadedOneIsInvalidated() throws Exception {
        // Runs the shared check with this screen's More button and MoreActivity as the screen it
        // should open.
        moreAndSaveGoOnPastAnInvalidatedAd(activity, R.id.sticker_more, MoreActivity.class);
    }

    @Test
    public void moreStickersFillTheListOfAScreenOpenedWithAnotherStickerIndex() {
        // A second editor is opened with a different sticker index while PhotoState still holds
        // package 31.
        PhotoState.setStickerIndex(1);
        StickerActivity editor = Robolectric.buildActivity(StickerActivity.class).setup().get();
        editor.findViewById(R.id.sticker_more).performClick();
        ShadowActivity.IntentForResult more = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(more.intent, Activity.RESULT_OK, null);
        RecyclerView list = editor.findViewById(R.id.sticker_recycler_view);
        // The list may have no adapter until the result comes back, hence the null check. Two
        // items means package 31's green sticker and its quarters image.
        EditorFixture.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}
