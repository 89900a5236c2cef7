/*
 * Click listener that dismisses the given AlertDialog; FrameActivity attaches it to the camera
 * permission dialog's OK button.
 */
package photoframe.photoeditor.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissPermissionClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
