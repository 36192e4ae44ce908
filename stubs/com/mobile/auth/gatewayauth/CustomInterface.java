// Stand-in for the operator one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not on Maven Central): a callback.
package com.mobile.auth.gatewayauth;

public interface CustomInterface {
    void onClick(android.content.Context context);
}
