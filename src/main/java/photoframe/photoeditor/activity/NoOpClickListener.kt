/*
 * A click listener that does nothing, so a Snackbar action gets a label and nothing else.
 */
package photoframe.photoeditor.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }

}
