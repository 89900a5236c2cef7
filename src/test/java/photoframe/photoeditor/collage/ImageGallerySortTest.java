/*
 * Drives ImageGalleryActivity's sort dialog against the fixture media store and checks the order
 * of albums and of photos. It does so by opening the first row and reading the action bar title,
 * or by reading the paths the clicks add to the shared pick list. The second test pauses the
 * AsyncTask executor so that a folder load is still pending when the user goes back. It then
 * checks that the next folder shows only its own photo and that the progress bar ends up hidden.
 * sortBy opens the menu dialog, picks an option and waits for both the dialog and the loading bar
 * to go away.
 */
package photoframe.photoeditor.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.await;
import static photoframe.photoeditor.collage.CollageFixture.item;
import static photoframe.photoeditor.collage.CollageFixture.jpeg;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

import photoframe.photoeditor.R;
import photoframe.photoeditor.model.ImageModel;
import photoframe.photoeditor.photocollege.ImageGalleryActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGallerySortTest {

    @Test
    public void albumsAndPhotosSortByNameAndBySize() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File zoo = new File(ctx.getCacheDir(), "Zoo");
        File alps = new File(ctx.getCacheDir(), "Alps");
        // Zoo's names, sizes and times are deliberately out of step (b is largest but oldest, a is
        // mid-sized), so name, size and date orders each put a different file first.
        File big = jpeg(new File(zoo, "b.jpg"), 400, 400, Color.RED, 1000000L);
        File small = jpeg(new File(zoo, "c.jpg"), 20, 20, Color.GREEN, 3000000L);
        File middle = jpeg(new File(zoo, "a.jpg"), 100, 100, Color.BLUE, 2000000L);
        File peak = jpeg(new File(alps, "peak.jpg"), 20, 20, Color.WHITE, 1000000L);
        // Files are registered in mixed order, so the expected orders can only come from the sort.
        CollageFixture.mediaStore(big, peak, small, middle);
        // getImages is the static list that photo clicks append to; clearing it keeps picks from
        // other tests from shifting the indexes checked below.
        List<ImageModel> picks = ImageGalleryActivity.Companion.getImages();
        picks.clear();

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
        RecyclerView albums = gallery.findViewById(R.id.rv_album_list);
        await(() -> albums.getAdapter() != null);
        sortBy(gallery, 0);
        item(albums, 0).performClick();
        assertEquals("Alps", gallery.getSupportActionBar().getTitle().toString());
        // Back leaves the photo list for the album list, so the next sortBy acts on albums again.
        gallery.onBackPressed();
        sortBy(gallery, 1);
        item(albums, 0).performClick();
        // Under size, Zoo is expected first, ahead of Alps with its single 20x20 photo.
        assertEquals("Zoo", gallery.getSupportActionBar().getTitle().toString());

        RecyclerView photos = gallery.findViewById(R.id.rv_image_list);
        await(() -> photos.getAdapter() != null);
        // With Zoo's photo list showing, the same menu now sorts photos; by name a.jpg, the
        // 100x100 middle file, comes first.
        sortBy(gallery, 0);
        item(photos, 0).performClick();
        assertEquals(middle.getAbsolutePath(), picks.get(0).getPathFile());
        sortBy(gallery, 1);
        item(photos, 0).performClick();
        // In size order the rows are big, middle and small, so rows 0 and 2 add big and small
        // after the earlier pick at index 0.
        item(photos, 2).performClick();
        assertEquals(big.getAbsolutePath(), picks.get(1).getPathFile());
        assertEquals(small.getAbsolutePath(), picks.get(2).getPathFile());
    }

    @Test
    public void backWhileAFolderLoadsLeavesTheNextFolderOnlyItsOwnPhotos() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File zoo = jpeg(new File(ctx.getCacheDir(), "Zoo/a.jpg"), 20, 20, Color.RED, 1000000L);
        File zoo2 = jpeg(new File(ctx.getCacheDir(), "Zoo/b.jpg"), 20, 20, Color.GREEN, 2000000L);
        File alps = jpeg(new File(ctx.getCacheDir(), "Alps/peak.jpg"), 20, 20, Color.WHITE, 1000000L);
        CollageFixture.mediaStore(zoo, alps, zoo2);
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
        RecyclerView albums = gallery.findViewById(R.id.rv_album_list);
        await(() -> albums.getAdapter() != null);

        // The paused executor holds AsyncTask work until runAll, so the Zoo load started by the
        // next click can't finish before back is pressed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        item(albums, 0).performClick();
        gallery.onBackPressed();
        // Runs the stale Zoo load only after the user has left; the checks below make sure its
        // result does not land in the next folder's list.
        background.runAll();
        item(albums, 1).performClick();
        background.runAll();
        // Runs the main-thread callbacks that the background tasks posted once they finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alps", gallery.getSupportActionBar().getTitle().toString());
        // One item means only peak.jpg is listed, none of Zoo's two photos.
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.rv_image_list)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.loadProgressBar).getVisibility());
    }

    /** Opens the sort dialog from the menu and chooses 0 = name, 1 = size, 2 = date. */
    private static void sortBy(ImageGalleryActivity gallery, int option) {
        // Relies on the options menu that setup() created.
        shadowOf(gallery).clickMenuItem(R.id.menu_sort);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(option);
        await(() -> !dialog.isShowing());
        // A sort reloads the list while the progress bar shows; waiting for the bar to leave
        // VISIBLE keeps the next click from landing on stale rows.
        await(() -> gallery.findViewById(R.id.loadProgressBar).getVisibility() != android.view.View.VISIBLE);
    }
}
