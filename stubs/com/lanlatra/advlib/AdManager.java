// Stand-in for the maker's ad SDK (it can't be had here): ad placements built from a config.
package com.lanlatra.advlib;

public class AdManager {

    private final String config;

    private AdManager(String config) {
        this.config = config;
    }

    public static AdManager of(String config) {
        return new AdManager(config);
    }

    public InterstitialAd interstitial() {
        return new InterstitialAd();
    }
}
