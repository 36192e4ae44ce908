// Stand-in for the operator one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not on Maven Central):
// the auth page's look; the stand-in keeps the values by setter name ("NumberSize", ...).
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {
    public final Map<String, Object> values = new HashMap<>();

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        private Builder put(String key, Object value) {
            config.values.put(key, value);
            return this;
        }

        public Builder setNumberSize(int v0) {
            return put("NumberSize", v0);
        }

        public Builder setNumFieldOffsetY(int v0) {
            return put("NumFieldOffsetY", v0);
        }

        public Builder setNumberColor(int v0) {
            return put("NumberColor", v0);
        }

        public Builder setLogBtnOffsetY(int v0) {
            return put("LogBtnOffsetY", v0);
        }

        public Builder setLogBtnTextSize(int v0) {
            return put("LogBtnTextSize", v0);
        }

        public Builder setLogBtnWidth(int v0) {
            return put("LogBtnWidth", v0);
        }

        public Builder setLogBtnHeight(int v0) {
            return put("LogBtnHeight", v0);
        }

        public Builder setLogBtnText(String v0) {
            return put("LogBtnText", v0);
        }

        public Builder setLogBtnBackgroundPath(String v0) {
            return put("LogBtnBackgroundPath", v0);
        }

        public Builder setLogBtnToastHidden(boolean v0) {
            return put("LogBtnToastHidden", v0);
        }

        public Builder setVendorPrivacyPrefix(String v0) {
            return put("VendorPrivacyPrefix", v0);
        }

        public Builder setVendorPrivacySuffix(String v0) {
            return put("VendorPrivacySuffix", v0);
        }

        public Builder setAppPrivacyOne(String v0, String v1) {
            return put("AppPrivacyOne", new Object[]{v0, v1});
        }

        public Builder setAppPrivacyTwo(String v0, String v1) {
            return put("AppPrivacyTwo", new Object[]{v0, v1});
        }

        public Builder setAppPrivacyColor(int v0, int v1) {
            return put("AppPrivacyColor", new Object[]{v0, v1});
        }

        public Builder setPrivacyTextSize(int v0) {
            return put("PrivacyTextSize", v0);
        }

        public Builder setPrivacyMargin(int v0) {
            return put("PrivacyMargin", v0);
        }

        public Builder setPrivacyOffsetY_B(int v0) {
            return put("PrivacyOffsetY_B", v0);
        }

        public Builder setCheckBoxHeight(int v0) {
            return put("CheckBoxHeight", v0);
        }

        public Builder setCheckBoxWidth(int v0) {
            return put("CheckBoxWidth", v0);
        }

        public Builder setCheckedImgPath(String v0) {
            return put("CheckedImgPath", v0);
        }

        public Builder setUncheckedImgPath(String v0) {
            return put("UncheckedImgPath", v0);
        }

        public Builder setCheckboxHidden(boolean v0) {
            return put("CheckboxHidden", v0);
        }

        public Builder setNavHidden(boolean v0) {
            return put("NavHidden", v0);
        }

        public Builder setNavColor(int v0) {
            return put("NavColor", v0);
        }

        public Builder setNavText(String v0) {
            return put("NavText", v0);
        }

        public Builder setNavReturnImgPath(String v0) {
            return put("NavReturnImgPath", v0);
        }

        public Builder setAuthPageActIn(String v0, String v1) {
            return put("AuthPageActIn", new Object[]{v0, v1});
        }

        public Builder setStatusBarColor(int v0) {
            return put("StatusBarColor", v0);
        }

        public Builder setStatusBarUIFlag(int v0) {
            return put("StatusBarUIFlag", v0);
        }

        public Builder setLightColor(boolean v0) {
            return put("LightColor", v0);
        }

        public Builder setLogoHidden(boolean v0) {
            return put("LogoHidden", v0);
        }

        public Builder setLogoImgPath(String v0) {
            return put("LogoImgPath", v0);
        }

        public Builder setLogoWidth(int v0) {
            return put("LogoWidth", v0);
        }

        public Builder setLogoHeight(int v0) {
            return put("LogoHeight", v0);
        }

        public Builder setLogoOffsetY(int v0) {
            return put("LogoOffsetY", v0);
        }

        public Builder setSloganHidden(boolean v0) {
            return put("SloganHidden", v0);
        }

        public Builder setSloganText(String v0) {
            return put("SloganText", v0);
        }

        public Builder setSloganTextColor(int v0) {
            return put("SloganTextColor", v0);
        }

        public Builder setSloganTextSize(int v0) {
            return put("SloganTextSize", v0);
        }

        public Builder setSloganOffsetY(int v0) {
            return put("SloganOffsetY", v0);
        }

        public Builder setSwitchAccHidden(boolean v0) {
            return put("SwitchAccHidden", v0);
        }

        public Builder setDialogWidth(int v0) {
            return put("DialogWidth", v0);
        }

        public Builder setDialogHeight(int v0) {
            return put("DialogHeight", v0);
        }

        public Builder setDialogBottom(boolean v0) {
            return put("DialogBottom", v0);
        }

        public Builder setScreenOrientation(int v0) {
            return put("ScreenOrientation", v0);
        }

        public Builder setPageBackgroundPath(String v0) {
            return put("PageBackgroundPath", v0);
        }

        public Builder setWebViewStatusBarColor(int v0) {
            return put("WebViewStatusBarColor", v0);
        }

        public Builder setWebNavColor(int v0) {
            return put("WebNavColor", v0);
        }

        public Builder setWebNavTextSize(int v0) {
            return put("WebNavTextSize", v0);
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
