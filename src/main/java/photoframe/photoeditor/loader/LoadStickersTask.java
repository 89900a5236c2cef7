/*
 * Loads thumbnail data off the main thread and hands the list to an adapter. The caller passes an
 * Integer id to execute. doInBackground queries the database for that id, and onPostExecute runs
 * on the main thread under AsyncTask and passes the resulting list to the adapter's setStickers.
 */
package photoframe.photoeditor.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import photoframe.photoeditor.adapter.StickerThumbAdapter;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.model.ThumbnailData;

@SuppressLint("StaticFieldLeak")
public final class LoadStickersTask extends AsyncTask<Integer, Void, ArrayList<ThumbnailData>> {
    private final PhotoDatabase dbHandler;
    private final StickerThumbAdapter stickerAdapter;


    public LoadStickersTask(PhotoDatabase dbHandler, StickerThumbAdapter stickerAdapter) {
        super();
        Intrinsics.checkParameterIsNotNull(dbHandler, "dbHandler");
        Intrinsics.checkParameterIsNotNull(stickerAdapter, "stickerAdapter");
        this.dbHandler = dbHandler;
        this.stickerAdapter = stickerAdapter;
    }

    @Override
    protected ArrayList<ThumbnailData> doInBackground(Integer... params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // Only the first argument is read. Calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException, and a null first argument throws before the database is
        // touched.
        Integer photoFileId = params[0];
        if (photoFileId == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The second argument is the four-character string "null", not a Java null reference.
        return this.dbHandler.getDownloadsByOrientation(photoFileId.intValue(), "null");
    }

    @Override
    protected void onPostExecute(ArrayList<ThumbnailData> result) {
        // The query result must be non-null, or this check throws on the main thread.
        Intrinsics.checkParameterIsNotNull(result, "result");
        this.stickerAdapter.setStickers(result);
    }
}
