/*
 * Dismisses the AlertDialog it holds on any click; the back confirm dialog uses it for btn_close.
 */
package photoframe.photoeditor.photoframe

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
