/*
 * One Robolectric test writes a three-byte file and opens PreviewActivity on it through the "file"
 * extra. It then checks that deleting waits for the confirm dialog's positive button and ends with
 * the success toast.
 */
package photoframe.photoeditor.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import photoframe.photoeditor.ViewIds;
import photoframe.photoeditor.activity.PreviewActivity;

/** PreviewActivity deletes the saved image it shows once the user confirms. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Test
    public void deleteRemovesTheFileAfterTheConfirm() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.jpg");
        // Only the file's existence and the toast are checked, never its content.
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("file", saved.getPath());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        preview.findViewById(ViewIds.deleteClick).performClick();
        // The delete click alone only shows the dialog, so the file must still exist here.
        assertTrue(saved.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drained so any work the button posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertEquals("Image deleted successfully.", ShadowToast.getTextOfLatestToast());
    }
}
