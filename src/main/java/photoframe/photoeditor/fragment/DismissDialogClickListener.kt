/*
 * View click listener tied to one AlertDialog at construction; any click on the view dismisses
 * that dialog.
 */
package photoframe.photoeditor.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
