/*
 * Dismisses the held AlertDialog whenever the attached view is clicked, whichever view that is.
 */
package photoframe.photoeditor.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DialogDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
