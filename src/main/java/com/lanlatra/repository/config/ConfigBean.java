/*
 * Read-only remote switches. getInstance looks the config up in GlobalStore on every call, so each
 * call reflects whatever GlobalStore holds at that moment.
 */
package com.lanlatra.repository.config;

import com.lanlatra.basic.global.GlobalStore;

/**
 * The app's remote switches, held in GlobalStore (and kept across restarts). Everything is off
 * until a config says otherwise.
 */
public class ConfigBean {

    private boolean adEnabled;
    private boolean activityEnabled;
    private boolean interstitialEnabled;
    private String adConfig;
    private boolean newSetting;
    private boolean settingCenterMode;

    /** The config most recently put into GlobalStore, or the all-off default. */
    public static ConfigBean getInstance() {
        ConfigBean config = GlobalStore.getInstance().get(ConfigBean.class);
        // The fallback is a fresh object and is not stored, so while no config is stored every
        // call gives a new instance with every switch false and adConfig null.
        return config != null ? config : new ConfigBean();
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public boolean isActivityEnabled() {
        return activityEnabled;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public String getAdConfig() {
        return adConfig;
    }

    public boolean useNewSetting() {
        return newSetting;
    }

    public boolean isSettingCenterMode() {
        return settingCenterMode;
    }
}
