// Stand-in for the operator one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not on Maven Central): the SDK's auth page (never started by the stand-in).
package com.mobile.auth.gatewayauth;

public class LoginAuthActivity extends android.app.Activity {
}
