/*
 * Walks from PhotoCategoryActivity to package pages over the data that
 * ServerStandIn.installDatabase puts in place. A package row stores that package as PhotoState's
 * photo type and opens DownloadActivity. A category row opens MoreActivity; built from that same
 * intent, it lists the category's packages under the category name as its toolbar title.
 */
package photoframe.photoeditor.nav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.activity.DownloadActivity;
import photoframe.photoeditor.activity.MoreActivity;
import photoframe.photoeditor.activity.PhotoCategoryActivity;
import photoframe.photoeditor.gallery.PhotoState;
import standin.ServerStandIn;

/** The frame categories list opens a package page for a package and the category's list for a category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryToPackageTest {
    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // Android installs the library's provider
        ServerStandIn.installDatabase(RuntimeEnvironment.getApplication());
        // PhotoState is static, so the output file is cleared to keep values left by other tests
        // out of these screens.
        PhotoState.setOutputFile(null);
    }

    @Test
    public void categoriesOpenPackagePages() {
        Activity categories = Robolectric.buildActivity(PhotoCategoryActivity.class).setup().get();
        RecyclerView list = categories.findViewById(ViewIds.rv_photo_files);
        assertEquals(2, list.getAdapter().getItemCount()); // "Love Frames" and the package "Birthday Pack"

        // The click stores the package in PhotoState before DownloadActivity starts, so the
        // package's file name can be checked afterwards.
        row(list, "Birthday Pack").performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
        assertEquals("birthday.zip", PhotoState.getPhotoType().getFile());

        row(list, "Love Frames").performClick();
        Intent more = shadowOf(categories).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());

        // MoreActivity is built from the exact intent the category row started, so whatever that
        // intent carries reaches the new screen.
        Activity frames = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        assertEquals("Love Frames", ((Toolbar) frames.findViewById(ViewIds.toolbar)).getTitle().toString());
        RecyclerView photos = frames.findViewById(ViewIds.rv_photo_frame);
        assertEquals(2, photos.getAdapter().getItemCount()); // "Hearts" and "Roses"
        row(photos, "Roses").performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(frames).getNextStartedActivity().getComponent().getClassName());
        assertEquals("roses.zip", PhotoState.getPhotoType().getFile());
    }

    /**
     * Only rows currently attached to the list are searched. A row matches on its appName text,
     * and the method returns the photoFrameItemLayout inside it, the view whose click is tested.
     * It throws AssertionError when no row matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(ViewIds.appName)).getText().toString())) return row.findViewById(ViewIds.photoFrameItemLayout);
        }
        throw new AssertionError("no row " + name);
    }
}
