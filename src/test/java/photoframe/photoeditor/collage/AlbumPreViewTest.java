/*
 * Seeds PhotoState with two saved JPEGs, opens AlbumPreViewActivity on the second one and confirms
 * the delete dialog twice. After the first delete it checks that the file on disk, the shared list
 * and the pager each lose one entry while the screen stays open; after the second, that the screen
 * finishes once nothing is left. confirmDelete clicks the delete button, then the latest dialog's
 * positive button, and waits for the dialog to close so each check sees the finished deletion.
 */
package photoframe.photoeditor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static photoframe.photoeditor.editors.EditorFixture.await;
import static photoframe.photoeditor.collage.CollageFixture.jpeg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import photoframe.photoeditor.R;
import photoframe.photoeditor.activity.AlbumPreViewActivity;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.model.ImageModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPreViewTest {

    @Test
    public void deleteRemovesTheShownImageAndClosesWhenNoneAreLeft() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File first = jpeg(new File(ctx.getFilesDir(), "saved1.jpg"), 40, 40, Color.RED, 2000000L);
        File second = jpeg(new File(ctx.getFilesDir(), "saved2.jpg"), 40, 40, Color.BLUE, 1000000L);
        ArrayList<ImageModel> saved = new ArrayList<>();
        saved.add(new ImageModel(first.getName(), first.getAbsolutePath(), first.getAbsolutePath()));
        saved.add(new ImageModel(second.getName(), second.getAbsolutePath(), second.getAbsolutePath()));
        // The activity reads the list and the start index from PhotoState when it is created, so
        // both must be set before it is built; index 1 opens the pager on the blue saved2 image.
        PhotoState.setImageModels(saved);
        PhotoState.setColorIndex(1);

        Activity preview = Robolectric.buildActivity(AlbumPreViewActivity.class).setup().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        confirmDelete(preview);
        assertFalse(second.exists());
        assertTrue(first.exists());
        // The assertion expects the activity to remove the entry from the very list passed to
        // PhotoState, not from a separate copy.
        assertEquals(1, saved.size());
        assertEquals(1, pager.getAdapter().getCount());
        // One image, the red saved1, is still left, so the preview must stay open.
        assertFalse(preview.isFinishing());

        confirmDelete(preview);
        assertFalse(first.exists());
        assertTrue(preview.isFinishing());
    }

    private static void confirmDelete(Activity preview) {
        preview.findViewById(R.id.deleteClick).performClick();
        // This cast only works if the click above showed a dialog; getLatestDialog returns
        // whatever dialog was shown last.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // await polls until the dialog is gone, so the caller's file and list checks run after the
        // delete has completed.
        await(() -> !dialog.isShowing());
    }
}
