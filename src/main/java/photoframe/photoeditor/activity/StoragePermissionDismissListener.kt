/*
 * Click listener that only dismisses the AlertDialog it holds; the storage permission dialog's
 * not-now button uses it.
 */
package photoframe.photoeditor.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class StoragePermissionDismissListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {

        dialog.dismiss()


    }
}
