package photoframe.photoeditor.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Dismisses the given dialog when clicked.
 */
internal class NormalDismissClickListener2(private val dialog: AlertDialog) : View.OnClickListener {

    /**
     * Ignores the clicked view, so any view sharing this listener closes the same dialog.
     */
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
