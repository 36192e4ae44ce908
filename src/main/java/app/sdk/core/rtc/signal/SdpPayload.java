/*
 * Immutable pair of SDP type and text, both set once in the constructor and not checked, so a null
 * passes through to the getters.
 */
package app.sdk.core.rtc.signal;

/**
 * An SDP relayed over signaling: its canonical type ("offer"/"answer") and text.
 */
public final class SdpPayload {
    private final String type;
    private final String sdp;

    public SdpPayload(String type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }

    public String getType() {
        return type;
    }

    public String getSdp() {
        return sdp;
    }
}
