/*
 * Holds the AlertDialog to dismiss. The clicked view is ignored, so any button can be given this
 * listener.
 */
package photoframe.photoeditor.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Closes the gallery permission dialog.
 */
internal class GalleryPermissionDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
