// Stand-in for the operator one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not on Maven Central):
// unavailable unless a test calls setStubToken; then it hands out that token. Results arrive on the main looper.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    private static String stubToken;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    /** Only a test's own call makes the service available, handing out this token; null = unavailable. */
    public static void setStubToken(String token) {
        stubToken = token;
    }

    /**
     * Each call builds a new helper, where the SDK hands back one shared instance.
     */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        PhoneNumberAuthHelper helper = new PhoneNumberAuthHelper();
        helper.listener = listener;
        return helper;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    private void post(final boolean success, final String result) {
        main.post(() -> {
            TokenResultListener l = listener;
            if (l == null) return;
            if (success) l.onTokenSuccess(result);
            else l.onTokenFailed(result);
        });
    }

    public void checkEnvAvailable(int type) {
        if (stubToken == null) post(false, "{\"code\":\"600008\",\"msg\":\"unavailable\"}");
        else post(true, "{\"code\":\"600024\"}");
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener l) {
        final String token = stubToken;
        main.post(() -> {
            if (token == null) l.onTokenFailed("stub", "{\"code\":\"600008\"}");
            else l.onTokenSuccess("stub");
        });
    }

    /**
     * No page is shown and no tap is awaited: both results are posted at once, in this order,
     * unlike the SDK's auth page.
     */
    public void getLoginToken(Context context, int timeout) {
        if (stubToken == null) {
            post(false, "{\"code\":\"600008\"}");
            return;
        }
        post(true, "{\"code\":\"600001\"}");
        post(true, "{\"code\":\"600000\",\"token\":\"" + stubToken + "\"}");
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }
}
