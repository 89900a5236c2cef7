/*
 * Logs the error code of any AdMob native ad that fails to load; no other ad event is handled.
 */
package photoframe.photoeditor.activity

import android.util.Log

import com.google.android.gms.ads.AdListener

class AdmobNativeAdListener : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
        Log.e("MorePresetsActivity", "Admob Failed to load native ad $errorCode")
    }
}
