/*
 * Static helpers shared by the editor tests: they make image bytes and files, create the tables
 * the editors read and fill them with a package, run the main looper until a condition holds, send
 * clicks and touches, repoint the Retrofit client at another server and check that save led to a
 * JPEG preview. photo and addPackage write into PhotoState, which the editors read when created,
 * so they must run before the activity is built. pointAt swaps RetrofitProvider's static client by
 * reflection, so a test that calls it must call pointAtStandIn afterwards, as SplashActivityTest
 * does in its finally block.
 */
package photoframe.photoeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import photoframe.photoeditor.R;
import photoframe.photoeditor.activity.PreviewActivity;
import photoframe.photoeditor.custom.GlobalClass;

import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.model.PhotoType;
import photoframe.photoeditor.network.RetrofitProvider;
import retrofit2.Retrofit;
import standin.ServerStandIn;

/** Test data for the editors: a photo file, a downloaded package in photo_download, waiting, other servers. */
public final class EditorFixture {

    private EditorFixture() {
    }

    /**
     * Solid-colour PNG bytes; addPackage stores them in the img BLOB column of photo_download.
     */
    static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes a w x h JPEG of one colour and makes it the editor's photo. */
    static File photo(Context ctx, int w, int h, int color) throws IOException {
        File f = jpeg(new File(ctx.getCacheDir(), "photo.jpg"), w, h, color, color);
        // PhotoState is static, so the filter name a previous test left is cleared here.
        PhotoState.setOutputFile(f);
        PhotoState.setFilterName("");
        return f;
    }

    /** A w x h JPEG whose left half has one colour and right half another. */
    static File jpeg(File f, int w, int h, int left, int right) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The whole bitmap is first filled with the right colour, then only the clipped left half
        // is repainted; with w = 200 the left colour covers x 0 to 99, and for an odd width the
        // extra column stays on the right.
        b.eraseColor(right);
        android.graphics.Canvas c = new android.graphics.Canvas(b);
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(left);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 95 still shifts colours slightly, which is why tests compare pixels of these
            // files with near.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** True when two colours differ by at most 40 in each channel (JPEG is lossy). */
    public static boolean near(int expected, int actual) {
        // Alpha is ignored; for example 0xFF00FF00 against 0xFF10EE05 differs by 16, 17 and 5, so
        // it counts as near.
        return Math.abs(android.graphics.Color.red(expected) - android.graphics.Color.red(actual)) <= 40
                && Math.abs(android.graphics.Color.green(expected) - android.graphics.Color.green(actual)) <= 40
                && Math.abs(android.graphics.Color.blue(expected) - android.graphics.Color.blue(actual)) <= 40;
    }

    /** The tables the editors read (as the downloaded database has them). */
    static PhotoDatabase database(Context ctx) {
        PhotoDatabase db = new PhotoDatabase(ctx);
        // IF NOT EXISTS lets tests call this again on the same database without losing rows
        // already inserted.
        db.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS photo_category (id INTEGER PRIMARY KEY, photo_type INTEGER, title TEXT, image TEXT, status INTEGER, created_at TEXT, updated_at TEXT)");
        db.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS photo_file (id INTEGER PRIMARY KEY, photo_cat_id TEXT, title TEXT, image TEXT, file TEXT, is_new INTEGER, is_downloaded INTEGER, status INTEGER, created_at TEXT, updated_at TEXT)");
        // The column name is kept as written; the editors choose images by its value, e.g.
        // "Vertical" for a portrait photo and "Horizontal" for a landscape one.
        db.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS photo_download (id INTEGER PRIMARY KEY AUTOINCREMENT, photo_file_id INTEGER, img BLOB, file_name TEXT, oriantance TEXT)");
        return db;
    }

    /**
     * A downloaded package of the given type: one category, one file, one image per colour
     * (named 1.png, 2.png, ...). For the editor's own package it becomes PhotoState.photoType.
     */
    static PhotoType addPackage(PhotoDatabase db, int id, int typeId, String orientation, int w, int h, int... colors) {
        // One id serves as category id, file id and the file's photo_cat_id, so package 12 is
        // category 12 holding file 12.
        db.insertCategory(id, typeId, "cat" + id, "", 1, "", "");
        db.insertPhotoFile(id, String.valueOf(id), "Package " + id, "", id + ".zip", 0, 1, 1, "", "");
        for (int i = 0; i < colors.length; i++) {
            // Images are named by 1-based position, so colours RED, BLUE give a red 1.png and a
            // blue 2.png, and list position 1 is the blue one.
            db.insertDownload(id, png(w, h, colors[i]), (i + 1) + ".png", orientation);
        }
        // The returned value is stored nowhere; callers pass it to PhotoState.setPhotoType only
        // when this is the editor's own package.
        return new PhotoType(id, id, "Package " + id, "", id + ".zip", 0, 1, typeId);
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    public static void await(BooleanSupplier condition) {
        // Ten seconds of wall-clock time before the wait fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before the first check, so pending main-thread work always runs
            // at least once; each round advances 20 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The real sleep gives background threads time to finish and post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Points the app's client at another server, with replies on the main thread as on a device. */
    public static void pointAt(String base) {
        // The property is set before the cached client is cleared, so the client getClient
        // rebuilds uses the new base.
        System.setProperty("photoframe.server", base);
        ReflectionHelpers.setStaticField(RetrofitProvider.class, "retrofit", null);
        // Replies are posted to the main looper, so they run only when a test idles it, as await
        // does.
        Retrofit client = RetrofitProvider.getClient().newBuilder().callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        ReflectionHelpers.setStaticField(RetrofitProvider.class, "retrofit", client);
    }

    /** Points the app's client back at the server stand-in, as the other tests have it. */
    public static void pointAtStandIn() {
        System.setProperty("photoframe.server", ServerStandIn.start());
        // Clearing the field lets the next getClient build a fresh client without the main-thread
        // executor set by pointAt.
        ReflectionHelpers.setStaticField(RetrofitProvider.class, "retrofit", null);
    }

    static void clickItem(RecyclerView list, int position) {
        // A RecyclerView binds its rows only after measure and layout; a position outside the
        // 320x80 area gets no holder and fails with a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 80);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_item).performClick();
    }

    /** A touch event with pointers at the given x, y pairs. */
    static void touch(View v, int action, float... xy) {
        // Values are read as x, y pairs; a trailing odd value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; each call sends one event, so a drag needs
        // separate down, move and up calls.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool only after dispatch has finished with it.
        e.recycle();
    }

    /** After save: PreviewActivity is started on a JPEG file. */
    static void assertSavedForPreview(Activity activity) throws IOException {
        // Gives the save's posted work 200 ms of looper time before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The "file" extra carries the saved image's path; 0xFF then 0xD8 is the JPEG
        // start-of-image marker.
        try (FileInputStream in = new FileInputStream(new File(preview.getStringExtra("file")))) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /**
     * Makes the second ad provider's interstitial due on every tap, loaded but since invalidated,
     * as the real network leaves one that was kept too long. Counts the loads asked of it.
     */
    public static int[] invalidatedFbInterstitial() throws ReflectiveOperationException {
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        app.setAdConfig(0, 2, 1, 2);
        // A one-element array so the anonymous subclass can increment it and the caller can read
        // the count.
        int[] loads = {0};
        // The private field is set by reflection on this application instance, replacing whatever
        // ad it held.
        Field ad = GlobalClass.class.getDeclaredField("fbInterstitial");
        ad.setAccessible(true);
        // Always reports loaded and invalidated, and loadAd only counts calls instead of loading
        // anything.
        ad.set(app, new InterstitialAd(app, "interstitial") {
            @Override
            public boolean isAdLoaded() {
                return true;
            }

            @Override
            public boolean isAdInvalidated() {
                return true;
            }

            @Override
            public void loadAd() {
                loads[0]++;
            }
        });
        return loads;
    }

    /**
     * With an invalidated interstitial due on every tap, the "more" button still opens its screen
     * and save still reaches the preview; one new ad is asked.
     */
    static void moreAndSaveGoOnPastAnInvalidatedAd(Activity activity, int more, Class<?> screen) throws Exception {
        // Installed before the click so the first tap already meets the invalidated ad.
        int[] loads = invalidatedFbInterstitial();
        activity.findViewById(more).performClick();
        // Consuming this intent leaves the preview as the next started activity for
        // assertSavedForPreview.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertSavedForPreview(activity);
        // Both actions together ask exactly one new load.
        assertEquals(1, loads[0]);
    }
}
