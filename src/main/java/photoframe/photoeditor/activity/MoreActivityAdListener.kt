package photoframe.photoeditor.activity

import android.util.Log
import com.google.android.gms.ads.AdListener
import photoframe.photoeditor.custom.GlobalClass

/**
 * Logs AdMob native ad events: failure with its error code, impression, load and open. Each log
 * line includes gc.admobNativeRequests, the counter that MoreActivity.loadAdMobAd increments
 * before every request, so the entries can be matched against the number of requests sent.
 */
class MoreActivityAdListener(private val gc: GlobalClass) : AdListener() {

    override fun onAdFailedToLoad(errorCode: Int) {
        Log.e("MoreActivity", "Admob Failed to load native ad $errorCode")

        Log.e("AdMobNative", "Failed Count" + gc.admobNativeRequests)
    }

    override fun onAdImpression() {
        super.onAdImpression()
        Log.e("AdMobNative", "Impression Count" + gc.admobNativeRequests)
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        Log.e("AdMobNative", "Load Count" + gc.admobNativeRequests)
    }

    override fun onAdOpened() {
        super.onAdOpened()
        Log.e("AdMobNative", "open Count" + gc.admobNativeRequests)
    }

}
