/*
 * Click listener that closes the dialog it was given; one instance can serve any number of views.
 */
package photoframe.photoeditor.photocollege

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Dismisses the given dialog on any click; the clicked view is ignored.
 */
class DismissDialogListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
