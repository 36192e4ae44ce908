// Stand-in for the operator one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not on Maven Central): a custom XML view for the auth page
// (the stand-in shows no auth page, so it keeps none of it).
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    public static class Builder {
        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
