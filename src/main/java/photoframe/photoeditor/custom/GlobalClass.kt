/*
 * Manages ad configuration and ad loading for two ad networks, AdMob (Google Mobile Ads) and
 * Facebook Audience Network, and records each ad callback as a Firebase Analytics event. onCreate
 * starts both SDKs, reads default unit IDs from string resources and opens the shared preferences.
 * initAdMobIds and initFbIds can then replace those IDs and start loading the interstitial for the
 * network that adProvider selects (1 or 2). The banner and native helpers each build an ad view,
 * put it into the caller's ViewGroup and report every listener callback through logFirebaseEvent,
 * while shouldShowInterstitial keeps a stored counter that callers use to space out interstitials.
 */
package photoframe.photoeditor.custom

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

import photoframe.photoeditor.R

/**
 * As the Application there is one instance per process. firebaseAnalytics and preferences stay
 * null until onCreate has run, and the methods that use them dereference them with !!, so those
 * methods only work after onCreate.
 */
class GlobalClass : Application() {

    /**
     * This is the count that shouldShowInterstitial compares against, and setAdConfig replaces it.
     */
    private var interstitialFrequency = 2

    /*
        Ad Provider
        1 - AdMob
        2 - Facebook
        default = 1
     */
    var adProvider = 1
        private set
    /**
     * Banners default to provider 1 and native ads to provider 2; in this class only setAdConfig
     * writes either value.
     */
    var bannerAdProvider = 1
        private set
    var nativeAdProvider = 2
        private set


    /**
     * This is null until initAdMobIds creates it, and loadAdMobInterstitial uses it with !!, so
     * initAdMobIds has to run before any interstitial load.
     */
    var admobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
        private set
    /**
     * Each unit ID starts empty, is filled from string resources in onCreate and can be
     * overwritten later by initAdMobIds or initFbIds.
     */
    private var admobBannerId: String = ""
    var admobNativeId: String = ""
        private set
    private var admobInterstitialId: String = ""
    private var admobRewardedVideoId: String = ""
    /**
     * initAdMobIds assigns this, and loadRewardedVideoAd dereferences it with !!.
     */
    var rewardedVideoAd: RewardedVideoAd? = null
        private set

    private var fbBannerId: String = ""
    var fbNativeId: String = ""
        private set
    private var fbInterstitialId: String = ""
    /**
     * reloadFbInterstitial builds this, and loadFbInterstitial uses it with !!, so a reload has to
     * come before any direct load call.
     */
    var fbInterstitial: InterstitialAd? = null
        private set
    /**
     * This flag throttles loadFbInterstitial. It turns false on each request and a delayed task
     * sets it back to true; the setter is public, so callers can also reset it.
     */
    var fbInterstitialReady: Boolean = true

    /**
     * The request counters only ever go up and are used in the log messages.
     */
    var admobInterstitialRequests = 0
        private set
    private var fbInterstitialRequests = 0

    var admobNativeRequests = 0
    var fbNativeRequests = 0
        private set

    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var preferences: SharedPreferences? = null


    /**
     * The previous interstitial is destroyed before it is replaced, so only one instance is held
     * at a time. The new one uses the current fbInterstitialId and is requested at once.
     */
    private fun reloadFbInterstitial() {
        if (fbInterstitial != null) {
            fbInterstitial!!.destroy()
        }
        fbInterstitial = InterstitialAd(this.applicationContext, fbInterstitialId)
        loadFbInterstitial()
    }


    /*
        Counts calls in the preferences; returns true and resets the count
        once it reaches the interstitial frequency.
     */
    fun shouldShowInterstitial(): Boolean {
        Log.e("Count", preferences!!.getInt("count", 0).toString())
        // An absent key reads as 0 in both places, so the first cycle matches the later ones: with
        // frequency 2 the count runs 0, 1, 2, so every third call returns true. A frequency of
        // zero or less makes every call return true.
        return if (preferences!!.getInt("count", 0) >= interstitialFrequency) {
            // apply updates the in-memory preferences right away and writes to disk in the
            // background, so the next call already sees the reset count.
            preferences!!.edit().putInt("count", 0).apply()
            true
        } else {
            preferences!!.edit().putInt("count", preferences!!.getInt("count", 0) + 1).apply()
            false
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Both ad SDKs are initialized before anything else in onCreate, so the helpers below can
        // create ad objects.
        AudienceNetworkAds.initialize(this)
        AudienceNetworkAds.isInAdsProcess(this)
        MobileAds.initialize(this)

        // These resource IDs act as defaults until initAdMobIds or initFbIds replaces them.
        admobBannerId = applicationContext.getString(R.string.admob_banner_id)
        admobNativeId = applicationContext.getString(R.string.admob_native_advc_id)
        admobInterstitialId = applicationContext.getString(R.string.admob_interstitial_id)
        admobRewardedVideoId = applicationContext.getString(R.string.admob_rewarded_video_id)


        fbBannerId = applicationContext.getString(R.string.fb_banner_id)
        fbNativeId = applicationContext.getString(R.string.fb_native_id)
        fbInterstitialId = applicationContext.getString(R.string.fb_interstitial_id)


        // Both of these must be set before logFirebaseEvent or shouldShowInterstitial is called.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        preferences = getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE)

    }

    fun loadFbInterstitial() {
        // Example: a request at t=0 sets the flag to false, so a call at t=20s only logs. The
        // posted task fires after 31,000 ms and sets the flag to true, so a call at t=35s requests
        // again. Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        if (fbInterstitialReady) {
            // The counter and the Firebase event record only requests that are actually sent.
            fbInterstitialRequests++
            Log.e("FbInterstitial", "Requested Count $fbInterstitialRequests")
            logFirebaseEvent("pf_FbInterstitial_Requested")
            fbInterstitial!!.loadAd()
            fbInterstitialReady = false
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    Log.e("FbInterstitial", "$fbInterstitialReady")
                    fbInterstitialReady = true
                }
            }, (30 * 1000 + 1000).toLong())
        } else {
            Log.e("FbInterstitial", "less then 30 second")
        }
    }


    // Fb Ads
    fun showFbBanner(view: ViewGroup) {
        // Each call creates a new banner and adds it to the container, so repeated calls add one
        // more child each time.
        val adView = AdView(this.applicationContext, fbBannerId, AdSize.BANNER_HEIGHT_50)
        view.addView(adView)
        adView.setAdListener(object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                Log.e("Fb_Banner Error ", adError.errorMessage)
                logFirebaseEvent("pf_FbBanner_Error")
            }

            override fun onAdLoaded(ad: Ad) {
                Log.e("Fb_Banner AdLoaded ", "OK")
                logFirebaseEvent("pf_FbBanner_AdLoaded")
            }

            override fun onAdClicked(ad: Ad) {
                Log.e("Fb_Banner AdClick ", "OK")
                logFirebaseEvent("pf_FbBanner_AdClick")
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.e("Fb_Banner Impression", "OK")
                logFirebaseEvent("pf_FbBanner_onLoggingImpression")
            }
        })
        adView.loadAd()
    }

    /**
     * The counter goes up as soon as the method is called. The layout is inflated and added only
     * when the load succeeds, so nothing is added on error.
     */
    fun loadFbNativeAd(viewGroup: ViewGroup) {
        fbNativeRequests++
        val nativeAd = NativeAd(this.applicationContext, fbNativeId)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad, error: AdError) {
                Log.e("FbNative Error ", error.errorMessage)
                logFirebaseEvent("pf_FbNative_Error")
            }

            override fun onAdLoaded(ad: Ad) {
                // Callbacks for any other ad object are ignored, so only this request fills the
                // layout.
                if (nativeAd !== ad) {
                    return
                }
                Log.e("FbNative ", "Loaded $fbNativeRequests")
                logFirebaseEvent("pf_FbNative_Loaded")
                // Create native UI using the ad metadata.

                val inflater = LayoutInflater.from(applicationContext)
                // The view is inflated without attaching, so it takes the container's layout
                // params, and it is then added explicitly.
                val adView = inflater.inflate(R.layout.ad_fb_native, viewGroup, false)
                viewGroup.addView(adView)

                val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
                // The cast requires the root of ad_fb_native to be a NativeAdLayout; if it is not,
                // a ClassCastException is thrown.
                val adOptionsView = AdOptionsView(applicationContext, nativeAd, adView as NativeAdLayout)
                // The container is cleared first so it holds exactly one options view.
                adChoicesContainer.removeAllViews()
                adChoicesContainer.addView(adOptionsView, 0)

                val nativeAdIcon = adView.findViewById<MediaView>(R.id.native_ad_icon)
                val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
                val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
                val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction = adView.findViewById<TextView>(R.id.native_ad_call_to_action)

                // Set the Text.
                nativeAdCallToAction.text = nativeAd.adCallToAction
                // INVISIBLE hides the button but keeps its space in the layout.
                nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                nativeAdTitle.text = nativeAd.advertiserName
                sponsoredLabel.text = nativeAd.sponsoredTranslation

                // Register the icon, media and CTA views to listen for clicks.
                val clickableViews = ArrayList<View>()
                clickableViews.add(nativeAdIcon)
                clickableViews.add(nativeAdMedia)
                clickableViews.add(nativeAdCallToAction)

                // Only the three views in the list respond to clicks, while the whole adView is
                // registered for the impression.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)
            }

            override fun onAdClicked(ad: Ad) {
                Log.e("FbNative ", "AdClicked $fbNativeRequests")
                logFirebaseEvent("pf_FbNative_AdClicked")
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.e("FbNative ", "Impression $fbNativeRequests")
                logFirebaseEvent("pf_FbNative_onLoggingImpression")
            }

            override fun onMediaDownloaded(ad: Ad) {}
        })
        nativeAd.loadAd()
        // This event is logged right after loadAd returns, so it can arrive after a load-result
        // event.
        logFirebaseEvent("pf_FbNative_Request")
    }


    /**
     * Only the stored values change and no ad is reloaded. initAdMobIds and initFbIds read
     * adProvider, so this should be called before them for the new provider to take effect.
     */
    fun setAdConfig(interstitialFreq: Int, adProv: Int, bannerAdProvider: Int, nativeAdProvider: Int) {
        this.interstitialFrequency = interstitialFreq
        this.adProvider = adProv
        this.bannerAdProvider = bannerAdProvider
        this.nativeAdProvider = nativeAdProvider
    }


    /**
     * The order is: get the rewarded instance, store the IDs, and build the interstitial with the
     * new interstitial ID. The interstitial is loaded only when adProvider is 1, and the rewarded
     * video is always loaded.
     */
    fun initAdMobIds(admob_banner_id: String, admob_native_advc_id: String, admob_interstitial_id: String, admob_rewarded_video_id: String) {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.applicationContext)

        this.admobBannerId = admob_banner_id
        this.admobNativeId = admob_native_advc_id
        this.admobInterstitialId = admob_interstitial_id
        this.admobRewardedVideoId = admob_rewarded_video_id
        admobInterstitial = com.google.android.gms.ads.InterstitialAd(applicationContext).also { it.adUnitId = admobInterstitialId }
        if (this.adProvider == 1)
            loadAdMobInterstitial()
        loadRewardedVideoAd()
    }


    /**
     * Every event is sent with an empty parameter Bundle.
     */
    fun logFirebaseEvent(event_name: String) {
        val params = Bundle()
        Log.e("Firebase_Event", event_name)
        firebaseAnalytics!!.logEvent(event_name, params)
    }


    /**
     * Each call creates a new banner and appends it to viewGroup, so repeated calls stack banners.
     */
    fun showAdMobBanner(adSize: com.google.android.gms.ads.AdSize, viewGroup: ViewGroup) {

        val adView = com.google.android.gms.ads.AdView(this.applicationContext)
        adView.setAdSize(adSize)
        adView.setAdUnitId(admobBannerId)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.setAdListener(object : com.google.android.gms.ads.AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) { /* Code to be executed when an ad request fails.*/
                Log.e("AdMobBanner", "onAdFailedToLoad")
                logFirebaseEvent("pf_AdMobBanner_onAdFailedToLoad")
            }

            override fun onAdImpression() {
                super.onAdImpression()
                logFirebaseEvent("pf_AdMobBanner_onAdImpression")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                logFirebaseEvent("pf_AdMobBanner_onAdClicked")
            }

            override fun onAdClosed() {
                Log.e("AdMobBanner", "onAdClosed")
                logFirebaseEvent("pf_AdMobBanner_onAdClosed")
            }

            override fun onAdLeftApplication() {
                Log.e("AdMobBanner", "onAdLeftApplication")
                logFirebaseEvent("pf_AdMobBanner_onAdLeftApplication")
            }

            override fun onAdLoaded() {
                Log.e("AdMobBanner", "onAdLoaded")
                logFirebaseEvent("pf_AdMobBanner_onAdLoaded")
            }

            override fun onAdOpened() {
                Log.e("AdMobBanner", "Opened")
                logFirebaseEvent("pf_AdMobBanner_onAdOpened")
            }

        })

        viewGroup.addView(adView)
    }

    /**
     * Unlike loadFbNativeAd, a successful load clears the container first, so it holds a single
     * native ad at a time.
     */
    fun showAdMobNative(viewGroup: ViewGroup) {
        admobNativeRequests++
        val builder = AdLoader.Builder(applicationContext, admobNativeId)

        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                val inflater = LayoutInflater.from(applicationContext)
                // The view is inflated with no parent, and the cast requires the layout root to be
                // a UnifiedNativeAdView.
                val adView = inflater.inflate(R.layout.ad_admob_native, null) as UnifiedNativeAdView
                populateAdMobNativeView(unifiedNativeAd, adView)
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
            }
        })


        // Video assets in native ads start muted.
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()

        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

        builder.withNativeAdOptions(adOptions)
        builder.withAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) { /* Code to be executed when an ad request fails.*/
                Log.e("Main", "Admob Failed to load native ad $errorCode")
                Log.e("AdMobNative", "onAdFailedToLoad $admobNativeRequests")
                logFirebaseEvent("pf_AdmobNative_Failed")
            }

            override fun onAdImpression() {
                super.onAdImpression() /* Code to be executed when an impression is recorded for an ad.*/

                Log.e("AdMobNative", "onAdImpression $admobNativeRequests")
                logFirebaseEvent("pf_AdmobNative_onAdImpression")
            }

            override fun onAdLoaded() {
                super.onAdLoaded() /*Code to be executed when an ad finishes loading.*/

                Log.e("AdMobNative", "onAdLoaded $admobNativeRequests")
                logFirebaseEvent("pf_AdmobNative_onAdLoaded")
            }

            override fun onAdOpened() {
                super.onAdOpened() /* Code to be executed when an ad opens an overlay that
         covers the screen.*/
                Log.e("AdMobNative", "onAdOpened $admobNativeRequests")
                logFirebaseEvent("pf_AdmobNative_onAdOpened")
            }

        })

        val adRequest = AdRequest.Builder().build()

        builder.build().loadAd(adRequest)

        // The request event is logged after loadAd is called, not when the ad loads.
        logFirebaseEvent("pf_AdmobNative_AdRequest")
    }


    /**
     * The asset views are bound before their contents are set, and setNativeAd comes last. A
     * missing body, call to action or price is made INVISIBLE and keeps its space, while a missing
     * icon is made GONE and gives up its space.
     */
    private fun populateAdMobNativeView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {

        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        adView.iconView = adView.findViewById(R.id.ad_app_icon)

        adView.priceView = adView.findViewById(R.id.ad_price)

        (adView.headlineView as TextView).text = nativeAd.headline
        // The annotation silences the warning that this null test looks impossible, because
        // optional assets such as the body can still come back null from the SDK.
        @Suppress("SENSELESS_COMPARISON")
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        @Suppress("SENSELESS_COMPARISON")
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        @Suppress("SENSELESS_COMPARISON")
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        @Suppress("SENSELESS_COMPARISON")
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with the native ad assets.
        adView.setNativeAd(nativeAd)
    }


    /**
     * The interstitial is rebuilt only when adProvider is 2; the banner and native IDs are only
     * stored and are used on the next call that shows them.
     */
    fun initFbIds(fb_banner_id: String, fb_native_id: String, fb_interstitial_id: String) {

        this.fbBannerId = fb_banner_id
        this.fbNativeId = fb_native_id
        this.fbInterstitialId = fb_interstitial_id
        if (this.adProvider == 2)
            reloadFbInterstitial()

    }

    /**
     * The counter goes up on every call, even when no request is sent. A request is made only when
     * the interstitial is neither loading nor already loaded, which avoids duplicate loads.
     */
    fun loadAdMobInterstitial() {
        admobInterstitialRequests++
        if (!admobInterstitial!!.isLoading && !admobInterstitial!!.isLoaded) {

            admobInterstitial!!.loadAd(AdRequest.Builder().build())
            logFirebaseEvent("pf_gc_AdmobInterstitialAd_Requested")
            Log.e("AdMobInterstitial", "Requested Count $admobInterstitialRequests")

        }
    }

    /**
     * This needs rewardedVideoAd, so initAdMobIds must have run first. It uses the rewarded unit
     * ID stored most recently.
     */
    fun loadRewardedVideoAd() {
        rewardedVideoAd!!.loadAd(admobRewardedVideoId, AdRequest.Builder().build())
    }


}
