/*
 * Click listener that dismisses its AlertDialog; FrameActivity attaches it to the storage
 * permission dialog's OK button.
 */
package photoframe.photoeditor.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissOkClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
