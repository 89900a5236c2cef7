/*
 * Launches the app the way the launcher would and saves a picture of every screen it passes
 * through. It resolves the package's launch intent, builds that activity, idles the main looper,
 * draws the window's decor view into a bitmap and writes it as a PNG named by the activity's
 * simple class name. Then it waits for the activity to start another and repeats with that intent,
 * stopping once a MainActivity has been saved. Native graphics mode makes the drawing produce real
 * pixels.
 */
package photoframe.photoeditor.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import photoframe.photoeditor.activity.MainActivity;
import standin.ServerStandIn;

/**
 * The start (not a test; run it with `mvn test -Dtest=StartApp`): the host's part of starting the
 * app. It starts the server stand-in, launches the app's launcher activity as Android would, follows
 * each activity the app starts until MainActivity shows, and writes target/screens/NAME.png of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ServerStandIn.start();
        // Done before the first activity is built so any image loading in the launched screens
        // finds it.
        Robolectric.setupContentProvider(PicassoProvider.class); // Android installs the library's provider
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Resolved from the manifest's launcher activity; a null here would fail at the first
        // build below.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // mkdirs returns false when the folder already exists; the result is not needed.
        new File("target/screens").mkdirs();
        while (true) {
            // The activity is built with the intent itself, so any extras set by the previous
            // screen reach it.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String name = activity.getClass().getSimpleName();
            View screen = activity.getWindow().getDecorView();
            // The decor view has been laid out by setup(); a zero width or height would make
            // createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
                // PNG is lossless, so the quality argument has no effect on the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + name + " (target/screens/" + name + ".png)");
            // MainActivity ends the walk only after its own screen has been written.
            if (activity instanceof MainActivity) return;
            // Each screen gets 30 seconds of wall-clock time to start the next one.
            long end = System.currentTimeMillis() + 30000;
            // getNextStartedActivity consumes the intent, and the assignment hands it to the next
            // round of the outer loop.
            while ((intent = shadowOf(activity).getNextStartedActivity()) == null) {
                assertTrue(name + " started no activity", System.currentTimeMillis() < end);
                // Looper time advances 100 ms per round and the short real sleep lets background
                // threads progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        }
    }
}
