/*
 * Drives SplashActivity under Robolectric against ServerStandIn and checks four ways a start can
 * go. A first run downloads the database and opens MainActivity. With no network the retry button
 * and a dialog appear. A refused connection or an error reply brings the retry button back and
 * hides the loader. A later run hands the catalog sync to UpdateService before opening
 * MainActivity. Each test builds the activity with setup() and then waits with await, which pumps
 * the main looper while background work runs on real threads, or advances the looper by a fixed
 * time.
 */
package photoframe.photoeditor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.await;
import static photoframe.photoeditor.editors.EditorFixture.pointAt;
import static photoframe.photoeditor.editors.EditorFixture.pointAtStandIn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import photoframe.photoeditor.R;
import photoframe.photoeditor.SplashActivity;
import photoframe.photoeditor.activity.MainActivity;
import photoframe.photoeditor.custom.GlobalClass;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.model.DownloadableItem;
import photoframe.photoeditor.service.UpdateService;
import standin.ServerStandIn;

/** The start: SplashActivity gets the catalog, syncs it and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The Robolectric application cast to GlobalClass so the ad provider getters can be read; it
     * is fetched again before every test.
     */
    private GlobalClass app;

    @Before
    public void setUp() {
        // Started before any activity is built so the first fetch has a server to reach.
        ServerStandIn.start();
        app = (GlobalClass) RuntimeEnvironment.getApplication();
    }

    /**
     * Peeking leaves the started intent in place, so await can poll this repeatedly; only the
     * component class name is compared, not extras, and it is false while nothing has been
     * started.
     */
    private static boolean opened(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    @Test
    public void firstRunDownloadsDatabaseAndOpensMain() throws Exception {
        // setup() runs create, start and resume, so the catalog fetch begins here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Fails with "timed out" if MainActivity is not started within await's 10 second
        // wall-clock limit.
        await(() -> opened(splash, MainActivity.class));

        PhotoDatabase db = new PhotoDatabase(app);
        assertTrue(db.hasTables());
        // The value comes from the settings in the downloaded database as ServerStandIn serves it.
        assertEquals("100000000000000_100000000000002", db.getSetting("fb_native_id"));
        // interstitial, banner and native providers of the settings 1, 2, 1
        assertEquals(1, app.getAdProvider());
        assertEquals(2, app.getBannerAdProvider());
        assertEquals(1, app.getNativeAdProvider());
        // The splash finishes itself once MainActivity is started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsTryAgainWhichRetriesOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline part of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees itself offline when the activity is created below.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        View tryAgain = splash.findViewById(R.id.tryAgain);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Matched by substring, so the wording around it may change without breaking the test.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Mobile Data or Wifi"));

        // A click while still offline must leave the retry button showing, since no fetch can
        // start.
        tryAgain.performClick();
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the same button now starts the download, and the rest follows the first-run
        // path.
        tryAgain.performClick();
        await(() -> opened(splash, MainActivity.class));
        assertTrue(new PhotoDatabase(app).hasTables());
    }

    @Test
    public void failedFetchesShowTryAgain() throws Exception {
        // Binding port 0 and closing it yields a free port with no listener, so connections to it
        // are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Loopback server on a system-chosen port; every path gets status 500, and length -1 tells
        // the server there is no body.
        HttpServer error = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        error.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        error.start();
        try {
            // no server listens there: the request fails
            pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View tryAgain = splash.findViewById(R.id.tryAgain);
            View loader = splash.findViewById(R.id.loadProgressBar);
            // The failure callback is posted to the main looper by the client pointAt builds, so
            // await's idling is what delivers it.
            await(() -> tryAgain.getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, loader.getVisibility());

            // the server answers with an error status and no body
            pointAt("http://127.0.0.1:" + error.getAddress().getPort() + "/");
            tryAgain.performClick();
            // The loader shows as soon as the click is handled, before the request has answered.
            assertEquals(View.VISIBLE, loader.getVisibility());
            await(() -> tryAgain.getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, loader.getVisibility());
        } finally {
            // Stops at once and restores the default client so later tests are not left pointed at
            // the dead port.
            error.stop(0);
            pointAtStandIn();
        }
    }

    @Test
    public void laterRunSyncsCatalogAndOpensMain() throws Exception {
        // An installed database makes the splash take the later-run path instead of downloading.
        ServerStandIn.installDatabase(app);
        PhotoDatabase db = new PhotoDatabase(app);
        // File 12 is absent beforehand, so the count after the sync proves it was inserted.
        assertEquals(0, db.getPhotoFilesById(12).size());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Robolectric records started services without running them, so the test runs it itself.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), sync.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on this thread, so the database is
        // updated when it returns.
        Robolectric.buildIntentService(UpdateService.class, sync).create().handleIntent();
        // the service has saved the reply when its handler returns: the new file is in, the
        // changed category and setting are updated
        assertEquals(1, db.getPhotoFilesById(12).size());
        assertEquals("Balloons", db.getPhotoFilesById(12).get(0).getName());
        // Categories come back as plain items and are cast to DownloadableItem to read their
        // names.
        assertTrue(db.getRandomCategoryItems(1).stream().anyMatch(c -> ((DownloadableItem) c).getName().equals("Love & Hearts")));
        assertEquals("4", db.getSetting("ad_count"));

        // Two seconds of main-looper time are enough for the splash to start MainActivity on this
        // path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(opened(splash, MainActivity.class));
    }
}
