/*
 * A dialog button listener whose click handler does nothing.
 */
package photoframe.photoeditor

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {}
}
