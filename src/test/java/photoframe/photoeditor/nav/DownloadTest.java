/*
 * Drives package downloads end to end. A page or preset click asks for DownloadService, which the
 * test then runs itself. The service fetches a zip through RetrofitProvider's client and stores
 * its images as photo_download rows for package 7 or the chosen preset. The fetch and unzip run on
 * other threads, and UI updates are posted to the main looper, so waitFor polls with short sleeps
 * and can drain the looper between polls. setUp resets the static PhotoState and DownloadService's
 * downloading flag, because every test reads them.
 */
package photoframe.photoeditor.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoframe.photoeditor.editors.EditorFixture.pointAt;
import static photoframe.photoeditor.editors.EditorFixture.pointAtStandIn;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import photoframe.photoeditor.DownloadBroadcastReceiver;
import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.activity.DownloadActivity;
import photoframe.photoeditor.activity.ManagePackageActivity;
import photoframe.photoeditor.activity.MoreActivity;
import photoframe.photoeditor.activity.MorePresetsActivity;
import photoframe.photoeditor.custom.GlobalClass;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.network.ApiService;
import photoframe.photoeditor.network.RetrofitProvider;
import photoframe.photoeditor.service.DownloadService;
import standin.ServerStandIn;

/** A package page and a preset download their package through DownloadService; cancel, uninstall and Manage Package remove it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private PhotoDatabase db;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // Android installs the library's provider
        ServerStandIn.installDatabase(RuntimeEnvironment.getApplication());
        // A PhotoDatabase over the same application is kept open, so tests can read the rows and
        // counts the screens change.
        db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        PhotoState.setPhotoType(db.getPhotoFilesById(7).get(0)); // frame effect package "leaves.zip"
        PhotoState.setOutputFile(null);
        // The static download state is reset, so each test starts with no package downloading.
        PhotoState.setDownloadingPhotoId(0);
        DownloadService.Companion.setDownloading(false);
    }

    @Test
    public void downloadShowsPackageAsDownloadedAndUninstallRemovesIt() {
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The click only asks for the service; startService then runs it as Android would.
        page.findViewById(ViewIds.downloadLayout).performClick();
        startService();
        // The page shows the downloaded state through work posted to the main looper, so the wait
        // drains the looper between polls.
        waitFor(() -> page.findViewById(ViewIds.after_download_ly).getVisibility() == View.VISIBLE, true);

        assertEquals(View.GONE, page.findViewById(ViewIds.before_download_ly).getVisibility());
        // One package marked downloaded and counted once, with three Horizontal and three Vertical
        // image rows from the zip.
        assertEquals(1, db.hasDownload(7));
        assertEquals(1, db.getDownloadCount());
        assertEquals(3, db.getDownloadsByOrientation(7, "Horizontal").size());
        assertEquals(3, db.getDownloadsByOrientation(7, "Vertical").size());

        // Uninstall asks for confirmation first; the dialog's btn_save confirms, which removes the
        // rows and restores the download button.
        page.findViewById(ViewIds.btn_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_save).performClick();
        assertEquals(0, db.hasDownload(7));
        assertEquals(0, db.getDownloadCount());
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.before_download_ly).getVisibility());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNothing() throws Exception {
        // The real zip is fetched once through the same API, so the local server can send it in
        // two halves. complete is how many entries the first half holds whole.
        byte[] zip = RetrofitProvider.getClient().create(ApiService.class).fetchZip("leaves").execute().body().bytes();
        int firstPart = zip.length / 2, complete = completeEntries(zip, firstPart);
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request gets the full length in its headers, so the client expects more after the
        // first half. The handler flushes that half, then blocks on the latch until the cancel.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip, 0, firstPart);
            exchange.getResponseBody().flush();
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseBody().write(zip, firstPart, zip.length - firstPart);
            exchange.close();
        });
        server.start();
        // The client is pointed at the local server; port 0 in the bind gave a free port, which is
        // read back here.
        pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            page.findViewById(ViewIds.downloadLayout).performClick();
            startService();
            // the first part's whole entries are stored, and the unzip reads the cut one, past its cancel check
            waitFor(() -> storedRows() == complete && unzipStack().contains("java.util.zip.ZipInputStream.read"), true);

            // Closing cancels: the downloading flag drops at once. Releasing the latch then lets
            // the blocked read finish, so the unzip thread can end and the check can confirm
            // nothing was kept.
            page.findViewById(ViewIds.btn_close).performClick();
            assertFalse(DownloadService.Companion.isDownloading());
            cancelled.countDown();
            waitFor(() -> unzipStack().isEmpty(), true);
            assertEquals(0, db.hasDownload(7));
            assertEquals(0, db.getDownloadCount());
            assertEquals(View.VISIBLE, page.findViewById(ViewIds.downloadLayout).getVisibility());
            assertEquals(View.GONE, page.findViewById(ViewIds.btn_close).getVisibility());
            assertEquals(View.GONE, page.findViewById(ViewIds.after_download_ly).getVisibility());
        } finally {
            // The latch is released again in finally, so the server thread is never left blocked
            // when an assertion fails; counting down an open latch has no effect. pointAtStandIn
            // also runs there, even when the test fails.
            cancelled.countDown();
            server.stop(0);
            pointAtStandIn();
        }
    }

    /** How many entries the first length bytes of zip hold whole. */
    private static int completeEntries(byte[] zip, int length) {
        // Each entry is read whole before count increases. An entry cut off by the end of the
        // bytes throws IOException, which ends the loop without counting it. For example, two
        // whole entries plus part of a third give 2.
        int count = 0;
        try (ZipInputStream part = new ZipInputStream(new ByteArrayInputStream(zip, 0, length))) {
            for (; part.getNextEntry() != null; count++) part.readAllBytes();
        } catch (IOException cut) {
        }
        return count;
    }

    /** The package's images in photo_download. */
    private int storedRows() {
        // Sums both orientations, since the package stores images under both.
        return db.getDownloadsByOrientation(7, "Horizontal").size() + db.getDownloadsByOrientation(7, "Vertical").size();
    }

    /** The unzip thread's stack, or "" when no unzip runs. */
    private static String unzipStack() {
        // Finds the unzip thread by the text of its stack frames, across all live threads, and
        // returns the whole joined stack so callers can look for further frames in it.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            String frames = Arrays.toString(stack);
            if (frames.contains("DownloadService$UnzipTask.doInBackground")) return frames;
        }
        return "";
    }

    @Test
    public void pastTheFreeDownloadsAPackageWaitsForARewardedVideo() {
        // With the reward video count set to 0 no free download is left, so the page asks for a
        // rewarded video before downloading.
        db.updateSetting(16, "reward-video-count", "0", "", "", "");
        ((GlobalClass) RuntimeEnvironment.getApplication()).initAdMobIds("banner", "native", "interstitial", "rewarded");
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        page.findViewById(ViewIds.downloadLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step(true);

        // no ad can be had here, so the download never starts
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.downloadLayout).getVisibility());
        assertEquals(0, db.hasDownload(7));
    }

    @Test
    public void unlockWithoutARewardedAdLeavesThePackageLocked() {
        db.updateSetting(16, "reward-video-count", "0", "", "", "");
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        page.findViewById(ViewIds.downloadLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.downloadLayout).getVisibility());
    }

    @Test
    public void aFailedFetchEndsTheDownload() throws Exception {
        // Opening and closing a socket on port 0 leaves a port with nothing listening, so the
        // fetch fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(ViewIds.downloadLayout).performClick();
            startService();
            // Up to 100 steps of about 20 ms give the failure time to end the download; afterwards
            // no notification may have been posted.
            for (int i = 0; i < 100; i++) step(true); // the fetch fails
            assertFalse(DownloadService.Companion.isDownloading());
            NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
        } finally {
            pointAtStandIn();
        }
    }

    @Test
    public void aNotificationForAPackageNoLongerListedOpensNothing() {
        // A BUTTON_CLICK broadcast whose data names a package that is not listed must start no
        // activity.
        new DownloadBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("BUTTON_CLICK").putExtra("data", 99));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void closedScreensLeaveNoProgressReceiver() throws Exception {
        // Each screen must add exactly one progress receiver while resumed and remove it on
        // destroy. The extra pause and resume in the loop checks that resuming again does not
        // register a second one.
        int before = progressReceivers();
        for (Class<? extends Activity> screen : List.of(DownloadActivity.class, MoreActivity.class, MorePresetsActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup().pause().resume();
            assertEquals(screen.getSimpleName(), before + 1, progressReceivers());
            controller.pause().stop().destroy();
            assertEquals(screen.getSimpleName(), before, progressReceivers());
        }
    }

    @Test
    public void aPageClosedMidDownloadStillCountsThePackage() {
        ActivityController<DownloadActivity> page = Robolectric.buildActivity(DownloadActivity.class).setup();
        page.get().findViewById(ViewIds.downloadLayout).performClick();
        startService();
        // Waits without draining the main looper until the download is running, so the page's
        // posted UI work has not run before the page is destroyed.
        waitFor(DownloadService.Companion::isDownloading, false);
        page.pause().stop().destroy();
        waitFor(() -> !DownloadService.Companion.isDownloading(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // The download still finishes after the page is gone and counts toward the free downloads.
        assertEquals(1, db.getDownloadCount()); // the free-download count
    }

    @Test
    public void presetDialogDownloadsItsPackage() {
        Activity presets = Robolectric.buildActivity(MorePresetsActivity.class).setup().get();
        RecyclerView list = presets.findViewById(ViewIds.rv_photo_frame);
        // The first preset row opens a dialog and stores its package in PhotoState, so the package
        // id is read from there afterwards.
        list.getChildAt(0).findViewById(ViewIds.photoFrameItemLayout).performClick();
        int id = PhotoState.getPhotoType().getPhotoTypeId();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.btn_download).performClick();
        startService();
        waitFor(() -> dialog.findViewById(ViewIds.ly_gallery).getVisibility() == View.VISIBLE, true);

        assertEquals(1, db.hasDownload(id));
        assertEquals(1, db.getDownloadCount());
    }

    @Test
    public void managePackageRemovesADownloadedPackage() {
        // A single image row, with the package marked downloaded, is enough for Manage Package to
        // list package 7.
        db.insertDownload(7, new byte[]{1}, "e1", "Horizontal");
        db.updateDownloaded(7, 1);
        ManagePackageActivity manage = Robolectric.buildActivity(ManagePackageActivity.class).setup().get();
        RecyclerView list = manage.findViewById(ViewIds.rv_package);
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(ViewIds.btn_remove).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, db.hasDownload(7));
        assertEquals(0, db.getDownloadCount());
    }

    /** How many receivers listen for the download service's progress. */
    static int progressReceivers() throws ReflectiveOperationException {
        // Reads LocalBroadcastManager's private mActions map by reflection; it maps an action to
        // its list of receiver records. A missing entry means no receiver is registered for
        // message_progress, which gives 0.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> receivers = (List<?>) ((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get("message_progress");
        return receivers == null ? 0 : receivers.size();
    }

    /** Runs the service the page started, as Android would. */
    private void startService() {
        // The started intent must name DownloadService. buildService followed by startCommand(0,
        // 1) runs onCreate and then onStartCommand with flags 0 and start id 1 on the test thread.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private static void waitFor(BooleanSupplier done, boolean runMainLooper) {
        // Polls for up to 20 seconds and fails with "timed out" once the deadline passes while the
        // condition is still false.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step(runMainLooper);
        }
    }

    private static void step(boolean runMainLooper) {
        // Draining the looper runs posted UI work, and the 20 ms sleep gives the service's
        // background threads time to advance.
        if (runMainLooper) shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
