/*
 * Keeps the API base URLs in mutable static fields, which the static initializer fills from a
 * system property before first use.
 */
package com.lanlatra.basic.config;

/**
 * The API base URLs, built at run time from one setting: the system property "app.api.base"
 * (default http://127.0.0.1:18080/). Tests point them elsewhere with setBaseUrl.
 */
public final class URLConfig {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080/";

    public static String URL_API;
    public static String URL_API_V2;
    public static String URL_UPDATE;

    static {
        setBaseUrl(System.getProperty("app.api.base", DEFAULT_BASE_URL));
    }

    private URLConfig() {
    }

    public static void setBaseUrl(String base) {
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        URL_API = base;
        URL_API_V2 = base;
        URL_UPDATE = base;
    }
}
