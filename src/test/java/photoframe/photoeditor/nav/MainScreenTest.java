/*
 * Robolectric tests that build MainActivity over the database ServerStandIn.installDatabase puts
 * in place, then check what its home tab lists and which activity each tap starts. setUp runs
 * before every test in a fixed order: database, Picasso's provider and permissions, the activity,
 * and finally a drained main looper. No started activity is really launched: tests pop their
 * intents from the activity's shadow, and the gallery test answers them with receiveResult,
 * running the crop activity by hand in between.
 */
package photoframe.photoeditor.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.invalidatedFbInterstitial;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.activity.FrameActivity;
import photoframe.photoeditor.activity.MainActivity;
import photoframe.photoeditor.activity.MorePresetsActivity;
import photoframe.photoeditor.activity.NormalActivity;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.photoframe.PhotoFrameActivity;
import standin.ServerStandIn;

/** MainActivity's home tab on the stand-in server's database: its presets, "more presets" and a preset's gallery button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private PhotoDatabase db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the PhotoDatabase and the activity are created, so both find the installed
        // data.
        ServerStandIn.installDatabase(app);
        Robolectric.setupContentProvider(PicassoProvider.class); // Android installs the library's provider
        db = new PhotoDatabase(app);
        // Granted before the activity is built, because setup() takes it through its whole start
        // sequence at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the activity posted to the main looper, so the preset list is filled
        // before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTabListsTheDatabasesPresets() {
        RecyclerView presets = main.findViewById(ViewIds.rv_presets_effect);
        // Only counts are compared, so the order getRandomPresets returns does not matter.
        assertEquals(db.getRandomPresets().size(), presets.getAdapter().getItemCount());
        // getChildCount counts only the child views laid out, unlike the adapter's item count
        // above.
        assertEquals(3, presets.getChildCount());
    }

    @Test
    public void morePresetsOpensMorePresetsActivity() {
        main.findViewById(ViewIds.more_presets_text).performClick();
        // getNextStartedActivity removes and returns the recorded intent; Robolectric does not
        // launch the activity.
        assertEquals(MorePresetsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreGoesOnAndAsksANewAdWhenTheLoadedOneIsInvalidated() throws Exception {
        int[] loads = invalidatedFbInterstitial();
        main.findViewById(ViewIds.more_presets_text).performClick();
        assertEquals(MorePresetsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The fixture's counter must show exactly one ad request from the click, while the
        // activity still opens.
        assertEquals(1, loads[0]);
    }

    @Test
    public void aClosedHomeTabLeavesNoProgressReceiver() throws Exception {
        // Counted after setUp, so receivers held by that activity are already included; equal
        // counts after destroy mean the new activity released everything it registered.
        int before = DownloadTest.progressReceivers();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(before, DownloadTest.progressReceivers());
    }

    @Test
    public void galleryButtonOfADownloadedPresetCropsThePhotoAndOpensItsEditor() throws Exception {
        for (int id : new int[]{1, 3, 7}) db.updateDownloaded(id, 1); // the presets' packages
        // Rebuilt so the new activity reads the downloaded flags; the one from setUp read the
        // database before they were set.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView presets = main.findViewById(ViewIds.rv_presets_effect);
        // Tapping the first preset's image opens the dialog whose gallery button the next line
        // presses.
        presets.getChildAt(0).findViewById(ViewIds.effect_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_gallery).performClick();

        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        // A real 300 by 200 PNG, so the cropping step has an image to decode and can write a
        // non-empty output file.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper class is loaded by name from the intent and only created, so the test relies
        // on it setting its result within onCreate.
        Activity cropper = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(crop.intent.getComponent().getClassName()).asSubclass(Activity.class), crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // Type ids 1, 2 and 5 map to PhotoFrameActivity, NormalActivity and FrameActivity; ids 0,
        // 3 and 4 give null, and editor.getName() then throws. For example, id 2 picks
        // NormalActivity.
        Class<?> editor = new Class<?>[]{null, PhotoFrameActivity.class, NormalActivity.class, null, null,
                FrameActivity.class}[PhotoState.getPhotoType().getTypeId()];
        assertEquals(editor.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(PhotoState.getOutputFile().length() > 0);
    }
}
