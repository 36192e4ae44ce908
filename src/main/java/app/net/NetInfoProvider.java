/*
 * Takes a one-off reading from the connectivity and telephony services and returns it as a
 * NetInfo, mapping mobile subtypes to generation codes.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the active network's type and the SIM operator.
 */
public final class NetInfoProvider {

    @SuppressWarnings("deprecation")
    public static NetInfo get(Context context) {
        // These defaults are kept when nothing is connected or a service call fails: -1 and an
        // empty operator.
        int type = -1;
        String operator = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not connected still counts as none.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = 0;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = mobileType(info.getSubtype());
                } else {
                    // Ethernet, VPN, Bluetooth and other transports all map to 5.
                    type = 5;
                }
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getNetworkOperatorName() != null) {
                operator = tm.getNetworkOperatorName();
            }
        } catch (Throwable ignored) {
        }
        return new NetInfo(type, operator);
    }

    private static int mobileType(int subtype) {
        // Groups subtypes by generation: LTE gives 3, NR gives 4, and unknown or unlisted subtypes
        // such as NETWORK_TYPE_UNKNOWN fall to 5.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 5;
        }
    }
}
