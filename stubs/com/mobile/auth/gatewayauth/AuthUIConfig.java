// Stand-in for the operator one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not on Maven Central):
// the auth page's look; the stand-in keeps none of it, since it shows no auth page.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setNumberSize(int v0) {
            return this;
        }

        public Builder setNumFieldOffsetY(int v0) {
            return this;
        }

        public Builder setNumberColor(int v0) {
            return this;
        }

        public Builder setLogBtnOffsetY(int v0) {
            return this;
        }

        public Builder setLogBtnTextSize(int v0) {
            return this;
        }

        public Builder setLogBtnWidth(int v0) {
            return this;
        }

        public Builder setLogBtnHeight(int v0) {
            return this;
        }

        public Builder setLogBtnText(String v0) {
            return this;
        }

        public Builder setLogBtnBackgroundPath(String v0) {
            return this;
        }

        public Builder setLogBtnToastHidden(boolean v0) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String v0) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String v0) {
            return this;
        }

        public Builder setAppPrivacyOne(String v0, String v1) {
            return this;
        }

        public Builder setAppPrivacyTwo(String v0, String v1) {
            return this;
        }

        public Builder setAppPrivacyColor(int v0, int v1) {
            return this;
        }

        public Builder setPrivacyTextSize(int v0) {
            return this;
        }

        public Builder setPrivacyMargin(int v0) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int v0) {
            return this;
        }

        public Builder setCheckBoxHeight(int v0) {
            return this;
        }

        public Builder setCheckBoxWidth(int v0) {
            return this;
        }

        public Builder setCheckedImgPath(String v0) {
            return this;
        }

        public Builder setUncheckedImgPath(String v0) {
            return this;
        }

        public Builder setCheckboxHidden(boolean v0) {
            return this;
        }

        public Builder setNavHidden(boolean v0) {
            return this;
        }

        public Builder setNavColor(int v0) {
            return this;
        }

        public Builder setNavText(String v0) {
            return this;
        }

        public Builder setNavReturnImgPath(String v0) {
            return this;
        }

        public Builder setAuthPageActIn(String v0, String v1) {
            return this;
        }

        public Builder setStatusBarColor(int v0) {
            return this;
        }

        public Builder setStatusBarUIFlag(int v0) {
            return this;
        }

        public Builder setLightColor(boolean v0) {
            return this;
        }

        public Builder setLogoHidden(boolean v0) {
            return this;
        }

        public Builder setLogoImgPath(String v0) {
            return this;
        }

        public Builder setLogoWidth(int v0) {
            return this;
        }

        public Builder setLogoHeight(int v0) {
            return this;
        }

        public Builder setLogoOffsetY(int v0) {
            return this;
        }

        public Builder setSloganHidden(boolean v0) {
            return this;
        }

        public Builder setSloganText(String v0) {
            return this;
        }

        public Builder setSloganTextColor(int v0) {
            return this;
        }

        public Builder setSloganTextSize(int v0) {
            return this;
        }

        public Builder setSloganOffsetY(int v0) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean v0) {
            return this;
        }

        public Builder setDialogWidth(int v0) {
            return this;
        }

        public Builder setDialogHeight(int v0) {
            return this;
        }

        public Builder setDialogBottom(boolean v0) {
            return this;
        }

        public Builder setScreenOrientation(int v0) {
            return this;
        }

        public Builder setPageBackgroundPath(String v0) {
            return this;
        }

        public Builder setWebViewStatusBarColor(int v0) {
            return this;
        }

        public Builder setWebNavColor(int v0) {
            return this;
        }

        public Builder setWebNavTextSize(int v0) {
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
