package photoframe.photoeditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import photoframe.photoeditor.activity.DownloadActivity;
import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.gallery.PhotoState;
import photoframe.photoeditor.model.PhotoType;

/**
 * Opens the download screen for the photo whose id arrives in the "data" extra.
 */
public final class DownloadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");

        // A missing "data" extra looks up id 0; only the first matching entry is used. With no
        // matching entry (the package is gone from the catalog) nothing opens.
        ArrayList<PhotoType> photos = new PhotoDatabase(context).getPhotoFilesById(intent.getIntExtra("data", 0));
        if (photos.isEmpty()) return;
        PhotoType photo = photos.get(0);
        // The photo is handed to the activity through shared state, not as an intent extra.
        PhotoState.Companion.setPhotoType(photo);
        Intent notificationIntent = new Intent(context.getApplicationContext(), DownloadActivity.class);
        // Starting an activity from a non-activity context requires a new task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(notificationIntent);

    }
}
