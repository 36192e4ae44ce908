/*
 * Builds page URLs from URLConfig.URL_API at call time, so a later setBaseUrl changes them too.
 */
package com.lanlatra.basic.global;

import com.lanlatra.basic.config.URLConfig;

/**
 * Web pages the app links to, served beside the API.
 */
public final class GlobalConfig {

    private GlobalConfig() {
    }

    public static String getUserAgreementUrl() {
        return URLConfig.URL_API + "h5/agreement.html";
    }

    public static String getPrivacyPolicyUrl() {
        return URLConfig.URL_API + "h5/privacy.html";
    }
}
