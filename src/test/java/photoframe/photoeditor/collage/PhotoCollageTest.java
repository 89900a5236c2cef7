/*
 * Runs the collage flow end to end on a fixed 360x760 dp screen. It picks photos in
 * ImageGalleryActivity, builds PhotoCollageActivity from the started intent, checks each cell's
 * colour and the saved JPEG, switches layout through GridActivity's result and saves from the back
 * dialog. Picks live in the static list behind ImageGalleryActivity.Companion and the layout in
 * PhotoState; both are shared across tests, so clearPicks empties the list and the layout tests
 * set PhotoState first. Two tests call invalidatedFbInterstitial and expect its counter loads[0]
 * to read 1 after a grid or done action, with the flow still moving on to the next screen.
 */
package photoframe.photoeditor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.await;
import static photoframe.photoeditor.collage.CollageFixture.centre;
import static photoframe.photoeditor.collage.CollageFixture.item;
import static photoframe.photoeditor.collage.CollageFixture.jpeg;
import static photoframe.photoeditor.editors.EditorFixture.invalidatedFbInterstitial;
import static photoframe.photoeditor.editors.EditorFixture.near;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import photoframe.photoeditor.R;
import photoframe.photoeditor.activity.PreviewActivity;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.photocollege.GridActivity;
import photoframe.photoeditor.photocollege.ImageGalleryActivity;
import photoframe.photoeditor.photocollege.PhotoCollageActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class PhotoCollageTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void clearPicks() {
        // Gallery clicks append to this static list, so picks left from another test would change
        // counts such as "3 Images" and the cell contents.
        ImageGalleryActivity.Companion.getImages().clear();
    }

    @Test
    public void threePicksOpenAThreeCellCollageThatSavesAJpeg() throws Exception {
        File album = new File(ctx.getCacheDir(), "Holiday");
        File red = jpeg(new File(album, "red.jpg"), 90, 60, Color.RED, 3000000L);
        File green = jpeg(new File(album, "green.jpg"), 60, 90, Color.GREEN, 2000000L);
        File blue = jpeg(new File(album, "blue.jpg"), 80, 80, Color.BLUE, 1000000L);
        CollageFixture.mediaStore(red, green, blue);

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
        RecyclerView albums = gallery.findViewById(R.id.rv_album_list);
        await(() -> albums.getAdapter() != null);
        // All three files sit in the Holiday folder, so the gallery lists exactly one album.
        assertEquals(1, albums.getAdapter().getItemCount());
        item(albums, 0).performClick();
        RecyclerView photos = gallery.findViewById(R.id.rv_image_list);
        await(() -> photos.getAdapter() != null);
        // newest first: red, green, blue
        for (int i = 0; i < 3; i++) {
            item(photos, i).performClick();
        }
        // Each click appends one pick, and the counter text reflects the list's size.
        assertEquals("3 Images", ((TextView) gallery.findViewById(R.id.txtTotalImage)).getText().toString());

        gallery.findViewById(R.id.btnDone).performClick();
        // The intent is only recorded, not launched; building the collage from it below carries
        // its extras over.
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoCollageActivity.class.getName(), next.getComponent().getClassName());
        Activity collage = Robolectric.buildActivity(PhotoCollageActivity.class, next).setup().get();
        // Three picks must select the three-cell layout, so a fourth cell must not exist.
        assertNotNull(collage.findViewById(R.id.photoSortrViewThree));
        assertNull(collage.findViewById(R.id.photoSortrViewFour));
        View one = collage.findViewById(R.id.photoSortrViewOne);
        View two = collage.findViewById(R.id.photoSortrViewTwo);
        View three = collage.findViewById(R.id.photoSortrViewThree);
        // Cells load their images asynchronously, so await waits until each centre pixel is near
        // its photo's colour; near allows for JPEG colour drift.
        await(() -> near(Color.RED, centre(one)) && near(Color.GREEN, centre(two)) && near(Color.BLUE, centre(three)));

        shadowOf(collage).clickMenuItem(R.id.action_save);
        // Advances the main looper clock by 200 ms so that delayed save steps run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent preview = shadowOf(collage).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("file"));
        try (FileInputStream in = new FileInputStream(saved)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, which proves the file's format and not
            // just its name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        View square = collage.findViewById(R.id.savedLayout);
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // Equal widths show the file is a capture of the savedLayout view.
        assertEquals(square.getWidth(), jpeg.getWidth());
        int[] at = new int[2];
        int[] origin = new int[2];
        one.getLocationInWindow(at);
        square.getLocationInWindow(origin);
        // Moves cell one's centre into savedLayout's coordinates by subtracting window positions;
        // e.g. a 100x80 cell at (40, 200) inside a square at (0, 180) is sampled at (90, 60).
        assertTrue(near(Color.RED, jpeg.getPixel(at[0] - origin[0] + one.getWidth() / 2, at[1] - origin[1] + one.getHeight() / 2)));
        // After starting the preview, saving also closes the collage screen.
        assertTrue(collage.isFinishing());
    }

    @Test
    public void theGridScreensChoiceChangesTheLayout() {
        // Built with no custom intent, the collage takes its layout from PhotoState, so this must
        // be set first.
        PhotoState.setLayoutId(R.layout.one);
        Activity collage = Robolectric.buildActivity(PhotoCollageActivity.class).setup().get();
        // Layout one has a single cell, so there is no second cell view.
        assertNull(collage.findViewById(R.id.photoSortrViewTwo));
        collage.findViewById(R.id.btn_photo_grid).performClick();
        Intent gridIntent = shadowOf(collage).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), gridIntent.getComponent().getClassName());

        Activity grid = Robolectric.buildActivity(GridActivity.class, gridIntent).setup().get();
        RecyclerView thumbnails = grid.findViewById(R.id.rv_gride);
        assertEquals(70, thumbnails.getAdapter().getItemCount());
        // Index 69 is the last of the 70 entries, and the result below maps it to R.layout.seventy
        // under "grid_item_no".
        item(thumbnails, 69).findViewById(R.id.thumbnail).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        Intent result = shadowOf(grid).getResultIntent();
        assertEquals(R.layout.seventy, result.getIntExtra("grid_item_no", 0));

        // Delivering the result should make the collage finish and start itself again; the 50 ms
        // idle lets posted work run first.
        shadowOf(collage).receiveResult(gridIntent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(collage.isFinishing());
        Intent restart = shadowOf(collage).getNextStartedActivity();
        Activity nine = Robolectric.buildActivity(PhotoCollageActivity.class, restart).setup().get();
        // The restarted collage uses the chosen layout, which has a ninth cell along with its
        // ivNine view.
        assertNotNull(nine.findViewById(R.id.photoSortrViewNine));
        assertNotNull(nine.findViewById(R.id.ivNine));
    }

    @Test
    public void gridAndSaveGoOnAndAskANewAdWhenTheLoadedOneIsInvalidated() throws Exception {
        int[] loads = invalidatedFbInterstitial();
        PhotoState.setLayoutId(R.layout.one);
        Activity collage = Robolectric.buildActivity(PhotoCollageActivity.class).setup().get();
        collage.findViewById(R.id.btn_photo_grid).performClick();
        assertEquals(GridActivity.class.getName(), shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
        // The counter expects exactly one new ad load, and the grid screen must still have been
        // started.
        assertEquals(1, loads[0]);

        shadowOf(collage).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PreviewActivity.class.getName(), shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
        // The assertion expects the add icon ivOne to be visible again once saving is done.
        assertEquals(View.VISIBLE, collage.findViewById(R.id.ivOne).getVisibility());
    }

    @Test
    public void galleryDoneGoesOnAndAsksANewAdWhenTheLoadedOneIsInvalidated() throws Exception {
        File photo = jpeg(new File(ctx.getCacheDir(), "Holiday/red.jpg"), 90, 60, Color.RED, 3000000L);
        CollageFixture.mediaStore(photo);
        int[] loads = invalidatedFbInterstitial();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
        RecyclerView albums = gallery.findViewById(R.id.rv_album_list);
        await(() -> albums.getAdapter() != null);
        item(albums, 0).performClick();
        RecyclerView photos = gallery.findViewById(R.id.rv_image_list);
        await(() -> photos.getAdapter() != null);
        item(photos, 0).performClick();

        gallery.findViewById(R.id.btnDone).performClick();
        assertEquals(PhotoCollageActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, loads[0]);
    }

    @Test
    public void backDialogSaveLeavesTheAddIconsOut() {
        PhotoState.setLayoutId(R.layout.one);
        Activity collage = Robolectric.buildActivity(PhotoCollageActivity.class).setup().get();
        // Back opens a dialog whose btn_save saves just as the menu item does.
        collage.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(collage).getNextStartedActivity().getStringExtra("file"));
        // the empty cell's add icon (a dark disc) sits in the middle; the saved picture shows the white background
        int d = (int) (10 * ctx.getResources().getDisplayMetrics().density);
        assertTrue(near(Color.WHITE, jpeg.getPixel(jpeg.getWidth() / 2 + d, jpeg.getHeight() / 2 + d)));
        // The icon is left out only of the saved picture; on screen it must stay visible.
        assertEquals(View.VISIBLE, collage.findViewById(R.id.ivOne).getVisibility());
    }
}
