/*
 * A single shared listener that dismisses whichever dialog reports a button click.
 */
package photoframe.photoeditor.activity

import android.content.DialogInterface

internal object DismissDialogInterfaceListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
