/*
 * View click listener with an empty body, so a click on it has no effect of its own.
 */
package photoframe.photoeditor.fragment

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
