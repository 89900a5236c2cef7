/*
 * Closes the AlertDialog it holds when clicked; the storage denial dialog uses it for its OK
 * button.
 */
package photoframe.photoeditor.photoframe

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class PermissionDismissListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
