/*
 * Click listener that closes the AlertDialog passed to its constructor, whichever view was
 * clicked.
 */
package photoframe.photoeditor.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CloseDialogListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
