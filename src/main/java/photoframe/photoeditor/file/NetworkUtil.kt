/*
 * Tells whether ConnectivityManager's active network is connected; the other two entry points only
 * delegate to isOnline.
 */
package photoframe.photoeditor.file

import android.content.Context
import android.net.ConnectivityManager

/** Tells whether a network is connected (Splash, MainFragment, the download screens ask it). */
object NetworkUtil {
    fun isOnline(context: Context): Boolean {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // No active network gives false, as does one that is present but not connected.
        return info != null && info.isConnected
    }

    fun isConnected(context: Context): Boolean = isOnline(context)

    object ConnectivityChecker {
        fun isNetworkAvailable(context: Context): Boolean = isOnline(context)
    }
}
