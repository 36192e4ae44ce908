/*
 * Static settings shared by the whole app; the private constructor keeps the class from being
 * instantiated.
 */
package com.lanlatra.basic.config;

/**
 * App-wide settings.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** The key under which network answers are cached, one for the whole app. */
    public static String getCacheKey() {
        return "app_http_cache";
    }
}
