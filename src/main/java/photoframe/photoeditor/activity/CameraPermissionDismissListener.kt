/*
 * Dismisses the AlertDialog it holds on any click of the attached view.
 */
package photoframe.photoeditor.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class CameraPermissionDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
