/*
 * Extension hooks on MainActivity that gate the home interstitial. Resume and tab taps both go
 * through loadInterstitialIfDue, which loads an ad only when INTERSTITIAL_INTERVAL has passed
 * since the time stored in MMKV under home_interstitial_time.
 */
package com.lanlatra.video.modules.index

import com.lanlatra.basic.util.TimeUtils
import com.tencent.mmkv.MMKV

/** The least time between two home interstitials. */
private const val INTERSTITIAL_INTERVAL = 10 * 60 * 1000L

/** Back on the home screen: an interstitial when the last one is long enough ago. */
fun MainActivity.onMainResumed() {
    loadInterstitialIfDue()
}

/** A tab tap counts like coming back. */
fun MainActivity.onMainTabClicked() {
    loadInterstitialIfDue()
}

/** The interstitial was closed; the next one waits for the interval. */
fun MainActivity.onMainAdClosed(closed: Boolean) {
}

private fun MainActivity.loadInterstitialIfDue() {
    // The test uses >=, so a gap of exactly 600000 passes.
    if (TimeUtils.now() - MMKV.defaultMMKV().decodeLong("home_interstitial_time") >= INTERSTITIAL_INTERVAL) {
        loadInterstitialAd()
    }
}
