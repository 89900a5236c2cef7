/*
 * Runs NormalActivity over package 11, which holds a red and a blue 100x150 effect for portrait
 * photos, and a 200x300 photo whose left half is green and right half magenta. The effect overlay
 * is the TouchImageView and the photo sits in image_normal. Tests cover choosing an effect and
 * saving, the opacity slider and flips, replacing the photo through the gallery and the cropper,
 * an eraser stroke with undo and redo, and carrying on past an invalidated ad.
 */
package photoframe.photoeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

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

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import photoframe.photoeditor.R;
import photoframe.photoeditor.activity.NormalActivity;
import photoframe.photoeditor.activity.MoreActivity;
import photoframe.photoeditor.activity.PreviewActivity;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.normalEffect.TouchImageView;

/**
 * Native graphics so pixel reads return real colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NormalEditorTest {

    private NormalActivity activity;
    private TouchImageView overlay;

    @Before
    public void openEditor() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        PhotoDatabase db = EditorFixture.database(ctx);
        // a portrait photo and a "Normal Effect" package (type 2) with a red and a blue effect
        PhotoState.setPhotoType(EditorFixture.addPackage(db, 11, 2, "Vertical", 100, 150, Color.RED, Color.BLUE));
        // the photo's left half is green, its right half magenta
        EditorFixture.jpeg(EditorFixture.photo(ctx, 200, 300, Color.GREEN), 200, 300, Color.GREEN, Color.MAGENTA);
        activity = Robolectric.buildActivity(NormalActivity.class).setup().get();
        overlay = activity.findViewById(R.id.touch_image);
        // The overlay loads off the main thread, so the test waits for its drawable and layout.
        EditorFixture.await(() -> overlay.getDrawable() != null && overlay.getWidth() > 0);
    }

    private int overlayCentre() {
        Bitmap b = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void effectListChangesOverlayAndSaveOpensPreview() throws Exception {
        assertNotNull(((ImageView) activity.findViewById(R.id.image_normal)).getDrawable());
        // Red is 1.png, the first effect.
        assertEquals(Color.RED, overlayCentre());

        RecyclerView list = activity.findViewById(R.id.frame_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        clickItem(list, 1);
        assertEquals(Color.BLUE, overlayCentre());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertSavedForPreview(activity);
        // Saving also finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opacitySliderAndFlips() {
        ((SeekBar) activity.findViewById(R.id.sb_effect_opacity)).setProgress(50);
        // Progress 50 gives alpha 0.5.
        assertEquals(0.5f, overlay.getAlpha(), 0.001f);

        activity.findViewById(R.id.btn_flip_horizontal_normal).performClick();
        activity.findViewById(R.id.btn_flip_vertical_normal).performClick();
        assertEquals(-1f, overlay.getScaleX(), 0f);
        assertEquals(-1f, overlay.getScaleY(), 0f);

        ImageView photo = activity.findViewById(R.id.image_normal);
        // leftPixel samples x = width/8, e.g. 25 for width 200, well inside the left half; near
        // absorbs JPEG drift.
        assertTrue(EditorFixture.near(Color.GREEN, leftPixel(photo)));
        activity.findViewById(R.id.btn_flip).performClick();
        // Flipping the photo mirrors it, so magenta is now on the left.
        assertTrue(EditorFixture.near(Color.MAGENTA, leftPixel(photo)));
    }

    private static int leftPixel(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 8, b.getHeight() / 2);
    }

    @Test
    public void changePictureFromGalleryIsCroppedAndShown() throws Exception {
        // the package's effect for landscape photos is yellow
        EditorFixture.database(activity).insertDownload(11, EditorFixture.png(150, 100, Color.YELLOW), "1.png", "Horizontal");
        // Permissions are granted up front so the gallery path runs without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_change_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // a landscape blue picture comes back from the gallery and goes to the cropper (3:2)
        File picked = EditorFixture.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 400, 200, Color.BLUE, Color.BLUE);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The real cropper runs on the intent and its result is fed back to the editor.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ImageView photo = activity.findViewById(R.id.image_normal);
        EditorFixture.await(() -> EditorFixture.near(Color.BLUE, leftPixel(photo)));
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A 3:2 result has a width to height ratio of 1.5, e.g. 300x200, allowed 0.02 either way.
        assertEquals(1.5f, shown.getWidth() / (float) shown.getHeight(), 0.02f);
        // The landscape photo switched the overlay to the yellow effect.
        assertEquals(Color.YELLOW, overlayCentre());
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
        // The stroke at the centre leaves those overlay pixels fully transparent.
        assertEquals(0, Color.alpha(overlayCentre()));

        View undo = activity.findViewById(R.id.ivUndo1);
        View redo = activity.findViewById(R.id.ivRedo1);
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals(Color.RED, overlayCentre());
        // After undoing the only stroke, undo is off and redo is on.
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        assertEquals(0, Color.alpha(overlayCentre()));
        // Redo reapplies the stroke and then has nothing left to redo.
        assertFalse(redo.isEnabled());
    }

    @Test
    public void moreAndSaveGoOnAndAskANewAdWhenTheLoadedOneIsInvalidated() throws Exception {
        moreAndSaveGoOnPastAnInvalidatedAd(activity, R.id.frame_more, MoreActivity.class);
    }
}
