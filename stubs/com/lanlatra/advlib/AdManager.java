// Stand-in for the maker's ad SDK (it can't be had here): ad placements built from a config.
package com.lanlatra.advlib;

public class AdManager {

    public static AdManager of(String config) {
        return new AdManager();
    }

    public InterstitialAd interstitial() {
        return new InterstitialAd();
    }
}
