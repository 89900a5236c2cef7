/*
 * Builds test data for the collage screens: solid-colour JPEG files with chosen timestamps, and a
 * content provider under the "media" authority that returns those files as rows. Two further
 * helpers read the centre pixel of a drawn view and fetch a RecyclerView row once it has been laid
 * out. mediaStore must run before a gallery activity is built, because the provider reads the
 * static FILES list on every query. Tests share that list, so each call replaces its contents.
 */
package photoframe.photoeditor.collage;

import static photoframe.photoeditor.editors.EditorFixture.await;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test data for the collage screens: photo files and a MediaStore that lists them. */
final class CollageFixture {

    private CollageFixture() {
    }

    /** The device's image store as the gallery queries it: one DATA row per registered file. */
    public static final class Media extends ContentProvider {
        /**
         * Static, so the provider sees it whatever instance answers the query; mediaStore clears
         * it first so files from an earlier test never appear.
         */
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored: every query returns both columns
            // in registration order, so any ordering the gallery shows comes from the app itself.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (File f : FILES) {
                // The bucket is the parent folder's name, e.g. cache/Zoo/b.jpg is listed under the
                // album "Zoo".
                cursor.addRow(new Object[]{f.getAbsolutePath(), f.getParentFile().getName()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts the files into the MediaStore the app queries. */
    static void mediaStore(File... files) {
        Media.FILES.clear();
        java.util.Collections.addAll(Media.FILES, files);
        // Registering after FILES is filled means the very first query already sees the files.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** A w x h JPEG of one colour, with the given modification time. */
    static File jpeg(File f, int w, int h, int color, long modified) throws IOException {
        // mkdirs lets callers name album folders that don't exist yet.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The quality is fixed, so for one solid colour the file size follows the pixel count,
            // which the size-sort checks depend on: 400x400 is larger than 100x100, which is
            // larger than 20x20.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Set after the stream is closed, because writing the file would otherwise leave the time
        // of the write.
        f.setLastModified(modified);
        return f;
    }

    /** The colour at the centre of a view as it draws itself. */
    static int centre(View v) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** The row view at a list position, once the list has laid it out. */
    static View item(RecyclerView list, int position) {
        // scrollToPosition only requests a layout, so the holder may not exist yet; await polls
        // until a layout pass has bound it.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
