/*
 * Tests PhotoFrameActivity, which shows a photo under a frame overlay, running it under
 * Robolectric with native graphics so that drawn bitmaps can be read back pixel by pixel.
 * openEditor seeds a database and the static PhotoState: a package with a red and a blue frame, a
 * sticker package, and a two-colour 200x300 photo. It then builds the activity and waits until the
 * photo is loaded and the frame is laid out. Each test presses buttons, sends touch events or
 * feeds activity results back through the Robolectric shadow. It then checks sampled pixels, the
 * photo's image matrix, the frame's alpha, started intents or PhotoState.
 */
package photoframe.photoeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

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

import photoframe.photoeditor.R;
import photoframe.photoeditor.activity.MoreActivity;
import photoframe.photoeditor.activity.PhotoCategoryActivity;
import photoframe.photoeditor.activity.PreviewActivity;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.file.ImagePicker;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.photoframe.PhotoFrameActivity;
import photoframe.photoeditor.sticker.StickerView;

/**
 * NATIVE graphics mode makes Bitmap.getPixel return what was really drawn, and every colour check
 * below depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameEditorTest {

    /**
     * Kept beyond setup so a test can add a package later, as the sticker test does before
     * returning from MoreActivity.
     */
    private PhotoDatabase db;
    private PhotoFrameActivity activity;
    /**
     * photo is the movable picture and frame is the overlay on top of it; both are read back
     * through pixel().
     */
    private ImageView photo;
    private ImageView frame;

    @Before
    public void openEditor() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        db = EditorFixture.database(ctx);
        // a photo frame package (type 1) with a red and a blue frame, and a sticker package
        PhotoState.setPhotoType(EditorFixture.addPackage(db, 41, 1, "null", 100, 150, Color.RED, Color.BLUE));
        PhotoState.setStickerIndex(1);
        EditorFixture.addPackage(db, 42, 4, "null", 60, 60, Color.YELLOW);
        PhotoState.setOutputFile(EditorFixture.jpeg(new File(ctx.getCacheDir(), "photo.jpg"), 200, 300, Color.RED, Color.BLUE));
        PhotoState.setFilterName("");
        // setup() runs the full create, start and resume sequence, so the views exist when
        // findViewById runs.
        activity = Robolectric.buildActivity(PhotoFrameActivity.class).setup().get();
        photo = activity.findViewById(R.id.touch_imageview);
        frame = activity.findViewById(R.id.imageFrame);
        // Pixel reads need a drawable and a laid-out frame, so this polls until the photo has a
        // drawable and the frame has a width.
        EditorFixture.await(() -> photo.getDrawable() != null && frame.getWidth() > 0);
    }

    /**
     * Reads from the drawable's own bitmap, in bitmap coordinates, so moving, rotating or scaling
     * through the image matrix never changes the result. A drawable that is not a BitmapDrawable
     * throws ClassCastException here.
     */
    private static int pixel(ImageView v, int x, int y) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * Copies the photo's 3x3 image matrix into a nine-value array, which is indexed with
     * Matrix.MSCALE_X, MTRANS_X and the other Matrix constants.
     */
    private float[] matrix() {
        float[] m = new float[9];
        photo.getImageMatrix().getValues(m);
        return m;
    }

    @Test
    public void photoUnderFrameFrameListFlipAndSave() throws Exception {
        // At the start the sampled photo point is red and the frame is the package's first, red
        // frame; (50,75) is the centre of the 100x150 frame.
        assertTrue(EditorFixture.near(Color.RED, pixel(photo, 20, 150)));
        assertTrue(EditorFixture.near(Color.RED, pixel(frame, 50, 75)));

        // Item 1 of the frame list is the package's second frame, so the frame centre turns blue.
        clickItem(activity.findViewById(R.id.frame_recycler_view), 1);
        assertTrue(EditorFixture.near(Color.BLUE, pixel(frame, 50, 75)));

        // Flip changes the bitmap itself rather than the matrix, because pixel() reads the bitmap
        // and the same point now reads blue.
        activity.findViewById(R.id.btn_flip).performClick();
        assertTrue(EditorFixture.near(Color.BLUE, pixel(photo, 20, 150)));

        // clickMenuItem calls the activity's menu handler directly, without opening the toolbar
        // menu.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertSavedForPreview(activity);
    }

    @Test
    public void photoMovedRotatedAndScaledByTouchUnderDimmedFrame() {
        // The matrix is captured before any touch, so the moves below are checked as offsets from
        // it.
        float[] start = matrix();
        // Putting a finger down dims the frame to 0.6 alpha; lifting the last finger at the end
        // restores it to 1.
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(0.6f, frame.getAlpha(), 0.001f);
        // A one-finger drag of (20,10) must shift the translation by exactly (20,10), which shows
        // a single finger only moves the photo.
        touch(photo, MotionEvent.ACTION_MOVE, 120, 110);
        float[] moved = matrix();
        assertEquals(start[Matrix.MTRANS_X] + 20, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(start[Matrix.MTRANS_Y] + 10, moved[Matrix.MTRANS_Y], 0.01f);

        // a second finger 400 px to the right; both turn a quarter clockwise about their middle,
        // then spread (the pinch starts at 440 px, and 880 px doubles it)
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 110, 520, 110);
        // Both fingers keep their midpoint at (320,110) here, but the line between them turns from
        // horizontal (400 px) to vertical (from -90 to 310, 400 px). That is a 90 degree turn with
        // no change in spacing.
        touch(photo, MotionEvent.ACTION_MOVE, 320, -90, 320, 310);
        // This step makes the spacing 440 (from -110 to 330), the start of the pinch; the next
        // step makes it 880 (from -330 to 550), twice as far.
        touch(photo, MotionEvent.ACTION_MOVE, 320, -110, 320, 330);
        touch(photo, MotionEvent.ACTION_MOVE, 320, -330, 320, 550);
        float[] m = matrix();
        // For rotation θ with uniform scale s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ. atan2 of
        // the two therefore gives the angle (90) and hypot gives the scale (2).
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 1);
        assertEquals(2, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.05);

        // The second pointer lifts first and the first pointer after it; the alpha is back to 1
        // only after the last ACTION_UP.
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 320, -330, 320, 550);
        touch(photo, MotionEvent.ACTION_UP, 320, -330);
        assertEquals(1f, frame.getAlpha(), 0.001f);
    }

    @Test
    public void stickerPanelAddsDownloadedStickerAndMoreReloadsList() {
        // The sticker package added in openEditor holds a single yellow sticker, so the opened
        // panel lists one item.
        activity.findViewById(R.id.btn_sticker).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stickerLayout).getVisibility());
        RecyclerView stickers = activity.findViewById(R.id.sticker_recycler_view);
        assertEquals(1, stickers.getAdapter().getItemCount());
        // Clicking a list item adds a StickerView to stickerViewLayout and leaves it selected for
        // editing.
        clickItem(stickers, 0);
        RelativeLayout host = activity.findViewById(R.id.stickerViewLayout);
        assertEquals(1, host.getChildCount());
        assertTrue(((StickerView) host.getChildAt(0)).isInEdit());

        // The More button opens MoreActivity for a result under request code 4 and records the
        // sticker category name in PhotoState's file path.
        activity.findViewById(R.id.sticker_more).performClick();
        ShadowActivity.IntentForResult more = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MoreActivity.class.getName(), more.intent.getComponent().getClassName());
        assertEquals(4, more.requestCode);
        assertEquals("Sticker Effect", PhotoState.getFilePath());

        // MoreActivity hands back the sticker package just downloaded as the current type
        PhotoState.setPhotoType(EditorFixture.addPackage(db, 43, 4, "null", 60, 60, Color.RED, Color.GREEN, Color.BLUE));
        // After a RESULT_OK the list is reloaded from the package now in PhotoState. It then shows
        // that package's three stickers, not 1 + 3.
        shadowOf(activity).receiveResult(more.intent, Activity.RESULT_OK, null);
        EditorFixture.await(() -> stickers.getAdapter().getItemCount() == 3);
    }

    @Test
    public void changePicFromGalleryIsCroppedAndShown() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Change Picture opens a dialog; its gallery button asks for storage permission before
        // anything else.
        activity.findViewById(R.id.btn_change_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_gallery).performClick();
        // storage asked under 102; once granted the gallery opens
        assertEquals(ImagePicker.RequestCodes.getStoragePermissionCode(), shadowOf(activity).getLastRequestedPermission().requestCode);
        // grantPermissions only marks the permissions as held, so the result callback is then
        // called by hand with both grants (0 is PERMISSION_GRANTED).
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(ImagePicker.RequestCodes.getStoragePermissionCode(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, 0});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The picked file is green all over, so once the cropped result is shown any sampled pixel
        // is green.
        Uri picked = Uri.fromFile(EditorFixture.jpeg(new File(ctx.getCacheDir(), "picked.jpg"), 200, 300, Color.GREEN, Color.GREEN));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // Only create() is run on the cropper; the result code and intent read from its shadow are
        // then fed back as the cropper's answer.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        // The file in use before the crop is kept, to check that the cropped picture is stored as
        // a new output file.
        File before = PhotoState.getOutputFile();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        EditorFixture.await(() -> EditorFixture.near(Color.GREEN, pixel(photo, 20, 20)));
        assertNotEquals(before, PhotoState.getOutputFile());
    }

    @Test
    public void moreAndSaveGoOnAndAskANewAdWhenTheLoadedOneIsInvalidated() throws Exception {
        // Runs the shared check with this screen's More button and PhotoCategoryActivity as the
        // screen it should open.
        moreAndSaveGoOnPastAnInvalidatedAd(activity, R.id.frame_more, PhotoCategoryActivity.class);
    }
}
