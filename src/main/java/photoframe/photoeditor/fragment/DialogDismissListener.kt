/*
 * Dialog button listener that closes whichever dialog was clicked, whatever button was pressed.
 */
package photoframe.photoeditor.fragment

import android.content.DialogInterface

internal object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
