package photoframe.photoeditor.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import e.m.b.Intrinsics;

import java.util.ArrayList;

import photoframe.photoeditor.adapter.StickerAdapter2;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.model.ThumbnailData;

/**
 * The task keeps references to the database handler and the adapter until it finishes.
 */
@SuppressLint("StaticFieldLeak")
public final class LoadStickersTask extends AsyncTask<Integer, Void, ArrayList<ThumbnailData>> {
    private final PhotoDatabase dbHandler;
    private final StickerAdapter2 stickerAdapter;


    public LoadStickersTask(PhotoDatabase dbHandler, StickerAdapter2 stickerAdapter) {
        super();
        Intrinsics.b(dbHandler, "dbHandler");
        Intrinsics.b(stickerAdapter, "stickerAdapter");
        this.dbHandler = dbHandler;
        this.stickerAdapter = stickerAdapter;
    }

    @Override
    protected ArrayList<ThumbnailData> doInBackground(Integer... params) {
        Intrinsics.b(params, "params");
        // Only the first argument is read. Calling execute() with no arguments throws
        // ArrayIndexOutOfBoundsException, and a null first argument ends in the throw below.
        Integer integer = params[0];
        if (integer == null) {
            Intrinsics.a();
            throw null;
        }
        // The second argument is the four-letter string "null", not a null reference.
        return this.dbHandler.getDownloadsByOrientation(integer.intValue(), "null");
    }

    /**
     * AsyncTask runs this on the main thread, so the adapter is updated there rather than in
     * doInBackground.
     */
    @Override
    protected void onPostExecute(ArrayList<ThumbnailData> result) {
        Intrinsics.b(result, "result");
        this.stickerAdapter.setStickers(result);
    }
}
