/*
 * Checks PhotoDatabase's queries against the catalog that ServerStandIn installs before each test:
 * random presets, photo listings whose image URLs are built from a stored base setting, category
 * and related-app lists, and the downloads table's insert, lookup and delete cycle. setUp starts
 * the server first so its base address is known, then installs the database, then opens
 * PhotoDatabase on it. The expected counts all depend on that installed catalog's rows.
 */
package photoframe.photoeditor.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.model.PhotoType;
import photoframe.photoeditor.model.PresetsModel;
import photoframe.photoeditor.model.ThumbnailData;
import standin.ServerStandIn;

/** The queries the screens run on the catalog that SplashActivity downloads. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDatabaseTest {
    private PhotoDatabase db;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Kept so the listing test can check that image URLs start with this address.
        base = ServerStandIn.start();
        ServerStandIn.installDatabase(RuntimeEnvironment.getApplication());
        db = new PhotoDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void catalogQueries() {
        ArrayList<Object> presets = db.getRandomPresets(6);
        // Asking for 6 yields 3, so the limit caps the result at what the catalog holds rather
        // than padding it; the call with no argument also yields those 3.
        assertEquals(3, presets.size());
        assertEquals(3, db.getRandomPresets().size());
        for (Object p : presets) {
            PresetsModel preset = (PresetsModel) p;
            // the photo_type comes from the preset's category
            assertEquals(Map.of(1, 1, 3, 2, 7, 5).get(preset.getPhotoFileId()).intValue(), preset.getPhotoType());
        }

        ArrayList<PhotoType> effects = db.getRandomPhotos(2);
        assertEquals(2, effects.size());
        for (PhotoType photo : effects) {
            assertEquals(2, photo.getTypeId());
            // The image URL is the base setting, a package path and a "420x300/" size folder,
            // joined together.
            assertTrue(photo.getImage(), photo.getImage().startsWith(base + "img/package/420x300/"));
        }
        assertEquals(1, db.getRandomPhotos(4, 3, 1).size());
        assertEquals(2, db.getPhotosByType(5, 4).size());
        // category rows of the type plus the package files (photo_type 8)
        assertEquals(2, db.getRandomCategoryItems(1).size());
        assertEquals(2, db.getRelatedApps().size());
    }

    @Test
    public void listingWithoutTheThumbnailBaseSetting() {
        // With the package_thumb_img row gone, images come back as bare "420x300/" paths, which
        // shows the prefix is read from that setting.
        db.getWritableDatabase().delete("settings", "setting_key = ?", new String[]{"package_thumb_img"});
        ArrayList<PhotoType> effects = db.getRandomPhotos(2);
        assertEquals(2, effects.size());
        assertTrue(effects.get(0).getImage(), effects.get(0).getImage().startsWith("420x300/"));
    }

    @Test
    public void downloadedPackage() {
        byte[] h1 = {1, 2, 3};
        byte[] v1 = {4, 5};
        // Package 7 gets two Horizontal rows, e1 and e2, and one Vertical row, and
        // updateDownloaded then marks it as downloaded.
        db.insertDownload(7, h1, "e1", "Horizontal");
        db.insertDownload(7, new byte[]{6}, "e2", "Horizontal");
        db.insertDownload(7, v1, "e1", "Vertical");
        db.updateDownloaded(7, 1);

        assertEquals(1, db.hasDownload(7));
        assertEquals(0, db.hasDownload(8));
        // The count is 1 for three rows, so it counts packages rather than image rows.
        assertEquals(1, db.getDownloadCount());
        assertEquals(7, ((PhotoType) db.getDownloadedPhotos().get(0)).getPhotoTypeId());
        ArrayList<ThumbnailData> horizontal = db.getDownloadsByOrientation(7, "Horizontal");
        assertEquals(2, horizontal.size());
        // Horizontal rows come back in insertion order, so e2 is second.
        assertEquals("e2", horizontal.get(1).getName());
        // The image bytes survive the round trip; the two-argument form finds the single Vertical
        // row, and the three-argument form picks e1 among the two Horizontal rows.
        assertArrayEquals(v1, db.getDownloadImage(7, "Vertical"));
        assertArrayEquals(h1, db.getDownloadImage(7, "Horizontal", "e1"));
        assertEquals(3, db.getDownloadsByType(5).size());

        // Both steps are needed: one removes the rows and the other clears the downloaded flag,
        // and only then do the count and the list drop to zero.
        db.deleteDownloads(7);
        db.updateDownloaded(7, 0);
        assertEquals(0, db.getDownloadCount());
        assertEquals(0, db.getDownloadedPhotos().size());
    }
}
